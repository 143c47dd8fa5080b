/*
 * A single screen that opens the address passed in the "url" intent extra inside a WebView. It
 * shows a looping frame animation on top of the page while pages load. onCreate measures the
 * screen, builds the WebView and the animation, and shows the animation. It then starts
 * LoadDataAsyn, whose onPostExecute loads the page on the UI thread. The WebViewClient shows and
 * hides the animation as each page starts and finishes, and it reports load errors. The
 * WebChromeClient turns script alerts and confirms into native dialogs and passes the title and
 * progress to the window.
 */
package com.hx.diandian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.diandian.utils.MyApplication;

public class WebBrowserActivity extends Activity {

	private WebView innerWeb;
	private String url;
	private MyApplication myApp;
	private AlertDialog alertDialog;
	private View rootView;
	private RelativeLayout root;
	private ImageView loadingView;
	private AnimationDrawable mAnimation;
	/**
	 * Set in onCreate before initMainView runs, because initMainView uses it to place the loading
	 * animation.
	 */
	private int winWidth = 0;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The inflated layout goes inside an outer RelativeLayout so the loading image can be
		// added and removed as a sibling on top of it.
		root = new RelativeLayout(this);
		rootView = LayoutInflater.from(this).inflate(R.layout.innerweb, null);
		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		root.addView(rootView, lpRoot);
		setContentView(root);
		myApp = (MyApplication) getApplication();
		alertDialog = new AlertDialog.Builder(this).create();
		//获取窗口大小
		Display dis = getWindowManager().getDefaultDisplay();
		this.winWidth = dis.getWidth();;
		myApp.setWinHeight(dis.getHeight());
		myApp.setWinWidth(dis.getWidth());
		initMainView();
		url = getIntent().getStringExtra("url");
		//LoadData
		Log.i("Webs",url);
		LoadDataAsyn asynTask= new LoadDataAsyn();
		showLoadingDialog();
		// The task's background step does no work, so the WebView call in onPostExecute runs after
		// onCreate returns.
		asynTask.execute("");
	}
	private void initMainView(){
		//WebView
		innerWeb = (WebView) rootView.findViewById(R.id.webView);
		innerWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = innerWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(false);
		innerWeb.setWebViewClient(wvc);
		innerWeb.setWebChromeClient(wvcc);
		loadingView = new ImageView(this);
		loadingView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The margin scales with screen width, so a 480-pixel-wide screen gives 480 * 220 / 320 =
		// 330 pixels from the top.
		lpLoading.topMargin=winWidth * 220 / 320;
		loadingView.setLayoutParams(lpLoading);
		BitmapDrawable []loadingImages = myApp.getLoudingFrames();
		// Stops and drops any earlier animation so only one stays bound to the loading image.
		if(mAnimation!=null)
		{
			mAnimation.stop();
			mAnimation = null;
		}
		mAnimation = new AnimationDrawable(); 
		for(int i=0;i<loadingImages.length ;i++)
			mAnimation.addFrame(loadingImages[i], 100);
		loadingView.setBackgroundDrawable(mAnimation);
		mAnimation.setOneShot(false);  
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back steps through the WebView's own history first; only when there is none does it fall
		// through to the default handling, which leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && innerWeb.canGoBack()){
			   innerWeb.goBack();
			   ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onDestroy()
	{
		Log.i("onDestroy", "WebBrowser:destroy");		
		// Passing true also clears the cache files on disk, not only in memory.
		innerWeb.clearCache(true);	
		innerWeb.destroy();
		System.gc();
		super.onDestroy();
	}
	private void showLoadingDialog() 
	{
		// A view that already has a parent cannot be added again, so a repeated call first
		// detaches the image.
		if(loadingView.isShown() || loadingView.getParent() != null)
		{
			removeLoadingDialog();
		}
		root.addView(loadingView);
		loadingView.setVisibility(View.VISIBLE);
		Handler objHandler = new Handler(); 
		// The animation starts 100 ms later, after the image has been attached.
		objHandler.postDelayed( 
			new Runnable() 
			{
				public void run() 
				{
					mAnimation.start();
				}
			}, 100 ); 
		loadingView.invalidate();
		root.invalidate();
	}
	private void removeLoadingDialog() 
	{
		mAnimation.stop();
		loadingView.setVisibility(View.GONE);
		loadingView.invalidate();
		root.removeView(loadingView);
		root.invalidate();
	}
	/**
	 * Handles page navigation events.
	 */
	private WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("URL",url);
			// Loading the link in this same view and returning true keeps navigation inside the
			// screen.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(final WebView view, String url) {
			removeLoadingDialog();
			super.onPageFinished(view, url);
		}
		@Override		
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			showLoadingDialog();
            super.onPageStarted(view, url, favicon);
        }
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("NetWork","Error: " + description);
			Toast.makeText(WebBrowserActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			// One dialog instance is reused for every error; each call sets its title, message and
			// button again before showing it.
			alertDialog.setTitle("Error");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {return;} }
			);
			alertDialog.show();
		}
	};
	private WebChromeClient wvcc = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(WebBrowserActivity.this);
			b.setTitle("温馨提示");
			b.setMessage(message);
			b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// The dialog cannot be cancelled, so the script always gets its answer through one of
			// the buttons.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			WebBrowserActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(WebBrowserActivity.this);
			b.setTitle("删除确认");
			b.setMessage(message);
			b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNeutralButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// With no cancel by back key, the script's confirm() resolves only through the two
			// buttons, to true or false.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			//progress message in title bar
			WebBrowserActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	};
	class LoadDataAsyn extends AsyncTask<Object, Object, String> {  
		  
        public LoadDataAsyn() {  
        }  
  
        protected String doInBackground(Object... params) {
            return "";  
        }  
  
        // dialog and WebView calls must run on the UI thread
        protected void onPostExecute(String result) {
        	// Any address without "http" in it, such as a file: path, gets a message dialog and no
        	// page load. The loading image is also removed, since no page callback will remove it.
        	if(!url.contains("http"))
    		{
    			new AlertDialog.Builder(WebBrowserActivity.this).setTitle("温馨提示").setMessage("操作失误！").setPositiveButton("确定", null).show();
    			removeLoadingDialog();
    		}
    		else
    		{
    			innerWeb.loadUrl(url);
    			innerWeb.postInvalidate();
    		}
        }  
          
    }  
}
