/*
 * Drives the check-data, check-reminder, measurement-reminder and document-upload screens through
 * their taps under Robolectric against ApiServer, checking both what each screen shows and the
 * records left in the user's server lists ("cureinfo", "tipmeasure"). The helpers build on
 * AppTest's: start keeps a screen's controller so it can be destroyed, item/tap/texts read and
 * click adapter rows, takePhotos feeds camera results into Bimp's static photo lists, and
 * pickedBytes/storedBytes compare the bytes picked on the device with those the server stored.
 * Each test relies on AppTest resetting server state and the cached profile, and on noPickedPhotos
 * emptying Bimp first.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import apistub.User;

import com.obtenex.user.android.entity.FormFile;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.Util;
import com.obtenex.user.android.widget.MyViewPagerDialog;
import com.tortaren.activity.AdjuseCheckChildActivity;
import com.tortaren.activity.JianChaDetailActivity;
import com.tortaren.activity.JianChaGroupActivity;
import com.tortaren.activity.TiXingDetailsActivity;

/** J60 check data, J61 adding check data, J62 check reminders, J63 document uploads and their history. */
public class ChecksTest extends AppTest {

	/**
	 * Read once when the class loads, so SPAN and every expected start and end date in the tests
	 * come from the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	/**
	 * The title suffix the reminder list shows for a reminder running from today to a year on, as
	 * "(MM.dd-MM.dd)". The two halves normally hold the same digits, since plusYears keeps month
	 * and day; on the 29th of February it clamps to the 28th.
	 */
	private static final String SPAN = "(" + TODAY.format(DateTimeFormatter.ofPattern("MM.dd")) + "-"
			+ TODAY.plusYears(1).format(DateTimeFormatter.ofPattern("MM.dd")) + ")";

	/**
	 * Bimp's lists are static and outlive a test; takePhotos taps the grid cell at Bimp.bmp.size()
	 * and pickedBytes reads Bimp.drr, so both lists must start empty.
	 */
	@Before
	public void noPickedPhotos() {
		Bimp.recycle();
	}

	/**
	 * Same steps as AppTest.open, but the controller is returned so callers can destroy the screen
	 * once its upload is done.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		c.windowFocusChanged(true);
		return c;
	}

	/** Waits for the Activity that a server reply makes `a` start. */
	private static Intent awaitNext(Activity a) throws InterruptedException {
		// Peeks rather than takes, so polling leaves the started Intent in place for next() to
		// return afterwards.
		waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	/** Item i of an adapter view as it draws it, and a tap on it. */
	private static View item(AdapterView<?> list, int i) {
		// The row is laid out with no view to reuse, so it reflects the adapter's data at the
		// moment of the call.
		return list.getAdapter().getView(i, null, list);
	}

	private static void tap(AdapterView<?> list, int i) {
		// The click goes to the view's item-click listener with position i and id 0; idling then
		// runs whatever that click posted to the main looper.
		list.performItemClick(item(list, i), i, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The texts of view `id` in the list's items (header and footer rows have none). */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet, before its first load, yields an empty result, so a waitFor
		// comparing against expected names keeps polling instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View t = item(list, i).findViewById(id);
			// Header and footer rows lack the view and are skipped, so an index into the result is
			// not an adapter position: on a list with one header, result 1 is adapter row 2.
			if (t != null) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Adds photos to an upload screen's grid with the camera (拍照), as the camera hands them back. */
	private static void takePhotos(Activity a, int gridId, int n) throws InterruptedException {
		GridView grid = (GridView) a.findViewById(gridId);
		for (int k = 0; k < n; k++) {
			int have = Bimp.bmp.size();
			// After `have` photos, cell `have` of the grid is the add cell, and tapping it opens
			// the source dialog.
			tap(grid, have);
			ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
			IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			next(a); // the same start, also listed among the started activities
			// Widths 40, 41, 42… make each shot's bytes differ, so comparisons of picked against
			// stored bytes can tell the photos apart.
			Bitmap shot = Bitmap.createBitmap(40 + k, 30, Bitmap.Config.ARGB_8888);
			// Hands the bitmap back in the "data" extra, the way a camera returns its thumbnail
			// for ACTION_IMAGE_CAPTURE.
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
			// The grid shows the photos plus the add cell: after the first shot Bimp holds 1 and
			// the grid 2.
			waitFor("photo in the grid", () -> Bimp.bmp.size() == have + 1 && grid.getAdapter().getCount() == have + 2);
		}
	}

	/** The bytes of the photos picked so far. */
	private static List<String> pickedBytes() throws Exception {
		List<String> out = new ArrayList<String>();
		// Reads the files as they stand now; callers take this before failedUpload, which deletes
		// the first file and then writes the same bytes back.
		for (String p : Bimp.drr) {
			out.add(Arrays.toString(Files.readAllBytes(new File(p).toPath())));
		}
		return out;
	}

	/** The bytes the server serves back for an upload's stored pictures. */
	private static List<String> storedBytes(Map<String, String> upload) {
		List<String> out = new ArrayList<String>();
		// "pics" holds comma-separated keys into the server's stored files, one per picture, in
		// upload order.
		for (String p : upload.get("pics").split(",")) {
			out.add(Arrays.toString(ApiServer.state().files.get(p).data));
		}
		return out;
	}

	/** The names in the item grid of the add screen's current sex tab, once loaded. */
	private static GridView itemGrid(Activity add, String... names) throws InterruptedException {
		// Polled because the names come from a server reply; the grid is looked up on each poll,
		// since it may be missing (null) until the item fragment is attached.
		waitFor("items " + Arrays.toString(names), () -> {
			GridView g = (GridView) add.findViewById(R.id.fragment_adjuscheck_main);
			return g != null && texts(g, R.id.text1).equals(Arrays.asList(names));
		});
		return (GridView) add.findViewById(R.id.fragment_adjuscheck_main);
	}

	/** Taps item `i` of the grid and then sub-item `sub` of the child screen, which must list `subs`. */
	private static Intent choose(Activity add, GridView grid, int i, int sub, String... subs) throws InterruptedException {
		// The child screen is started by the reply to the item tap, hence awaitNext; the Intent
		// returned is whatever screen the chosen sub-item opens, an upload screen or a reminder
		// form.
		tap(grid, i);
		AdjuseCheckChildActivity child = open(AdjuseCheckChildActivity.class, awaitNext(add));
		ListView l = (ListView) child.findViewById(R.id.activity_listview_adjusecheckchild);
		waitFor("sub-items " + Arrays.toString(subs), () -> texts(l, R.id.listview_item_childItem).equals(Arrays.asList(subs)));
		tap(l, sub);
		return next(child);
	}

	/** The screen shows an upload's item, gets photos and sends them: stored as picked, then it closes. */
	private static void uploadPhotos(Intent toUpload, User u, String item, int photos) throws Exception {
		ActivityController<JianChaShuJuShangChuanActivity> c = start(JianChaShuJuShangChuanActivity.class, toUpload);
		JianChaShuJuShangChuanActivity up = c.get();
		// The name field must read "1," followed by the item's name.
		assertEquals("1," + item, text(up, R.id.activity_shangchuan_name));
		takePhotos(up, R.id.noScrollgridview1, photos);
		List<String> picked = pickedBytes();
		// Sends once with the first photo's file missing, which must fail and leave the screen
		// open; the file is then back with its bytes, so the second send below can succeed.
		failedUpload(up, R.id.tijiao);
		up.findViewById(R.id.tijiao).performClick();
		waitFor("sent", up::isFinishing);
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		// The newest "cureinfo" record is taken to be the one this send created.
		Map<String, String> stored = u.list("cureinfo").get(u.list("cureinfo").size() - 1);
		assertEquals(item, stored.get("item_name"));
		assertEquals(picked, storedBytes(stored));
		// Destroying the screen ends its lifecycle before the caller opens the next upload screen.
		c.destroy();
	}

	@Test
	public void addCheckDataForAnItemOrASubItemWithPhotos() throws Exception {
		User u = loggedIn("13800000111");
		JianChaGroupActivity group = open(JianChaGroupActivity.class, nextAfterClick(meTab(), R.id.wodejiancha));
		waitFor("empty view", () -> group.findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);
		Intent toAdd = nextAfterClick(group, R.id.tianjia);
		// Request code 1 is the add-data request; the list reloads when that result comes back.
		assertEquals("started for its result", 1, shadowOf(group).getNextStartedActivityForResult().requestCode);
		Activity add = open(JianChaShuJuTianJiaActivity.class, toAdd);
		// The female item set (five items) shows by default; tapping sex_nan switches to the male
		// set of four.
		itemGrid(add, "血液检查", "尿常规", "影像检查", "妇科检查", "性激素六项");
		add.findViewById(R.id.sex_nan).performClick();
		GridView men = itemGrid(add, "血液检查", "尿常规", "影像检查", "男科检查");
		// Item 3 (男科检查), sub-item 1 of its two, with two photos; then 尿常规, whose only sub-item is
		// itself, with one photo.
		uploadPhotos(choose(add, men, 3, 1, "精液常规", "前列腺B超"), u, "前列腺B超", 2);
		uploadPhotos(choose(add, men, 1, 0, "尿常规"), u, "尿常规", 1);

		// Back on the list, it shows the new records.
		add.finish();
		// A cancelled result with no data is still enough to make the list load again; the newer
		// record's group is listed first.
		shadowOf(group).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
		waitFor("two groups", () -> texts(list(group), R.id.title).equals(Arrays.asList("尿常规", "前列腺B超")));

		// The add screen is left while a tapped item's request is out: its reply is dropped and nothing breaks.
		ActivityController<JianChaShuJuTianJiaActivity> left = start(JianChaShuJuTianJiaActivity.class, nextAfterClick(group, R.id.tianjia));
		GridView items = itemGrid(left.get(), "血液检查", "尿常规", "影像检查", "妇科检查", "性激素六项");
		items.performItemClick(item(items, 0), 0, 0);
		// Torn down while the reply to the item tap is still in flight.
		left.pause().stop().destroy();
		// The wait gives the server's reply time to arrive; idling then runs its callback, which
		// must start no screen for the destroyed activity.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(left.get()).peekNextStartedActivity());
	}

	/** An upload as the app sends it (Util.post, multipart), of an item or, with itemId null, of a memo. */
	private static void uploaded(User u, String itemId, String memo, int photos) throws Exception {
		// The same form fields the app posts: an action name, a freshly issued token, and either
		// item_id or memo, never both.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "addCureinfo");
		params.put("token", ApiServer.state().issueToken(u));
		params.put(itemId == null ? "memo" : "item_id", itemId == null ? memo : itemId);
		FormFile[] files = new FormFile[photos];
		for (int i = 0; i < photos; i++) {
			File f = File.createTempFile("photo", ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Three-byte files whose last byte is the photo's index, so each stored file
				// differs from the others.
				out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) i });
			}
			// Part names run file1, file2…, matching the files' own names.
			files[i] = new FormFile("file" + (i + 1) + ".jpg", f, "file" + (i + 1), "application/octet-stream");
		}
		// A reply status of 1 means the server accepted the upload.
		assertEquals(1, new org.json.JSONObject(Util.post("https://app.medical-api.example/api.php", params, files)).getInt("status"));
	}

	private static int photos(ListView details, int row) {
		// How many thumbnails a details row's picture grid shows, which is the number of pictures
		// in that upload.
		return ((GridView) item(details, row).findViewById(R.id.lstvwItem_jianchadetails_photos)).getAdapter().getCount();
	}

	@Test
	public void checkDataByItemDetailsPicturesAndDelete() throws Exception {
		User u = loggedIn("13800000112");
		// Item "2" twice (2 then 3 photos), item "9" once, and a memo-only upload that the group
		// list does not show.
		uploaded(u, "2", null, 2);
		uploaded(u, "9", null, 1);
		uploaded(u, "2", null, 3);
		uploaded(u, null, "病历", 1);
		JianChaGroupActivity group = open(JianChaGroupActivity.class, nextAfterClick(meTab(), R.id.wodejiancha));
		waitFor("groups", () -> texts(list(group), R.id.title).equals(Arrays.asList("血常规", "腹部B超")));
		// With the server stopped, pulling to refresh must end its indicator and leave the groups
		// as they are.
		offline(list(group), false);

		// Adapter row 1 is the first group, 血常规, because row 0 is the pull-to-refresh head.
		tap(list(group), 1);
		JianChaDetailActivity details = open(JianChaDetailActivity.class, next(group));
		ListView rows = (ListView) details.findViewById(R.id.jiancha_details_listview);
		waitFor("uploads of 血常规", () -> texts(rows, R.id.lstvwItem_jianchadetails_name).equals(Arrays.asList("血常规", "血常规")));
		// Newest first: the 3-photo upload is in row 1, the 2-photo one in row 2.
		assertEquals(Arrays.asList(3, 2), Arrays.asList(photos(rows, 1), photos(rows, 2)));
		GridView pics = (GridView) item(rows, 2).findViewById(R.id.lstvwItem_jianchadetails_photos);
		// Tapping the second picture of the 2-photo upload opens the viewer on all of that
		// upload's pictures, starting at index 1.
		pics.performItemClick(item(pics, 1), 1, 0);
		ShadowLooper.idleMainLooper();
		MyViewPagerDialog big = (MyViewPagerDialog) details.getSupportFragmentManager().findFragmentByTag("dialog");
		List<String> urls = big.getArguments().getStringArrayList("pics");
		assertEquals(2, urls.size());
		assertEquals(1, big.getArguments().getInt("index"));
		assertTrue(urls.get(1).startsWith("https://server.example/files/"));

		// Row 2 is the 腹部B超 group; the row's second child is its menu, whose first button is
		// delete.
		ViewGroup menu = (ViewGroup) ((ViewGroup) item(list(group), 2)).getChildAt(1);
		menu.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		waitFor("one group left", () -> texts(list(group), R.id.title).equals(Arrays.asList("血常规")));
		// Deleting that group removed its single upload, leaving both 血常规 uploads and the memo.
		assertEquals(3, u.list("cureinfo").size());

		// The per-item list (nothing starts it): one row per upload, each opening just that upload.
		WodejianchaActivity byItem = open(WodejianchaActivity.class, intent(WodejianchaActivity.class).putExtra("item_id", "2"));
		// After the delete, records 0 and 1 are the item "2" uploads; record 1 is newer, so it is
		// listed first.
		String[] times = { u.list("cureinfo").get(1).get("g_time"), u.list("cureinfo").get(0).get("g_time") };
		waitFor("uploads by time", () -> texts(list(byItem), R.id.desc).equals(Arrays.asList(times)));
		offline(list(byItem), false);
		// Adapter row 2 is the older upload, record 0, which has two photos.
		tap(list(byItem), 2);
		JianChaDetailActivity one = open(JianChaDetailActivity.class, next(byItem));
		ListView oneRows = (ListView) one.findViewById(R.id.jiancha_details_listview);
		waitFor("that upload", () -> texts(oneRows, R.id.lstvwItem_jianchadetails_name).size() == 1);
		assertEquals(2, photos(oneRows, 1));
	}

	/** 检查提醒 → + → an item (and sub-item) → the form: its checks, then a reminder from today for a year. */
	/** Adds a check reminder from the list's add screen; returns the Intent that started it. */
	private static Intent addReminder(Activity list, String item, int i, int sub, String[] subs, int freq, int... hours)
			throws Exception {
		Intent toAdd = nextAfterClick(list, R.id.right);
		// Request code 2 is the reminder-add request, the code whose result makes the reminder
		// list reload.
		assertEquals("started for its result", 2, shadowOf(list).getNextStartedActivityForResult().requestCode);
		Activity add = open(JianChaShuJuTianJiaActivity.class, toAdd);
		GridView grid = itemGrid(add, "血液检查", "尿常规", "影像检查", "妇科检查", "性激素六项");
		TianjiaCeliangActivity form = open(TianjiaCeliangActivity.class, choose(add, grid, i, sub, subs));
		assertEquals(item, text(form, R.id.measure_name));
		// The form checks its fields one at a time, in this order: period, then time point, then
		// dates; each press of save without the next field shows that field's toast.
		form.findViewById(R.id.right).performClick();
		waitForToast("请选择测量周期！");
		pick(form, R.id.zq, R.id.yyzq, freq);
		form.findViewById(R.id.right).performClick();
		waitForToast("请选择测量时间点！");
		form.findViewById(R.id.sjd).performClick();
		// Each press of jia adds one more time wheel, so a reminder with two hours needs one
		// press.
		for (int k = 1; k < hours.length; k++) {
			ShadowDialog.getLatestDialog().findViewById(R.id.jia).performClick();
		}
		// Wheel/value pairs for up to two hours, trimmed to the hours given: {8, 20} keeps all
		// four entries, {7} keeps only time1 set to 7.
		int[] wheels = { R.id.time1, hours[0], R.id.time2, hours.length > 1 ? hours[1] : 0 };
		pick(form, R.id.sjd, Arrays.copyOf(wheels, hours.length * 2));
		form.findViewById(R.id.right).performClick();
		// The start date is still unset here, so the date check fails.
		waitForToast("日期格式不正确");
		// Confirms the start picker with its default wheels; the details screen later shows it as
		// today.
		pick(form, R.id.ks);
		pick(form, R.id.js, R.id.date_year, TODAY.getYear() + 1);
		form.findViewById(R.id.right).performClick();
		waitForToast("添加成功！");
		assertTrue(form.isFinishing());
		return toAdd;
	}

	@Test
	public void checkRemindersAddListDetailsHomeAndDelete() throws Exception {
		User u = loggedIn("13800000113");
		Activity settings = open(TixingShezhiActivity.class, nextAfterClick(meTab(), R.id.wodetixing));
		Activity reminders = open(WoDeJianChaTiXingActivity.class, nextAfterClick(settings, R.id.jianchatixing));
		waitFor("empty view", () -> reminders.findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);
		// Item 0, sub-item 0 (血常规), period index 0 (shown as 每天), at 8 and 20 o'clock.
		addReminder(reminders, "血常规", 0, 0, new String[] { "血常规", "肝功能", "肾功能", "血脂四项", "空腹血糖" }, 0, 8, 20);
		// Item 1, 尿常规, period index 6 (shown as 每周), at 7 o'clock.
		Intent toAdd = addReminder(reminders, "尿常规", 1, 0, new String[] { "尿常规" }, 6, 7);
		assertEquals(2, u.list("tipmeasure").size());

		// Back on the list from the add screen (which returns no data): it shows both.
		shadowOf(reminders).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
		waitFor("two reminders", () -> texts(list(reminders), R.id.title).size() == 2);
		offline(list(reminders), false);
		assertEquals(Arrays.asList("血常规测量" + SPAN, "尿常规测量" + SPAN), texts(list(reminders), R.id.title));
		assertEquals(Arrays.asList("每天(8:00、20:00)", "每周(7:00)"), texts(list(reminders), R.id.desc));
		// Adapter row 1 is the first reminder, 血常规, since row 0 is the refresh head.
		tap(list(reminders), 1);
		TiXingDetailsActivity details = open(TiXingDetailsActivity.class, next(reminders));
		assertEquals(Arrays.asList("血常规", "每天", "8:00 20:00", TODAY.toString(), TODAY.plusYears(1).toString()),
				Arrays.asList(text(details, R.id.measure_name), text(details, R.id.measure_freq),
						text(details, R.id.measure_time), text(details, R.id.start_time), text(details, R.id.end_time)));

		// Today's reminders on the home tab.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.windowFocusChanged(true);
		Gallery days = (Gallery) main.get().findViewById(R.id.fragment_tx_gallery);
		// The strip lists 15 days; item 7, the middle one, is tapped as today.
		waitFor("date strip", () -> days.getAdapter() != null && days.getAdapter().getCount() == 15);
		days.performItemClick(item(days, 7), 7, 0);
		LinearLayout tips = (LinearLayout) main.get().findViewById(R.id.fragment_matter_items);
		// Today's three reminder times, sorted by time: 7:00 尿常规, 8:00 and 20:00 血常规.
		waitFor("today's reminders", () -> tips.getChildCount() == 3);
		assertEquals("1,测量提醒 7:00 尿常规", ((TextView) tips.getChildAt(0)).getText().toString());
		assertEquals("3,测量提醒 20:00 血常规", ((TextView) tips.getChildAt(2)).getText().toString());

		// Row 1 is the 血常规 reminder; the menu's first button deletes it.
		ViewGroup menu = (ViewGroup) ((ViewGroup) item(list(reminders), 1)).getChildAt(1);
		menu.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		waitFor("one left", () -> texts(list(reminders), R.id.title).equals(Arrays.asList("尿常规测量" + SPAN)));
		assertEquals("尿常规", u.list("tipmeasure").get(0).get("measure_name"));
	}

	@Test
	public void measurementReminderFromTheChooserIsUpdatedInPlace() throws Exception {
		User u = loggedIn("13800000114");
		// 测量 list and its item chooser: nothing starts them.
		Activity list = open(WodeceliangActivity.class, intent(WodeceliangActivity.class));
		waitFor("empty view", () -> list.findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);
		Activity chooser = open(CeliangActivity.class, nextAfterClick(list, R.id.tianjia));
		TianjiaCeliangActivity form = open(TianjiaCeliangActivity.class, nextAfterClick(chooser, R.id.xueya));
		assertEquals("血压", text(form, R.id.measure_name));
		// Period index 0 at 9 o'clock, from today to a year on.
		pick(form, R.id.zq, R.id.yyzq, 0);
		pick(form, R.id.sjd, R.id.time1, 9);
		pick(form, R.id.ks);
		pick(form, R.id.js, R.id.date_year, TODAY.getYear() + 1);
		form.findViewById(R.id.right).performClick();
		waitForToast("添加成功！");

		Activity again = open(WodeceliangActivity.class, intent(WodeceliangActivity.class));
		waitFor("the reminder", () -> texts(list(again), R.id.desc).equals(Arrays.asList("每天(9:00)")));
		offline(list(again), false);
		// Opening a row starts the form for a result, in edit mode, filled from that reminder.
		tap(list(again), 1);
		IntentForResult toEdit = shadowOf(again).getNextStartedActivityForResult();
		TianjiaCeliangActivity edit = open(TianjiaCeliangActivity.class, toEdit.intent);
		assertEquals(Arrays.asList("修改测量提醒", "血压", "每天", "9:00"), Arrays.asList(text(edit, R.id.title),
				text(edit, R.id.measure_name), text(edit, R.id.measure_freq), text(edit, R.id.measure_time)));
		// Period index 2 becomes 每3天; the tixing tap turns the reminder's switch off, stored as
		// "0".
		pick(edit, R.id.zq, R.id.yyzq, 2);
		edit.findViewById(R.id.tixing).performClick();
		edit.findViewById(R.id.right).performClick();
		waitForToast("更新成功！");
		// Handing the form's result Intent back lets the list update that one row instead of
		// adding a new one.
		shadowOf(again).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitFor("updated row", () -> texts(list(again), R.id.desc).equals(Arrays.asList("每3天(9:00)")));
		// Still one record: the edit updated it in place.
		assertEquals(1, u.list("tipmeasure").size());
		assertEquals("0", u.list("tipmeasure").get(0).get("my_switch"));
	}

	@Test
	public void documentsUploadedWithAMemoShowInTheHistory() throws Exception {
		User u = loggedIn("13800000115");
		// 上传资料: nothing starts it.
		List<List<String>> sent = new ArrayList<List<String>>();
		// The first upload sends one photo and the second two, so the stores can be told apart by
		// photo count.
		for (String memo : new String[] { "门诊病历", "出院小结" }) {
			ActivityController<ShangchuanActivity> c = start(ShangchuanActivity.class, intent(ShangchuanActivity.class));
			ShangchuanActivity up = c.get();
			// A send without a memo is refused with a prompt and leaves the screen open.
			up.findViewById(R.id.tijiao).performClick();
			waitForToast("写点备注吧……");
			takePhotos(up, R.id.noScrollgridview, sent.size() + 1);
			sent.add(pickedBytes());
			((TextView) up.findViewById(R.id.memo)).setText(memo);
			failedUpload(up, R.id.tijiao);
			up.findViewById(R.id.tijiao).performClick();
			waitForToast("上传成功！");
			assertTrue(up.isFinishing());
			c.destroy();
		}
		// The second upload's stored bytes must match the photos picked for it.
		assertEquals(sent.get(1), storedBytes(u.list("cureinfo").get(1)));

		Activity up = open(ShangchuanActivity.class, intent(ShangchuanActivity.class));
		FragmentActivity history = open(HistoryZiliaoActivity.class, nextAfterClick(up, R.id.right));
		// Newest first, so 出院小结 comes before 门诊病历.
		waitFor("two uploads", () -> texts(list(history), R.id.desc).equals(Arrays.asList("出院小结", "门诊病历")));
		// texts skips the header, so its index 1 is the older upload, record 0.
		assertEquals(u.list("cureinfo").get(0).get("addtime"), texts(list(history), R.id.addtime).get(1));
		// Adapter row 1 is the first data row, the 2-photo 出院小结 upload.
		GridView pics = (GridView) item(list(history), 1).findViewById(R.id.pics);
		assertEquals(2, pics.getAdapter().getCount());
		pics.performItemClick(item(pics, 1), 1, 0);
		ShadowLooper.idleMainLooper();
		Bundle args = history.getSupportFragmentManager().findFragmentByTag("dialog").getArguments();
		assertEquals(1, args.getInt("index"));
		// The viewer gets the server's base address joined to each stored path of that upload, in
		// upload order.
		assertArrayEquals(new String[] { "https://server.example" + u.list("cureinfo").get(1).get("pics").split(",")[0],
				"https://server.example" + u.list("cureinfo").get(1).get("pics").split(",")[1] }, args.getStringArray("pics"));
	}
}
