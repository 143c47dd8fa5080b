/*
 * Shared base for the screen tests. Before each test it starts the local site, which runs once per
 * JVM. It drops any diandian.data left by an earlier test so the default blog data applies, and
 * routes AsyncTask work to runInBackground. The static helpers build and start activities, find an
 * address's cache file and read rows straight from a list's adapter. They also run the same
 * WebView checks for both browser screens.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.diandian.utils.MD5;

import diandian.DiandianServer;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** 各测试的共同准备：替身站点；AsyncTask 的后台部分在另一线程中执行完再继续 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
	static final String SITE = "http://www.diandian.com";

	@Before
	public void startSite() throws Exception {
		DiandianServer.start();
		// Some tests point this property at their own data file; clearing it here keeps that file
		// from reaching the next test.
		System.clearProperty("diandian.data");
		ShadowPausedAsyncTask.overrideExecutor(ReaderTestBase::runInBackground);
	}

	/**
	 * Runs the task on a new thread and waits for it. An AsyncTask's background part is therefore
	 * finished when execute returns, and its result is left waiting on the main looper. An
	 * interrupt is rethrown unchecked.
	 */
	static void runInBackground(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling delivers the results that background tasks posted during setup, so lists are
		// filled when the activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** 图片缓存中该地址的文件 */
	static File cached(String url) {
		// Same naming as the app's cache, as ImageCacheTest checks: external storage, folder
		// diandianreader, MD5 of the address plus .png.
		return new File(Environment.getExternalStorageDirectory() + "/diandianreader/", MD5.MD5Encode(url) + ".png");
	}

	/** 主界面当前标签页的内容 */
	static View tabBody(MainGroupActivity main) {
		// Null when the tab has shown nothing, as happens with no network.
		return ((ViewGroup) main.findViewById(R.id.mainBody)).getChildAt(0);
	}

	static String rowText(ListView list, int position, int id) {
		// getView with a null convertView builds a fresh row, so this works without the ListView
		// laying rows out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rowImageWidth(ListView list, int position) {
		return imageWidth(list.getAdapter().getView(position, null, list).findViewById(R.id.itemImage));
	}

	static int imageWidth(View view) {
		// Assumes the image holds a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
	}

	/** 网页的 JS alert、confirm 对话框，加载错误对话框，返回键后退 */
	static void checkWebView(Activity activity, WebView webView) {
		ShadowWebView shadow = shadowOf(webView);
		// One-slot array so the JsResult lambdas can record the answer.
		boolean[] answer = new boolean[1];
		JsResult alert = new JsResult(result -> answer[0] = result.getResult());
		assertTrue(shadow.getWebChromeClient().onJsAlert(webView, "", "提示", alert));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answer[0]);
		JsResult confirm = new JsResult(result -> answer[0] = result.getResult());
		shadow.getWebChromeClient().onJsConfirm(webView, "", "确定删除？", confirm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(dialog).getMessage());
		// The neutral button of the confirm dialog is expected to cancel it.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Error", shadowOf(error).getTitle());
		// Two history entries make a back step possible; the back key is expected to be consumed
		// and to call goBack once.
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("http://alice.diandian.com/post/1");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
	}

	/** 没有 http 的地址：提示“操作失误！”，不加载 */
	static void checkWrongUrl(WebView webView) {
		assertEquals("操作失误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(webView).getLastLoadedUrl());
	}

	static Intent nextStarted(Activity activity) {
		// Takes the next started intent off the queue; gives null when none was started.
		return shadowOf(activity).getNextStartedActivity();
	}
}
