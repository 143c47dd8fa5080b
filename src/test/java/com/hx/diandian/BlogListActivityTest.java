/*
 * Checks the category screen against the local site. BlogListActivity, opened with a category name
 * and its /tag/ address, lists that category's blogs with 200-pixel avatars, opens a clicked blog
 * in WebGroupActivity and closes on back. An empty file left at an avatar's cache path leaves that
 * row with the default picture and is deleted.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

public class BlogListActivityTest extends ReaderTestBase {
	private BlogListActivity category(String name) {
		// Uri.encode percent-encodes the Chinese name, so 摄影 becomes /tag/%E6%91%84%E5%BD%B1, as
		// the category tab test expects.
		return start(BlogListActivity.class, intent(BlogListActivity.class).putExtra("title", name)
				.putExtra("url", SITE + "/tag/" + android.net.Uri.encode(name)));
	}

	@Test
	public void listsCategoryBlogsThenAvatarsAndOpensOne() {
		BlogListActivity blogs = category("摄影");
		assertEquals("摄影", ((TextView) blogs.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) blogs.findViewById(R.id.blogList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Eric Lin", rowText(list, 2, R.id.list_item_title));
		assertEquals("胶片与旅行", rowText(list, 1, R.id.list_item_content));
		// 200 is the width the site draws for /avatar200/ pictures.
		assertEquals(200, rowImageWidth(list, 0));
		list.performItemClick(null, 1, 1);
		Intent next = nextStarted(blogs);
		assertEquals(WebGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://dora.diandian.com", next.getStringExtra("url"));
		assertEquals("Dora 的相册", next.getStringExtra("title"));
		blogs.findViewById(R.id.backBtn).performClick();
		assertTrue(blogs.isFinishing());
	}

	@Test
	public void failedAvatarKeepsDefaultAndLeavesNoCacheFile() throws Exception {
		File failed = cached(SITE + "/avatar200/fay.diandian.com.png");
		failed.getParentFile().mkdirs();
		// An empty file under the avatar's cache name marks a download that failed earlier.
		failed.createNewFile();
		BlogListActivity blogs = category("插画");
		ListView list = (ListView) blogs.findViewById(R.id.blogList);
		assertEquals(1, list.getAdapter().getCount());
		int defaultWidth = BitmapFactory.decodeResource(blogs.getResources(), R.drawable.sample_big).getWidth();
		assertEquals(defaultWidth, rowImageWidth(list, 0));
		assertFalse(failed.exists());
	}
}
