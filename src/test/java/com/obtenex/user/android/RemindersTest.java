/*
 * Drives the medication reminder, medication log and doctor's order screens under Robolectric
 * against the stub API server. Each test logs in its own user, seeds that user's stored lists
 * through State and User, taps through the activities, and then checks both the rendered rows and
 * the records the server keeps. reminderList and addReminder walk the navigation and the add form
 * for the other tests to reuse. daily and at build stored reminders and epoch-second times
 * relative to TODAY, so every expected text follows the day the suite runs.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import apistub.ApiServer;
import apistub.Reminders;
import apistub.State;
import apistub.User;

import com.ai.android.picker.FuturePicker;

/** J56-J59: medication reminders, taking a dose, the medication log by day, doctor's orders. */
public class RemindersTest extends AppTest {

	/**
	 * Read once when the class loads. Every expected date, span and timestamp below is computed
	 * from it instead of from fixed dates.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/** 我的 → 我的提醒 → 用药提醒. */
	private static YongyaoTixingActivity reminderList() throws InterruptedException {
		Intent i = nextAfterClick(meTab(), R.id.wodetixing);
		// The tap must start the settings screen, which is checked by class name before that same
		// intent is used to build it.
		assertEquals(TixingShezhiActivity.class.getName(), i.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, so its button can start the
		// next screen.
		TixingShezhiActivity settings = Robolectric.buildActivity(TixingShezhiActivity.class, i).setup().get();
		return open(YongyaoTixingActivity.class, nextAfterClick(settings, R.id.yongyaotixing));
	}

	/** Fills the add form (frequency index, dose index, two hours, to a year from today) and sends it. */
	private static void addReminder(YongyaoTixingActivity list, String name, int freq, int dose, int h1, int h2)
			throws InterruptedException {
		// The intent is kept because receiveResult at the end must answer the request this click
		// made.
		Intent intent = nextAfterClick(list, R.id.right);
		TianjiayongyaoActivity form = open(TianjiayongyaoActivity.class, intent);
		// An empty send comes first so the name check is seen before anything is filled in.
		form.findViewById(R.id.right).performClick();
		waitForToast("名称不能为空！");
		((TextView) form.findViewById(R.id.drug_name)).setText(name);
		// freq is a picker index. The list test passes 0 and 1, which show as 每天 and 每2天
		// descriptions.
		pick(form, R.id.yyzq, R.id.yyzq, freq);
		// A second send, with the name and frequency set but no time points, must trigger the
		// time-point toast.
		form.findViewById(R.id.right).performClick();
		waitForToast("请选择用药时间点！");
		form.findViewById(R.id.yysjd).performClick();
		// The add control in the newest dialog is tapped before picking, so the time1 and time2
		// fields set by the next pick are both present.
		ShadowDialog.getLatestDialog().findViewById(R.id.jia).performClick();
		pick(form, R.id.yysjd, R.id.time1, h1, R.id.time2, h2);
		// Index 1 on the usage picker gives the drug_use_time of 饭后 that the list test reads back
		// from storage.
		pick(form, R.id.yysj, R.id.date_year, 1);
		// dose is a picker index: 1 later shows as 1片 on the home tab, and 4 is stored as 1粒.
		pick(form, R.id.jl, R.id.date_year, dose);
		// Tapping the end date before a start date is chosen is refused with a toast.
		form.findViewById(R.id.js).performClick();
		waitForToast("请先选择开始时间！");
		// The start is accepted as offered, so it is today and every row span begins at TODAY.
		pick(form, R.id.ks);
		// An end year of next year gives the TODAY to TODAY plus one year span asserted on the
		// list rows.
		pick(form, R.id.js, R.id.date_year, TODAY.getYear() + 1);
		form.findViewById(R.id.right).performClick();
		waitForToast("添加成功！");
		assertTrue(form.isFinishing());
		// Robolectric does not deliver the finished form's result by itself, so the OK result is
		// handed to the list here.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void reminderDatePickerStartsAtTodayAndKeepsTheDayInTheMonth() throws Exception {
		loggedIn("13800000105");
		TianjiayongyaoActivity form = open(TianjiayongyaoActivity.class, nextAfterClick(reminderList(), R.id.right));
		form.findViewById(R.id.ks).performClick();
		FuturePicker p = (FuturePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		// The year after TODAY, so both seeded dates lie in the future.
		int y = TODAY.getYear() + 1;
		// No date given: today.
		p.setCalendar(null);
		// %tF prints a Calendar as yyyy-MM-dd, the same form as LocalDate.toString.
		assertEquals(TODAY.toString(), String.format("%tF", p.getCalendar()));
		// 31 January next year, then February: its last day.
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so 0 is January.
		c.set(y, 0, 31);
		p.setCalendar(c);
		// Stepping the month up from 31 January lands in February, which has no 31st, so the day
		// must clamp to February's last day.
		press(p, R.id.date_month, R.id.increment);
		// Taken as the day before 1 March, so a leap year yields the 29th and any other year the
		// 28th.
		String feb = LocalDate.of(y, 3, 1).minusDays(1).toString();
		assertEquals(feb + " " + feb, picked(p.getDate(), p.getCalendar()));
		// 15 January next year, then this year: today at the earliest.
		c.set(y, 0, 15);
		p.setCalendar(c);
		// Stepping the year down from 15 January next year gives 15 January this year.
		press(p, R.id.date_year, R.id.decrement);
		LocalDate jan = LocalDate.of(y - 1, 1, 15);
		// If that date is already past it is floored to today. For example, a run on 20 March
		// expects 20 March.
		String want = (jan.isBefore(TODAY) ? TODAY : jan).toString();
		assertEquals(want + " " + want, picked(p.getDate(), p.getCalendar()));
	}

	@Test
	public void medicationRemindersAddShowOpenAndDelete() throws Exception {
		User u = loggedIn("13800000101");
		// These names feed the drug-name suggestions.
		ApiServer.state().drugs.addAll(Arrays.asList("阿司匹林肠溶片", "阿莫西林胶囊", "布洛芬缓释胶囊"));
		YongyaoTixingActivity list = reminderList();
		waitFor("empty view", () -> list.findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);

		TianjiayongyaoActivity probe = open(TianjiayongyaoActivity.class, nextAfterClick(list, R.id.tianjia));
		AutoCompleteTextView name = (AutoCompleteTextView) probe.findViewById(R.id.drug_name);
		name.setText("阿");
		// One character matches two of the three seeded names. The adapter fills asynchronously,
		// so the test waits for it.
		waitFor("suggestions", () -> name.getAdapter() != null && name.getAdapter().getCount() == 2);
		// Index 1 is the second match, in the order the names were seeded.
		assertEquals("阿莫西林胶囊", name.getAdapter().getItem(1));

		addReminder(list, "阿司匹林肠溶片", 0, 1, 8, 20);
		waitFor("one row", () -> rows(list) == 1);
		addReminder(list, "布洛芬缓释胶囊", 1, 4, 7, 19);
		waitFor("two rows", () -> rows(list) == 2);
		offline((ListView) list.findViewById(android.R.id.list), false);
		// A row title is the name plus start and end as MM.dd. For example, a run on 5 March gives
		// (03.05-03.05).
		String span = "(" + TODAY.format(DateTimeFormatter.ofPattern("MM.dd")) + "-"
				+ TODAY.plusYears(1).format(DateTimeFormatter.ofPattern("MM.dd")) + ")";
		assertEquals("阿司匹林肠溶片" + span, text(row(list, 0), R.id.title));
		assertEquals("每天(8:00、20:00)", text(row(list, 0), R.id.desc));
		assertEquals("布洛芬缓释胶囊" + span, text(row(list, 1), R.id.title));
		assertEquals("每2天(7:00、19:00)", text(row(list, 1), R.id.desc));
		// Index 1 is the second stored reminder, added with dose index 4 and usage index 1.
		// my_switch is stored as 1.
		Map<String, String> stored = u.list("tipdrug").get(1);
		assertEquals(Arrays.asList("1粒", "饭后", "1"),
				Arrays.asList(stored.get("drug_use_level"), stored.get("drug_use_time"), stored.get("my_switch")));

		ListView lv = (ListView) list.findViewById(android.R.id.list);
		lv.performItemClick(row(list, 1), 2, 0);
		TianjiayongyaoActivity view = open(TianjiayongyaoActivity.class, next(list));
		assertEquals("修改用药", text(view, R.id.title));
		// Opened from an existing row, the form hides its send button.
		assertEquals(View.GONE, view.findViewById(R.id.right).getVisibility());
		assertEquals(Arrays.asList("布洛芬缓释胶囊", "7:00 19:00", "每2天", "1粒", "饭后", TODAY.plusYears(1).toString()),
				Arrays.asList(text(view, R.id.drug_name), text(view, R.id.drug_time), text(view, R.id.drug_freq),
						text(view, R.id.jiliang), text(view, R.id.yongyaoshijian), text(view, R.id.end_time)));

		// The home tab's reminders of today (a tap on today's date) list every dose by time.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Gallery days = (Gallery) home.findViewById(R.id.fragment_tx_gallery);
		waitFor("date strip", () -> days.getCount() > 0);
		// Clicking the selected day of the date strip loads that day's reminders into the items
		// layout.
		days.performItemClick(null, days.getSelectedItemPosition(), 0);
		LinearLayout items = (LinearLayout) home.findViewById(R.id.fragment_matter_items);
		// Two reminders with two times each give four entries, ordered by time: 7:00 comes first
		// and 20:00 last.
		waitFor("home reminders", () -> items.getChildCount() == 4);
		assertEquals("1,用药提醒 7:00 布洛芬缓释胶囊 1粒", ((TextView) items.getChildAt(0)).getText().toString());
		assertEquals("4,用药提醒 20:00 阿司匹林肠溶片 1片", ((TextView) items.getChildAt(3)).getText().toString());

		// The row's second child holds its action buttons, and the first of those asks to delete.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1);
		menu.getChildAt(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		// Once the first row is deleted, the second reminder moves up to row 0.
		waitFor("one row left", () -> rows(list) == 1 && text(row(list, 0), R.id.title).startsWith("布洛芬"));
		assertEquals(1, u.list("tipdrug").size());
	}

	/** A stored reminder from start to 30 days ahead at the given times (as addTipdrug stores it). */
	private static void daily(User u, String name, String freq, LocalDate start, String... times) {
		// Only the first one or two time slots are filled, and slots three and four are always
		// empty. end_time is 30 days after TODAY, so reminders that start up to six days back
		// still cover every day the tests look at.
		Map<String, String> t = State.rec("id", ApiServer.state().nextId(), "drug_name", name, "drug_freq", freq,
				"drug_time1", times[0], "drug_time2", times.length > 1 ? times[1] : "", "drug_time3", "", "drug_time4", "",
				"drug_use_level", "1片", "drug_use_time", "饭后", "start_time", start.toString(), "end_time",
				TODAY.plusDays(30).toString(), "my_switch", "1");
		// Written straight into the stub's list, without going through the app.
		u.list("tipdrug").add(t);
	}

	private static long at(LocalDate day, int hour) {
		// The result is local midnight in the JVM's default zone plus the hours, in seconds. For
		// example, TODAY at hour 8 is midnight plus 28800. It serves as a message's rel_id and as
		// a log's linux_time.
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + hour * 3600L;
	}

	/** One log row as shown, e.g. "阿司匹林肠溶片: 8:00 已服用 20:00 未服用". */
	private static String marks(Activity a, int i) {
		GridView grid = (GridView) row(a, i).findViewById(R.id.grid);
		Adapter g = grid.getAdapter();
		// The text starts with the row's drug name, followed by one time and status pair per grid
		// cell.
		StringBuilder sb = new StringBuilder(text(row(a, i), R.id.drug_name) + ":");
		for (int j = 0; j < g.getCount(); j++) {
			// Cells are built from the adapter, not taken from the grid's children, so every dose
			// is read whatever the grid has laid out.
			View cell = g.getView(j, null, grid);
			sb.append(" ").append(text(cell, R.id.drug_name1)).append(" ").append(text(cell, R.id.p1));
		}
		return sb.toString();
	}

	@Test
	public void takingADoseMarksItInTheLog() throws Exception {
		User u = loggedIn("13800000102");
		daily(u, "阿司匹林肠溶片", "每天", TODAY.minusDays(1), "8:00", "20:00");
		// 9:00 matches no dose time of the seeded reminder and 8:00 does, so the loop sends the
		// same message with each time in turn.
		for (long rel : new long[] { at(TODAY, 9), at(TODAY, 8) }) {
			JSONObject msg = new JSONObject().put("title", "用药提醒").put("content", "阿司匹林肠溶片 1片 饭后").put("rel_did", "0")
					.put("rel_id", String.valueOf(rel));
			ShixiangDetailsActivity s = open(ShixiangDetailsActivity.class,
					intent(ShixiangDetailsActivity.class).putExtra("json", msg.toString()));
			assertEquals("阿司匹林肠溶片 1片 饭后", text(s, R.id.content));
			assertTrue(s.findViewById(R.id.fuyong).isEnabled());
			s.findViewById(R.id.fuyong).performClick();
			// For the unmatched time the button keeps its 服用 label and stays enabled. For the
			// matched time it reads 已服用 and is disabled.
			waitForToast(rel == at(TODAY, 9) ? "没有这次用药" : "操作成功！");
			assertEquals(rel == at(TODAY, 9) ? "服用" : "已服用", text(s, R.id.fuyong));
			assertEquals(rel == at(TODAY, 8), !s.findViewById(R.id.fuyong).isEnabled());
		}
		Activity log = open(WodeyonyyaoActivity.class, intent(WodeyonyyaoActivity.class));
		waitFor("log", () -> rows(log) == 1);
		// Only the 8:00 dose was taken, so 20:00 stays 未服用.
		assertEquals("阿司匹林肠溶片: 8:00 已服用 20:00 未服用", marks(log, 0));
	}

	@Test
	public void medicationLogStepsThroughTheDaysWithDoses() throws Exception {
		User u = loggedIn("13800000103");
		// Every three days from six days back gives doses on day -6, day -3 and today.
		daily(u, "阿司匹林肠溶片", "每3天", TODAY.minusDays(6), "8:00", "20:00");
		daily(u, "布洛芬缓释胶囊", "每天", TODAY.minusDays(1), "12:00");
		// A log record at 8:00 on day -3 marks that dose as taken.
		u.list("druglog").add(State.rec("id", "90", "linux_time", String.valueOf(at(TODAY.minusDays(3), 8))));
		WodeyonyyaoActivity log = open(WodeyonyyaoActivity.class, intent(WodeyonyyaoActivity.class));
		waitFor("today", () -> rows(log) == 2);
		assertEquals("阿司匹林肠溶片: 8:00 未服用 20:00 未服用", marks(log, 0));
		assertEquals("布洛芬缓释胶囊: 12:00 未服用", marks(log, 1));
		// Stepping forward from today stays on today.
		log.findViewById(R.id.add).performClick();
		assertEquals(TODAY.toString(), text(log, R.id.date));
		// Days with doses: today, -1 (布洛芬 only), -3 and -6 (阿司匹林 only; its 8:00 dose taken on -3).
		int[] steps = { R.id.minus, R.id.minus, R.id.minus, R.id.add };
		// Each entry is the number of days before TODAY that the matching step must reach.
		int[] back = { 1, 3, 6, 3 };
		String[] shown = { "布洛芬缓释胶囊: 12:00 未服用", "阿司匹林肠溶片: 8:00 已服用 20:00 未服用",
				"阿司匹林肠溶片: 8:00 未服用 20:00 未服用", "阿司匹林肠溶片: 8:00 已服用 20:00 未服用" };
		for (int i = 0; i < steps.length; i++) {
			String day = TODAY.minusDays(back[i]).toString(), expected = shown[i];
			log.findViewById(steps[i]).performClick();
			assertEquals(day, text(log, R.id.date));
			// The date label changes at once, but the rows load asynchronously, so the test waits
			// for both the count and the text.
			waitFor(day, () -> rows(log) == 1 && marks(log, 0).equals(expected));
		}
	}

	@Test
	public void doctorsOrdersShowAndCopyIntoReminders() throws Exception {
		User u = loggedIn("13800000104");
		MainActivity main = meTab();
		WodeYizhuActivity orders = open(WodeYizhuActivity.class, nextAfterClick(main, R.id.wodeyizhu));
		TextView empty = (TextView) orders.findViewById(R.id.empty);
		waitFor("empty", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据\n点击刷新", empty.getText().toString());

		String end = TODAY.plusDays(14).toString();
		// The first diagnosis carries two drugs: one with two times, and one with a single time
		// and no second slot.
		Reminders.addDiagnosis(u, "王医生", TODAY.toString(), end, "高血压", "低盐饮食",
				State.rec("drug_name", "硝苯地平缓释片", "drug_freq", "每天", "drug_time1", "8:00", "drug_time2", "20:00",
						"drug_use_level", "1片", "drug_use_time", "饭后"),
				State.rec("drug_name", "阿司匹林肠溶片", "drug_freq", "每天", "drug_time1", "7:00", "drug_use_level", "半片",
						"drug_use_time", "饭前"));
		// The second diagnosis has no drugs.
		Reminders.addDiagnosis(u, "李医生", TODAY.toString(), end, "感冒", "多喝水");
		// Tapping the empty view reloads the list.
		empty.performClick();
		waitFor("two orders", () -> rows(orders) == 2);
		offline((ListView) orders.findViewById(android.R.id.list), false);
		// The diagnosis added second is listed first.
		assertEquals("李医生", text(row(orders, 0), R.id.name));
		assertEquals("王医生", text(row(orders, 1), R.id.name));
		assertEquals("诊断信息：高血压", text(row(orders, 1), R.id.zhenduan));
		assertEquals("医嘱信息：低盐饮食", text(row(orders, 1), R.id.yizhu));

		ListView lv = (ListView) orders.findViewById(android.R.id.list);
		lv.performItemClick(row(orders, 1), 2, 0);
		// The item click starts the details screen asynchronously, so the test waits for the
		// started intent.
		waitFor("details", () -> shadowOf(orders).peekNextStartedActivity() != null);
		YizhuDetailsActivity details = open(YizhuDetailsActivity.class, next(orders));
		assertEquals("起始时间：" + TODAY + "-" + end + "\n医生：王医生", text(details, R.id.desc));
		assertEquals("高血压", text(details, R.id.tel_memo));
		// Each drug takes one line: name, dose, frequency with its times joined by 、, and usage.
		assertEquals("硝苯地平缓释片 1片 每天(8:00、20:00) 饭后\n阿司匹林肠溶片 半片 每天(7:00) 饭前", text(details, R.id.drugs));
		details.findViewById(R.id.copy).performClick();
		waitForToast("复制成功！");

		YongyaoTixingActivity list = reminderList();
		// Copying turned both drugs of the order into reminders.
		waitFor("copied reminders", () -> rows(list) == 2);
		String span = "(" + TODAY.format(DateTimeFormatter.ofPattern("MM.dd")) + "-"
				+ TODAY.plusDays(14).format(DateTimeFormatter.ofPattern("MM.dd")) + ")";
		assertEquals("硝苯地平缓释片" + span, text(row(list, 0), R.id.title));
		// The second copied drug has a single time.
		assertEquals("每天(7:00)", text(row(list, 1), R.id.desc));
	}
}
