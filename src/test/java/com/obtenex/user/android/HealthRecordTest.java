/*
 * Exercises the health-record screens, reached from MainActivity through 我的 and then 我的健康.
 * healthRecord logs a user in, opens the record, waits for its loading dialog to close, and stores
 * the user and the record activity in fields that the other helpers and tests read. Each history
 * or lifestyle test presses save with inputs missing and checks the toast shown for each missing
 * input in turn. It then completes the form and opens a fresh instance to check that the stored
 * values load back. stored writes lifestyle records straight onto the stub user, so that loading
 * can be tested without a prior save.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

import com.ai.android.picker.BirthdayPicker;
import com.ai.android.picker.YundongPicker;
import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.widget.MyProgressDialog;

/** J14-J23: the health record's tabs, the four histories and the four lifestyle screens. */
public class HealthRecordTest extends AppTest {

	/**
	 * Both are set by healthRecord. stored writes to user, so healthRecord must run before it.
	 */
	private User user;
	private WodejiankangActivity record;

	private static View child(Activity a, int id, int i) {
		return ((ViewGroup) a.findViewById(id)).getChildAt(i);
	}

	/**
	 * A history row is a group whose first child is its box. Radio buttons and check boxes are
	 * read directly.
	 */
	private static boolean checked(Activity a, int id) {
		View v = a.findViewById(id);
		return ((CompoundButton) (v instanceof CompoundButton ? v : ((ViewGroup) v).getChildAt(0))).isChecked();
	}

	/** Ticks a history row's box, or a radio button / check box itself. */
	private static void tick(Activity a, int id) {
		View v = a.findViewById(id);
		(v instanceof CompoundButton ? v : ((ViewGroup) v).getChildAt(0)).performClick();
	}

	private static void type(View v, String s) {
		((TextView) v).setText(s);
	}

	/**
	 * Every screen here saves through its right view. Waiting for a named toast checks which
	 * validation message, or the success message, the save produced.
	 */
	private static void save(Activity a, String toast) throws InterruptedException {
		a.findViewById(R.id.right).performClick();
		waitForToast(toast);
	}

	/** 我的 → 我的健康 as a logged-in user, once the 病史 tab's first request is answered. */
	private WodejiankangActivity healthRecord() throws Exception {
		user = loggedIn("13800000040");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity gets window focus before the wait, and Constant.userInfo is a static that
		// must be filled before navigation goes on.
		c.windowFocusChanged(true);
		waitFor("user info", () -> Constant.userInfo != null);
		c.get().findViewById(R.id.wode).performClick();
		ShadowLooper.idleMainLooper();
		record = open(WodejiankangActivity.class, click(c.get(), R.id.wodejiankang));
		ShadowLooper.idleMainLooper();
		// The latest dialog right after the record opens must be the app's progress dialog. Its
		// closing marks the 病史 tab's first request as answered.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MyProgressDialog);
		waitFor("病史 tab loaded", () -> !loading.isShowing());
		return record;
	}

	private DiseaseHistoryActivity menu() throws Exception {
		return open(DiseaseHistoryActivity.class, click(healthRecord(), R.id.jbs));
	}

	/**
	 * Submitting with nothing set names 体育锻炼 first. Once the four lifestyle screens have returned
	 * results, the submit leads back to MainActivity.
	 */
	@Test
	public void healthRecordHasHistoryAndLifestyleTabs() throws Exception {
		healthRecord();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) record.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("病史", text(tabs.getChildAt(0)));
		assertEquals("生活方式", text(tabs.getChildAt(1)));
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewPager) record.findViewById(R.id.pager)).getCurrentItem());
		record.findViewById(R.id.tijiao).performClick();
		waitForToast("请设置体育锻炼！");
		int[] rows = { R.id.tydl, R.id.ysxg, R.id.xyqk, R.id.yjqk, R.id.yjzq, R.id.ys, R.id.jbs };
		Class<?>[] screens = { DuanlianActivity.class, YinshiActivity.class, XiyanActivity.class, YinjiuActivity.class,
				YueJingZhouQiActivity.class, YunShiActivity.class, DiseaseHistoryActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Intent in = click(record, rows[i]);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Only the first four rows, the lifestyle screens, are given a RESULT_OK result. The
			// last three are opened but get no result.
			if (i < 4) {
				shadowOf(record).receiveResult(in, Activity.RESULT_OK, new Intent());
			}
		}
		// the four lifestyle screens handed back their saves
		assertEquals("已设置", text(record.findViewById(R.id.yinjiuqingkuang)));
		record.findViewById(R.id.tijiao).performClick();
		assertEquals(MainActivity.class.getName(), next(record).getComponent().getClassName());
	}

	@Test
	public void diseaseHistoryMenuOpensTheFourHistories() throws Exception {
		DiseaseHistoryActivity menu = menu();
		int[] rows = { R.id.activity_diseasehistory_pastDisease, R.id.activity_diseasehistory_familyDisease,
				R.id.activity_diseasehistory_heredityDisease, R.id.activity_diseasehistory_disabilityDisease };
		Class<?>[] screens = { JiwangshiActivity.class, JiazushiActivity.class, YichuanbingActivity.class, JibingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), click(menu, rows[i]).getComponent().getClassName());
		}
		assertEquals("疾病史", text(menu.findViewById(R.id.title)));
	}

	/** Picks a date in the row's 确诊时间 dialog. */
	private static void pickDate(View dateRow, int y, int m, int d) {
		// Calendar months start at 0, hence m - 1, so March becomes 2. Pressing queding confirms
		// the picked date in the dialog.
		dateRow.performClick();
		BirthdayPicker p = (BirthdayPicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		Calendar c = Calendar.getInstance();
		c.set(y, m - 1, d);
		p.setCalendar(c);
		p.getQueding().performClick();
	}

	@Test
	public void diagnosisDatePickerKeepsTheDayInTheMonthAndTheMonthInTheYear() throws Exception {
		JiwangshiActivity s = open(JiwangshiActivity.class, click(menu(), R.id.activity_diseasehistory_pastDisease));
		tick(s, R.id.gaoxueya);
		child(s, R.id.gaoxueya, 1).performClick();
		BirthdayPicker p = (BirthdayPicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		LocalDate today = LocalDate.now();
		int y = today.getYear() - 1;
		// 31 January last year, then February: its last day.
		Calendar c = Calendar.getInstance();
		// Starting from 31 January last year and stepping the month up must clamp to February's
		// last day. That is the 28th, or the 29th in a leap year, found by taking one day off 1
		// March.
		c.set(y, 0, 31);
		p.setCalendar(c);
		press(p, R.id.date_month, R.id.increment);
		String feb = LocalDate.of(y, 3, 1).minusDays(1).toString();
		assertEquals(feb + " " + feb, picked(p.getDate(), p.getCalendar()));
		// 15 January last year, then this year: January stays (today at the latest).
		c.set(y, 0, 15);
		p.setCalendar(c);
		press(p, R.id.date_year, R.id.increment);
		LocalDate jan = LocalDate.of(y + 1, 1, 15);
		String want = (jan.isAfter(today) ? today : jan).toString();
		assertEquals(want + " " + want, picked(p.getDate(), p.getCalendar()));
	}

	@Test
	public void pastHistoryKeepsTicksDatesAndOtherText() throws Exception {
		DiseaseHistoryActivity menu = menu();
		JiwangshiActivity s = open(JiwangshiActivity.class, click(menu, R.id.activity_diseasehistory_pastDisease));
		save(s, "请选择既往史疾病！");
		tick(s, R.id.gaoxueya);
		tick(s, R.id.tangniaobing);
		tick(s, R.id.qita);
		save(s, "选择确诊时间！");
		pickDate(child(s, R.id.gaoxueya, 1), 2010, 3, 5);
		pickDate(child(s, R.id.tangniaobing, 1), 2015, 11, 20);
		// The 其他 row has its text field at child 1 and its date row at child 2, whereas the other
		// rows keep the date at child 1.
		pickDate(child(s, R.id.qita, 2), 2020, 1, 2);
		save(s, "请输入其他项内容！");
		type(child(s, R.id.qita, 1), "痛风");
		save(s, "更新成功！");
		assertTrue(s.isFinishing());

		JiwangshiActivity again = open(JiwangshiActivity.class, click(menu, R.id.activity_diseasehistory_pastDisease));
		waitFor("stored past history", () -> checked(again, R.id.qita));
		assertTrue(checked(again, R.id.gaoxueya) && checked(again, R.id.tangniaobing));
		assertFalse(checked(again, R.id.wu) || checked(again, R.id.guanxinbing));
		// A date row shows the stored date as yyyy-MM-dd in its child 1.
		assertEquals("2010-03-05", text(((ViewGroup) child(again, R.id.gaoxueya, 1)).getChildAt(1)));
		assertEquals("2015-11-20", text(((ViewGroup) child(again, R.id.tangniaobing, 1)).getChildAt(1)));
		assertEquals("2020-01-02", text(((ViewGroup) child(again, R.id.qita, 2)).getChildAt(1)));
		assertEquals("痛风", text(child(again, R.id.qita, 1)));
		assertEquals(View.VISIBLE, child(again, R.id.qita, 1).getVisibility());
	}

	@Test
	public void familyHistoryTextIsReadBack() throws Exception {
		DiseaseHistoryActivity menu = menu();
		JiazushiActivity s = open(JiazushiActivity.class, click(menu, R.id.activity_diseasehistory_familyDisease));
		save(s, "请至少选择一项！");
		tick(s, R.id.fuqin);
		tick(s, R.id.muqin);
		// Each ticked relative needs text of their own. Filling only 父亲 still brings the prompt,
		// until 母亲 is filled as well.
		type(child(s, R.id.fuqin, 1), "高血压");
		save(s, "请输入其他项内容！");
		type(child(s, R.id.muqin, 1), "糖尿病、冠心病");
		save(s, "更新成功！");

		JiazushiActivity again = open(JiazushiActivity.class, click(menu, R.id.activity_diseasehistory_familyDisease));
		waitFor("stored family history", () -> checked(again, R.id.muqin));
		assertTrue(checked(again, R.id.fuqin));
		assertFalse(checked(again, R.id.xiongmei));
		assertEquals("高血压", text(child(again, R.id.fuqin, 1)));
		assertEquals("糖尿病、冠心病", text(child(again, R.id.muqin, 1)));
		assertEquals(View.VISIBLE, child(again, R.id.muqin, 1).getVisibility());
	}

	@Test
	public void geneticHistoryTextIsReadBack() throws Exception {
		DiseaseHistoryActivity menu = menu();
		YichuanbingActivity s = open(YichuanbingActivity.class, click(menu, R.id.activity_diseasehistory_heredityDisease));
		save(s, "请至少选择一项！");
		tick(s, R.id.fuqin);
		save(s, "请输入其他项内容！");
		type(child(s, R.id.fuqin, 1), "血友病、色盲");
		save(s, "更新成功！");

		YichuanbingActivity again = open(YichuanbingActivity.class, click(menu, R.id.activity_diseasehistory_heredityDisease));
		waitFor("stored genetic history", () -> checked(again, R.id.fuqin));
		assertFalse(checked(again, R.id.wu));
		assertEquals("血友病、色盲", text(child(again, R.id.fuqin, 1)));
	}

	/**
	 * Ticking 其他 without text brings the prompt. Afterwards the ticks and the 其他 text must load
	 * back, with no stray tick on 无 or 糖尿病.
	 */
	@Test
	public void disabilityIsReadBackThroughTheDirectRequest() throws Exception {
		DiseaseHistoryActivity menu = menu();
		JibingActivity s = open(JibingActivity.class, click(menu, R.id.activity_diseasehistory_disabilityDisease));
		save(s, "请至少选择一项！");
		tick(s, R.id.gaoxueya);
		tick(s, R.id.feijibing);
		tick(s, R.id.qita);
		save(s, "请输入其他项内容！");
		type(child(s, R.id.qita, 1), "语言障碍");
		save(s, "更新成功！");

		JibingActivity again = open(JibingActivity.class, click(menu, R.id.activity_diseasehistory_disabilityDisease));
		waitFor("stored disability", () -> checked(again, R.id.qita));
		assertTrue(checked(again, R.id.gaoxueya) && checked(again, R.id.feijibing));
		assertFalse(checked(again, R.id.wu) || checked(again, R.id.tangniaobing));
		assertEquals("语言障碍", text(child(again, R.id.qita, 1)));
	}

	/** Seeds the user's stored lifestyle record of one kind (as a save would have stored it). */
	private void stored(String kind, String... kv) {
		// The list name is life followed by the kind, so Pe goes to lifePe.
		Map<String, String> rec = State.rec(kv);
		user.list("life" + kind).add(rec);
	}

	@Test
	public void exerciseSavesAndKeepsTheLoadedMethod() throws Exception {
		healthRecord();
		// freq 3 must load as the bdl choice, with the content section hidden.
		stored("Pe", "freq", "3", "method", "", "minutes", "");
		DuanlianActivity s = open(DuanlianActivity.class, click(record, R.id.tydl));
		waitFor("stored 不锻炼", () -> checked(s, R.id.bdl));
		assertEquals(View.GONE, s.findViewById(R.id.content).getVisibility());
		tick(s, R.id.mzyc);
		s.findViewById(R.id.dlfs).performClick();
		YundongPicker p = (YundongPicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		// Picks entry 2 of the sport picker, which must come back as entry 2 of R.array.yundongs.
		p.setXinqing(2);
		p.getQueding().performClick();
		type(s.findViewById(R.id.minutes), "40");
		save(s, "更新成功！");

		String sport = s.getResources().getStringArray(R.array.yundongs)[2];
		DuanlianActivity again = open(DuanlianActivity.class, click(record, R.id.tydl));
		waitFor("stored exercise", () -> checked(again, R.id.mzyc));
		assertEquals(sport, text(again.findViewById(R.id.fs)));
		assertEquals("40", text(again.findViewById(R.id.minutes)));
		// A save that changes only the minutes keeps the loaded method.
		type(again.findViewById(R.id.minutes), "60");
		// Runs any work posted by the text change before the save is pressed.
		ShadowLooper.idleMainLooper();
		again.findViewById(R.id.right).performClick();
		waitFor("second save", again::isFinishing);
		DuanlianActivity third = open(DuanlianActivity.class, click(record, R.id.tydl));
		waitFor("stored minutes", () -> text(third.findViewById(R.id.minutes)).equals("60"));
		assertEquals(sport, text(third.findViewById(R.id.fs)));
	}

	@Test
	public void dietChoiceIsReadBack() throws Exception {
		healthRecord();
		YinshiActivity s = open(YinshiActivity.class, click(record, R.id.ysxg));
		tick(s, R.id.sy);
		save(s, "更新成功！");
		YinshiActivity again = open(YinshiActivity.class, click(record, R.id.ysxg));
		waitFor("stored diet", () -> checked(again, R.id.sy));
		assertFalse(checked(again, R.id.hsjh));
	}

	@Test
	public void smokingIsLoadedSavedAndReadBack() throws Exception {
		healthRecord();
		// freq 1 must load as the mzyc choice, along with the stored daily count and quit age.
		stored("Smoke", "freq", "1", "day_num", "5", "start_age", "18", "end_age", "30");
		XiyanActivity s = open(XiyanActivity.class, click(record, R.id.xyqk));
		waitFor("stored 已戒烟", () -> checked(s, R.id.mzyc));
		assertEquals("5", text(s.findViewById(R.id.day_num)));
		assertEquals("30", text(s.findViewById(R.id.end_age)));
		tick(s, R.id.bdl);
		type(s.findViewById(R.id.day_num), "10");
		type(s.findViewById(R.id.start_age), "20");
		// Clearing end_age must store an empty value that reads back as an empty field, not a
		// default.
		type(s.findViewById(R.id.end_age), "");
		save(s, "更新成功！");

		XiyanActivity again = open(XiyanActivity.class, click(record, R.id.xyqk));
		waitFor("stored 吸烟", () -> checked(again, R.id.bdl));
		assertEquals(View.VISIBLE, again.findViewById(R.id.content).getVisibility());
		assertEquals("10", text(again.findViewById(R.id.day_num)));
		assertEquals("20", text(again.findViewById(R.id.start_age)));
		assertEquals("", text(again.findViewById(R.id.end_age)));
	}

	@Test
	public void drinkingTypesTravelAsTextAndComeBackAsList() throws Exception {
		healthRecord();
		stored("Drink", "freq", "1", "day_num", "1", "start_age", "25", "end_age", "", "is_nodrink", "否", "latest_drink",
				"否", "drink_types", "黄酒", "drink_other", "");
		YinjiuActivity s = open(YinjiuActivity.class, click(record, R.id.yjqk));
		waitFor("stored 黄酒", () -> ((CompoundButton) child(s, R.id.group, 3)).isChecked());
		assertTrue(checked(s, R.id.mzyc));
		tick(s, R.id.jc);
		type(s.findViewById(R.id.day_num), "3");
		// The loaded is_nodrink was 否. This click must turn it to 是, which is what the second
		// screen reads back.
		s.findViewById(R.id.sfjj).performClick();
		// Boxes 0 and 1 are turned on, box 3, loaded ticked, is turned off, and box 4 is turned
		// on.
		child(s, R.id.group, 0).performClick();
		child(s, R.id.group, 1).performClick();
		child(s, R.id.group, 3).performClick();
		child(s, R.id.group, 4).performClick();
		type(s.findViewById(R.id.drink_other), "米酒");
		save(s, "更新成功！");
		// Ticked box names are joined with a pipe. Box 4, though ticked, is not part of
		// drink_types, and its 米酒 text is stored separately in drink_other.
		assertEquals("白酒|啤酒", user.list("lifeDrink").get(0).get("drink_types"));

		YinjiuActivity again = open(YinjiuActivity.class, click(record, R.id.yjqk));
		waitFor("stored 经常", () -> checked(again, R.id.jc));
		boolean[] ticks = { true, true, false, false, true };
		for (int i = 0; i < ticks.length; i++) {
			assertEquals("box " + i, ticks[i], ((CompoundButton) child(again, R.id.group, i)).isChecked());
		}
		assertEquals("米酒", text(again.findViewById(R.id.drink_other)));
		assertEquals("3", text(again.findViewById(R.id.day_num)));
		assertEquals("是", text(again.findViewById(R.id.is_nodrink)));
		assertEquals("否", text(again.findViewById(R.id.latest_drink)));
	}
}
