/*
 * Shows a full-screen list of blogs fetched from the URL passed in the launching intent, under the
 * intent's "title" extra. onCreate builds the views, shows a looping loading animation and starts
 * LoadMainTask. That task downloads and parses the list off the UI thread, binds it to the
 * ListView and hides the animation. It then starts LoadSecondTask, which replaces each item's
 * placeholder bitmap with a downloaded image and binds a fresh adapter. Both tasks share
 * mListItems, so the second task runs only after the first has filled it.
 */
package com.hx.diandian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.diandian.adapter.BlogListAdapter;
import com.hx.diandian.utils.FilesTool;
import com.hx.diandian.utils.MyApplication;
import com.hx.diandian.utils.WebTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BlogListActivity extends Activity {

	private MyApplication myApp;
	private RelativeLayout root;
	private ListView listView;
	private View rootView;
	private ImageButton backBtn;

	private TextView tvTitle;
	private String title;
	private String url;
	/**
	 * One map per blog, with the keys title, content, url, imagePath, imageSmallPath and image.
	 * getData fills it on a background thread, and both adapters read it.
	 */
	private List<Map<String, Object>> mListItems;

	private int winWidth = 0;

	private ImageView loadingView;
	private AnimationDrawable mAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		root = new RelativeLayout(this);
		rootView = LayoutInflater.from(this).inflate(
				R.layout.blog_list, null);
		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		root.addView(rootView, lpRoot);
		setContentView(root);

		this.url = this.getIntent().getStringExtra("url");
		this.title = this.getIntent().getStringExtra("title");

		myApp = (MyApplication) this.getApplication();
		Display dis = getWindowManager().getDefaultDisplay();
		winWidth = dis.getWidth();
		myApp.setWinHeight(dis.getHeight());
		myApp.setWinWidth(dis.getWidth());

		initMainView();
		// initMainView must run before this, because it creates loadingView and mAnimation, which
		// showLoadingDialog and the task's onPostExecute both use.
		LoadMainTask asycTask = new LoadMainTask();
		showLoadingDialog();
		asycTask.execute("");

	}

	/**
	 * 初始化基本控件和事件
	 */
	private void initMainView() {

		this.tvTitle = (TextView) rootView.findViewById(R.id.title);
		this.tvTitle.setText(title);

		this.backBtn = (ImageButton) rootView.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.blogList);

		try {
			loadingView = new ImageView(this);

			loadingView.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Places the spinner 260/320 of the screen width from the top, using integer math: a
			// 480-pixel-wide screen gives 480 * 260 / 320 = 390.
			lpLoading.topMargin = winWidth * 260 / 320;
			loadingView.setLayoutParams(lpLoading);
			// The view is attached here already, so showLoadingDialog detaches it and adds it
			// again, since adding a view that still has a parent throws.
			root.addView(loadingView);

			BitmapDrawable[] loadingImages = myApp.getLoudingFrames();

			mAnimation = new AnimationDrawable();
			for (int i = 0; i < loadingImages.length; i++) {
				// Each frame shows for 100 ms, and with setOneShot(false) below the sequence loops
				// until removeLoadingDialog stops it.
				mAnimation.addFrame(loadingImages[i], 100);
			}

			loadingView.setBackgroundDrawable(mAnimation);
			mAnimation.setOneShot(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a blocking network call, so it must run off the UI thread, as it does inside
	 * LoadMainTask. It returns an empty list when url is null or the response is null or empty. If
	 * a field is missing, the JSON exception ends the loop and keeps the items parsed so far.
	 * Every item starts with the same placeholder bitmap under "image".
	 */
	private List<Map<String, Object>> getData() {

		Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sample_big);

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		if (url != null) {
			JSONArray resultArray = WebTools.getDataFromWeb(url);
			if (resultArray != null && resultArray.length() > 0) {

				try {
					for (int i = 0; i < resultArray.length(); i++) {

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("title", resultArray.getJSONObject(i)
								.getString("name"));
						item.put("content", resultArray.getJSONObject(i)
								.getString("bio"));

						String urlLink = "http://"
								+ resultArray.getJSONObject(i).getString(
										"blogCname");
						item.put("url", urlLink);

						String path = resultArray.getJSONObject(i).getString(
								"avatar200");

						// imagePath (the avatar200 field) is the one reflushImage loads later;
						// imageSmallPath holds the avatar field.
						item.put("imagePath", path);

						path = resultArray.getJSONObject(i).getString("avatar");
						item.put("imageSmallPath", path);

						item.put("image", defaultImage);

						data.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	/**
	 * Runs on LoadSecondTask's worker thread and replaces each item's placeholder, in place, with
	 * the bitmap for its imagePath. An item that gets no bitmap keeps its placeholder, and its
	 * cache file under the diandianreader folder on external storage is deleted. Any exception
	 * ends the pass and leaves the later items unchanged.
	 */
	private void reflushImage() {
		try {
			for (int i = 0; i < mListItems.size(); i++) {
				String path = (String) mListItems.get(i).get("imagePath");
				Bitmap bmp = WebTools.getBitmapByUrlCache(this, path);
				if (bmp != null) {
					mListItems.get(i).remove("image");
					mListItems.get(i).put("image", bmp);
				} else {
					FilesTool.deleteCache(path, Environment.getExternalStorageDirectory() + "/diandianreader/");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 动画效果
	private void showLoadingDialog() {

		// Detaches the view first when it already has a parent, as it does right after
		// initMainView, because addView throws for a view that is still attached.
		if (loadingView.isShown() || loadingView.getParent() != null) {
			removeLoadingDialog();
		}

		root.addView(loadingView);
		loadingView.setVisibility(View.VISIBLE);

		// Starts the frame animation 100 ms later, once the view has been added again, rather than
		// within this call.
		Handler objHandler = new Handler();
		objHandler.postDelayed(new Runnable() {
			public void run() {
				mAnimation.start();
			}
		}, 100);

		loadingView.invalidate();
		root.invalidate();
	}

	private void removeLoadingDialog() {
		// Stops the looping animation before the view is detached.
		mAnimation.stop();
		loadingView.setVisibility(View.GONE);
		loadingView.invalidate();
		root.removeView(loadingView);
		root.invalidate();
	}

	/**
	 * 列表初始加载
	 * 
	 */
	private class LoadMainTask extends AsyncTask<Object, Object, String> {
		public LoadMainTask() {
		}

		@Override
		protected String doInBackground(Object... params) {

			// Runs on a worker thread: mListItems is assigned here and then read in onPostExecute
			// on the UI thread.
			mListItems = getData();
			return "";
		}

		@Override
		protected void onPostExecute(String s) {

			BlogListAdapter adapter = new BlogListAdapter(
					BlogListActivity.this, mListItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter.getItemListener());
			// The spinner is removed only once the list is bound, and the image pass starts after
			// that, so the text list first appears with placeholders.
			removeLoadingDialog();

			LoadSecondTask asycTask = new LoadSecondTask();
			asycTask.execute("");
		}
	}

	/**
	 * 列表二次加载（刷新图片）
	 * 
	 */
	private class LoadSecondTask extends AsyncTask<Object, Object, String> {

		public LoadSecondTask() {
		}

		@Override
		protected String doInBackground(Object... params) {
			// reflushImage writes into mListItems, which the adapter bound by LoadMainTask still
			// holds.
			reflushImage();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Binds a new adapter so the list redraws with the bitmaps loaded in the background,
			// and attaches the item click listener from it again.
			BlogListAdapter adapter = new BlogListAdapter(
					BlogListActivity.this, mListItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter.getItemListener());
		}
	}

}
