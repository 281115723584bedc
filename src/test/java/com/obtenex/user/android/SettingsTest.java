/*
 * Exercises reminder settings, push switches, SOS settings and bound family contacts under
 * Robolectric against the stub API server, checking what the screens show and what lands in the
 * user's popset, sosset and linkman records. Contacts is a ContentProvider registered under the
 * contacts authority that answers queries from its static ROWS list, sorted by the requested
 * column. on and loaded read the toggle button's private fields by reflection, so a test can wait
 * until a screen has applied its loaded settings before tapping. popset seeds and returns the one
 * popset record that the saves update in place.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obtenex.user.android.util.Constant;
import com.tortaren.activity.MsgTiXingActivity;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.ApiServer;
import apistub.State;
import apistub.User;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J64, J65, J68, J69: reminder settings, push switches, SOS settings, bound family contacts. */
public class SettingsTest extends AppTest {

	/** The phone's contacts as the host's contacts provider serves them: rows ordered by the sort order's column. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so rows survive between tests. The SOS test clears it before adding its own.
		 */
		static final List<Map<String, String>> ROWS = new ArrayList<Map<String, String>>();

		static void add(String id, String name, String sortKey, String number) {
			ROWS.add(State.rec(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name,
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, sortKey,
					ContactsContract.CommonDataKinds.Phone.NUMBER, number));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Sorting a copy leaves ROWS in insertion order.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(ROWS);
			// sortOrder is used as a plain column key. A missing value is null and sorts first, so
			// the nameless contact comes before the rest.
			rows.sort(Comparator.comparing((Map<String, String> m) -> m.get(sortOrder), Comparator.nullsFirst(Comparator.naturalOrder())));
			// The columns follow the requested projection. A column that ROWS lacks yields null in
			// every row.
			MatrixCursor c = new MatrixCursor(projection);
			for (Map<String, String> m : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = m.get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, which lets Robolectric register it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider only answers queries: insert returns null and delete and update report
			// zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Whether the switch is on, and whether its screen has applied the loaded settings (listener set). */
	private static boolean on(Activity a, int id) {
		// The toggle's private field named on is read, and the generic result is unboxed to
		// boolean.
		return ReflectionHelpers.getField(a.findViewById(id), "on");
	}

	private static boolean loaded(Activity a, int id) {
		return ReflectionHelpers.getField(a.findViewById(id), "listener") != null;
	}

	private static Map<String, String> popset(User u, String... kv) {
		// A record is seeded from the key/value pairs only when the user has none, and the first
		// record is returned either way. The tests then hold that map and see the values each save
		// writes into it.
		if (u.list("popset").isEmpty()) {
			u.list("popset").add(State.rec(kv));
		}
		return u.list("popset").get(0);
	}

	@Test
	public void reminderSettingsSwitchSavesAndLeadsToTheReminderLists() throws Exception {
		User u = loggedIn("13800001201");
		// pop_sys starts at 0, so the switch must first show off.
		Map<String, String> pop = popset(u, "pop_sys", "0", "pop_preorder", "0", "pop_msg", "0", "pop_addnum", "1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Window focus is given before the profile tab is tapped.
		c.windowFocusChanged(true);
		MainActivity main = c.get();
		main.findViewById(R.id.wode).performClick();
		// The test waits until the profile has loaded into Constant.userInfo before tapping into
		// settings.
		waitFor("profile", () -> Constant.userInfo != null);
		Intent i = nextAfterClick(main, R.id.wodetixing);
		TixingShezhiActivity settings = open(TixingShezhiActivity.class, i);
		// The switch state is read only after the screen has applied the loaded settings.
		waitFor("switch loaded", () -> loaded(settings, R.id.tb));
		assertEquals(false, on(settings, R.id.tb));

		settings.findViewById(R.id.tb).performClick();
		waitForToast("设置成功！");
		// This screen always sends pop_preorder=1 and never sends pop_msg / pop_addnum.
		assertEquals(Arrays.asList("1", "1", "0", "1"),
				Arrays.asList(pop.get("pop_sys"), pop.get("pop_preorder"), pop.get("pop_msg"), pop.get("pop_addnum")));
		// Each tap saves again, so pop_sys alternates between 0 and 1.
		settings.findViewById(R.id.tb).performClick();
		waitFor("switched off", () -> "0".equals(pop.get("pop_sys")));
		settings.findViewById(R.id.tb).performClick();
		waitFor("switched on", () -> "1".equals(pop.get("pop_sys")));

		// Reopening from the same intent must reload the stored on state.
		TixingShezhiActivity again = open(TixingShezhiActivity.class, i);
		waitFor("reloaded", () -> loaded(again, R.id.tb));
		assertTrue(on(again, R.id.tb));
		assertEquals(YongyaoTixingActivity.class.getName(), nextAfterClick(again, R.id.yongyaotixing).getComponent().getClassName());
		assertEquals(WoDeJianChaTiXingActivity.class.getName(),
				nextAfterClick(again, R.id.jianchatixing).getComponent().getClassName());
	}

	@Test
	public void pushSwitchesShowTheStoredOnesAndSaveAllFour() throws Exception {
		User u = loggedIn("13800001202");
		Map<String, String> pop = popset(u, "pop_sys", "1", "pop_preorder", "0", "pop_msg", "1", "pop_addnum", "0");
		// The switches are in the same order as pop_sys, pop_preorder, pop_msg and pop_addnum in
		// the assertions.
		int[] tbs = { R.id.activity_msgtx_systb, R.id.activity_msgtx_ordertb, R.id.activity_msgtx_msgtb, R.id.activity_msgtx_addtb };
		MsgTiXingActivity push = open(MsgTiXingActivity.class, intent(MsgTiXingActivity.class));
		waitFor("switches loaded", () -> loaded(push, R.id.activity_msgtx_addtb));
		// Seeded as 1,0,1,0, so the switches show on, off, on, off.
		assertEquals(Arrays.asList(true, false, true, false),
				Arrays.asList(on(push, tbs[0]), on(push, tbs[1]), on(push, tbs[2]), on(push, tbs[3])));

		// Flipping the order and message switches turns 1,0,1,0 into 1,1,0,0, and the save stores
		// all four.
		push.findViewById(R.id.activity_msgtx_ordertb).performClick();
		push.findViewById(R.id.activity_msgtx_msgtb).performClick();
		push.findViewById(R.id.activity_msgtx_save).performClick();
		waitForToast("设置成功！");
		assertTrue(push.isFinishing());
		assertEquals(Arrays.asList("1", "1", "0", "0"),
				Arrays.asList(pop.get("pop_sys"), pop.get("pop_preorder"), pop.get("pop_msg"), pop.get("pop_addnum")));

		MsgTiXingActivity again = open(MsgTiXingActivity.class, intent(MsgTiXingActivity.class));
		waitFor("reloaded", () -> loaded(again, R.id.activity_msgtx_addtb));
		assertEquals(Arrays.asList(true, true, false, false),
				Arrays.asList(on(again, tbs[0]), on(again, tbs[1]), on(again, tbs[2]), on(again, tbs[3])));

		// The load fails: the user's switch changes are still saved.
		ApiServer.stop();
		MsgTiXingActivity offline = open(MsgTiXingActivity.class, intent(MsgTiXingActivity.class));
		// Even though the load fails, the listener is set, so the switches still respond.
		waitFor("load failed", () -> loaded(offline, R.id.activity_msgtx_systb));
		// The server is back before the save, so the save goes through.
		ApiServer.start();
		// Two taps leave sys as the failed load left it. The save then stores 0 for it and 1 for
		// the other three.
		offline.findViewById(R.id.activity_msgtx_systb).performClick();
		offline.findViewById(R.id.activity_msgtx_systb).performClick();
		offline.findViewById(R.id.activity_msgtx_save).performClick();
		waitFor("saved", offline::isFinishing);
		assertEquals(Arrays.asList("0", "1", "1", "1"),
				Arrays.asList(pop.get("pop_sys"), pop.get("pop_preorder"), pop.get("pop_msg"), pop.get("pop_addnum")));
	}

	@Test
	public void sosSettingsPickMyDoctorAndAPhoneContact() throws Exception {
		User u = loggedIn("13800001203");
		State s = ApiServer.state();
		// Two doctors are linked to the user through mine. The third exists only on the server and
		// must not be offered.
		for (Map<String, String> d : Arrays.asList(s.addDoctor("王医生", "协和医院", "内分泌科", "主任医师", "50"),
				s.addDoctor("李医生", "安贞医院", "心内科", "副主任医师", "30"))) {
			mine(u, d);
		}
		s.addDoctor("赵医生", "安贞医院", "内分泌科", "主治医师", "20");
		// The existing SOS settings point at the first doctor added.
		u.list("sosset").add(State.rec("family_tel", "13800138000", "doctor_id", s.doctors.get(0).get("id"), "d_name", "王医生"));
		Contacts.ROWS.clear();
		// Each sort key interleaves a romanised name with its characters, so contacts order by
		// their latin initial.
		Contacts.add("1", "张三", "ZHANG 张 SAN 三", "13911112222");
		Contacts.add("2", "李四", "LI 李 SI 四", "13933334444");
		Contacts.add("3", "120急救", "120急救", "120");
		Contacts.add("4", null, null, "13955556666"); // a number with no name, so no sort key: not listed
		// Registering under ContactsContract.AUTHORITY routes the app's contacts query to this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		SosShezhiActivity sos = open(SosShezhiActivity.class, intent(SosShezhiActivity.class));
		waitFor("stored settings", () -> text(sos, R.id.contact_number).equals("13800138000"));
		assertEquals("王医生", text(sos, R.id.qiuzhuyisheng));
		Intent pickDoctor = nextAfterClick(sos, R.id.qiuzhuyisheng);
		QiuzhuYishengListActivity doctors = open(QiuzhuYishengListActivity.class, pickDoctor);
		// Only the user's two linked doctors are listed.
		waitFor("my two doctors", () -> rows(doctors) == 2);
		offline((ListView) doctors.findViewById(android.R.id.list), false);
		assertEquals("李医生", text(row(doctors, 1), R.id.title));
		// The description joins hospital and department with a space.
		assertEquals("安贞医院 心内科", text(row(doctors, 1), R.id.desc));
		((ListView) doctors.findViewById(android.R.id.list)).performItemClick(row(doctors, 1), 2, 0);
		assertTrue(doctors.isFinishing());
		// The doctor list's result is handed back to the SOS screen by hand, as the framework
		// would.
		shadowOf(sos).receiveResult(pickDoctor, Activity.RESULT_OK, shadowOf(doctors).getResultIntent());
		assertEquals("李医生", text(sos, R.id.qiuzhuyisheng));

		Intent pickContact = nextAfterClick(sos, R.id.contact);
		ContactListActivity contacts = open(ContactListActivity.class, pickContact);
		StickyListHeadersListView list = (StickyListHeadersListView) contacts.findViewById(android.R.id.list);
		// Four rows are served, but only three are listed.
		waitFor("three contacts", () -> list.getAdapter().getCount() == 3);
		StickyListHeadersAdapter adapter = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Each entry combines the section header letter and the contact's name.
			shown.add(text(adapter.getHeaderView(i, null, list), R.id.photo_title) + " "
					+ text(adapter.getView(i, null, list), R.id.checked_item));
		}
		// A key starting with a digit falls under #, and 1 sorts before L and Z.
		assertEquals(Arrays.asList("# 120急救", "L 李四", "Z 张三"), shown);
		contacts.findViewById(R.id.right).performClick();
		// Confirming with nothing chosen is refused.
		waitForToast("请选择一个联系人！");
		// Position 1 on the wrapped list is the second sorted contact.
		list.getWrappedList().performItemClick(adapter.getView(1, null, list), 1, 1);
		contacts.findViewById(R.id.right).performClick();
		assertTrue(contacts.isFinishing());
		shadowOf(sos).receiveResult(pickContact, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		// The chosen contact's number replaces the stored one.
		assertEquals("13933334444", text(sos, R.id.contact_number));

		sos.findViewById(R.id.right).performClick();
		waitForToast("设置成功！");
		assertTrue(sos.isFinishing());
		SosShezhiActivity again = open(SosShezhiActivity.class, intent(SosShezhiActivity.class));
		waitFor("saved settings", () -> text(again, R.id.qiuzhuyisheng).equals("李医生"));
		assertEquals("13933334444", text(again, R.id.contact_number));
		// The stored doctor_id equals the id the doctor list returned.
		assertEquals(shadowOf(doctors).getResultIntent().getStringExtra("id"), u.list("sosset").get(0).get("doctor_id"));
	}

	/** Fills the contact form and sends it; the list screen then gets the form's result. */
	private static void save(WodebangdingActivity list, Intent form, LianxirenActivity f, String name, String relation,
			String tel, String toast) throws Exception {
		type(f, R.id.name, name);
		type(f, R.id.relation, relation);
		type(f, R.id.tel, tel);
		f.findViewById(R.id.right).performClick();
		// The form must finish before the toast is read, so the text comes from this save.
		waitFor("form closed", f::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The form's result is passed to the list so it reloads.
		shadowOf(list).receiveResult(form, Activity.RESULT_OK, shadowOf(f).getResultIntent());
	}

	@Test
	public void familyContactsAddEditDeleteAtMostThree() throws Exception {
		User u = loggedIn("13800001204");
		WodebangdingActivity list = open(WodebangdingActivity.class, intent(WodebangdingActivity.class));
		waitFor("empty view", () -> list.findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);

		Intent form = nextAfterClick(list, R.id.tianjia);
		LianxirenActivity f = open(LianxirenActivity.class, form);
		f.findViewById(R.id.right).performClick();
		// The name is checked first, then the sex.
		waitForToast("姓名不能为空！");
		type(f, R.id.name, "王芳");
		f.findViewById(R.id.right).performClick();
		waitForToast("请选择性别！");
		f.findViewById(R.id.xb).performClick();
		// Two taps leave the sex on 女. A single tap, as for the second contact, leaves it on 男.
		f.findViewById(R.id.xb).performClick();
		assertEquals("女", text(f, R.id.sex));
		save(list, form, f, "王芳", "母亲", "13700001111", "添加成功！");
		waitFor("one contact", () -> rows(list) == 1);

		form = nextAfterClick(list, R.id.right);
		f = open(LianxirenActivity.class, form);
		f.findViewById(R.id.xb).performClick();
		save(list, form, f, "李强", "父亲", "13700002222", "添加成功！");
		waitFor("two contacts", () -> rows(list) == 2);
		assertEquals("您绑定了2位联系人", text(list, R.id.tips));
		assertEquals(Arrays.asList("李强", "男", "父亲", "13700002222"), Arrays.asList(text(row(list, 1), R.id.name),
				text(row(list, 1), R.id.sex), text(row(list, 1), R.id.relation), text(row(list, 1), R.id.mobile)));

		((ListView) list.findViewById(android.R.id.list)).performItemClick(row(list, 0), 2, 0);
		form = next(list);
		f = open(LianxirenActivity.class, form);
		assertEquals("修改联系人", text(f, R.id.title));
		assertEquals(Arrays.asList("王芳", "女", "母亲", "13700001111"),
				Arrays.asList(text(f, R.id.name), text(f, R.id.sex), text(f, R.id.relation), text(f, R.id.tel)));
		// Editing also reports 添加成功！, and the stored count stays at two, so the existing record is
		// replaced.
		save(list, form, f, "王芳", "母亲", "13700009999", "添加成功！");
		waitFor("edited", () -> text(row(list, 0), R.id.mobile).equals("13700009999"));
		assertEquals(2, u.list("linkman").size());

		form = nextAfterClick(list, R.id.right);
		f = open(LianxirenActivity.class, form);
		f.findViewById(R.id.xb).performClick();
		f.findViewById(R.id.xb).performClick();
		save(list, form, f, "赵敏", "姐姐", "13700003333", "添加成功！");
		waitFor("three contacts", () -> rows(list) == 3);
		// With three contacts bound, adding is refused with a toast and no form is started.
		list.findViewById(R.id.right).performClick();
		waitForToast("您最多可以绑定3位联系人!");
		assertEquals(null, next(list));

		// The row's second child holds its action buttons, and the first of those asks to delete.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1);
		menu.getChildAt(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		// Deleting the middle contact moves the third one up to row 1.
		waitFor("two left", () -> rows(list) == 2 && text(row(list, 1), R.id.name).equals("赵敏"));
		assertEquals("您绑定了2位联系人", text(list, R.id.tips));
		// The stub keeps the remaining contacts in their original order.
		assertEquals(Arrays.asList("王芳", "赵敏"), Arrays.asList(u.list("linkman").get(0).get("name"), u.list("linkman").get(1).get("name")));
	}
}
