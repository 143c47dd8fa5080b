/*
 * Shows the page named by the launching intent's "url" extra in a full-screen WebView, with a
 * title bar, a back button and a favorite toggle kept in local storage. onCreate builds the layout
 * and stores the screen size in the application object. It then wires the WebView clients and runs
 * a do-nothing AsyncTask whose onPostExecute loads the URL, or shows an error if the URL lacks
 * "http". Page start and finish add and remove an animated loading overlay on the root layout.
 * Favorites are a list of maps read through FilesTool, matched by URL and re-saved on each toggle;
 * after an un-favorite, leaving sets result code 5000.
 */
package com.hx.diandian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.diandian.utils.FilesTool;
import com.hx.diandian.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class WebGroupActivity extends Activity {
	private RelativeLayout root;
	private LinearLayout bodyView;
	private ImageButton backBtn;
	private ImageButton collectBtn;
	private WebView innerWeb;
	private TextView tvTitle;
	private String url;
	private View rootView;
	private boolean isCollected = false;//是否已收藏
	/**
	 * Set only after a successful un-favorite; it makes the back button and back key return result
	 * 5000 so the caller can refresh.
	 */
	private boolean hasDelete = false;
	private List<Map<String, Object>> listData;
	/**
	 * Position of this page's entry in listData, read by collectBlog when removing it.
	 */
	private int collectedIndex = 0;
	private ImageView loadingView;//正在加载的动画

	private AnimationDrawable mAnimation;

	private AlertDialog alertDialog;
	private MyApplication myApp;
	private int winWidth=0;
	private WebViewClient wvc = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("URL", url);
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			removeLoadingDialog();
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoadingDialog();
			super.onPageStarted(view, url, favicon);
		}
		/**
		 * 当HTTP请求失败时会调用这个函数
		 * */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("NetWork", "Error: "+description);
			Toast.makeText(WebGroupActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			// Reuses the single dialog created in onCreate, so repeated errors overwrite one
			// dialog instead of opening new ones.
			alertDialog.setTitle("Error");
			alertDialog.setMessage(description);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//注此处可以不理会按钮，直接关闭ALERT框		
				}
			});	
			alertDialog.show();
		}
	};

	private WebChromeClient wvcc = new WebChromeClient(){
		/**
		 * 显示纯JS弹出提示框
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true means the alert is handled here; the dialog cannot be cancelled, so
			// its only exit calls result.confirm and lets the page's script continue.
			AlertDialog.Builder builder = new AlertDialog.Builder(WebGroupActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			WebGroupActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}
		/**
		 * 确认提示框
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WebGroupActivity.this);
			builder.setTitle("删除确认");
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// The neutral button cancels the JsResult, so the page's confirm() call returns false.
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		/**
		 * 当HTTP请求有进度时会调用此函数
		 * */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The window progress value runs from 0 to 10000 while newProgress runs from 0 to 100,
			// so it is scaled by 100; for example, 50 becomes 5000.
			WebGroupActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress*100); 
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置标题不显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		// The inflated layout sits inside this extra RelativeLayout so the loading overlay can
		// later be added on top of it.
		root=new RelativeLayout(this);
		rootView = LayoutInflater.from(this).inflate(R.layout.webgroup, null);
		RelativeLayout.LayoutParams lpRoot=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.addView(rootView,lpRoot);
		setContentView(root);
		myApp = (MyApplication) this.getApplication();
		// Created once here because onReceivedError reuses it for every error.
		alertDialog=new AlertDialog.Builder(this).create();
		
		//设置winHeight、winWidth
		Display display = this.getWindowManager().getDefaultDisplay();
		winWidth = display.getWidth();
		myApp.setWinHeight(display.getHeight());
		myApp.setWinWidth(display.getWidth());
		url = this.getIntent().getStringExtra("url");
		Log.i("Webs", url);

		// initMainView must run first: it creates loadingView and mAnimation, which
		// showLoadingDialog uses, and collectBtn, which initCollectBtn uses.
		initMainView();
		LoadDataAsyn asynTask=new LoadDataAsyn();
		showLoadingDialog();
		asynTask.execute("");

		initCollectBtn();
	}

	private void initMainView(){
		bodyView = (LinearLayout)rootView.findViewById(R.id.webBody);
		backBtn = (ImageButton)rootView.findViewById(R.id.backBtn);
		collectBtn = (ImageButton)rootView.findViewById(R.id.collectBtn);
		tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
		backBtn.setOnClickListener(buttonListener);
		collectBtn.setOnClickListener(buttonListener);
		String strTitle = this.getIntent().getStringExtra("title");
		if(strTitle == null){
			strTitle = "TA的博客";
		}
		Log.i("TITLE", strTitle);
		// getLength counts bytes, not characters. Integer division makes this true from 22 bytes
		// up; for example, a title of 8 three-byte characters (24 bytes) gets cut.
		if(getLength(strTitle)/2 > 10){
			strTitle = getStringByLength(strTitle, 20) + "...";
		}
		tvTitle.setText(strTitle);
		
		View entryView = LayoutInflater.from(this).inflate(R.layout.innerweb, null);
		bodyView.addView(entryView);
		innerWeb = (WebView)entryView.findViewById(R.id.webView);
		innerWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条覆盖在内容上
		WebSettings webSettings = innerWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		//是否支持网页缩放
		webSettings.setBuiltInZoomControls(false);
		innerWeb.setWebViewClient(wvc);
		innerWeb.setWebChromeClient(wvcc);
		
		//init loading view
		loadingView = new ImageView(this);
		loadingView.setBackgroundColor(Color.TRANSPARENT);//透明
		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The margin is scaled from 260 px on a 320-px-wide screen; a 480-px-wide display gives
		// 480*260/320 = 390.
		lpLoading.topMargin = winWidth*260/320;
		loadingView.setLayoutParams(lpLoading);
		BitmapDrawable[] loadingImages = myApp.getLoudingFrames();
		if(mAnimation != null){
			mAnimation.stop();
			mAnimation = null;
		}
		mAnimation = new AnimationDrawable();
		for(int i=0; i<loadingImages.length; i++){
			// Every frame shows for 100 ms, and the animation loops because of setOneShot(false).
			mAnimation.addFrame(loadingImages[i], 100);
		}
		loadingView.setBackgroundDrawable(mAnimation);
		mAnimation.setOneShot(false);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:{
				if(hasDelete){
					WebGroupActivity.this.setResult(5000);
					Log.i("End", "result: "+5000);
				}
				WebGroupActivity.this.finish();
				break;
			}
			case R.id.collectBtn:{
				//只用两个状态，一个为未收藏，一个为已收藏
				if(collectBlog()){//加入收藏，本地存储
					if(!isCollected){
						collectBtn.setImageResource(R.drawable.collect2_n);
						hasDelete = false;
						isCollected = true;
					}else{
						//切换为未收藏
						collectBtn.setImageResource(R.drawable.collect_n);
						hasDelete = true;
						isCollected = false;
					}
				}else{
					//操作失败，弹出对话框
					String msg = "抱歉，取消关注失败，请稍后重试！";
					// The error text depends on the current state: it is a follow failure when not
					// yet collected and an unfollow failure otherwise.
					if(!isCollected){
						msg = "抱歉，关注失败，请稍后重新关注！";
					}
					new AlertDialog.Builder(WebGroupActivity.this)
					.setTitle("温馨提示").setMessage(msg).setNegativeButton("确定", null)
					.show();
				}
				break;
			}
			}
		}
	};

	/**
	 * Returns the byte count in the platform default charset, so multi-byte characters count more
	 * than once.
	 */
	public int getLength(String text){
		byte[] bytes = text.getBytes();
		return bytes.length;
	}
	//Limit string length
	public String getStringByLength(String text, int len){
		StringBuffer result = new StringBuffer();
		int size = getLength(text);
		int count = text.length();
		Log.i("CCC", "size:"+size+" count:"+count);
		int i = 0;
		String oneChar;
		//按字节数截取，直到达到 len 字节
		for(int index=0; index<size && index<len && i<count; index+=getLength(oneChar), i++){
			oneChar = text.substring(i, i+1);
			result.append(oneChar);
		}
		return result.toString();
	}
	private void initCollectBtn(){
		getNativeData();
		// listData stays null when storage holds no list.
		if(listData!=null&&listData.size()>0){
			//如果本地存储中存在URL就表示已收藏
			String url = this.getIntent().getStringExtra("url");
			// The loop does not break, so if the URL is stored more than once, the last match's
			// index is kept.
			for(int i=0; i<listData.size(); i++){
				if(url.equalsIgnoreCase((String)listData.get(i).get("url"))){
					collectBtn.setImageResource(R.drawable.collect2_n);
					isCollected = true;
					collectedIndex = i;
				}
			}
		}
	}
	private boolean collectBlog(){
		try {
			if(isCollected){
				//如果是已收藏状态值则删除
				listData.remove(collectedIndex);
			}else{
				//没有收藏
				Map<String, Object> map = null;
				if(listData==null){
					listData = new ArrayList<Map<String,Object>>();
				}
				map = new HashMap<String, Object>();
				map.put("url", this.getIntent().getStringExtra("url"));
				map.put("title", this.getIntent().getStringExtra("title"));
				map.put("imagePath", this.getIntent().getStringExtra("imagePath"));
				listData.add(map);
				// Records where the new entry went so a later toggle removes that same entry.
				collectedIndex = listData.size() - 1;
			}
			// The whole list is written each time; the returned flag decides whether the UI state
			// changes.
			return FilesTool.saveData(this, listData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private void getNativeData(){
		Properties properties = FilesTool.load(this);
		String dataStr = "";
		// dataStr is assigned inside the condition; the "listData" property holds the list as JSON
		// text.
		if(null!=properties && null!=(dataStr=properties.getProperty("listData")) ){
			try {
				JSONObject result = new JSONObject(dataStr);
				listData = FilesTool.jsToList(result);
			} catch (Exception e) {
				// On a parse failure listData keeps its previous value.
				Log.i("CollectList", e.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history; it reaches the default handling, which
		// finishes the activity, only when no earlier page exists.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && innerWeb.canGoBack()) {
			innerWeb.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && hasDelete) {
			WebGroupActivity.this.setResult(5000);//取消了关注，返回时通知刷新
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i("onDestroy", "WebBrowser:destroy");
		// Passing true clears the disk cache as well as the memory cache before the WebView is
		// destroyed.
		innerWeb.clearCache(true);
		innerWeb.destroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * doInBackground does no work, so the task's only effect is to run loadUrl later on the UI
	 * thread, after onCreate has returned.
	 */
	class LoadDataAsyn extends AsyncTask<Object, Object, String> {
		public LoadDataAsyn(){}

		@Override
		protected void onPostExecute(String result) {
			// Any URL without the substring "http" is rejected; the overlay shown in onCreate is
			// removed here because no page will load to remove it.
			if(!WebGroupActivity.this.url.contains("http")){
				new AlertDialog.Builder(WebGroupActivity.this).setTitle("温馨提示")
				.setMessage("操作失误！").setPositiveButton("确定", null).show();
				removeLoadingDialog();
			}else{
				innerWeb.loadUrl(WebGroupActivity.this.url);
				innerWeb.postInvalidate();
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			return "";
		}
	}
	
	private void showLoadingDialog(){
		// The overlay is detached first because adding a view that already has a parent throws an
		// exception.
		if(loadingView.isShown()||loadingView.getParent()!=null){
			removeLoadingDialog();
		}
		root.addView(loadingView);
		loadingView.setVisibility(View.VISIBLE);
		//resume Animation
		Handler handler = new Handler();
		// The animation is started through a posted runnable 100 ms after the overlay is attached,
		// not by a direct call.
		handler.postDelayed(new Runnable() {
			public void run() {
				mAnimation.start();
			}
		}, 100);
		loadingView.invalidate();
		root.invalidate();
	}
	private void removeLoadingDialog(){
		//pause Animation
		mAnimation.stop();
		loadingView.setVisibility(View.GONE);
		loadingView.invalidate();
		root.removeView(loadingView);
		root.invalidate();
	}
}
