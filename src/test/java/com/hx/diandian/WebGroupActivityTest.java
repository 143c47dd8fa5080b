/*
 * Tests the blog page WebGroupActivity: its title is shortened, its address loaded, and its follow
 * button adds or removes the blog in the saved "listData" property. Leaving after a follow change
 * is expected to give result code 5000, and 0 otherwise. When that result arrives, the main
 * screen's followed tab is rebuilt, also when the page was opened from the best tab.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.diandian.utils.FilesTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class WebGroupActivityTest extends ReaderTestBase {
	private WebGroupActivity web;

	private WebGroupActivity read(String url, String title) {
		String host = url.replace("http://", "").replace("/", "");
		return web = start(WebGroupActivity.class, intent(WebGroupActivity.class).putExtra("url", url)
				.putExtra("title", title).putExtra("imagePath", SITE + "/avatar/" + host + ".png"));
	}

	private WebView webView() {
		return (WebView) web.findViewById(R.id.webView);
	}

	private void tapCollect() {
		web.findViewById(R.id.collectBtn).performClick();
	}

	private String saved() {
		return FilesTool.load(web).getProperty("listData");
	}

	@Test
	public void readsBlogWithItsTitleCutTo20Bytes() {
		read("http://alice.diandian.com/", "一二三四五六七八九十一二");
		// Twelve characters are expected to be cut to seven plus "..."; the five characters of
		// 老鲍的厨房 below are kept whole.
		assertEquals("一二三四五六七...", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://alice.diandian.com/", shadowOf(webView()).getLastLoadedUrl());
		read("http://bob.diandian.com/", "老鲍的厨房");
		assertEquals("老鲍的厨房", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		checkWebView(web, webView());
		web.findViewById(R.id.backBtn).performClick();
		assertTrue(web.isFinishing());
		// No follow change was made, so the result code is 0.
		assertEquals(0, shadowOf(web).getResultCode());
	}

	@Test
	public void urlWithoutHttpShowsMistakeDialog() {
		read("alice.diandian.com", "Alice");
		checkWrongUrl(webView());
	}

	@Test
	public void followThenUnfollowRemovesJustThatBlog() {
		read("http://bob.diandian.com/", "老鲍的厨房");
		tapCollect();
		read("http://alice.diandian.com/", "Alice & Bob");
		tapCollect();
		// After two follows, both blogs are kept in listData.
		assertTrue(saved().contains("alice.diandian.com") && saved().contains("bob.diandian.com"));
		read("http://alice.diandian.com/", "Alice & Bob");
		// Reopening a followed blog shows collect2_n; tapping again unfollows it and shows
		// collect_n.
		assertEquals(R.drawable.collect2_n, shadowOf(((ImageButton) web.findViewById(R.id.collectBtn)).getDrawable()).getCreatedFromResId());
		tapCollect();
		assertEquals(R.drawable.collect_n, shadowOf(((ImageButton) web.findViewById(R.id.collectBtn)).getDrawable()).getCreatedFromResId());
		web.findViewById(R.id.backBtn).performClick();
		// The unfollow turns the result code into 5000.
		assertEquals(5000, shadowOf(web).getResultCode());
		read("http://cat.diandian.com/", "猫与书");
		tapCollect();
		// Following and then unfollowing cat on one page still counts as a change: the back key,
		// down then up, finishes with 5000, and only bob remains.
		tapCollect();
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertEquals(5000, shadowOf(web).getResultCode());
		assertTrue(!saved().contains("alice") && !saved().contains("cat") && saved().contains("bob.diandian.com"));
	}

	@Test
	public void followedTabListsSavedBlogsAndReloadsAfterUnfollow() {
		MainGroupActivity main = start(MainGroupActivity.class, intent(MainGroupActivity.class).putExtra("flag", 2));
		ListView list = (ListView) tabBody(main);
		// Nothing has been followed yet, so the followed tab's list is empty.
		assertEquals(0, list.getAdapter().getCount());
		read("http://bob.diandian.com/", "老鲍的厨房");
		tapCollect();
		read("http://alice.diandian.com/", "Alice & Bob");
		tapCollect();
		main = start(MainGroupActivity.class, intent(MainGroupActivity.class).putExtra("flag", 2));
		list = (ListView) tabBody(main);
		assertEquals(2, list.getAdapter().getCount());
		// Rows come in follow order, so alice, followed second, is row 1 with its 48-pixel avatar.
		assertEquals("Alice & Bob", rowText(list, 1, R.id.list_item_title));
		assertEquals(48, rowImageWidth(list, 1));
		list.performItemClick(null, 1, 1);
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2000, opened.requestCode);
		web = start(WebGroupActivity.class, opened.intent);
		tapCollect();
		web.findViewById(R.id.backBtn).performClick();
		// receiveResult hands the page's 5000 to the main screen, which is expected to rebuild the
		// tab from listData with only bob left.
		shadowOf(main).receiveResult(opened.intent, shadowOf(web).getResultCode(), null);
		list = (ListView) tabBody(main);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老鲍的厨房", rowText(list, 0, R.id.list_item_title));
		// 在杰出博客中取消关注，也回到只有已关注博客的我的关注
		main = start(MainGroupActivity.class, intent(MainGroupActivity.class).putExtra("flag", 1));
		((ListView) tabBody(main)).performItemClick(null, 1, 1);
		opened = shadowOf(main).getNextStartedActivityForResult();
		web = start(WebGroupActivity.class, opened.intent);
		tapCollect();
		web.findViewById(R.id.backBtn).performClick();
		// Returning 5000 to the best tab is expected to move it to the followed tab, which is now
		// empty.
		shadowOf(main).receiveResult(opened.intent, shadowOf(web).getResultCode(), null);
		// Idling lets the reload posted by the result finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的关注", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals(0, ((ListView) tabBody(main)).getAdapter().getCount());
	}
}
