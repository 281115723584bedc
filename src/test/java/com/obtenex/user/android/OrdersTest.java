/*
 * Drives the app's consultation, booking, order-list and rating screens under Robolectric against
 * the apistub server, and checks both what each screen shows and what the server records. Each
 * test starts from seed, which resets Bimp, logs a user in and adds one doctor with a phone price.
 * Tests then act through the screens, using clicks, typed text and results handed back through the
 * activity shadows, or post requests directly with send. They read back the user's "mlog" records
 * and the comments and time items held in ApiServer.state(). The orders, rate and picture helpers
 * chain screens so that each test starts from the point it checks.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import apistub.ApiServer;
import apistub.Orders;
import apistub.User;

import com.obtenex.user.android.fragment.QuanbuFragment;
import com.obtenex.user.android.util.Bimp;
import com.obtenex.user.android.util.Util;

/**
 * J36-J43: message / phone consultation and hospital add-number with photos, booking a time slot, my orders,
 * the doctor's reply, rating, my appointments. The doctor's side (slots, replies) goes through apistub.Orders.
 */
public class OrdersTest extends AppTest {

	/**
	 * The user logged in by seed; user.list("mlog") is where the tests read the records the server
	 * made for their requests, and get(0) is read as the only or newest one.
	 */
	private User user;
	/**
	 * Id of the doctor added in seed; every request goes to this doctor unless a test adds
	 * another.
	 */
	private String did;

	@Before
	public void seed() {
		// Runs before any screen is built, because Bimp.bmp and Bimp.drr are static and the
		// picture tests wait on exact counts such as Bimp.bmp.size() == 2.
		Bimp.recycle();
		user = loggedIn("13800000080");
		// The returned map is changed in place, and the screens then show the phone price as
		// 费用:80元, which request waits for.
		Map<String, String> d = ApiServer.state().addDoctor("王明", "第一医院", "内科", "主任医师", "50");
		d.put("phone_price", "80");
		did = d.get("id");
	}

	/**
	 * Idling the main looper after the click lets posted work, such as toasts and started
	 * activities, run before the caller checks the result.
	 */
	private static void press(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reaches the most recent dialog, such as the picture-source choice that a grid tap opens.
	 */
	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** What the camera hands back to 拍照. */
	private static void camera(Activity a) {
		// Answers the intent given by next(a) with RESULT_OK and a 30x20 bitmap under "data". Each
		// call adds one picture, which is why the waits that follow expect the picture count to
		// grow by one.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
	}

	/** Sends a request as the screens do (Util.post) with the stored token; returns the reply's info. */
	private static String send(String... kv) throws Exception {
		// Parameters are sent as the screens send them. The token comes from the "setting"
		// preferences and is an empty string when none is stored.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString("token", ""));
		// Arguments are read in key/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Only the reply's "info" string is returned. A reply without that key makes getString
		// throw a JSONException.
		return new org.json.JSONObject(Util.post("https://server.example/api.php", p, null)).getString("info");
	}

	/**
	 * A list with header or footer views wraps its adapter in a HeaderViewListAdapter. Unwrapping
	 * it makes index 0 the first data row rather than a header.
	 */
	private static View row(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return a.getView(i, null, list);
	}

	/**
	 * For the same reason, the count excludes header and footer rows, so waitFor can compare it
	 * with an exact number of records.
	 */
	private static int rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** 我的 → 我的订单, then the given tab; waits for its list to hold n rows. */
	private static AdapterView<?> orders(Activity[] screen, int tab, int n) throws Exception {
		// Each call builds a fresh MainActivity, so the order list loads from the current server
		// state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		press(main, R.id.wode);
		press(main, R.id.wodedingdan);
		// The opened order screen is stored in screen[0], because the method returns the list and
		// callers still need the screen to press other tabs and to catch started intents.
		Activity o = screen[0] = openUnfocused(WodedingdanActivity.class, next(main));
		press(o, tab);
		AdapterView<?> list = (AdapterView<?>) o.findViewById(R.id.listview);
		// Waits for an exact count: a list that is still loading, or one holding extra rows, keeps
		// waiting.
		waitFor(n + " rows", () -> rows(list) == n);
		return list;
	}

	/** Rates with 4.5 stars from the opened PingjiaActivity; an empty text gets the screen's own message. */
	private static PingjiaActivity rate(Intent intent, String type, String cmt, String toast) throws Exception {
		// The typename extra tells the rating screen which kind of record is being rated, "MSG" or
		// "ORDER" in these tests.
		assertEquals(type, intent.getStringExtra("typename"));
		PingjiaActivity p = openUnfocused(PingjiaActivity.class, intent);
		// The first submit goes in with no text and must be refused before a rating is given.
		press(p, R.id.tijiao);
		waitForToast("写点评论内容吧……");
		((RatingBar) p.findViewById(R.id.rb)).setRating(4.5f);
		type(p, R.id.content, cmt);
		press(p, R.id.tijiao);
		waitForToast(toast);
		return p;
	}

	/** A picture on the device: put into the media store (its album is the folder) and written where the store says. */
	private static String picture(String folder, String name) throws Exception {
		// Inserts a media-store row with the folder as RELATIVE_PATH, then queries its DATA column
		// to learn the file path the store chose.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try (Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File f = new File(c.getString(0));
			// The folder under that path may not exist yet, so it is created before the image is
			// written.
			f.getParentFile().mkdirs();
			// The width depends on the name, so the images differ in size: a.png gives 45x30,
			// bb.png 46x30 and ccc.png 47x30.
			ImageIO.write(new BufferedImage(40 + name.length(), 30, BufferedImage.TYPE_INT_RGB), "png", f);
			return f.getPath();
		}
	}

	@Test
	public void consultationWithPicturesFromTheAlbumAndTheCamera() throws Exception {
		// Two images in DCIM and one in Pictures make two albums, which is the count checked
		// below.
		picture("DCIM", "a.png");
		picture("DCIM", "bb.png");
		picture("Pictures", "ccc.png");
		// Gives the doctor one comment, which the screen lists first under pingjias.
		ApiServer.state().addCmt(user, did, "5", "解释清楚");
		ActivityController<ConsultActivity> cc = Robolectric.buildActivity(ConsultActivity.class,
				new Intent().putExtra("id", did)).setup();
		ConsultActivity a = cc.get();
		// The doctor line is matched by prefix only, since more text may follow the title.
		waitFor("doctor", () -> text(a.findViewById(R.id.scroll_view), R.id.tv_user_name).startsWith("王明\t主任医师"));
		ViewGroup cmts = (ViewGroup) a.findViewById(R.id.pingjias);
		assertEquals("解释清楚", text(cmts.getChildAt(0), R.id.content));
		press(a, R.id.zixun);
		waitForToast("咨询内容不能为空");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.noScrollgridview_consult);
		grid.performItemClick(null, 0, 0);
		dialogClick(R.id.bendi);
		XiangceActivity album = openUnfocused(XiangceActivity.class, next(a));
		AdapterView<?> g = (AdapterView<?>) album.findViewById(R.id.gridview);
		assertEquals(2, g.getAdapter().getCount());
		// Album order is not fixed, so the test picks whichever of the first two cells is named
		// DCIM.
		g.performItemClick(null, text(g.getAdapter().getView(0, null, g), R.id.name).equals("DCIM") ? 0 : 1, 0);
		// The grid is looked up again once the folder is open, and its first two images are then
		// picked, giving 完成(2).
		g = (AdapterView<?>) album.findViewById(R.id.gridview);
		g.performItemClick(null, 0, 0);
		g.performItemClick(null, 1, 0);
		assertEquals("完成(2)", text(album.getWindow().getDecorView(), R.id.right));
		press(album, R.id.right);
		// The album's result is delivered as a new intent to the same ConsultActivity, which adds
		// the chosen pictures to Bimp.
		cc.newIntent(next(album));
		waitFor("two pictures", () -> Bimp.bmp.size() == 2);
		// The grid holds one cell per picture plus the add cell, so with two pictures position 2
		// is the add cell. Three pictures give four cells.
		grid.performItemClick(null, 2, 0);
		dialogClick(R.id.paizhao);
		camera(a);
		waitFor("three pictures", () -> Bimp.bmp.size() == 3 && grid.getAdapter().getCount() == 4);
		// Opens the first picture, deletes it and confirms, which should bring the grid back to
		// three cells, that is, two pictures.
		grid.performItemClick(null, 0, 0);
		PhotoActivity photo = openUnfocused(PhotoActivity.class, next(a));
		press(photo, R.id.photo_bt_del);
		press(photo, R.id.photo_bt_enter);
		cc.newIntent(next(photo));
		waitFor("grid of two pictures", () -> grid.getAdapter().getCount() == 3);
		// The first remaining picture's path. Its bytes are later compared with the file the
		// server stores, which shows the upload sends the file unchanged.
		String kept = Bimp.drr.get(0);
		type(a, R.id.send_message, "头痛三天，夜里加重");
		// The first send attempt fails, and the next press must still succeed, so a failed upload
		// leaves the form able to send again.
		failedUpload(a, R.id.zixun);
		press(a, R.id.zixun);
		waitForToast("提交成功");
		assertTrue(a.isFinishing());

		// The server stores the consultation with type MSG, the doctor's id and the typed text.
		Map<String, String> m = user.list("mlog").get(0);
		assertEquals(Arrays.asList("MSG", did, "头痛三天，夜里加重"), Arrays.asList(m.get("type"), m.get("doctor_id"), m.get("content")));
		// pics is a comma-separated list of server paths: two, since one of the three pictures was
		// deleted.
		String[] pics = m.get("pics").split(",");
		assertEquals(2, pics.length);
		// Each path is fetched from the stub server's host to read the stored bytes.
		try (InputStream in = new URL("http://server.example" + pics[0]).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(kept).toPath()), in.readAllBytes());
		}
	}

	/**
	 * J37 / J38: the screen shows the doctor's phone price and evaluation, refuses empty text (the text field may
	 * lose focus after), sends text and a photo; a failed upload (the photo's file gone) is told and can be sent again.
	 */
	private Map<String, String> request(Class<? extends Activity> cls, int fee, int grid, String content) throws Exception {
		// Gives the doctor one comment, so the screen's evaluation list must hold exactly one
		// child.
		ApiServer.state().addCmt(user, did, "4", "很耐心");
		Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("id", did)).setup().get();
		// fee is the id of the price view, which differs between the phone and add-number screens.
		waitFor("price", () -> text(a.findViewById(R.id.scroll_view), fee).equals("费用:80元"));
		ViewGroup cmts = (ViewGroup) a.findViewById(R.id.pingjias);
		waitFor("evaluation", () -> cmts.getChildCount() == 1 && text(cmts.getChildAt(0), R.id.content).equals("很耐心"));
		a.findViewById(R.id.send_message).requestFocus();
		press(a, R.id.zixun);
		waitForToast("咨询内容不能为空");
		a.findViewById(R.id.send_message).clearFocus();
		((AdapterView<?>) a.findViewById(grid)).performItemClick(null, 0, 0);
		dialogClick(R.id.paizhao);
		camera(a);
		waitFor("picture", () -> Bimp.bmp.size() == 1);
		type(a, R.id.send_message, content);
		failedUpload(a, R.id.zixun);
		press(a, R.id.zixun);
		waitForToast("提交成功");
		assertTrue(a.isFinishing());
		Map<String, String> m = user.list("mlog").get(0);
		// The record holds the doctor, the text and exactly one picture path.
		assertEquals(Arrays.asList(did, content, 1), Arrays.asList(m.get("doctor_id"), m.get("content"), m.get("pics").split(",").length));
		return m;
	}

	@Test
	public void phoneConsultationRequest() throws Exception {
		// The phone consultation screen records its request with type ORDER.
		Map<String, String> m = request(PhoneCounselingActivity.class, R.id.activity_phonecounseling_feiyongTv,
				R.id.phone_noScrollgridview, "血压偏高，想电话咨询用药");
		assertEquals("ORDER", m.get("type"));
	}

	@Test
	public void hospitalAddNumberRequest() throws Exception {
		// The same flow on the add-number screen records its request with type ADDNUM.
		Map<String, String> m = request(HospitalAddCode.class, R.id.activity_hospital_costNum, R.id.no_Scrollgridview,
				"本周挂不上号，请求加号");
		assertEquals("ADDNUM", m.get("type"));
	}

	@Test
	public void bookAFreeTimeOfTheDoctor() throws Exception {
		// the booking form as nothing starts it, by Intent: a doctor comes first
		YuyueYishengMainActivity plain = openUnfocused(YuyueYishengMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YuyueYishengMainActivity.class));
		// Asking for a time before a doctor is chosen is refused with a toast.
		press(plain, R.id.yysj);
		waitForToast("请先选择医生！");
		// 选择医生: a row's 预约 button hands the doctor back
		mine(user, ApiServer.state().doctors.get(0));
		Intent choose = click(plain, R.id.yy);
		DoctorListActivity doctors = openUnfocused(DoctorListActivity.class, choose);
		AdapterView<?> mine = (AdapterView<?>) doctors.findViewById(R.id.listview);
		waitFor("my doctor", () -> rows(mine) == 1);
		row(mine, 0).findViewById(R.id.yuyue).performClick();
		// Hands the doctor list's result back to the form, which then shows the doctor's name.
		shadowOf(plain).receiveResult(choose, Activity.RESULT_OK, shadowOf(doctors).getResultIntent());
		assertEquals("王明", text(plain.getWindow().getDecorView(), R.id.truename));
		type(plain, R.id.content, "初诊");
		((AdapterView<?>) plain.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		dialogClick(R.id.paizhao);
		camera(plain);
		// One failed send happens here, before any slot exists.
		failedUpload(plain, R.id.tijiao);
		// The doctor has no time items yet, so the time picker is refused.
		press(plain, R.id.yysj);
		waitForToast("该医生暂未设置预约时间！");
		LocalDate today = LocalDate.now();
		// Today's 09:00 slot gets an mlog_id, which marks it as taken, so its row is shown
		// disabled.
		Orders.addTimeitem(ApiServer.state(), did, today.toString(), "09:00", "09:30", "60").put("mlog_id", "1");
		// Today's free 10:00 slot at price 60. Its mlog_id is read at the end to confirm the
		// booking was tied to it.
		Map<String, String> slot = Orders.addTimeitem(ApiServer.state(), did, today.toString(), "10:00", "10:30", "60");
		// One 09:00 slot on each of the next three days, so the picker has four day pages.
		for (int d = 1; d <= 3; d++)
			Orders.addTimeitem(ApiServer.state(), did, today.plusDays(d).toString(), "09:00", "09:30", "70");
		// as the 医生 tab's 预约 button starts it
		YuyueYishengActivity y = openUnfocused(YuyueYishengActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), YuyueYishengActivity.class).putExtra("doctor_id", did)
						.putExtra("truename", "王明").putExtra("price", "50"));
		// Before a slot is chosen, the price comes from the intent's "price" extra.
		assertEquals(Arrays.asList("王明", "咨询价：50元"), Arrays.asList(text(y.getWindow().getDecorView(), R.id.truename),
				text(y.getWindow().getDecorView(), R.id.price)));
		press(y, R.id.tijiao);
		waitForToast("写点内容吧……");
		press(y, R.id.yysj);
		// The picker starts asynchronously, so the test waits until an activity has been started.
		waitFor("time picker", () -> shadowOf(y).peekNextStartedActivity() != null);
		Intent[] pick = { next(y) };
		// the screen is recreated (as on a rotation) before a time is picked: the restored days keep their times
		SelectTimeActivity st = Robolectric.buildActivity(SelectTimeActivity.class, pick[0]).setup().recreate().get();
		ShadowLooper.idleMainLooper();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) st.findViewById(R.id.pager);
		String day = today.format(DateTimeFormatter.ofPattern("MM月dd日"));
		// the days in the server's order
		List<String> days = new ArrayList<String>(), want = new ArrayList<String>();
		for (int d = 0; d < 4; d++) {
			// The first line of each page title is the date, for example today then today plus 1
			// through plus 3.
			days.add(pager.getAdapter().getPageTitle(d).toString().split("\n")[0]);
			want.add(today.plusDays(d).format(DateTimeFormatter.ofPattern("MM月dd日")));
		}
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(want, days);
		// each title shows its two lines, set apart from the next
		ViewGroup tabs = (ViewGroup) ((ViewGroup) st.findViewById(R.id.indicator)).getChildAt(0);
		TextView tab = (TextView) tabs.getChildAt(0);
		assertTrue(tab.getMaxLines() == 2 && tab.getPaddingLeft() > 0 && tab.getPaddingRight() > 0);
		// a tapped day, then the arrow: the next day after the tapped one
		tabs.getChildAt(2).performClick();
		press(st, R.id.add);
		assertEquals(3, pager.getCurrentItem());
		tab.performClick();
		assertTrue(pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString().startsWith(day + "\n"));
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which is
		// how today's page fragment is found.
		AdapterView<?> times = (AdapterView<?>) st.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView().findViewById(R.id.list);
		assertEquals(2, times.getAdapter().getCount());
		assertFalse(times.getAdapter().getView(0, null, times).isEnabled());
		// Tapping the taken slot must leave the picker open, while tapping the free one must close
		// it with a result.
		times.performItemClick(null, 0, 0);
		assertFalse(st.isFinishing());
		times.performItemClick(null, 1, 0);
		assertTrue(st.isFinishing());
		shadowOf(y).receiveResult(pick[0], Activity.RESULT_OK, shadowOf(st).getResultIntent());
		// The chosen slot sets both the shown time and the price, which changes from 50 to the
		// slot's 60.
		assertEquals(Arrays.asList(day + " 10:00", "咨询价：60元"), Arrays.asList(text(y.getWindow().getDecorView(), R.id.time),
				text(y.getWindow().getDecorView(), R.id.price)));
		type(y, R.id.content, "复诊，带上次的化验单");
		press(y, R.id.tijiao);
		waitForToast("预约成功！");
		WanchengYuyueActivity done = openUnfocused(WanchengYuyueActivity.class, next(y));
		assertTrue(text(done.getWindow().getDecorView(), R.id.tips).contains("王明医生"));
		Map<String, String> m = user.list("mlog").get(0);
		// The record's id equals the slot's mlog_id, which shows the server linked the booking to
		// that time item.
		assertEquals(Arrays.asList(today + " 10:00", "60", "复诊，带上次的化验单", m.get("id")),
				Arrays.asList(m.get("start_time"), m.get("price"), m.get("content"), slot.get("mlog_id")));
	}

	@Test
	public void myOrdersListWhatWasSentPerKind() throws Exception {
		// A second doctor, so the add-number list can show rows for two different doctors.
		String other = ApiServer.state().addDoctor("李华", "第二医院", "儿科", "副主任医师", "40").get("id");
		send("a", "addNum", "m", "Membermsg", "doctor_id", did, "content", "加号一");
		send("a", "addNum", "m", "Membermsg", "doctor_id", other, "content", "加号二");
		send("a", "addMessage", "m", "Membermsg", "doctor_id", other, "content", "留言一");
		send("a", "addMessage", "m", "Membermsg", "doctor_id", did, "content", "留言二");
		Activity[] o = new Activity[1];
		AdapterView<?> list = orders(o, R.id.activity_wodedingdan_plus, 2);
		// The 李华 request was sent last, yet it is row 0, so the list shows the newest first. An
		// unanswered record shows 待处理.
		assertEquals(Arrays.asList("李华", "第二医院", "待处理"), Arrays.asList(text(row(list, 0), R.id.listview_item_titleTv),
				text(row(list, 0), R.id.listview_item_yiyuanTv), text(row(list, 0), R.id.listview_item_descTv)));
		assertEquals("王明", text(row(list, 1), R.id.listview_item_titleTv));
		press(o[0], R.id.activity_wodedingdan_order);
		// Nothing was sent with addOrder, so the phone tab shows its empty view instead of rows.
		waitFor("empty phone list", () -> o[0].findViewById(R.id.empty_root_view).getVisibility() == View.VISIBLE);
		press(o[0], R.id.activity_wodedingdan_msg);
		AdapterView<?> msgs = (AdapterView<?>) o[0].findViewById(R.id.listview);
		waitFor("2 messages", () -> rows(msgs) == 2);
		// The message to 王明 was sent last, so it is row 0 here as well.
		assertEquals(Arrays.asList("王明", "主任医师"), Arrays.asList(text(row(msgs, 0), R.id.listview_item_titleTv),
				text(row(msgs, 0), R.id.listview_item_jobTv)));
	}

	@Test
	public void theDoctorsReplyOpensFromTheRow() throws Exception {
		send("a", "addOrder", "m", "Membermsg", "doctor_id", did, "memo", "电话一");
		send("a", "addOrder", "m", "Membermsg", "doctor_id", did, "memo", "电话二");
		// Answers the record at index 1 of the user's list, which the order list shows as row 1
		// marked 已完成.
		Orders.finish(user, user.list("mlog").get(1).get("id"), "晚饭后请保持电话畅通");
		Activity[] o = new Activity[1];
		AdapterView<?> list = orders(o, R.id.activity_wodedingdan_order, 2);
		assertEquals("已完成", text(row(list, 1), R.id.listview_item_descTv));
		list.performItemClick(null, 1, 0);
		Intent intent = next(o[0]);
		// The row starts the detail screen with type getOrderInfo.
		assertEquals("getOrderInfo", intent.getStringExtra("type"));
		Activity d = openUnfocused(com.tortaren.activity.PingJiaDetailsActivity.class, intent);
		View v = d.getWindow().getDecorView();
		waitFor("reply", () -> text(v, R.id.activity_pingjia_userAnswer).equals("晚饭后请保持电话畅通"));
		// finish stamps a replytime, and the detail screen shows it next to the doctor's name and
		// hospital.
		assertEquals(Arrays.asList("王明", "第一医院", user.list("mlog").get(1).get("replytime")), Arrays.asList(
				text(v, R.id.activity_pingjia_userName), text(v, R.id.activity_pingjia_userHospital), text(v, R.id.activity_pingjia_userTime)));
	}

	@Test
	public void rateAFinishedConsultationOnly() throws Exception {
		send("a", "addMessage", "m", "Membermsg", "doctor_id", did, "content", "留言一");
		send("a", "addMessage", "m", "Membermsg", "doctor_id", did, "content", "留言二");
		// Only the record at index 1 is answered. The map that finish returns is read again after
		// rating, to see its has_cmt and can_cmt change.
		Map<String, String> done = Orders.finish(user, user.list("mlog").get(1).get("id"), "注意休息");
		Activity[] o = new Activity[1];
		AdapterView<?> list = orders(o, R.id.activity_wodedingdan_msg, 2);
		// Row 0 is not answered, so its rating is refused with a message after the empty-text
		// check.
		row(list, 0).findViewById(R.id.listview_item_pinjiaTv).performClick();
		rate(next(o[0]), "MSG", "还没回复", "医生处理完成后才能评价");
		row(list, 1).findViewById(R.id.listview_item_pinjiaTv).performClick();
		Intent intent = next(o[0]);
		PingjiaActivity p = rate(intent, "MSG", "回复很及时", "评价成功！");
		assertTrue(p.isFinishing());
		// Hands the rating screen's result back to the order list, which then redraws row 1 with
		// the yipingjia badge.
		shadowOf(o[0]).receiveResult(intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		waitFor("rated badge", () -> shadowOf(row(list, 1).findViewById(R.id.listview_item_pinjiaTv).getBackground())
				.getCreatedFromResId() == R.drawable.yipingjia);
		// After rating, the server sets has_cmt to "1" and can_cmt to "0" on the same record map.
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(done.get("has_cmt"), done.get("can_cmt")));
		Map<String, String> cmt = ApiServer.state().cmts.get(0);
		// The stored comment carries the text, the 4.5 stars, the user's mobile as m_name and the
		// doctor's id.
		assertEquals(Arrays.asList("回复很及时", "4.5", "13800000080", did),
				Arrays.asList(cmt.get("cmt"), cmt.get("start_num"), cmt.get("m_name"), cmt.get("doctor_id")));
	}

	/** J43: nothing hosts QuanbuFragment; a plain FragmentActivity holds it here. */
	@Test
	public void myAppointmentsRateAFinishedOne() throws Exception {
		LocalDate day = LocalDate.now().plusDays(1);
		// Two slots tomorrow: 09:00 at 60 and 10:00 at 70.
		String a = Orders.addTimeitem(ApiServer.state(), did, day.toString(), "09:00", "09:30", "60").get("id");
		String b = Orders.addTimeitem(ApiServer.state(), did, day.toString(), "10:00", "10:30", "70").get("id");
		// A booking without an oid is refused, and a second booking of the same slot is refused
		// too.
		assertEquals("请选择预约时间", send("a", "addOrderMlog", "memo", "没选时间"));
		assertEquals("预约成功", send("a", "addOrderMlog", "memo", "初诊", "oid", a));
		assertEquals("该时间已被预约，请另选时间", send("a", "addOrderMlog", "memo", "重复", "oid", a));
		assertEquals("预约成功", send("a", "addOrderMlog", "memo", "复诊", "oid", b));
		// Index 1 is the earlier 初诊 booking of slot a. It is finished with an empty reply so that
		// it can be rated.
		Map<String, String> first = Orders.finish(user, user.list("mlog").get(1).get("id"), "");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QuanbuFragment f = new QuanbuFragment();
		// commitNow attaches the fragment at once, so its list view exists when it is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		AdapterView<?> list = f.getListView();
		// The adapter is null until the first load, so the wait checks it before counting rows.
		waitFor("2 appointments", () -> list.getAdapter() != null && rows(list) == 2);
		View open = row(list, 0), finished = row(list, 1);
		// Row 0 is the newer booking of slot b: 10:00, 实付：70元 and not yet rated.
		assertEquals(Arrays.asList("王明 主任医师", "待处理", day + " 10:00", "实付：70元", "未评价"), Arrays.asList(text(open, R.id.name),
				text(open, R.id.status), text(open, R.id.time), text(open, R.id.price), text(open, R.id.pingjia)));
		assertEquals(Arrays.asList("已完成", View.VISIBLE), Arrays.asList(text(finished, R.id.status),
				finished.findViewById(R.id.yuyue).getVisibility()));
		// Only the finished row shows the yuyue button, and tapping it opens the rating screen
		// with typename ORDER.
		finished.findViewById(R.id.yuyue).performClick();
		rate(next(host), "ORDER", "看得很仔细", "评价成功！");
		assertEquals("1", first.get("has_cmt"));
		List<Map<String, String>> cmts = ApiServer.state().cmts;
		// Exactly one comment exists, so the refused and repeated bookings produced none.
		assertEquals(Arrays.asList(1, "看得很仔细"), Arrays.asList(cmts.size(), cmts.get(0).get("cmt")));

		// ten more: a pull-to-refresh shows page 1 of 12; the network drops for a refresh and a load-more, which
		// end their indicators, then the load-more brings page 2
		for (int i = 0; i < 10; i++) {
			send("a", "addOrderMlog", "memo", "第" + i, "oid", Orders.addTimeitem(ApiServer.state(), did, day.toString(), "11:0" + i,
					"12:00", "50").get("id"));
		}
		pull(f.getListView());
		// A page holds ten rows, so the refresh shows ten of the twelve and the load-more adds the
		// last two.
		waitFor("page 1", () -> rows(list) == 10);
		offline(f.getListView(), true);
		loadMore(f.getListView());
		waitFor("page 2", () -> rows(list) == 12);
	}
}
