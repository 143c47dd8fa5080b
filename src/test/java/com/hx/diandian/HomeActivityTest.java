/*
 * Tests the launcher screen HomeActivity. Each of its four orbiting buttons opens
 * MainGroupActivity with a tab flag from 1 to 4 and finishes the home screen. The more button
 * shows and hides a tip bar, where the x of a touch picks a tab, and the buttons turn round a
 * circle as time passes. Coordinates are given for a 480 by 800 layout and scaled to the display.
 */
package com.hx.diandian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends ReaderTestBase {
	private HomeActivity home;
	private double wRatio;

	private HomeActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest's MAIN/LAUNCHER entry must resolve to HomeActivity.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		assertEquals(HomeActivity.class.getName(), name);
		home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		// Width scale from the 480-pixel layout; on a 480-wide display it is 1.0.
		wRatio = home.getWindowManager().getDefaultDisplay().getWidth() / 480.0;
		return home;
	}

	private int flagOfNext() {
		return nextStarted(home).getIntExtra("flag", 0);
	}

	@Test
	public void eachOrbitingButtonOpensItsTab() {
		launch();
		int[][] buttons = { { HomeActivity.IDBEST, 1 }, { HomeActivity.IDMINE, 2 }, { HomeActivity.IDLIST, 3 }, { HomeActivity.IDRANDOM, 4 } };
		for (int[] b : buttons) {
			home.findViewById(b[0]).performClick();
			Intent next = nextStarted(home);
			assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(b[1], next.getIntExtra("flag", 0));
		}
		assertEquals(true, home.isFinishing());
	}

	@Test
	public void moreButtonTogglesTipBarAndTouchOpensTab() {
		AbsoluteLayout root = (AbsoluteLayout) launch().findViewById(HomeActivity.IDBEST).getParent();
		// Children 5 and 6 of the buttons' parent are taken as the tip bar and the more button, so
		// these indices depend on the order in which HomeActivity adds its views.
		View tip = root.getChildAt(5);
		View more = root.getChildAt(6);
		assertEquals(View.INVISIBLE, tip.getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());
		// Each pair is a touch x in layout pixels and the flag it should open; for example x 140
		// opens tab 1, while x 20 below opens nothing.
		int[][] slots = { { 140, 1 }, { 220, 2 }, { 300, 3 }, { 400, 4 } };
		for (int[] s : slots) {
			long t = SystemClock.uptimeMillis();
			tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (s[0] * wRatio), 10, 0));
			assertEquals(s[1], flagOfNext());
		}
		tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (20 * wRatio), 10, 0));
		assertEquals(null, nextStarted(home));
		more.performClick();
		assertEquals(View.INVISIBLE, tip.getVisibility());
	}

	private int[] position(int theta) {
		double angle = theta * Math.PI / 180;
		double hRatio = home.getWindowManager().getDefaultDisplay().getHeight() / 800.0;
		// Expected spot at angle theta on a circle of radius 160 round (175, 259), cut to int
		// before scaling; theta 0 gives (335, 259) on a 480 by 800 display.
		return new int[] { (int) ((int) (175 + 160 * Math.cos(angle)) * wRatio), (int) ((int) (259 + 160 * Math.sin(angle)) * hRatio) };
	}

	@Test
	public void buttonsMoveRoundTheCircle() {
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		int[] ids = { HomeActivity.IDBEST, HomeActivity.IDLIST, HomeActivity.IDMINE, HomeActivity.IDRANDOM };
		AbsoluteLayout.LayoutParams best = (AbsoluteLayout.LayoutParams) home.findViewById(ids[0]).getLayoutParams();
		int theta = 1;
		while (theta < 90 && !Arrays.equals(position(theta), new int[] { best.x, best.y })) {
			theta++;
		}
		// 1000 ms holds 20 frames of 50 ms, so the first button is expected 11 to 20 degrees
		// round; a theta of 90 means no angle below 90 matched.
		assertTrue("moved round by frames of 50 ms", theta > 10 && theta <= 20);
		for (int k = 1; k < 4; k++) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) home.findViewById(ids[k]).getLayoutParams();
			// The other buttons stay 90 degrees apart, in the order best, list, mine, random.
			assertArrayEquals(position(theta + 90 * k), new int[] { lp.x, lp.y });
		}
	}
}
