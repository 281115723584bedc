/*
 * Starts the launcher Activity named in the manifest under Robolectric, lets main-thread work run
 * for about a second, then prints each visible non-empty text of the window and renders the whole
 * window to a PNG under target. The launch intent and the Activity class both come from the
 * package manager, so the run follows whatever the manifest declares. print walks the view tree
 * depth first in child order.
 */
package com.obtenex.user.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apistub.ApiServer;

/**
 * The start (README): the stand-in server, then the manifest's launcher Activity with the real Application,
 * as the host starts it; prints the first screen's texts and writes target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the Activity through create, start, resume and visible, and it receives
		// the same launch intent the home screen would send.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup();
		c.windowFocusChanged(true);
		// One hundred idle rounds with 10 ms real sleeps between them give work done on background
		// threads about a second to post back and run before the screen is read.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			java.util.concurrent.TimeUnit.MILLISECONDS.sleep(10);
		}
		View root = c.get().getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName() + " ==");
		print(root);
		// The bitmap is sized from the decor view's laid-out width and height, and createBitmap
		// throws if either is zero, so this needs the layout done by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start-screen.png");
	}

	private static void print(View v) {
		// A view that is invisible or gone skips its whole subtree, so texts inside it are never
		// printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
