package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.NumberPicker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.State;
import apistub.User;

import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.Constant;

/** Runs the app under Robolectric against the api.php stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ApiServer.start();
	}

	/** Each test class's sandbox has its own copy of the server classes (ProfileTest's draws real bitmaps). */
	@AfterClass
	public static void stopServer() {
		ApiServer.stop();
	}

	@Before
	public void freshState() {
		ApiServer.reset();
		Constant.userInfo = null;
	}

	/** The app sends its requests, with their tokens and health data, over HTTPS alone. */
	@After
	public void noCleartext() {
		assertEquals("api.php over plain HTTP", Collections.emptyList(), ApiServer.state().cleartext);
	}

	/**
	 * Runs the main looper until the condition holds (server replies arrive on other threads) and returns at
	 * once, before later tasks can change what was seen.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		Instant end = Instant.now().plusSeconds(15);
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, Instant.now().isBefore(end));
			TimeUnit.MILLISECONDS.sleep(10);
		}
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity started next by the given one, or null. */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A registered user whose token is stored as after a login. */
	protected static User loggedIn(String mobile) {
		User u = ApiServer.state().addUser(mobile, "secret1");
		String token = ApiServer.state().issueToken(u);
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", token).commit();
		return u;
	}

	/** The doctor is in the user's own list of doctors (as after adding it). */
	protected static void mine(User u, Map<String, String> doctor) {
		u.list("mydoctor").add(State.rec("doctor_id", doctor.get("id"), "reg_id", ApiServer.state().nextId(), "memo", ""));
	}

	/** The started screen (checking its class), shown and focused (screens load on first focus). */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	/** The started screen (checking its class), shown but never given window focus. */
	protected static <T extends Activity> T openUnfocused(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** An Intent for a screen, as its caller builds it (or for one that nothing starts). */
	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** 我的 tab of a fresh MainActivity, once the profile has loaded (on first focus). */
	protected static MainActivity meTab() throws InterruptedException {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		c.get().findViewById(R.id.wode).performClick();
		waitFor("profile", () -> Constant.userInfo != null);
		return c.get();
	}

	/** Clicks view `id` of the activity; the activity it starts then, or null. */
	protected static Intent nextAfterClick(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	protected static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	protected static Intent click(Activity a, View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Opens a picker row's dialog, turns its wheels (id, value pairs) and confirms. */
	protected static void pick(Activity a, int row, int... wheels) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < wheels.length; i += 2) {
			((NumberPicker) d.findViewById(wheels[i])).setValue(wheels[i + 1]);
		}
		d.findViewById(R.id.queding).performClick();
	}

	/**
	 * The first picked photo's file is gone when the send button is pressed: the failed upload is told, the
	 * progress dialog is closed and the screen stays; then the file is back.
	 */
	protected static void failedUpload(Activity a, int send) throws Exception {
		File photo = new File(Bimp.drr.get(0));
		byte[] shot = Files.readAllBytes(photo.toPath());
		assertTrue(photo.delete());
		a.findViewById(send).performClick();
		waitForToast("上传失败");
		assertFalse(a.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		Files.write(photo.toPath(), shot);
	}

	/**
	 * Pulls the list down past its refresh head and lets go, as a finger does; returns the head's progress view
	 * (shown while it refreshes).
	 */
	protected static View pull(ListView list) {
		View.OnTouchListener l = shadowOf(list).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 3000 }, { MotionEvent.ACTION_UP, 3000 } }) {
			l.onTouch(list, MotionEvent.obtain(t, t, e[0], 10, 10 + e[1], 0));
		}
		View refreshing = list.getAdapter().getView(0, null, list).findViewById(R.id.head_progressBar);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		return refreshing;
	}

	/** Presses a date picker wheel's up (increment) or down (decrement) button. */
	protected static void press(View picker, int wheel, int button) {
		picker.findViewById(wheel).findViewById(button).performClick();
	}

	/** A date picker's shown date and the date of its calendar, as "yyyy-MM-dd yyyy-MM-dd". */
	protected static String picked(String date, Calendar c) {
		return date + " " + String.format("%tF", c);
	}

	/**
	 * With the network down, a pull-to-refresh ends its indicator; with more, scrolling to the end asks for the next
	 * page once, and frames that run on with the end still in view ask nothing more: the footer offers 加载更多 again.
	 */
	protected static void offline(ListView list, boolean more) throws Exception {
		ApiServer.stop();
		View refreshing = pull(list);
		waitFor("refresh ended", () -> refreshing.getVisibility() == View.GONE);
		if (more) {
			int toasts = ShadowToast.shownToastCount();
			// to the last row (the footer takes no selection), which brings the footer into view
			list.setSelection(list.getCount() - 2);
			View footer = row(list, list.getCount() - 1);
			waitFor("load-more failed", () -> ShadowToast.shownToastCount() > toasts);
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				TimeUnit.MILLISECONDS.sleep(10);
			}
			assertEquals("requests", toasts + 1, ShadowToast.shownToastCount());
			assertEquals("加载更多", text(footer, R.id.load_more));
		}
		ApiServer.start();
	}

	/** Taps the list's load-more footer (its last row); returns the footer's progress view (shown while it loads). */
	protected static View loadMore(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		return footer.findViewById(R.id.pull_to_refresh_progress);
	}

	/** Row i of a list, laid out by its adapter. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Row i (adapter position) of the screen's list with header rows, as the list draws it. */
	protected static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The rows of the screen's list, less its header and footer rows. */
	protected static int rows(Activity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter().getCount();
	}
}
