/*
 * Home screen on which four image buttons circle a fixed centre, each opening MainGroupActivity
 * with a different "flag" extra. All positions are set in a 480x800 design space and scaled to the
 * real display by wRatio and hRatio. onCreate builds the views and starts frameTask. Every 50 ms,
 * frameTask advances the angle theta by one degree and places the four buttons 90 degrees apart on
 * the circle, then reschedules itself until onDestroy removes it. A "more" button toggles a tip
 * strip whose touch zones open the same four pages, and choosing any page also finishes this
 * screen.
 */
package com.hx.diandian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

public class HomeActivity extends Activity {
	/**
	 * These serve both as the buttons' view ids and as the jumpPage cases, so buttonListener can
	 * pass v.getId() straight through.
	 */
	public static final int IDBEST = 1111;
	public static final int IDLIST = 2222;
	public static final int IDMINE = 3333;
	public static final int IDRANDOM = 4444;

	/**
	 * Circle centre and radius in 480x800 design pixels; frameTask scales each point it computes
	 * by wRatio and hRatio.
	 */
	public static final int XPoint = 175; // 圆心x坐标
	public static final int YPoint = 259;// 圆心y坐标

	public static final int Radius = 160;// 半径

	public static final int buttonWidth = 130; // 按钮宽
	public static final int buttonHeight = 130;// 按钮高
	public static final Double PI = Math.PI;

	private AbsoluteLayout root;

	private ImageButton bestBtn;
	private ImageButton listBtn;
	private ImageButton mineBtn;
	private ImageButton randomBtn;

	private ImageButton moreBtn;

	/**
	 * 0 hides the tip strip and 1 shows it; the more button flips the value with 1 - isTipShown.
	 */
	private int isTipShown = 0;

	private ImageView tipView;

	private AbsoluteLayout.LayoutParams lpBest;
	private AbsoluteLayout.LayoutParams lpList;
	private AbsoluteLayout.LayoutParams lpMine;
	private AbsoluteLayout.LayoutParams lpRandom;

	private int winWidth;
	private int winHeight;
	private double wRatio;
	private double hRatio;

	/**
	 * Current orbit angle in degrees, which frameTask keeps within 0..359.
	 */
	private int theta = 0;

	private boolean isEnableRunning = false;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		root = new AbsoluteLayout(this);
		root.setBackgroundColor(Color.rgb(221, 225, 229));

		Display dis = getWindowManager().getDefaultDisplay();
		winWidth = dis.getWidth();
		winHeight = dis.getHeight();

		// Scale factors from the 480x800 design layout. On a 720x1280 display, wRatio is 1.5 and
		// hRatio is 1.6, so a design x of 200 maps to 300 pixels.
		wRatio = (double) winWidth / (double) 480;
		hRatio = (double) winHeight / (double) 800;

		initMainView();
		setContentView(root);

		isEnableRunning = true;
		// Posts the first frame 50 ms later; from then on, each frame posts the next one itself.
		handler.postDelayed(frameTask, 25 * 2);
	}

	/**
	 * 初始化基本控件和事件
	 */
	private void initMainView() {

		ImageView pathView = new ImageView(this);
		pathView.setImageResource(R.drawable.path);
		AbsoluteLayout.LayoutParams lpPath = new AbsoluteLayout.LayoutParams(
				(int) (320 * wRatio), (int) (320 * wRatio),
				(int) (80 * wRatio), (int) (160 * hRatio));
		pathView.setLayoutParams(lpPath);

		// These starting positions last only until the first frame, which sets x and y of all four
		// params to points on the circle.
		lpMine = new AbsoluteLayout.LayoutParams((int) (buttonHeight * wRatio),
				(int) (buttonWidth * wRatio), (int) (0 * wRatio),
				(int) (200 * hRatio));

		lpList = new AbsoluteLayout.LayoutParams((int) (buttonHeight * wRatio),
				(int) (buttonWidth * wRatio), (int) (200 * wRatio),
				(int) (400 * hRatio));

		lpBest = new AbsoluteLayout.LayoutParams((int) (buttonHeight * wRatio),
				(int) (buttonWidth * wRatio), (int) (400 * wRatio),
				(int) (200 * hRatio));

		lpRandom = new AbsoluteLayout.LayoutParams(
				(int) (buttonHeight * wRatio), (int) (buttonWidth * wRatio),
				(int) (200 * wRatio), (int) (0 * hRatio));

		bestBtn = new ImageButton(this);
		bestBtn.setId(IDBEST);
		bestBtn.setImageResource(R.drawable.best_button);
		bestBtn.setContentDescription("杰出博客");
		bestBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		bestBtn.setLayoutParams(lpBest);
		bestBtn.setOnClickListener(buttonListener);

		mineBtn = new ImageButton(this);
		mineBtn.setId(IDMINE);
		mineBtn.setImageResource(R.drawable.mine_button);
		mineBtn.setContentDescription("我的关注");
		mineBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		mineBtn.setLayoutParams(lpMine);
		mineBtn.setOnClickListener(buttonListener);

		listBtn = new ImageButton(this);
		listBtn.setId(IDLIST);
		listBtn.setImageResource(R.drawable.list_button);
		listBtn.setContentDescription("分类阅读");
		listBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		listBtn.setLayoutParams(lpList);
		listBtn.setOnClickListener(buttonListener);

		randomBtn = new ImageButton(this);
		randomBtn.setId(IDRANDOM);
		randomBtn.setImageResource(R.drawable.random_button);
		randomBtn.setContentDescription("随便看看");
		randomBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		randomBtn.setLayoutParams(lpRandom);
		randomBtn.setOnClickListener(buttonListener);

		tipView = new ImageView(this);
		tipView.setImageResource(R.drawable.tipbg);
		AbsoluteLayout.LayoutParams lpTip = new AbsoluteLayout.LayoutParams(
				(int) (460 * wRatio), (int) (79 * hRatio), (int) (10 * wRatio),
				(int) (640 * hRatio));
		tipView.setLayoutParams(lpTip);
		// isTipShown starts at 0, so the strip is created hidden but keeps its place in the
		// layout, because it is INVISIBLE rather than GONE.
		tipView.setVisibility(isTipShown == 1 ? View.VISIBLE : View.INVISIBLE);
		tipView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Zones are measured from the strip's left edge in design pixels. With wRatio 1, x
				// from 96 to 182 opens best, 182 to 266 mine, 266 to 356 list and 356 to 450
				// random. Touches at x 96 or less, or beyond 450, do nothing.
				if (event.getX() > 96 * wRatio && event.getX() <= 182 * wRatio) {
					jumpPage(IDBEST);
				} else if (event.getX() > 182 * wRatio
						&& event.getX() <= 266 * wRatio) {
					jumpPage(IDMINE);
				} else if (event.getX() > 266 * wRatio
						&& event.getX() <= 356 * wRatio) {
					jumpPage(IDLIST);
				} else if (event.getX() > 356 * wRatio
						&& event.getX() <= 450 * wRatio) {
					jumpPage(IDRANDOM);
				}

				// The jump runs on the first touch event that lands in a zone, the press itself,
				// not on a completed tap.
				return false;
			}
		});

		moreBtn = new ImageButton(this);
		moreBtn.setImageResource(R.drawable.more_n);
		moreBtn.setContentDescription("更多");
		moreBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		AbsoluteLayout.LayoutParams lpMore = new AbsoluteLayout.LayoutParams(
				(int) (36 * wRatio), (int) (44 * hRatio), (int) (410 * wRatio),
				(int) (720 * hRatio));
		moreBtn.setLayoutParams(lpMore);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTipShown = 1 - isTipShown;
				moreBtn.setImageResource(isTipShown == 1 ? R.drawable.more_s
						: R.drawable.more_n);
				tipView.setVisibility(isTipShown == 1 ? View.VISIBLE
						: View.INVISIBLE);
			}
		});

		// Children are drawn in the order they are added, so the path image lies under the
		// orbiting buttons, and the tip strip and more button lie above them.
		root.addView(pathView);
		root.addView(bestBtn);
		root.addView(listBtn);
		root.addView(mineBtn);
		root.addView(randomBtn);
		root.addView(tipView);
		root.addView(moreBtn);

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			jumpPage(v.getId());
		}
	};

	/**
	 * Maps each button id to a flag for MainGroupActivity: best 1, mine 2, list 3, random 4.
	 * finish() takes the home screen off the back stack, and any other id is ignored.
	 */
	private void jumpPage(int id) {
		switch (id) {
		case IDBEST:
			Intent intent = new Intent(HomeActivity.this,
					MainGroupActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			finish();
			break;
		case IDLIST:
			Intent intent2 = new Intent(HomeActivity.this,
					MainGroupActivity.class);
			intent2.putExtra("flag", 3);
			startActivity(intent2);
			finish();
			break;
		case IDMINE:
			Intent intent3 = new Intent(HomeActivity.this,
					MainGroupActivity.class);
			intent3.putExtra("flag", 2);
			startActivity(intent3);
			finish();
			break;
		case IDRANDOM:
			Intent intent4 = new Intent(HomeActivity.this,
					MainGroupActivity.class);
			intent4.putExtra("flag", 4);
			startActivity(intent4);
			finish();
			break;
		default:
			break;
		}
	}

	private Runnable frameTask = new Runnable() {

		@Override
		public void run() {

			if (isEnableRunning == true) {

				// Advances one degree per 50 ms frame, which is a full turn every 18 seconds; at
				// 360 the modulo wraps the angle back to 0.
				theta++;
				if (theta >= 360) {
					theta = theta % 360;
				}

				// Turns the angle into a point on the circle. At theta 0, best sits at (175 + 160,
				// 259) = (335, 259), and list, 90 degrees on, sits at (175, 419). Because screen y
				// grows downward, increasing theta moves the buttons clockwise.
				int x1 = (int) (XPoint + Radius * Math.cos(theta * PI / 180));
				int y1 = (int) (YPoint + Radius * Math.sin(theta * PI / 180));
				// Design coordinates are truncated to int before scaling: with wRatio 1.5 and
				// hRatio 1.6, (335, 259) becomes (502, 414).
				lpBest.x = (int) (x1 * wRatio);
				lpBest.y = (int) (y1 * hRatio);

				// Each button is a quarter turn from the last so the four stay evenly spaced, and
				// % 360 keeps each angle within 0..359 before conversion.
				int x2 = (int) (XPoint + Radius
						* Math.cos(((theta + 90) % 360) * PI / 180));
				int y2 = (int) (YPoint + Radius
						* Math.sin(((theta + 90) % 360) * PI / 180));
				lpList.x = (int) (x2 * wRatio);
				lpList.y = (int) (y2 * hRatio);

				int x3 = (int) (XPoint + Radius
						* Math.cos(((theta + 180) % 360) * PI / 180));
				int y3 = (int) (YPoint + Radius
						* Math.sin(((theta + 180) % 360) * PI / 180));
				lpMine.x = (int) (x3 * wRatio);
				lpMine.y = (int) (y3 * hRatio);

				int x4 = (int) (XPoint + Radius
						* Math.cos(((theta + 270) % 360) * PI / 180));
				int y4 = (int) (YPoint + Radius
						* Math.sin(((theta + 270) % 360) * PI / 180));

				lpRandom.x = (int) (x4 * wRatio);
				lpRandom.y = (int) (y4 * hRatio);

				// Setting the params again requests a new layout, which changing x and y alone
				// does not do.
				bestBtn.setLayoutParams(lpBest);
				listBtn.setLayoutParams(lpList);
				mineBtn.setLayoutParams(lpMine);
				randomBtn.setLayoutParams(lpRandom);

				bestBtn.postInvalidate();
				listBtn.postInvalidate();
		        mineBtn.postInvalidate();
			    randomBtn.postInvalidate();

			}
			// Reposts every time, so the loop keeps ticking even while isEnableRunning is false;
			// only onDestroy removes it.
			handler.postDelayed(frameTask, 25 * 2);
		}
	};

	@Override
	public void onDestroy() {
		Log.i("onDestroy", "HomeActivity:Destroy");
		// Removes the pending frame, so the self-rescheduling task stops touching the views once
		// the activity is gone.
		handler.removeCallbacks(frameTask);
		System.gc();
		super.onDestroy();
	}

}
