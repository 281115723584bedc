package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obtenex.user.android.fragment.DownloadFragment2;

/** J01: the app starts on MainActivity and each of the five tabs opens when tapped; J02 the welcome page. */
public class MainTabsTest extends AppTest {

	@Test
	public void eachTabOpensItsFragment() throws Exception {
		loggedIn("13800000010");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		int[] buttons = { R.id.yisheng, R.id.xiaoxi, R.id.sos, R.id.wode, R.id.shouye };
		String[] tags = { "ys", "xx", "sos", "wd", "sy" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(tags[i], host.getCurrentTabTag());
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], f != null && f.isResumed() && f.getView() != null);
		}
	}

	/** J02: the welcome page (nothing in the app hosts it) leads to the login without a token, else to the main screen. */
	@Test
	public void welcomePageLeadsToLoginOrMain() throws Exception {
		for (boolean token : new boolean[] { false, true }) {
			if (token) {
				loggedIn("13800000011");
			}
			FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DownloadFragment2("")).commitNow();
			a.findViewById(R.id.click).performClick();
			assertEquals((token ? MainActivity.class : LoginActivity.class).getName(), next(a).getComponent().getClassName());
			assertEquals(token, a.isFinishing());
		}
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getBoolean("is_first", true));
	}
}
