package com.obtenex.user.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.User;

import com.obtenex.user.android.util.Constant;

/** Runs the app under Robolectric against the api.php stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ApiServer.start();
	}

	@Before
	public void freshState() {
		ApiServer.reset();
		Constant.userInfo = null;
	}

	/**
	 * Runs the main looper until the condition holds (server replies arrive on other threads). Robolectric
	 * fakes the clock and sleep of the code it loads, so real time is read and waited through java.time and
	 * TimeUnit.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		Instant end = Instant.now().plusSeconds(15);
		while (!condition.getAsBoolean() && Instant.now().isBefore(end)) {
			shadowOf(Looper.getMainLooper()).idle();
			TimeUnit.MILLISECONDS.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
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
}
