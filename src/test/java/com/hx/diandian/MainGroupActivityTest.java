/*
 * Tests the tabbed main screen, whose flag extra picks the tab: 1 for best blogs, 2 for followed,
 * 3 for categories and 4 for random photos. It checks each tab's title and its content as built
 * from the local site's pages, and the bottom bar's marks. It also checks what a click starts, the
 * toast shown without a network, that a tab switched during loading shows only the new tab, and
 * how the photo wall treats many posts, empty titles and failed images.
 */
package com.hx.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainGroupActivityTest extends ReaderTestBase {
	private MainGroupActivity main;

	private MainGroupActivity open(int flag) {
		// start idles the main looper, so background loads have delivered their rows before the
		// test looks at them.
		return main = start(MainGroupActivity.class, intent(MainGroupActivity.class).putExtra("flag", flag));
	}

	private View body() {
		return tabBody(main);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void categoriesOpenTheirBlogList() {
		open(3);
		assertEquals("分类阅读", title());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.mainBody).getParent().getParent()).getChildCount());// 不加载时没有加载动画
		ListView list = (ListView) body();
		// The category tab lists 28 names; row 3 is 摄影, whose click is traced below.
		assertEquals(28, list.getAdapter().getCount());
		assertEquals("摄影", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
		list.performItemClick(null, 3, 3);
		Intent next = nextStarted(main);
		assertEquals(BlogListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("摄影", next.getStringExtra("title"));
		// The category name is sent percent-encoded in UTF-8 under /tag/.
		assertEquals(SITE + "/tag/%E6%91%84%E5%BD%B1", next.getStringExtra("url"));
	}

	@Test
	public void bottomBarSwitchesTabTitleAndMark() {
		open(3);
		// Each pair is a bottom button and the selected mark it should show after its click.
		int[][] tabs = { { R.id.bestBtn, R.drawable.best_s }, { R.id.mineBtn, R.drawable.mine_s },
				{ R.id.randomBtn, R.drawable.random_s }, { R.id.listBtn, R.drawable.list_s } };
		String[] titles = { "杰出博客", "我的关注", "随便看看", "分类阅读" };
		for (int i = 0; i < tabs.length; i++) {
			ImageButton button = (ImageButton) main.findViewById(tabs[i][0]);
			button.performClick();
			assertEquals(titles[i], title());
			assertEquals(tabs[i][1], shadowOf(button.getDrawable()).getCreatedFromResId());
		}
		// Once the list tab is chosen, the best button is back to its unselected picture.
		assertEquals(R.drawable.bottom_best, shadowOf(((ImageButton) main.findViewById(R.id.bestBtn)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.homeBtn).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bestTabListsEditorsPicksThenTheirAvatars() {
		open(1);
		assertEquals("杰出博客", title());
		ListView list = (ListView) body();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alice   Bob", rowText(list, 0, R.id.list_item_title));
		assertEquals("Eric Lin", rowText(list, 2, R.id.list_item_title));
		// 48 is the width the site draws for /avatar/ pictures, the small avatar used in this
		// list.
		assertEquals(48, rowImageWidth(list, 1));
		list.performItemClick(null, 0, 0);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Request code 2000 is expected; the followed-tab tests send a result back through it.
		assertEquals(2000, next.requestCode);
		assertEquals(WebGroupActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("http://alice.diandian.com/", next.intent.getStringExtra("url"));
		assertEquals("Alice   Bob", next.intent.getStringExtra("title"));
		assertEquals(SITE + "/avatar/alice.diandian.com.png", next.intent.getStringExtra("imagePath"));
	}

	@Test
	public void tabSwitchedWhileLoadingShowsOnlyTheNewTab() {
		List<Runnable> held = new ArrayList<Runnable>();
		// The executor only queues each AsyncTask, so the tab switch on the next lines happens
		// while the first tab's load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		int[][] switches = { { 1, R.id.listBtn }, { 4, R.id.listBtn }, { 2, R.id.bestBtn } };
		for (int[] sw : switches) {
			main = Robolectric.buildActivity(MainGroupActivity.class, intent(MainGroupActivity.class).putExtra("flag", sw[0])).setup().get();
			main.findViewById(sw[1]).performClick();
			// Each held task runs on a thread and then the looper is idled, so both the old and
			// the new tab's results arrive; one child in mainBody means only one of them was
			// shown.
			while (!held.isEmpty()) {
				runInBackground(held.remove(0));
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.mainBody)).getChildCount());
		}
		// The last switch ends on the best tab, whose list has 3 blogs.
		assertEquals(3, ((ListView) body()).getAdapter().getCount());
	}

	@Test
	public void bestAndRandomTabsWithoutNetworkOnlyToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tabs 1 and 4 are expected to show only the toast and no body.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int flag : new int[] { 1, 4 }) {
			open(flag);
			assertEquals("抱歉，网络连接失败！", ShadowToast.getTextOfLatestToast());
			assertEquals(null, body());
		}
	}

	@Test
	public void randomTabShowsPhotosAndOpensPosts() {
		open(4);
		assertEquals("随便看看", title());
		View page = body();
		// 160 is the size the site draws for post photos; with the default data, image11 is
		// expected to be hidden.
		assertEquals(160, imageWidth(page.findViewById(R.id.image10)));
		assertEquals(View.GONE, page.findViewById(R.id.image11).getVisibility());
		page.findViewById(R.id.image1).performClick();
		Intent next = nextStarted(main);
		assertEquals(WebGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://alice.diandian.com/post/0", next.getStringExtra("url"));
		assertEquals("晨光", next.getStringExtra("title"));
		// The clicked photo's own address is passed as imagePath.
		assertEquals(SITE + "/photo/alice.diandian.com/0.png", next.getStringExtra("imagePath"));
		page.findViewById(R.id.image2).performClick();
		assertEquals("Alice & Bob", nextStarted(main).getStringExtra("title"));
	}

	@Test
	public void randomTabKeepsTwentyNamesUntitledAndDropsFailedImages() throws Exception {
		// The titles field is "null" followed by 24 bars, which makes 25 titles: the first is
		// "null" and the rest are empty. The wall therefore gets 25 posts from one blog.
		StringBuilder titles = new StringBuilder("null");
		for (int i = 1; i < 25; i++) {
			titles.append("|");
		}
		File data = File.createTempFile("diandian", ".txt");
		// One blog, named by a single space, in category 摄影, not an editor's pick, with an empty
		// introduction.
		Files.write(data.toPath(), ("zed.diandian.com\t \t摄影\t0\t\t" + titles + "\n").getBytes("UTF-8"));
		System.setProperty("diandian.data", data.getPath());
		// An empty cache file for photo 1 marks it as failed. image2 shows that photo, so it keeps
		// the default picture and the file is expected to be gone.
		File failed = cached(SITE + "/photo/zed.diandian.com/1.png");
		failed.getParentFile().mkdirs();
		failed.createNewFile();
		open(4);
		View page = body();
		assertEquals(160, imageWidth(page.findViewById(R.id.image20)));
		assertEquals(BitmapFactory.decodeResource(main.getResources(), R.drawable.sample_big).getWidth(), imageWidth(page.findViewById(R.id.image2)));
		assertFalse(failed.exists());
		page.findViewById(R.id.image1).performClick();
		// The title "null" and the blank blog name are expected to show as 无题.
		assertEquals("无题", nextStarted(main).getStringExtra("title"));
	}
}
