/*
 * Follows one avatar through the image cache. The first fetch stores it. A data file with no blogs
 * makes the site answer 404, yet the cached copy is still returned. FilesTool.deleteCache removes
 * the copy, so the next fetch gives null, and with the default data the image downloads again.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.hx.diandian.utils.FilesTool;
import com.hx.diandian.utils.WebTools;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageCacheTest extends ReaderTestBase {
	@Test
	public void imageIsFetchedOnceThenReadFromCacheUntilDeleted() throws Exception {
		String url = SITE + "/avatar200/bob.diandian.com.png";
		assertEquals(200, WebTools.getBitmapByUrlCache(RuntimeEnvironment.getApplication(), url).getWidth());
		File file = cached(url);
		// Cache names are the 32 lowercase hex digits of the address's MD5, plus .png.
		assertTrue(file.getName().matches("[0-9a-f]{32}\\.png"));
		assertTrue(file.exists());
		File empty = File.createTempFile("diandian", ".txt");
		// An empty data file has no blogs, so the site answers every image with 404.
		System.setProperty("diandian.data", empty.getPath());
		assertEquals(200, WebTools.getBitmapByUrlCache(RuntimeEnvironment.getApplication(), url).getWidth());
		String dir = Environment.getExternalStorageDirectory() + "/diandianreader/";
		assertTrue(FilesTool.deleteCache(url, dir));
		assertNull(WebTools.getBitmapByUrlCache(RuntimeEnvironment.getApplication(), url));
		assertFalse(file.exists());
		System.clearProperty("diandian.data");
		assertEquals(200, WebTools.getBitmapByUrlCache(RuntimeEnvironment.getApplication(), url).getWidth());
		assertFalse(FilesTool.deleteCache("http://www/noextension", dir));
	}
}
