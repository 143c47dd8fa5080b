/*
 * Application subclass that holds process-wide values: the screen width and height set by other
 * code, and twelve loading-animation frames decoded on first use and freed on request.
 */
package com.hx.diandian.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.hx.diandian.R;

//用来全局传递数据,获取屏幕宽度,高度
public class MyApplication extends Application {
	/**
	 * Both sizes stay 0 until their setters are called.
	 */
	private int winWidth = 0;
	private int winHeight = 0;
	private BitmapDrawable[] loadingImages = null;
	public int getWinWidth() {
		return winWidth;
	}

	public void setWinWidth(int winWidth) {
		this.winWidth = winWidth;
	}

	public int getWinHeight() {
		return winHeight;
	}

	public void setWinHeight(int winHeight) {
		this.winHeight = winHeight;
	}
	
	public BitmapDrawable[] getLoudingFrames(){
		// Decodes on the first request or after clearLoadingFrames; otherwise the same array is
		// returned.
		if(this.loadingImages==null || loadingImages.length<=0){
			Integer[] loadingFrameId = {R.drawable.progress01, R.drawable.progress02, R.drawable.progress03, R.drawable.progress04, R.drawable.progress05, R.drawable.progress06, R.drawable.progress07, R.drawable.progress08, R.drawable.progress09,
					R.drawable.progress10, R.drawable.progress11, R.drawable.progress12};
			this.loadingImages = new BitmapDrawable[loadingFrameId.length];
			try {
				for(int i=0; i<loadingFrameId.length; i++){
					 Bitmap tempBMP = BitmapFactory.decodeResource(getResources(), loadingFrameId[i]);
					 // If decoding fails partway, the later slots stay null and the array is still
					 // kept, so the next call does not retry.
					 this.loadingImages[i] = new BitmapDrawable(tempBMP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loadingImages;
	}
	
	public void clearLoadingFrames(){
		if(this.loadingImages!=null && loadingImages.length>0){
			try {
				for(int i=0; i<loadingImages.length; i++){
					 // Recycled bitmaps can no longer be drawn, so drawables handed out earlier
					 // must not be used after this call.
					 loadingImages[i].getBitmap().recycle();
					 loadingImages[i] = null;
				}
				loadingImages = null;
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
