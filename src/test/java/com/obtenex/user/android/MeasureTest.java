/*
 * Robolectric tests that enter each kind of measurement as a logged-in user and check what gets
 * saved, either on the matching history screen or in the stub server's per-user record lists.
 * hub() reaches the measurement hub through the main screen's tabs, and host() mounts a single
 * measurement fragment in a bare activity. Values are entered with pick(), which opens a row's
 * picker dialog, steps one wheel and confirms. submit() presses the submit button and waits for
 * the success toast. History screens are built from the intent the entry screen started, or from
 * one built by the test, and are checked once their rows have loaded.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import apistub.State;
import apistub.User;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.obtenex.user.android.fragment.TiZhongFragment;
import com.obtenex.user.android.fragment.XuetangFragment;
import com.obtenex.user.android.fragment.XueyaFragment;
import com.obtenex.user.android.fragment.XuezhiFragment;
import com.obtenex.user.android.util.Constant;

/** J46-J55: the measurement hub, entering each kind of measurement and its history. */
public class MeasureTest extends AppTest {

	/**
	 * Today's ISO date (yyyy-MM-dd), fixed when the class loads; the date text of each history row
	 * is expected to start with it.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/** 我的 → 我的测量, as a logged-in user reaches it. */
	private static CeliangShuruActivity hub() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		// The static user info is filled after the main screen starts, so the tab and its row are
		// clicked only once it is set.
		waitFor("user info", () -> Constant.userInfo != null);
		click(c.get().getWindow().getDecorView(), R.id.wode);
		click(c.get().getWindow().getDecorView(), R.id.wodeceliang);
		// The hub is built from the intent that the 我的测量 row started, not from a fresh intent.
		return openUnfocused(CeliangShuruActivity.class, next(c.get()));
	}

	/** A fragment that nothing in the app hosts, in a bare FragmentActivity. */
	private static View host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the transaction at once, so the fragment's view already exists when it is
		// returned.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f.getView();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static String text(View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with one space and no leading space: the ids sjsj and qcsj holding
			// 快走 and 1小时30分钟 give "快走 1小时30分钟". Each id must be a TextView under root.
			b.append(b.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
		}
		return b.toString();
	}

	/** Opens the picker of row `row`, steps its wheel `wheel` up `times` and confirms. */
	private static void pick(View root, int row, int wheel, int times) {
		click(root, row);
		// This is the picker dialog that the row click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int k = 0; k < times; k++) {
			// Each click on the wheel's increment button steps it once, so times = 0 confirms the
			// picker's starting value.
			d.findViewById(wheel).findViewById(R.id.increment).performClick();
		}
		// The confirm button serves as its own root for the click helper.
		click(d.findViewById(R.id.queding), R.id.queding);
	}

	private static void submit(View root) throws Exception {
		// Recorded toasts are cleared first, so the wait below looks at the toast from this press.
		ShadowToast.reset();
		click(root, R.id.tijiao);
		waitForToast("添加成功！");
	}

	/** The history screen started by `i`, once its `count` rows have loaded. */
	private static ListView history(Class<? extends Activity> cls, Intent i, int count) throws Exception {
		// Checks that the entry screen started the expected history class before building it.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
		c.windowFocusChanged(true);
		ListView l = (ListView) c.get().findViewById(android.R.id.list);
		// Waits for exactly `count` adapter rows. A different final count keeps the wait going.
		waitFor(count + " rows", () -> l.getAdapter().getCount() == count);
		return l;
	}

	@Test
	public void moodIsChosenSavedAndListedInItsHistory() throws Exception {
		loggedIn("13800000047");
		CeliangShuruActivity hub = hub();
		View root = root(hub);
		// Submitting before any mood is chosen is refused with the 请选择心情 toast.
		click(root, R.id.tijiao);
		waitForToast("请选择心情");
		String[] moods = { "开心", "郁闷" };
		for (int k = 0; k < 2; k++) {
			click(root, R.id.weight);
			// Items 0 and then 3 of the mood list are chosen, and these show as 开心 and 郁闷.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(k * 3);
			assertEquals(moods[k], text(root, R.id.index));
			((TextView) root.findViewById(R.id.memo)).setText("备注" + k);
			submit(root);
			// After a successful submit, both the mood and the memo are cleared. Joining two empty
			// texts gives " ", hence the trim.
			assertEquals("", text(root, R.id.index, R.id.memo).trim());
		}
		// The time field is read after saving, and each history row is expected to show the same
		// time.
		String time = text(root, R.id.time);
		click(root, R.id.right);
		ListView l = history(XinqingHistoryActivity.class, next(hub), 2);
		assertEquals("心情 心情", text(l.getRootView(), R.id.title, R.id.desc));
		for (int k = 0; k < 2; k++) {
			// Row k holds the k-th mood entered, in the form date, time, mood.
			assertEquals(TODAY + " " + time + " " + moods[k], text(row(l, k), R.id.date, R.id.data));
		}
	}

	@Test
	public void temperatureOncePerDayDrawnOnTheMonthChart() throws Exception {
		User u = loggedIn("13800000048");
		// `other` is day 1 of this month, or day 2 when today is the 1st, so it is never today.
		LocalDate today = LocalDate.now(), other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
		// `otherMonth` is January 10th, or February 10th when the current month is January, so its
		// reading stays off this month's chart.
		LocalDate otherMonth = today.withMonth(today.getMonthValue() == 1 ? 2 : 1).withDayOfMonth(10);
		u.list("bodyt").add(State.rec("body_t", "37.2", "addtime", other.toString()));
		u.list("bodyt").add(State.rec("body_t", "38.1", "addtime", otherMonth.toString()));
		View root = root(hub());
		click(root, R.id.activity_celiang_tiwen);
		// Neither seeded record is from today, so the tab reports that no temperature has been
		// recorded today.
		waitFor("today's text", () -> "今天还没有记录体温".equals(text(root, R.id.jinritiwen)));
		assertEquals(View.GONE, root.findViewById(R.id.right).getVisibility());
		// x label k is day k + 1 of the month
		assertChart(root, other.getDayOfMonth() - 1, 37.2f);
		// The tab loads its month twice (on open and from the spinner), each load then asks for today's text:
		// all replies land before a reading is added or another month is picked.
		waitFor("this month's loads", () -> com.androidquery.callback.AjaxCallback.getActiveCount() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
		// Two steps of the hour_day wheel give 35.5, which is saved as today's reading.
		pick(root, R.id.add_tiwen, R.id.hour_day, 2);
		waitForToast("添加成功");
		assertEquals("今天的体温是:35.5℃", text(root, R.id.jinritiwen));
		// A second reading on the same day is refused, and the text keeps the first value, 35.5.
		pick(root, R.id.add_tiwen, R.id.date_month, 1);
		waitForToast("今天的体温已经添加:35.5");
		assertEquals("今天的体温已经添加:35.5℃", text(root, R.id.jinritiwen));
		// Opening the tab again reloads the month, so today's point appears on the chart.
		click(root, R.id.activity_celiang_tiwen);
		waitFor("today's reading", () -> "今天的体温是:35.5℃".equals(text(root, R.id.jinritiwen)));
		int o = other.getDayOfMonth() - 1, t = today.getDayOfMonth() - 1;
		// Points come in order of x index, so whichever of the two days is earlier is listed
		// first.
		if (o < t) {
			assertChart(root, o, 37.2f, t, 35.5f);
		} else {
			assertChart(root, t, 35.5f, o, 37.2f);
		}
		waitFor("this month's loads", () -> com.androidquery.callback.AjaxCallback.getActiveCount() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
		((Spinner) root.findViewById(R.id.add_month_spinner)).setSelection(12 - otherMonth.getMonthValue());
		waitFor("other month", () -> chartSize(root) == 1);
		// Day 10 maps to x index 9.
		assertChart(root, 9, 38.1f);
	}

	private static int chartSize(View root) {
		// Number of points in the chart's first data set.
		return ((LineChart) root.findViewById(R.id.chart)).getData().getDataSets().get(0).getYVals().size();
	}

	/** The chart's points as pairs of x index and value, by day. */
	private static void assertChart(View root, float... points) {
		List<Entry> e = ((LineChart) root.findViewById(R.id.chart)).getData().getDataSets().get(0).getYVals();
		// Points come as (x index, value) pairs, so 4 floats mean 2 points. For example, (4, 37.2)
		// is day 5 with a value of 37.2.
		assertEquals(points.length / 2, e.size());
		for (int k = 0; k < e.size(); k++) {
			assertEquals((int) points[2 * k], e.get(k).getXIndex());
			assertEquals(points[2 * k + 1], e.get(k).getVal(), 0.001f);
		}
	}

	@Test
	public void sportIsSavedAndListedInItsHistory() throws Exception {
		loggedIn("13800000049");
		CeliangShuruActivity hub = hub();
		View root = root(hub);
		click(root, R.id.activity_celiang_yundong);
		// One step of each wheel gives the 快走 activity and a duration of 1小时30分钟.
		pick(root, R.id.sj, R.id.date_year, 1);
		pick(root, R.id.qc, R.id.date_year, 1);
		assertEquals("快走 1小时30分钟", text(root, R.id.sjsj, R.id.qcsj));
		submit(root);
		// Two steps on the activity wheel and three on the duration wheel give the second row, 游泳
		// 30分钟.
		pick(root, R.id.sj, R.id.date_year, 2);
		pick(root, R.id.qc, R.id.date_year, 3);
		submit(root);
		String time = text(root, R.id.time);
		click(root, R.id.right);
		// The sport history is checked on XuetangHistoryActivity, since that is the class the
		// hub's right button starts here.
		ListView l = history(XuetangHistoryActivity.class, next(hub), 2);
		assertEquals(TODAY + " " + time + " 快走 1小时30分钟", text(row(l, 0), R.id.date, R.id.zc, R.id.lc));
		assertEquals(TODAY + " " + time + " 游泳 30分钟", text(row(l, 1), R.id.date, R.id.zc, R.id.lc));
	}

	@Test
	public void sleepIsSavedAndListedInItsHistory() throws Exception {
		loggedIn("13800000050");
		CeliangShuruActivity hub = hub();
		View root = root(hub);
		click(root, R.id.activity_celiang_shuimian);
		// Zero steps confirms the starting sleep time. The wake time is stepped once on its month
		// wheel.
		pick(root, R.id.sj, R.id.date_year, 0);
		pick(root, R.id.qc, R.id.date_month, 1);
		String first = text(root, R.id.sjsj) + "/" + text(root, R.id.qcsj);
		submit(root);
		pick(root, R.id.sj, R.id.date_year, 1);
		// Only the sleep time is picked again, so the second entry keeps the first entry's wake
		// time.
		String second = text(root, R.id.sjsj) + "/" + first.split("/")[1];
		submit(root);
		click(root, R.id.right);
		ListView l = history(ShuimianHistoryActivity.class, next(hub), 2);
		assertTrue(text(row(l, 0), R.id.date).startsWith(TODAY + " "));
		assertEquals(first, text(row(l, 0), R.id.data));
		assertEquals(second, text(row(l, 1), R.id.data));
	}

	@Test
	public void bloodPressureAndHeartRateSavedAndListed() throws Exception {
		loggedIn("13800000051");
		View root = host(new XueyaFragment());
		// One step gives a systolic value of 150.90, zero steps keeps a diastolic value of 90.60,
		// and two steps give a heart rate of 102.
		pick(root, R.id.ssy, R.id.date_month, 1);
		pick(root, R.id.szy, R.id.date_month, 0);
		pick(root, R.id.xl, R.id.date_day, 2);
		assertEquals("150.90mmHg 90.60mmHg 102次/分", text(root, R.id.shousuoya, R.id.shuzhangya, R.id.xinlv));
		submit(root);
		// One more systolic step gives 160.90 for the second row. The other two values carry over.
		pick(root, R.id.ssy, R.id.date_month, 1);
		submit(root);
		String time = text(root, R.id.time);
		// The fragment sits in a bare activity, so the history screen is started from an intent
		// the test builds.
		ListView l = history(XueyaHistoryActivity.class, new Intent(root.getContext(), XueyaHistoryActivity.class), 2);
		assertEquals(TODAY + " " + time + " 150.90mmHg 90.60mmHg 102次/分", text(row(l, 0), R.id.date, R.id.zc, R.id.lc, R.id.xl));
		assertEquals("160.90mmHg 90.60mmHg 102次/分", text(row(l, 1), R.id.zc, R.id.lc, R.id.xl));
	}

	@Test
	public void glucoseSixReadingsAreSaved() throws Exception {
		User u = loggedIn("13800000052");
		View root = host(new XuetangFragment());
		// One hour_day step on the before-breakfast row gives 4.9mmol/L. One unit step on the
		// after-dinner row switches it to 4.8mg/dL.
		pick(root, R.id.zcq, R.id.hour_day, 1);
		pick(root, R.id.wch, R.id.unit, 1);
		submit(root);
		// Both fields are empty again after the save.
		assertEquals("", text(root, R.id.zcanqian, R.id.wcanhou).trim());
		pick(root, R.id.lcq, R.id.date_year, 0);
		submit(root);
		// The saved readings are read straight from the stub server's blood list, in the order
		// they were saved.
		List<Map<String, String>> s = u.list("blood");
		assertEquals(2, s.size());
		assertEquals("4.9mmol/L", s.get(0).get("val_morning_before_eat"));
		assertEquals("4.8mg/dL", s.get(0).get("val_night_end_eat"));
		// Fields left unpicked are stored as empty strings.
		assertEquals("", s.get(0).get("val_noon_before_eat"));
		assertEquals("4.8mmol/L", s.get(1).get("val_noon_before_eat"));
		assertTrue(s.get(1).get("log_time").startsWith(TODAY));
	}

	@Test
	public void lipidsSavedAndListed() throws Exception {
		loggedIn("13800000053");
		View root = host(new XuezhiFragment());
		pick(root, R.id.dgc, R.id.date_year, 1);
		pick(root, R.id.gysz, R.id.hour_day, 2);
		// The four picks give total cholesterol 4.00, triglycerides 1.20, HDL 1.00 and LDL 1.05,
		// as the first history row shows.
		pick(root, R.id.dzdb, R.id.minute_day, 5);
		submit(root);
		// One more step after the save gives a total cholesterol of 5.00 for the second row.
		pick(root, R.id.dgc, R.id.date_year, 1);
		submit(root);
		// This history screen takes its title from the "title" extra.
		Intent i = new Intent(root.getContext(), XuezhiHistoryActivity.class).putExtra("title", "血脂");
		ListView l = history(XuezhiHistoryActivity.class, i, 2);
		assertEquals("总胆固醇:4.00 甘油三酯:1.20 高密度脂蛋白:1.00 低密度脂蛋白:1.05",
				text(row(l, 0), R.id.val, R.id.val2, R.id.val3, R.id.val4));
		assertEquals("总胆固醇:5.00", text(row(l, 1), R.id.val));
	}

	@Test
	public void weightSavedAndListed() throws Exception {
		loggedIn("13800000054");
		View root = host(new TiZhongFragment());
		// One step of the date_day wheel gives 66.0KG.
		pick(root, R.id.weight, R.id.date_day, 1);
		assertEquals("66.0KG", text(root, R.id.index));
		submit(root);
		// Five hour_day steps give the second row's 66.5KG.
		pick(root, R.id.weight, R.id.hour_day, 5);
		submit(root);
		String time = text(root, R.id.time);
		Intent i = new Intent(root.getContext(), HistoryActivity.class).putExtra("title", "体重");
		ListView l = history(HistoryActivity.class, i, 2);
		assertEquals(TODAY + " " + time + " 66.0KG", text(row(l, 0), R.id.date, R.id.data));
		assertEquals("66.5KG", text(row(l, 1), R.id.data));
	}
}
