package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** J01: the app starts on MainActivity and each of the five tabs opens when tapped. */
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
}
