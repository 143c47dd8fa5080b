/*
 * Runs the app for a look. It starts the local site, asks the package manager which activity the
 * manifest marks MAIN/LAUNCHER instead of naming one, and builds it with that intent. After
 * letting a second of main-looper time pass, it prints the activity's class and its view tree with
 * each view's left and top.
 */
package com.hx.diandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import diandian.DiandianServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动命令（README）：替身站点与清单中 MAIN/LAUNCHER 的 Activity，在 Robolectric 中运行 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		DiandianServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// Class.forName throws if the name is not on the classpath, and asSubclass throws if it is
		// not an Activity.
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		// A second of looper time lets scheduled frames run before the positions are printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("已启动 " + cls.getName());
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		print(root, "");
	}

	private static void print(View view, String indent) {
		// left and top are relative to the parent; each level indents two more spaces.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getLeft() + "," + view.getTop());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
