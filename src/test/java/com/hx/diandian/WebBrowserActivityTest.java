/*
 * Tests WebBrowserActivity: the "url" extra is loaded and passes the shared dialog and back-key
 * checks, and an address without http only shows the mistake dialog.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class WebBrowserActivityTest extends ReaderTestBase {
	private WebBrowserActivity browse(String url) {
		return start(WebBrowserActivity.class, intent(WebBrowserActivity.class).putExtra("url", url));
	}

	@Test
	public void loadsUrlWithDialogsAndHistory() {
		WebBrowserActivity browser = browse("http://alice.diandian.com/post/0");
		WebView webView = (WebView) browser.findViewById(R.id.webView);
		assertEquals("http://alice.diandian.com/post/0", shadowOf(webView).getLastLoadedUrl());
		checkWebView(browser, webView);
	}

	@Test
	public void urlWithoutHttpShowsMistakeDialog() {
		checkWrongUrl((WebView) browse("alice.diandian.com").findViewById(R.id.webView));
	}
}
