package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Map;

import apistub.State;
import apistub.User;

import com.ai.android.picker.NumberPicker;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.widget.MyProgressDialog;
import com.tortaren.activity.ActivityDateGridView;
import com.tortaren.activity.CalanderTxMsgActivity;
import com.tortaren.activity.PregnantTimeActivity;
import com.tortaren.activity.TiXingDetailsActivity;

/** J24-J29: menstrual cycle, pregnancy history, time trying to conceive, month calendar, a day's reminders, home tab. */
public class WomenHomeTest extends AppTest {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent click(Activity a, View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	private static TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	/** Me tab → 我的健康 (after the profile loaded) → the health record with its 病史 tab. */
	private static WodejiankangActivity healthRecord() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		waitFor("profile", () -> Constant.userInfo != null);
		c.get().findViewById(R.id.wode).performClick();
		ShadowLooper.idleMainLooper();
		return open(WodejiankangActivity.class, click(c.get(), c.get().findViewById(R.id.wodejiankang)));
	}

	/** Waits until no loading dialog shows (the screen's requests are answered). */
	private static void settle(String what) throws InterruptedException {
		waitFor(what, () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing()));
	}

	private static void pick(Dialog d, int id, int value) {
		((NumberPicker) d.findViewById(id)).setValue(value);
	}

	private static Map<String, String> tip(User u, String p, String name, String level, String start, String... times) {
		Map<String, String> t = State.rec("id", String.valueOf(u.list("tip" + p).size() + 1), p + "_name", name, p + "_freq",
				"每天", "drug_use_level", level, "start_time", start, "end_time", start.substring(0, 4) + "-12-31", "my_switch", "1");
		for (int i = 0; i < 4; i++) {
			t.put(p + "_time" + (i + 1), i < times.length ? times[i] : "");
		}
		u.list("tip" + p).add(t);
		return t;
	}

	@Test
	public void menstrualCycleSavedAndReadBackOnBothTabs() throws Exception {
		User u = loggedIn("13800000051");
		WodejiankangActivity record = healthRecord();
		Intent toCycle = click(record, record.findViewById(R.id.yjzq));
		YueJingZhouQiActivity cycle = open(YueJingZhouQiActivity.class, toCycle);
		View regular = cycle.getSupportFragmentManager().getFragments().get(0).getView();
		settle("getUserMenses");
		regular.findViewById(R.id.fragment_yuejing_save).performClick();
		waitForToast("\u8bf7\u9009\u62e9\u6708\u7ecf\u65e5\u671f");
		regular.findViewById(R.id.fragment_yuejing_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int year = LocalDate.now().getYear();
		pick(d, R.id.date_year, year);
		pick(d, R.id.date_month, 2);
		pick(d, R.id.date_day, 3);
		d.findViewById(R.id.queding).performClick();
		assertEquals(year + "-03-03", text(regular, R.id.fragment_yuejing_date).getText().toString());
		text(regular, R.id.fragment_yuejing_zqday).setText("30");
		text(regular, R.id.fragment_yuejing_jqiday).setText("6");
		regular.findViewById(R.id.fragment_yuejing_save).performClick();
		waitForToast("\u66f4\u65b0\u6708\u7ecf\u5468\u671f\u6210\u529f");
		assertTrue(cycle.isFinishing());
		assertEquals(year + "-03-03 1 30 6", u.menses.get("next_menses_day") + " " + u.menses.get("is_rule") + " "
				+ u.menses.get("menses_period") + " " + u.menses.get("menses_days"));
		YueJingZhouQiActivity again = open(YueJingZhouQiActivity.class, toCycle);
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			View v = f.getView();
			waitFor("stored cycle", () -> text(v, R.id.fragment_yuejing_date).getText().toString().equals(year + "-03-03"));
			assertEquals("30", text(v, R.id.fragment_yuejing_zqday).getHint().toString());
			assertEquals("6", text(v, R.id.fragment_yuejing_jqiday).getHint().toString());
		}
	}
}
