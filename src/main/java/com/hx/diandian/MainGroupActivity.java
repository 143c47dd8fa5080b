/*
 * Builds a full-screen tabbed screen whose body changes with the bottom button that was tapped.
 * Each tap stores a tab number in flag and calls showView. showView resets the button images, sets
 * the title, clears the body and builds that tab's content. Tabs 1 and 4 fetch lists in
 * LoadMainTask, show placeholders, then run an image task that fills in bitmaps and redraws. Tab 2
 * reads saved JSON, tab 3 is a fixed category list, and tab 0 opens HomeActivity and finishes. The
 * async tasks compare their tab with flag when they finish and drop results for a tab that is no
 * longer shown; a looping animation overlays the root while a fetch runs.
 */
package com.hx.diandian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.diandian.adapter.BestListAdapter;
import com.hx.diandian.adapter.SceneListAdapter;
import com.hx.diandian.utils.FilesTool;
import com.hx.diandian.utils.MyApplication;
import com.hx.diandian.utils.WebTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class MainGroupActivity extends Activity {
	/**
	 * View ids of the twenty grid slots in recommend_list; slot position i is also the index into
	 * mListItems4, so LoadMainTask, LoadRandomImageTask and imgvListener all depend on this order
	 * and on the length of 20.
	 */
	private Integer[] idsImage = new Integer[]{R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5,
				R.id.image6,R.id.image7,R.id.image8,R.id.image9,R.id.image10,R.id.image11,
				R.id.image12,R.id.image13,R.id.image14,R.id.image15,R.id.image16,
				R.id.image17,R.id.image18,R.id.image19,R.id.image20};
	/**
	 * Current tab, 0 to 4; written by the button listener and onActivityResult, read by the async
	 * tasks to decide whether their results still apply.
	 */
	private int flag;
	private ListView listView;
	/**
	 * Entries in these lists are maps read through keys such as "imagePath", "image", "url",
	 * "title" and "blog"; the "image" value is swapped from a placeholder to a loaded bitmap in
	 * place.
	 */
	private List<Map<String, Object>> mListItems1;//热门
	private List<Map<String, Object>> mListItems2;//关注
	private List<Map<String, Object>> mListItems4;//推荐
	
	private ImageView loadingView;
	private AnimationDrawable mAnimation;
	private ImageButton btnHome,btnBest,btnMine,btnList,btnRandom;
	private TextView tvTitle;
	private LinearLayout bodyView;
	private RelativeLayout root;
	private MyApplication myApp;
	private View rootView;
	/**
	 * Screen width in pixels, read in onCreate before initMainView so the loading overlay can be
	 * positioned from it.
	 */
	private int winWidth = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The inflated layout is wrapped in a bare RelativeLayout so the loading overlay can be
		// added and removed on top of it.
		root = new RelativeLayout(this);
		rootView = LayoutInflater.from(this).inflate(R.layout.main_container, null);
		LayoutParams lpRoot = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		root.addView(rootView, lpRoot);
		setContentView(root);
		myApp = (MyApplication)this.getApplication();
		Display dis = this.getWindowManager().getDefaultDisplay();
		winWidth = dis.getWidth();
		myApp.setWinHeight(dis.getHeight());
		myApp.setWinWidth(dis.getWidth());
		
		Intent i = getIntent();
		// Opens the 热门 tab (1) when the launching intent carries no flag.
		flag = i.getIntExtra("flag", 1);
		initMainView();
		showView(flag);
	}

	private void initMainView(){
		bodyView = (LinearLayout)rootView.findViewById(R.id.mainBody);
		tvTitle = (TextView)rootView.findViewById(R.id.title);
		
		btnHome = (ImageButton)rootView.findViewById(R.id.homeBtn);
		btnBest = (ImageButton)rootView.findViewById(R.id.bestBtn);
		btnMine = (ImageButton)rootView.findViewById(R.id.mineBtn);
		btnList = (ImageButton)rootView.findViewById(R.id.listBtn);
		btnRandom = (ImageButton)rootView.findViewById(R.id.randomBtn);
		btnHome.setOnClickListener(buttonListener);
		btnBest.setOnClickListener(buttonListener);
		btnMine.setOnClickListener(buttonListener);
		btnList.setOnClickListener(buttonListener);
		btnRandom.setOnClickListener(buttonListener);
		
		//初始化loading,动画管理器
		try{
			loadingView = new ImageView(this);
			loadingView.setBackgroundColor(Color.TRANSPARENT);
			LayoutParams lpLoading = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    // Offset scales with width at 260/320; for a 480 px wide screen, 480*260 = 124800, and
		    // 124800/320 gives 390 px.
		    lpLoading.topMargin = winWidth*260/320;
			loadingView.setLayoutParams(lpLoading);
			BitmapDrawable[] loadingImages = myApp.getLoudingFrames();
			
			if(mAnimation != null){
				mAnimation.stop();
				mAnimation = null;
			}
			mAnimation = new AnimationDrawable();
			// Each frame shows for 100 ms; any failure here is only printed, so the screen still
			// opens.
			for(int m = 0;m<loadingImages.length;m++){
				mAnimation.addFrame(loadingImages[m], 100);
			}
			loadingView.setBackgroundDrawable(mAnimation);
			mAnimation.setOneShot(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//更换bodyView的内容
	private void showView(int flagValue){
		// Every button is reset to its plain image first, so only the chosen one below shows the
		// selected image.
		btnHome.setImageResource(R.drawable.bottom_home);
		btnBest.setImageResource(R.drawable.bottom_best);
		btnMine.setImageResource(R.drawable.bottom_mine);
		btnList.setImageResource(R.drawable.bottom_list);
		btnRandom.setImageResource(R.drawable.bottom_random);
		switch (flagValue) {
		// Tab 0 leaves this screen rather than rebuilding the body.
		case 0:
			btnHome.setImageResource(R.drawable.home_s);
			Intent newIntent = new Intent(this,HomeActivity.class);
			this.startActivity(newIntent);
			this.finish();
			break;
		case 1:// 热门
			btnBest.setImageResource(R.drawable.best_s);
			tvTitle.setText("杰出博客");
			// For tabs 1 and 4 the body stays empty until LoadMainTask adds content, or stays
			// empty if the network check fails.
			bodyView.removeAllViews();
			toBest();
			break;
		case 2:// 关注
			btnMine.setImageResource(R.drawable.mine_s);
			tvTitle.setText("我的关注");
			bodyView.removeAllViews();
			toMyCollect();
			break;
		case 3:// 分类
			btnList.setImageResource(R.drawable.list_s);
			tvTitle.setText("分类阅读");
			bodyView.removeAllViews();
			toList();
			break;
		case 4:// 推荐
			btnRandom.setImageResource(R.drawable.random_s);
			tvTitle.setText("随便看看");
			bodyView.removeAllViews();
			toRandomList();
			break;
		// An unknown value only resets the button images; title and body are left as they were.
		default:
			break;
		}
	}
	
	/**
	 * flag is set before showView, so tasks already running see the new tab when they finish and
	 * discard their output.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.homeBtn:
				flag = 0;
				showView(flag);
				break;
			case R.id.bestBtn:
				flag = 1;
				showView(flag);
				break;
			case R.id.mineBtn:
				flag = 2;
				showView(flag);
				break;
			case R.id.listBtn:
				flag = 3;
				showView(flag);
				break;
			case R.id.randomBtn:
				flag = 4;
				showView(flag);
				break;
			}
		}
	};
	

	/* 分类界面 */
	private void toList() {
		// The 28 category names are handed to SceneListAdapter, whose item listener handles taps.
		String[] strTitles = { "时尚", "艺术","摄影师","摄影", "插画师", "插画",
				"设计", "建筑",  "文化", "影视","音乐", "游戏", "动漫",
				"创意", "家居", "美食","旅行",  "生活", "恋物", "怪趣", "宠物",
				"科学", "体育","星座", "汽车", "IT","媒体", "活动"};
		listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < strTitles.length; i++) {
			data.add(strTitles[i]);
		}
		SceneListAdapter adapter = new SceneListAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.getItemListener());
		bodyView.addView(listView);
	}
	
	/* 热门界面 */
	private void toBest() {
		// Without a connection only a toast appears; the body was already cleared by showView.
		if (!WebTools.isNetworkConnected(this)) {
			Toast.makeText(this, "抱歉，网络连接失败！", Toast.LENGTH_SHORT).show();
		} else {
			// The overlay is shown before execute so that onPostExecute has one to remove.
			LoadMainTask asynTask = new LoadMainTask(1);
			showLoadingDialog();
			asynTask.execute("");
		}
	}
	/**
	 * Runs on the LoadImageTask worker thread for whichever list flag selects when it runs. Each
	 * entry with an "imagePath" gets its "image" replaced when WebTools returns a bitmap; entries
	 * without a path or with a failed load keep the placeholder. An exception ends the loop and is
	 * only printed, leaving later entries on placeholders.
	 */
	private void reflushBestImages(){
		try {
			if(flag == 1){
				if(mListItems1 != null){
					for(int i=0;i< mListItems1.size();i++){
						String path = (String)mListItems1.get(i).get("imagePath");
						if(path != null ){
							Bitmap tempBMP = WebTools.getBitmapByUrlCache(this,path);
							if(tempBMP != null){
								mListItems1.get(i).remove("image");
								mListItems1.get(i).put("image", tempBMP);
							}
						}
					}
				}
			}else if(flag == 2){
				if(mListItems2 != null){
					for(int i=0;i< mListItems2.size();i++){
						String path = (String)mListItems2.get(i).get("imagePath");
						if(path != null ){
							Bitmap tempBMP = WebTools.getBitmapByUrlCache(this,path);
							if(tempBMP != null){
								mListItems2.get(i).remove("image");
								mListItems2.get(i).put("image", tempBMP);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/* 推荐界面 */
	private void toRandomList() {
		if (!WebTools.isNetworkConnected(this)) {
			Toast.makeText(this, "抱歉，网络连接失败！", Toast.LENGTH_SHORT).show();
		} else {
			LoadMainTask asynTask = new LoadMainTask(4);
			showLoadingDialog();
			asynTask.execute("");
		}
	}
	
	/**
	 * Runs on the LoadRandomImageTask worker thread. Unlike reflushBestImages, a failed load
	 * deletes the cached file for that path under the external-storage folder and sets the large
	 * placeholder instead, so each entry ends with some "image" value.
	 */
	private void reflushRandomImages(){
		if(mListItems4 != null){
			try {
				Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.sample_big);
				for(int i=0;i< mListItems4.size();i++){
					String path = (String)mListItems4.get(i).get("imagePath");
					Bitmap tempBMP = WebTools.getBitmapByUrlCache(this,path);
					if(tempBMP != null){
						mListItems4.get(i).put("image", tempBMP);
					}else{
						FilesTool.deleteCache(path, Environment.getExternalStorageDirectory() + "/diandianreader/");
						mListItems4.get(i).put("image", defaultImage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 我的关注 */
	private void toMyCollect() {
		// mListItems2 keeps its previous value when nothing is saved or parsing fails; null is
		// replaced by an empty list so the adapter always gets a list.
		getNativeData();
		if(mListItems2 == null){
			mListItems2 = new ArrayList<Map<String, Object>>();
		}
		// Every entry starts with the small placeholder; LoadImageTask, which captures flag 2
		// here, later swaps in loaded bitmaps.
		Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.sample_small);
		for(int i=0;i< mListItems2.size();i++){
			mListItems2.get(i).put("image", defaultImage);
		}
		listView = new ListView(this);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		listView.setFadingEdgeLength(0);
		BestListAdapter adapter = new BestListAdapter(this, mListItems2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.getItemListener());
		bodyView.addView(listView);
		new LoadImageTask().execute("");
	}

	/**
	 * Reads the "listData" property from FilesTool.load and turns its JSON object into the list
	 * through FilesTool.jsToList; a missing property leaves mListItems2 untouched, and a parse
	 * error is only logged.
	 */
	private void getNativeData(){
		Properties dataProperties = FilesTool.load(this);
		if(dataProperties!= null){
			if(dataProperties.getProperty("listData") != null){
				String dataStr = dataProperties.getProperty("listData");
				try {
					JSONObject jsObj = new JSONObject(dataStr);
					mListItems2 = FilesTool.jsToList(jsObj);
				} catch (Exception e) {
					Log.i("CollectList", e.getMessage());
				}
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.i("ReAct", "rq:" + requestCode + "rs:" + resultCode);
		// A result carrying request code 2000 and result code 5000 switches to tab 2 and rebuilds
		// it, so the saved list is read again.
		if (requestCode == 2000 && resultCode == 5000) {
			flag = 2;
			showView(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 异步获取Main数据并加载图片
	 */
	class LoadMainTask extends AsyncTask<Object, Object, String> {
		/**
		 * 1 fetches the 热门 list and 4 the 推荐 list; any other value fetches nothing and adds no
		 * content.
		 */
		int type;
		public LoadMainTask(int taskType) {
			this.type = taskType;
		}

		@Override
		protected String doInBackground(Object... params) {
			// Runs off the UI thread and assigns the shared list field directly; both types query
			// the same address but parse it with different WebTools methods.
			if (type == 1) {
				String url = "http://www.diandian.com/wall";
				mListItems1 = WebTools.getBestData(url);
			} else if (type == 4) {
				String url = "http://www.diandian.com/wall";
				mListItems4 = WebTools.getRandomData(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
			// The overlay is still removed in this case; the fetched list stays in its field.
			if (type != flag) {// 已切换到其他标签页，不再加入内容
				removeLoadingDialog();
				return;
			}
			if (type == 1) {
				Bitmap defaultImage = BitmapFactory.decodeResource(MainGroupActivity.this.getResources(), R.drawable.sample_small);
				for(int i=0;i< mListItems1.size();i++){
					mListItems1.get(i).put("image", defaultImage);
				}
				listView = new ListView(MainGroupActivity.this);
				listView.setDivider(getResources().getDrawable(R.drawable.line));
				listView.setFadingEdgeLength(0);
				BestListAdapter adapter = new BestListAdapter(MainGroupActivity.this, mListItems1);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter.getItemListener());
				
				bodyView.addView(listView);
				removeLoadingDialog();
				// Started only after the list is attached; the task captures flag, which is 1
				// here.
				new LoadImageTask().execute("");
			} else if (type == 4) {
				// Placeholder grid: with 12 items, slots 0 to 11 get the large placeholder and the
				// click listener, and slots 12 to 19 are hidden; with 20 or more items only the
				// first 20 are shown.
				View entryView = LayoutInflater.from(MainGroupActivity.this).inflate(R.layout.recommend_list, null);
				ImageView[] images = new ImageView[20];
				int i;
				for(i=0;i<20;i++){
					images[i] =(ImageView) entryView.findViewById(idsImage[i]);
				}
				Bitmap defaultImage = BitmapFactory.decodeResource(MainGroupActivity.this.getResources(), R.drawable.sample_big);
				int sz = mListItems4.size();
				if(sz<20){
					for(i=0;i<sz;i++){
						images[i].setImageBitmap(defaultImage);
						images[i].setOnClickListener(imgvListener);
					}
					for( i=sz;i<20;i++){
						images[i].setVisibility(View.GONE);
					}
				}else{
					
					for(i=0;i<20;i++){
						images[i].setImageBitmap(defaultImage);
						images[i].setOnClickListener(imgvListener);
					}
				}
				bodyView.addView(entryView);
				removeLoadingDialog();
				// This task later builds a second grid with the loaded bitmaps and swaps it in.
				new LoadRandomImageTask().execute("");
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
	/*
	 * 异步加载列表图片
	 */
	class LoadImageTask extends AsyncTask<Object, Object, String> {
		/**
		 * Field initialisers run inside the constructor, so this is the tab open when the task is
		 * created on the UI thread.
		 */
		int type = flag;// 启动时的标签页
		public LoadImageTask() {
		}
		
		@Override
		protected String doInBackground(Object... params) {
			reflushBestImages();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// When the tab has changed, listView may already belong to another tab, so the adapter
			// is not replaced.
			if (type != flag) return;// 已切换到其他标签页
			if (flag == 1) {
				// A fresh adapter over the same list makes the ListView read the updated "image"
				// values.
				BestListAdapter adapter = new BestListAdapter(MainGroupActivity.this, mListItems1);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter.getItemListener());
				listView.invalidate();
				bodyView.invalidate();
			} else if (flag == 2) {
				BestListAdapter adapter = new BestListAdapter(MainGroupActivity.this, mListItems2);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter.getItemListener());
				listView.invalidate();
				bodyView.invalidate();
			}
		}
	}
	
	/*
	 * 异步加载推荐图片
	 */
	class LoadRandomImageTask extends AsyncTask<Object, Object, String> {
		/**
		 * No tab is captured here; onPostExecute instead checks that flag is 4 before attaching
		 * its view.
		 */
		public LoadRandomImageTask() {
		}
		
		@Override
		protected String doInBackground(Object... params) {
			reflushRandomImages();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
			// A new grid is inflated rather than reusing the placeholder one; it applies the same
			// hide rule for lists under 20, now with the "image" bitmaps set by
			// reflushRandomImages.
			View entryView = LayoutInflater.from(MainGroupActivity.this).inflate(R.layout.recommend_list, null);
			ImageView[] images = new ImageView[20];
			int i;
			for(i=0;i<20;i++){
				images[i] =(ImageView) entryView.findViewById(idsImage[i]);
			}
			int sz = mListItems4.size();
			if(sz<20){
				for(i=0;i<sz;i++){
					images[i].setImageBitmap((Bitmap)mListItems4.get(i).get("image"));
					images[i].setOnClickListener(imgvListener);
				}
				for( i=sz;i<20;i++){
					images[i].setVisibility(View.GONE);
				}
			}else{
				
				for(i=0;i<20;i++){
					images[i].setImageBitmap((Bitmap)mListItems4.get(i).get("image"));
					images[i].setOnClickListener(imgvListener);
				}
			}
			
			// The built grid is dropped if the user left tab 4; otherwise it replaces the
			// placeholder grid.
			if(flag == 4){
				bodyView.removeAllViews();
				bodyView.addView(entryView);
				entryView.invalidate();
				bodyView.invalidate();
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds the clicked view's id in idsImage to get its slot position, which is also its index in
	 * mListItems4.
	 */
	private View.OnClickListener imgvListener = new View.OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();
					int index = 20;
					for(int i=0;i<20;i++){
						if(idsImage[i]==id){
							index = i;
							break;
						}
					}
					
					String url = (String)mListItems4.get(index).get("url");
					String title = (String)mListItems4.get(index).get("title");
					String imagePath = (String)mListItems4.get(index).get("imagePath");
					// The title falls back to "blog" and then to "无题" when it is null, blank or
					// the text "null" in any case; for example " NULL " trims to "NULL" and takes
					// the blog value.
					if(title == null || title.trim().equals("") || title.trim().equalsIgnoreCase("null")){
						title = (String)mListItems4.get(index).get("blog");
						if(title == null || title.trim().equals("") || title.trim().equalsIgnoreCase("null")){
							title = "无题";
						}
					}
					// The entry's url, chosen title and image path are passed as extras to
					// WebGroupActivity.
					Intent i = new Intent(MainGroupActivity.this, WebGroupActivity.class);
					i.putExtra("url", url);
					i.putExtra("title", title);
					i.putExtra("imagePath", imagePath);
					startActivity(i);
				}
	};
	
	private void showLoadingDialog() {
		// An overlay that still has a parent is detached first, because addView throws for a view
		// that already has a parent.
		if(loadingView.isShown() || loadingView.getParent() != null){
			removeLoadingDialog();
		}
		root.addView(loadingView);
		loadingView.setVisibility(View.VISIBLE);
		Handler objHandler = new Handler();
        // The Handler is bound to the calling UI thread, so the animation starts 100 ms after the
        // overlay is attached, on that thread.
        objHandler.postDelayed( new Runnable()
        {
          public void run() {
              mAnimation.start();
          }
        }, 100L);
		loadingView.invalidate();
		root.invalidate();
	}
	
	/**
	 * Called on both the stale and the normal completion paths of LoadMainTask; stops the looping
	 * animation and detaches the overlay so showLoadingDialog can add it again.
	 */
	private void removeLoadingDialog(){
		mAnimation.stop();
		loadingView.setVisibility(View.GONE);
		loadingView.invalidate();
		root.removeView(loadingView);
		root.invalidate();
	}
}
