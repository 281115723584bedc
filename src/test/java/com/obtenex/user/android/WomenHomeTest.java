/*
 * Drives the women's health screens under Robolectric against the stub server: menstrual cycle,
 * pregnancy history, time trying to conceive, the month calendar, a day's reminders and the home
 * tab's date strip. Tests seed the logged-in user's menses map and tip lists in the stub state and
 * reach screens by clicks from MainActivity. They set number pickers and dialogs, then check shown
 * texts, colours and what the stub stored. settle and the waitFor calls keep each step from acting
 * before the screen's requests are answered. cell and the position sums in the calendar tests
 * share one rule for where a day sits in the Sunday-first grid.
 */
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
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Calendar;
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
import com.tortaren.view.MytimePicker;

/** J24-J29: menstrual cycle, pregnancy history, time trying to conceive, month calendar, a day's reminders, home tab. */
public class WomenHomeTest extends AppTest {

	private static TextView textView(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	private static TextView textView(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** Me tab → 我的健康 (after the profile loaded) → the health record with its 病史 tab. */
	private static WodejiankangActivity healthRecord() throws Exception {
		// It waits for the profile before switching tabs, so callers must log a user in first.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		waitFor("profile", () -> Constant.userInfo != null);
		c.get().findViewById(R.id.wode).performClick();
		ShadowLooper.idleMainLooper();
		return openUnfocused(WodejiankangActivity.class, click(c.get(), c.get().findViewById(R.id.wodejiankang)));
	}

	/** Waits until no loading dialog shows (the screen's requests are answered). */
	private static void settle(String what) throws InterruptedException {
		// getShownDialogs also returns dialogs that have closed, so only loading dialogs still
		// showing count; other dialog types are ignored.
		waitFor(what, () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing()));
	}

	private static void pick(Dialog d, int id, int value) {
		((NumberPicker) d.findViewById(id)).setValue(value);
	}

	private static Map<String, String> tip(User u, String p, String name, String level, String start, String... times) {
		// Ids count up within each list: the first drug tip gets 1 and the next 2, while measure
		// tips keep their own count. end_time is the last day of the start's year, built from its
		// first four characters, and p ("drug" or "measure") prefixes the name, frequency and time
		// keys.
		Map<String, String> t = State.rec("id", String.valueOf(u.list("tip" + p).size() + 1), p + "_name", name, p + "_freq",
				"每天", "drug_use_level", level, "start_time", start, "end_time", start.substring(0, 4) + "-12-31", "my_switch", "1");
		// There are always four time slots; slots past the given times hold empty strings, so with
		// two times the third and fourth are "".
		for (int i = 0; i < 4; i++) {
			t.put(p + "_time" + (i + 1), i < times.length ? times[i] : "");
		}
		u.list("tip" + p).add(t);
		// The record is returned so a test can change a field afterwards, as with my_switch below.
		return t;
	}

	@Test
	public void menstrualCycleSavedAndReadBackOnBothTabs() throws Exception {
		User u = loggedIn("13800000051");
		WodejiankangActivity record = healthRecord();
		Intent toCycle = click(record, record.findViewById(R.id.yjzq));
		YueJingZhouQiActivity cycle = openUnfocused(YueJingZhouQiActivity.class, toCycle);
		View regular = cycle.getSupportFragmentManager().getFragments().get(0).getView();
		// Waits for the stored cycle to load before the first save tap.
		settle("getUserMenses");
		regular.findViewById(R.id.fragment_yuejing_save).performClick();
		// Saving with no date picked is refused with a toast.
		waitForToast("\u8bf7\u9009\u62e9\u6708\u7ecf\u65e5\u671f");
		regular.findViewById(R.id.fragment_yuejing_date).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int year = LocalDate.now().getYear();
		pick(d, R.id.date_year, year);
		// The month picker counts from 0, so value 2 is March, which gives the -03-03 below.
		pick(d, R.id.date_month, 2);
		pick(d, R.id.date_day, 3);
		d.findViewById(R.id.queding).performClick();
		assertEquals(year + "-03-03", textView(regular, R.id.fragment_yuejing_date).getText().toString());
		textView(regular, R.id.fragment_yuejing_zqday).setText("30");
		textView(regular, R.id.fragment_yuejing_jqiday).setText("6");
		regular.findViewById(R.id.fragment_yuejing_save).performClick();
		waitForToast("\u66f4\u65b0\u6708\u7ecf\u5468\u671f\u6210\u529f");
		assertTrue(cycle.isFinishing());
		// The first tab, a regular cycle, stores is_rule 1 with the typed cycle length 30 and
		// period length 6.
		assertEquals(year + "-03-03 1 30 6", u.menses.get("next_menses_day") + " " + u.menses.get("is_rule") + " "
				+ u.menses.get("menses_period") + " " + u.menses.get("menses_days"));
		YueJingZhouQiActivity again = openUnfocused(YueJingZhouQiActivity.class, toCycle);
		// Both tabs of the reopened screen load the same stored values.
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			View v = f.getView();
			waitFor("stored cycle", () -> textView(v, R.id.fragment_yuejing_date).getText().toString().equals(year + "-03-03"));
			assertEquals("30", textView(v, R.id.fragment_yuejing_zqday).getText().toString());
			assertEquals("6", textView(v, R.id.fragment_yuejing_jqiday).getText().toString());
		}
		// Saved again without retyping the lengths: they are kept.
		again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_yuejing_save).performClick();
		waitFor("saved again", again::isFinishing);
		assertEquals("30 6", u.menses.get("menses_period") + " " + u.menses.get("menses_days"));
	}

	@Test
	public void cycleDatePickerStartsAtTodayAndKeepsTheDayInTheMonth() throws Exception {
		loggedIn("13800000058");
		WodejiankangActivity record = healthRecord();
		YueJingZhouQiActivity cycle = openUnfocused(YueJingZhouQiActivity.class, click(record, record.findViewById(R.id.yjzq)));
		settle("getUserMenses");
		cycle.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_yuejing_date).performClick();
		MytimePicker p = (MytimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		LocalDate today = LocalDate.now(), last = today.withDayOfMonth(today.lengthOfMonth());
		Calendar c = Calendar.getInstance();
		// A date before today moves to today.
		c.set(today.getYear(), 0, 1);
		p.setCalendar(c);
		assertEquals(today.toString(), p.getDate());
		// The month's last day chosen: the days from today on stay offered.
		c = Calendar.getInstance();
		// This is today's month with the day set to the month's last day.
		c.set(Calendar.DAY_OF_MONTH, last.getDayOfMonth());
		p.setCalendar(c);
		// One day back from the last day; when the last day is today, it cannot go earlier and
		// stays.
		press(p, R.id.date_day, R.id.decrement);
		assertEquals((last.equals(today) ? today : last.minusDays(1)).toString(), p.getDate());
		// 31 January next year, then February: its last day.
		press(p, R.id.date_year, R.id.increment);
		// Month values count from 0, so this steps back to January.
		while (((NumberPicker) p.findViewById(R.id.date_month)).getValue() != 0) {
			press(p, R.id.date_month, R.id.decrement);
		}
		while (((NumberPicker) p.findViewById(R.id.date_day)).getValue() != 31) {
			press(p, R.id.date_day, R.id.increment);
		}
		// Moving from the 31st into February clamps the day to February's last day; the expected
		// date, the 1st of March minus one day, is the 28th, or the 29th in a leap year.
		press(p, R.id.date_month, R.id.increment);
		LocalDate feb = LocalDate.of(today.getYear() + 1, 3, 1).minusDays(1);
		assertEquals(feb.toString(), p.getDate());
		// %tF formats the Calendar as year-month-day, so this checks the Calendar agrees with the
		// text.
		assertEquals(feb.toString(), String.format("%tF", p.getCalendar()));
	}

	@Test
	public void pregnancyHistorySavedAndReadBack() throws Exception {
		User u = loggedIn("13800000052");
		WodejiankangActivity record = healthRecord();
		Intent toHistory = click(record, record.findViewById(R.id.ys));
		YunShiActivity h = openUnfocused(YunShiActivity.class, toHistory);
		settle("getUsergHistory");
		// The fields map to stored keys: minutes to baby_num, the is_nodrink toggle to
		// is_exfetation, liunum to abortion_num and datainum to ab_num.
		textView(h, R.id.minutes).setText("2");
		h.findViewById(R.id.is_nodrink).performClick();
		textView(h, R.id.liunum).setText("1");
		textView(h, R.id.datainum).setText("0");
		h.findViewById(R.id.yunshi_save).performClick();
		waitForToast("更新孕史成功");
		assertTrue(h.isFinishing());
		assertEquals("{baby_num=2, is_exfetation=是, abortion_num=1, ab_num=0}", u.list("ghistory").get(0).toString());
		YunShiActivity again = openUnfocused(YunShiActivity.class, toHistory);
		waitFor("stored history", () -> textView(again, R.id.minutes).getText().toString().equals("2"));
		assertEquals("是 1 0", textView(again, R.id.is_nodrink).getText() + " " + textView(again, R.id.liunum).getText() + " "
				+ textView(again, R.id.datainum).getText());
	}

	@Test
	public void pregnancyPreparationTimeFromTheHistoryTabAndItsOwnScreen() throws Exception {
		User u = loggedIn("13800000053");
		WodejiankangActivity record = healthRecord();
		// Waits for the stored time to load on the record screen before picking.
		settle("getUsergTime");
		record.findViewById(R.id.bysj).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Years 2 and months 6 are saved as the text 2年6月.
		pick(d, R.id.pregnant_date_year, 2);
		pick(d, R.id.pregnant_date_month, 6);
		d.findViewById(R.id.pregnant_queding).performClick();
		waitForToast("更新备孕时间成功");
		assertEquals("2年6月", u.list("gtime").get(0).get("gestation_time"));
		WodejiankangActivity again = healthRecord();
		waitFor("stored time", () -> textView(again, R.id.tv_bysj).getText().toString().equals("2年6月"));
		// PregnantTimeActivity: nothing starts it; opened by Intent.
		PregnantTimeActivity p = Robolectric.buildActivity(PregnantTimeActivity.class).setup().get();
		waitFor("stored time", () -> textView(p, R.id.activity_pregnantTime_Tvbysj).getText().toString().equals("2年6月"));
		p.findViewById(R.id.activity_pregnantTime_linlayout).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		pick(d2, R.id.pregnant_date_year, 3);
		pick(d2, R.id.pregnant_date_month, 0);
		d2.findViewById(R.id.pregnant_queding).performClick();
		// The title bar's right button saves and closes the screen.
		p.findViewById(R.id.right).performClick();
		waitFor("saved and closed", () -> p.isFinishing());
		assertEquals("3年0月", u.list("gtime").get(0).get("gestation_time"));
	}

	/** The cell of a day of the shown month (the grid starts on Sunday), checked by its text. */
	private static TextView cell(GridView g, LocalDate d) {
		// getDayOfWeek counts Monday as 1 through Sunday as 7, and % 7 turns Sunday into 0, which
		// is the number of cells before the 1st in a Sunday-first grid. For a month starting on
		// Wednesday (3), the 10th sits at 3 + 10 − 1 = 12.
		int pos = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
		View v = g.getAdapter().getView(pos, null, g);
		// The text check catches a wrong position.
		assertEquals(String.valueOf(d.getDayOfMonth()), textView(v, R.id.grid).getText().toString());
		return textView(v, R.id.grid);
	}

	/** Home tab → calendar icon. */
	private static ActivityDateGridView calendar() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab's right button opens the calendar; there is no wait for the profile here.
		return openUnfocused(ActivityDateGridView.class, click(main, main.findViewById(R.id.right)));
	}

	@Test
	public void calendarColoursTheStoredCycleMonthByMonth() throws Exception {
		User u = loggedIn("13800000055");
		// The period starts on the 10th of this month, repeats every 28 days and lasts 5.
		LocalDate start = LocalDate.now().withDayOfMonth(10);
		u.menses.putAll(State.rec("next_menses_day", start.toString(), "menses_period", "28", "menses_days", "5"));
		ActivityDateGridView cal = calendar();
		GridView g = (GridView) cal.findViewById(R.id.grid_list);
		int period = Color.rgb(255, 119, 137), fertile = Color.rgb(236, 123, 167), ovulation = Color.rgb(255, 152, 59);
		waitFor("this month's phases", () -> cell(g, start).getCurrentTextColor() == period);
		// Days 0 to 4 from the start take the period colour, and day 5 takes the plain grey.
		assertEquals(period, cell(g, start.plusDays(4)).getCurrentTextColor());
		assertEquals(Color.rgb(153, 153, 153), cell(g, start.plusDays(5)).getCurrentTextColor());
		// Day 9 is fertile and day 14 (28 − 14) is ovulation, whose cell also shows the shijian
		// marker.
		assertEquals(fertile, cell(g, start.plusDays(9)).getCurrentTextColor());
		TextView ov = cell(g, start.plusDays(14));
		assertEquals(ovulation, ov.getCurrentTextColor());
		assertEquals(View.VISIBLE, ((View) ov.getParent()).findViewById(R.id.shijian).getVisibility());
		// The marked cell, recycled for a period day, drops the marker.
		int first = start.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + start.getDayOfMonth() - 1;
		// Passing the ovulation cell back as convertView checks that the adapter hides the marker
		// again on a recycled view.
		View reused = g.getAdapter().getView(first, (View) ov.getParent(), g);
		assertEquals(View.GONE, reused.findViewById(R.id.shijian).getVisibility());
		cal.findViewById(R.id.add).performClick();
		// The 10th plus 28 days reaches day 38 of the month, which always falls in the next month.
		LocalDate next = start.plusDays(28);
		assertEquals(next.toString().substring(0, 7), textView(cal, R.id.date).getText().toString());
		waitFor("next month's phases", () -> cell(g, next).getCurrentTextColor() == period);
		// 28 − 14 − 5 = 9 days after the next start, the same fertile day as this month.
		assertEquals(fertile, cell(g, next.plusDays(28 - 14 - 5)).getCurrentTextColor());
		cal.findViewById(R.id.minus).performClick();
		waitFor("this month again", () -> cell(g, start).getCurrentTextColor() == period);
		cal.findViewById(R.id.minus).performClick();
		// 28 days back from the 10th always lands in the previous month.
		LocalDate before = start.minusDays(28);
		assertEquals(before.toString().substring(0, 7), textView(cal, R.id.date).getText().toString());
		waitFor("last month's phases", () -> cell(g, before).getCurrentTextColor() == period);
	}

	@Test
	public void calendarDayListsItsRemindersAndOpensThem() throws Exception {
		User u = loggedIn("13800000056");
		String today = LocalDate.now().toString(), end = today.substring(0, 4) + "-12-31";
		tip(u, "drug", "阿司匹林", "1片", today, "8:00", "20:00");
		tip(u, "drug", "二甲双胍", "2片", today, "12:00");
		tip(u, "measure", "血压", "", today, "9:00");
		// This tip is switched off (my_switch 0), so it is left out of the day's list.
		tip(u, "drug", "维生素", "1片", today, "7:00").put("my_switch", "0");
		ActivityDateGridView cal = calendar();
		GridView g = (GridView) cal.findViewById(R.id.grid_list);
		LocalDate d = LocalDate.now();
		// Same cell position rule as cell().
		int pos = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
		g.performItemClick(null, pos, pos);
		// Tapping the cell shows its date as a toast and starts the day screen.
		waitForToast(today);
		CalanderTxMsgActivity day = openUnfocused(CalanderTxMsgActivity.class, next(cal));
		ViewGroup drugs = (ViewGroup) day.findViewById(R.id.activity_medication_remind);
		ViewGroup checks = (ViewGroup) day.findViewById(R.id.activity_check_reminder);
		// Each list's first child comes before the reminders, so three children mean two drug rows
		// and two children mean one measurement row.
		waitFor("the day's reminders", () -> drugs.getChildCount() == 3 && checks.getChildCount() == 2);
		// A drug row's title is the name with its start and end dates; its description is the
		// frequency and the times joined by 、.
		assertEquals("阿司匹林(" + today + "-" + end + ") 每天(8:00、20:00)", textView(drugs.getChildAt(1), R.id.title).getText() + " "
				+ textView(drugs.getChildAt(1), R.id.desc).getText());
		assertEquals("二甲双胍(" + today + "-" + end + ")", textView(drugs.getChildAt(2), R.id.title).getText().toString());
		// A measurement title gets 测量 appended to the name.
		assertEquals("血压测量(" + today + "-" + end + ") 每天(9:00)", textView(checks.getChildAt(1), R.id.title).getText() + " "
				+ textView(checks.getChildAt(1), R.id.desc).getText());
		Intent edit = click(day, drugs.getChildAt(1));
		assertEquals(TianjiayongyaoActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the tip's id, the joined times, the dose, update true and filter
		// false.
		assertEquals("1 8:00、20:00 1片 true false", edit.getStringExtra("id") + " " + edit.getStringExtra("drug_time") + " "
				+ edit.getStringExtra("drug_use_level") + " " + edit.getBooleanExtra("update", false) + " " + edit.getBooleanExtra("filter", true));
		Intent check = click(day, checks.getChildAt(1));
		assertEquals(TiXingDetailsActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("血压 9:00", check.getStringExtra("measure_name") + " " + check.getStringExtra("measure_time"));
		// The day before the reminders start: the empty view leads to the reminder settings.
		CalanderTxMsgActivity none = openUnfocused(CalanderTxMsgActivity.class,
				new Intent(cal, CalanderTxMsgActivity.class).putExtra("time", d.minusDays(1).toString()));
		View empty = none.findViewById(R.id.activity_tx_empty);
		// A day with no reminders shows the empty view.
		waitFor("empty day", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(TixingShezhiActivity.class.getName(), click(none, empty).getComponent().getClassName());
		// The cells before the 1st are the previous month's last days (a month starting on Sunday has none).
		LocalDate first = d.withDayOfMonth(1);
		// A month starting on Sunday has no leading cells, so this steps back a month at a time
		// until it finds one that has them; each minus click and first move together.
		for (; first.getDayOfWeek().getValue() == 7; first = first.minusMonths(1))
			cal.findViewById(R.id.minus).performClick();
		// lead is the number of cells before the 1st; for a month starting on Wednesday lead is 3,
		// and a previous month of 30 days shows 28, 29 and 30.
		int lead = first.getDayOfWeek().getValue();
		LocalDate last = first.minusDays(1);
		assertEquals(last.getDayOfMonth() - lead + 1 + " " + last.getDayOfMonth(), textView(g.getAdapter().getView(0, null, g), R.id.grid)
				.getText() + " " + textView(g.getAdapter().getView(lead - 1, null, g), R.id.grid).getText());
		// The last leading cell opens the day screen for the previous month's last day.
		g.performItemClick(null, lead - 1, lead - 1);
		assertEquals(last.toString(), next(cal).getStringExtra("time"));
	}

	@Test
	public void homeTabShowsTheChosenDaysRemindersAndCyclePhase() throws Exception {
		User u = loggedIn("13800000057");
		LocalDate today = LocalDate.now();
		tip(u, "drug", "阿司匹林", "1片", today.toString(), "8:00", "20:00");
		tip(u, "measure", "血压", "", today.toString(), "9:00");
		// The period started yesterday, so today falls inside it, hence the 月经期 condition.
		u.menses.put("next_menses_day", today.minusDays(1).toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Gallery g = (Gallery) main.findViewById(R.id.fragment_tx_gallery);
		// The strip holds fifteen days with the middle one, position 7, selected.
		waitFor("date strip", () -> g.getCount() == 15 && g.getSelectedItemPosition() == 7);
		g.performItemClick(g.getSelectedView(), 7, 7);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.fragment_matter_items);
		waitFor("the day's reminders", () -> rows.getChildCount() == 3);
		// Both lists merge in time order and are numbered from 1, so the 20:00 dose follows the
		// 9:00 measurement.
		assertEquals("1,用药提醒 8:00 阿司匹林 1片|2,测量提醒 9:00 血压|3,用药提醒 20:00 阿司匹林 1片", ((TextView) rows.getChildAt(0))
				.getText() + "|" + ((TextView) rows.getChildAt(1)).getText() + "|" + ((TextView) rows.getChildAt(2)).getText());
		assertEquals("月经期", textView(main, R.id.fragment_matter_condition).getText().toString());
		// Position 0 is seven days back, before any tip starts, so that day has no reminders.
		g.setSelection(0);
		waitForToast("今日没有提醒事项");
		assertEquals(View.GONE, main.findViewById(R.id.shouye_matteritem).getVisibility());
		// Swiped back to today, as the strip reports it (once the other day's loads have all landed): its
		// reminders again.
		waitFor("the other day's loads", () -> com.androidquery.callback.AjaxCallback.getActiveCount() == 0
				&& org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
		// Calls the selection listener directly with position 7, as a swipe would report it.
		g.getOnItemSelectedListener().onItemSelected(g, null, 7, 7);
		waitFor("today's reminders again", () -> main.findViewById(R.id.shouye_matteritem).getVisibility() == View.VISIBLE
				&& rows.getChildCount() == 3);
		// Back on the home tab after another tab, the strip is loaded again, once.
		main.findViewById(R.id.wode).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.shouye).performClick();
		ShadowLooper.idleMainLooper();
		Gallery again = (Gallery) main.findViewById(R.id.fragment_tx_gallery);
		waitFor("date strip again", () -> again.getCount() > 0);
		// The exact count rules out a second load adding its days to the strip.
		assertEquals(15, again.getCount());
	}
}
