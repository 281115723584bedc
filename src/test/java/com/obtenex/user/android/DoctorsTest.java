/*
 * Drives the doctor screens end to end against the in-process API stub. Every test seeds three
 * doctors into ApiServer.state(), logs a user in, builds activities with Robolectric, and waits on
 * adapter counts, view states or toasts before it asserts on rendered text and on the intents that
 * clicks produce. seedDoctors fills the shared fields wang, li and zhao. Later assertions compare
 * their id entries with intent extras, so seeding must come before any code that reads them. A
 * screen is usually checked through the next started intent. It is built from that intent only
 * where its own content is under test.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import apistub.ApiServer;
import apistub.State;
import apistub.User;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J31-J35: my doctors, the doctor search, a doctor's profile, adding a doctor, a doctor's evaluations. */
public class DoctorsTest extends AppTest {

	/**
	 * Records returned by addDoctor. The goodat, desc and area_ids puts made through them are what
	 * the screens are later expected to show, so every put must happen before the screen that
	 * reads it loads.
	 */
	private Map<String, String> wang, li, zhao;

	/** Three doctors: two at 协和医院 and one at 安贞医院; 王 and 赵 treat diabetes. */
	private void seedDoctors() {
		State s = ApiServer.state();
		wang = s.addDoctor("王医生", "协和医院", "内分泌科", "主任医师", "50");
		li = s.addDoctor("李医生", "协和医院", "心内科", "副主任医师", "30");
		zhao = s.addDoctor("赵医生", "安贞医院", "内分泌科", "主治医师", "20");
		// goodat is the text the profile shows under shanchang. Among the three doctors only 王 and
		// 赵 have 糖尿病 in it, and the disease search for that word expects exactly those two rows.
		wang.put("goodat", "糖尿病、甲状腺疾病");
		wang.put("desc", "从医二十年");
		zhao.put("goodat", "糖尿病足");
	}

	/**
	 * Passes i as both position and id, then drains the main looper so the click handler's
	 * startActivity has run before the next started intent is taken from a. On lists with a
	 * refresh head, i is the adapter position, head included.
	 */
	private static Intent clickRow(Activity a, ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	/**
	 * Polls until the list has an adapter and its count is exactly n. The count is the adapter's
	 * own, so on pull-to-refresh lists it includes the head and any load-more footer, as the
	 * callers' numbers show.
	 */
	private static void waitRows(String what, ListView list, int n) throws InterruptedException {
		waitFor(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** The 医生 tab of a fresh MainActivity. */
	private static Fragment doctorsTab(MainActivity main) {
		// Idling the looper lets the fragment transaction commit, so that the fragment tagged ys
		// can be found and already has a view.
		main.findViewById(R.id.yisheng).performClick();
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentByTag("ys");
	}

	/**
	 * The tab first loads with no doctors and shows its empty view. Two doctors are then added on
	 * the stub, and tapping the empty view must load the list again to reach two rows.
	 */
	@Test
	public void doctorsTabListsMyDoctorsWithTheirButtonsAndReloadsWhenEmpty() throws Exception {
		seedDoctors();
		User u = loggedIn("13800000031");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = doctorsTab(main).getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		waitFor("empty view", () -> tab.findViewById(R.id.listview_empty).getVisibility() == View.VISIBLE);
		mine(u, wang);
		mine(u, zhao);
		tab.findViewById(R.id.listview_empty).performClick();
		waitRows("my two doctors", list, 2);
		// Row 1 is 赵医生, the second doctor added with mine. Its price label is built from the 20
		// passed to addDoctor.
		View r = row(list, 1);
		assertEquals("赵医生", text(r, R.id.title));
		assertEquals("安贞医院", text(r, R.id.desc));
		assertEquals("内分泌科", text(r, R.id.kemu));
		assertEquals("咨询价：20元", text(r, R.id.price));
		assertEquals("预约", text(r, R.id.yuyue));
		// The consult and booking buttons carry the same doctor id under different extra names: id
		// for ConsultActivity and doctor_id for YuyueYishengActivity.
		Intent consult = click(main, r.findViewById(R.id.zixun));
		assertEquals(ConsultActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals(zhao.get("id"), consult.getStringExtra("id"));
		Intent book = click(main, r.findViewById(R.id.yuyue));
		assertEquals(YuyueYishengActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(zhao.get("id"), book.getStringExtra("doctor_id"));
		// A tap on the row itself, outside its buttons, opens the profile and passes the doctor's
		// name as truename.
		Intent info = clickRow(main, list, 0);
		assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("王医生", info.getStringExtra("truename"));
		assertEquals(FilterYishengActivity.class.getName(), click(main, tab.findViewById(R.id.search)).getComponent().getClassName());
		assertEquals(CaptureActivity.class.getName(), click(main, tab.findViewById(R.id.right)).getComponent().getClassName());
	}

	/**
	 * The filter shows the three hospitals, opens the doctors of one of them, and then runs the
	 * disease search with a matching word and a non-matching one.
	 */
	@Test
	public void searchByHospitalThenByDisease() throws Exception {
		seedDoctors();
		mine(loggedIn("13800000032"), li);
		ApiServer.state().addHospital("协和医院", "X");
		ApiServer.state().addHospital("安贞医院", "A");
		ApiServer.state().addHospital("301医院", "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FilterYishengActivity filter = openUnfocused(FilterYishengActivity.class, click(main, doctorsTab(main).getView().findViewById(R.id.search)));
		ListView hospitals = (ListView) filter.findViewById(android.R.id.list);
		waitRows("hospitals", hospitals, 3);
		assertEquals("301医院", text(row(hospitals, 0), R.id.name));
		android.widget.SectionIndexer index = (android.widget.SectionIndexer) hospitals.getAdapter();
		// A section number is the letter's offset in the 27-character string, so A gives 1 and Y
		// gives 25. The indexer must map those to rows 1 and 2.
		assertEquals(1, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('A')));
		assertEquals(2, index.getPositionForSection("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('Y')));
		// Row 2 carries the id of the first hospital added, 协和医院, while 301医院 sits at row 0. The
		// list order is therefore not the order of insertion.
		Intent byHospital = clickRow(filter, hospitals, 2);
		assertEquals(ApiServer.state().hospitals.get(0).get("id"), byHospital.getStringExtra("id"));
		DoctorListActivity found = openUnfocused(DoctorListActivity.class, byHospital);
		ListView list = (ListView) found.findViewById(R.id.listview);
		// 协和医院 has 王 and 李. Only 李 is already the user's doctor, so 王's button reads 添加 and leads
		// to the add card, while 李's reads 预约.
		waitRows("doctors of 协和医院", list, 2);
		assertEquals("王医生", text(row(list, 0), R.id.title));
		assertEquals("添加", text(row(list, 0), R.id.yuyue));
		assertEquals("预约", text(row(list, 1), R.id.yuyue));
		assertEquals(DoctorDetailsActivity.class.getName(), click(found, row(list, 0).findViewById(R.id.yuyue)).getComponent().getClassName());
		assertEquals(li.get("id"), clickRow(found, list, 1).getStringExtra("id"));

		// After the afwcssa view is clicked and the looper idles, the fragment_jibing views are
		// the ones in use.
		filter.findViewById(R.id.afwcssa).performClick();
		ShadowLooper.idleMainLooper();
		((TextView) filter.findViewById(R.id.fragment_jibing_edittext)).setText("糖尿病");
		filter.findViewById(R.id.fragment_jibing_search).performClick();
		ListView sick = (ListView) filter.findViewById(R.id.fragment_jibing_listview);
		waitRows("diabetes doctors", sick, 2);
		assertEquals("赵医生", text(row(sick, 1), R.id.title));
		assertEquals(zhao.get("id"), click(filter, row(sick, 1).findViewById(R.id.zixun)).getStringExtra("id"));
		((TextView) filter.findViewById(R.id.fragment_jibing_edittext)).setText("高血压");
		filter.findViewById(R.id.fragment_jibing_search).performClick();
		waitRows("no match", sick, 0);
		assertEquals(View.VISIBLE, filter.findViewById(R.id.fragment_jibing_empty).getVisibility());
	}

	/**
	 * The stub holds an area tree: 北京 and 上海 at parent 0, 北京市 under 北京, and 朝阳区 and 东城区 under 北京市.
	 * Only 王 is tagged with 东城区.
	 */
	@Test
	public void searchByProvinceCityDistrict() throws Exception {
		seedDoctors();
		State s = ApiServer.state();
		String bj = s.addArea("北京", "0").get("id");
		s.addArea("上海", "0");
		String bjc = s.addArea("北京市", bj).get("id");
		String cy = s.addArea("朝阳区", bjc).get("id"), dc = s.addArea("东城区", bjc).get("id");
		wang.put("area_ids", bj + "," + bjc + "," + dc);
		zhao.put("area_ids", bj + "," + bjc + "," + cy);
		loggedIn("13800000033");
		FilterYishengActivity filter = Robolectric.buildActivity(FilterYishengActivity.class).setup().get();
		filter.findViewById(R.id.afwcs).performClick();
		ShadowLooper.idleMainLooper();
		ListView provinces = (ListView) filter.findViewById(R.id.list);
		waitRows("provinces", provinces, 2);
		provinces.performItemClick(row(provinces, 0), 0, 0);
		ShadowLooper.idleMainLooper();
		// The view under R.id.list is replaced at each level, so the wrapped list is fetched again
		// after every click. Row 1 is 北京市 because row 0 is the refresh head.
		ListView cities = ((StickyListHeadersListView) filter.findViewById(R.id.list)).getWrappedList();
		waitRows("the city (after the refresh head)", cities, 2);
		cities.performItemClick(row(cities, 1), 1, 1);
		ShadowLooper.idleMainLooper();
		ListView districts = ((StickyListHeadersListView) filter.findViewById(R.id.list)).getWrappedList();
		// Without the districts != cities check, a stale reference to the city list could satisfy
		// the wait. The count 3 is the head plus the two districts, so row 2 is 东城区, the second
		// one added.
		waitFor("districts", () -> districts != cities && districts.getAdapter().getCount() == 3);
		assertEquals("东城区", text(row(districts, 2), R.id.item));
		Intent area = clickRow(filter, districts, 2);
		// The extra joins the chosen ids in province, city, district order. Only 王's area_ids
		// equals that string, so one doctor is listed.
		assertEquals(bj + "," + bjc + "," + dc, area.getStringExtra("area_ids"));
		ListView list = (ListView) openUnfocused(DoctorListActivity.class, area).findViewById(R.id.listview);
		waitRows("the doctor in 东城区", list, 1);
		assertEquals("王医生", text(row(list, 0), R.id.title));
	}

	/**
	 * The yuyuanname extra selects the hospital by name. 安贞医院 has only 赵, and the loading dialog
	 * must be closed once the row has arrived.
	 */
	@Test
	public void doctorsListActivityStartedByIntentListsTheHospitalsDoctors() throws Exception {
		seedDoctors();
		loggedIn("13800000034");
		com.tortaren.activity.DoctorsListActivity a = Robolectric.buildActivity(com.tortaren.activity.DoctorsListActivity.class,
				new Intent().putExtra("yuyuanname", "安贞医院")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitRows("doctors of 安贞医院", list, 1);
		assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
		Intent info = clickRow(a, list, 0);
		assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(zhao.get("id"), info.getStringExtra("id"));
		assertEquals("赵医生", info.getStringExtra("truename"));
		assertEquals(zhao.get("id"), click(a, row(list, 0).findViewById(R.id.zixun)).getStringExtra("id"));
	}

	/** The profile of the user's only doctor, opened from the 医生 tab. */
	private static DoctorInfoActivity profileFromTab() throws Exception {
		// Waits for exactly one row, so callers must have added a single doctor with mine
		// beforehand. The profile is built from the intent of tapping that row.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) doctorsTab(main).getView().findViewById(R.id.listview);
		waitRows("my doctor", list, 1);
		return open(DoctorInfoActivity.class, clickRow(main, list, 0));
	}

	/**
	 * The profile must show the doctor stored on the stub and list that doctor's evaluations.
	 */
	@Test
	public void profileShowsTheStoredDoctorAndOpensItsFourServices() throws Exception {
		seedDoctors();
		User u = loggedIn("13800000035");
		mine(u, wang);
		ApiServer.state().addCmt(u, wang.get("id"), "4", "很耐心");
		ApiServer.state().addCmt(u, wang.get("id"), "5", "复诊方便");
		DoctorInfoActivity info = profileFromTab();
		assertEquals("王医生", text(info, R.id.title));
		LinearLayout cmts = (LinearLayout) info.findViewById(R.id.pingjias);
		// Three children means two evaluation views with one divider between them: newest at 0,
		// divider at 1, older at 2.
		waitFor("two evaluations and their divider", () -> cmts.getChildCount() == 3);
		// The heading is built as truename, tab, job title, newline, hospital, tab, department.
		assertEquals("王医生\t主任医师\n协和医院\t内分泌科", text(info, R.id.tv_user_name));
		assertEquals("从医二十年", text(info, R.id.desc));
		assertEquals("糖尿病、甲状腺疾病", text(info, R.id.shanchang));
		// The rating 5 set on the stub comes back as the float 5.0, and string concatenation
		// prints it that way.
		assertEquals("复诊方便 5.0", text(cmts.getChildAt(0), R.id.content) + " "
				+ ((android.widget.RatingBar) cmts.getChildAt(0).findViewById(R.id.rb)).getRating());
		assertEquals("很耐心", text(cmts.getChildAt(2), R.id.content));
		int[] buttons = { R.id.btn_hospital_plus, R.id.btn_call, R.id.btn_consult, R.id.pingjia };
		Class<?>[] targets = { HospitalAddCode.class, PhoneCounselingActivity.class, ConsultActivity.class, PingjiaListActivity.class };
		// Each of the four buttons must start its own target screen and pass the doctor's id under
		// id.
		for (int i = 0; i < buttons.length; i++) {
			Intent in = click(info, info.findViewById(buttons[i]));
			assertEquals(targets[i].getName(), in.getComponent().getClassName());
			assertEquals(wang.get("id"), in.getStringExtra("id"));
		}
	}

	/**
	 * 李 is already the user's doctor. An empty disease search lists all three doctors, and row 2,
	 * 赵, is added with a memo. The tab must then list two doctors, and a repeat add must be
	 * refused.
	 */
	@Test
	public void addDoctorFromSearchWithMemoThenItShowsInDoctorsTab() throws Exception {
		seedDoctors();
		User u = loggedIn("13800000036");
		mine(u, li);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		ListView mineList = (ListView) doctorsTab(mc.get()).getView().findViewById(R.id.listview);
		waitRows("one doctor", mineList, 1);
		FilterYishengActivity filter = Robolectric.buildActivity(FilterYishengActivity.class).setup().get();
		filter.findViewById(R.id.afwcssa).performClick();
		ShadowLooper.idleMainLooper();
		filter.findViewById(R.id.fragment_jibing_search).performClick();
		ListView all = (ListView) filter.findViewById(R.id.fragment_jibing_listview);
		waitRows("all doctors", all, 3);
		DoctorDetailsActivity details = open(DoctorDetailsActivity.class, click(filter, row(all, 2).findViewById(R.id.yuyue)));
		waitFor("card", () -> text(details, R.id.truename).equals("赵医生"));
		assertEquals("安贞医院", text(details, R.id.company));
		assertEquals("主治医师", text(details, R.id.job_pos));
		details.findViewById(R.id.add).performClick();
		waitForToast("添加成功!");
		YanzhengActivity yz = openUnfocused(YanzhengActivity.class, next(details));
		((TextView) yz.findViewById(R.id.memo)).setText("我是您的病人");
		yz.findViewById(R.id.add).performClick();
		waitForToast("发送成功！");
		Intent back = next(yz);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Index 1 is the new entry, since 李 was stored first at index 0.
		assertEquals("我是您的病人", u.list("mydoctor").get(1).get("memo"));
		// Delivers the returned intent to the existing MainActivity instead of building a new one.
		// That delivery alone must make the tab reload to two rows.
		mc.newIntent(back);
		waitRows("both doctors", mineList, 2);
		assertEquals("赵医生", text(row(mineList, 1), R.id.title));
		// The card stays open after the add, so a second tap must only show the refusal toast and
		// leave the stored list at two.
		details.findViewById(R.id.add).performClick();
		waitForToast("该医生已经是您的医生了");
		assertEquals(2, u.list("mydoctor").size());
	}

	/** A preview frame (NV21) of the camera's preview size: white, with the QR code of text (if any) in it. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, so the
		// buffer is width*height*3/2. For 640x480 that is 307200 + 153600 = 460800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] f = new byte[size.width * size.height * 3 / 2];
		// Luma 255 is white, and chroma 128 is the neutral value that carries no colour.
		Arrays.fill(f, (byte) 255);
		Arrays.fill(f, size.width * size.height, f.length, (byte) 128);
		if (text != null) {
			// The 240x240 code is drawn into the luma plane only, at x offset 200 and y offset
			// 100. The preview must be at least 440 wide and 340 tall for it to land unbroken.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					f[(y + 100) * size.width + x + 200] = (byte) (m.get(x, y) ? 0 : 255);
				}
			}
		}
		return f;
	}

	/** The scanner opened from the 医生 tab's +, once the host has created its preview surface. */
	private static CaptureActivity scanner(MainActivity main) {
		// Robolectric's SurfaceView never creates a surface on its own, so each registered
		// callback's surfaceCreated is called by hand. This is what lets the activity start its
		// preview.
		CaptureActivity scan = openUnfocused(CaptureActivity.class, click(main, main.getSupportFragmentManager().findFragmentByTag("ys").getView().findViewById(R.id.right)));
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return scan;
	}

	/** The camera hands one frame to its one-shot preview callback and then forgets that callback, as a device does. */
	private static void shoot(CaptureActivity scan, String qr) throws Exception {
		// camera is a private field of the activity, and previewCallback is a field of
		// Robolectric's camera shadow.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.PreviewCallback cb = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
		// Clearing the callback before delivery means that any non-null value seen afterwards was
		// set by the activity asking for another frame.
		ReflectionHelpers.setField(shadowOf(camera), "previewCallback", null);
		cb.onPreviewFrame(frame(camera, qr), camera);
	}

	/**
	 * Three frames are shot: a blank frame, then li's id, then 999, which is expected to match no
	 * doctor.
	 */
	@Test
	public void scanningADoctorsQrCodeOpensItsCardAndAnUnknownCodeIsRefused() throws Exception {
		seedDoctors();
		loggedIn("13800000037");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		doctorsTab(main);
		CaptureActivity scan = scanner(main);
		shoot(scan, null);
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// A blank frame decodes to nothing. The scanner must ask for another frame, start nothing
		// and stay open.
		waitFor("the next frame asked for", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
		assertTrue(next(scan) == null && !scan.isFinishing());
		shoot(scan, li.get("id"));
		waitFor("scan finished", scan::isFinishing);
		// Scanning a doctor's id finishes the scanner and opens that doctor's card, which then
		// loads 李医生 from the stub.
		DoctorDetailsActivity details = open(DoctorDetailsActivity.class, next(scan));
		waitFor("card", () -> text(details, R.id.truename).equals("李医生"));
		assertEquals("心内科", text(details, R.id.department));

		CaptureActivity again = scanner(main);
		shoot(again, "999");
		waitFor("scan finished", again::isFinishing);
		// An unknown code still finishes the scanner and opens the card. The card itself reports
		// 该医生不存在.
		open(DoctorDetailsActivity.class, next(again));
		waitForToast("该医生不存在");
	}

	@Test
	public void evaluationsArePagedNewestFirst() throws Exception {
		seedDoctors();
		User a = ApiServer.state().addUser("13800000038", "x"), b = loggedIn("13800000039");
		a.info.put("truename", "张女士");
		mine(b, wang);
		for (int i = 1; i <= 12; i++) {
			// Even i are from 张女士 and odd i from the second user. Ratings are i % 5 + 0.5, so the
			// twelfth is 2 + 0.5 = 2.5.
			ApiServer.state().addCmt(i % 2 == 0 ? a : b, wang.get("id"), String.valueOf(i % 5 + 0.5), "评价" + i);
		}
		DoctorInfoActivity info = profileFromTab();
		PingjiaListActivity pj = openUnfocused(PingjiaListActivity.class, click(info, info.findViewById(R.id.pingjia)));
		assertEquals("医生评价", text(pj, R.id.title));
		ListView list = (ListView) pj.findViewById(android.R.id.list);
		// the rows come after the refresh head; page 1 (10 rows) ends with the load-more footer
		waitFor("page 1", () -> list.getAdapter().getCount() >= 12);
		// Row 0 is the refresh head, so row 1 is the newest evaluation, 评价12. It shows the
		// author's truename, and row 2's author, who has none, is shown by mobile number.
		View first = row(list, 1);
		assertEquals("张女士", text(first, R.id.mobile));
		assertEquals("评价12", text(first, R.id.content));
		assertEquals(2.5f, ((android.widget.RatingBar) first.findViewById(R.id.rb)).getRating(), 0.01);
		assertEquals("13800000039", text(row(list, 2), R.id.mobile));
		// the network drops: a pull-to-refresh and a load-more end their indicators, and the page stays 1
		assertEquals(12, list.getAdapter().getCount());
		offline(list, true);
		loadMore(list);
		// Thirteen items are the head plus all twelve evaluations with no footer, so the oldest,
		// 评价1, is at row 12.
		waitRows("page 2, no footer left", list, 13);
		assertEquals("评价1", text(row(list, 12), R.id.content));

		// li has no evaluations, so this list must show its empty text with the tap-to-refresh
		// line.
		PingjiaListActivity none = Robolectric.buildActivity(PingjiaListActivity.class,
				new Intent().putExtra("id", li.get("id"))).setup().get();
		waitFor("empty text", () -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据\n点击刷新", text(none, R.id.empty));
	}

	/**
	 * DingDanHuiFuActivity is started directly with wang's id. It must show the same heading,
	 * goodat and newest-first evaluations as the profile, under the title 咨询.
	 */
	@Test
	public void dingDanHuiFuStartedByIntentShowsTheStoredDoctorAndOpensItsFourServices() throws Exception {
		seedDoctors();
		User u = loggedIn("13800000039");
		ApiServer.state().addCmt(u, wang.get("id"), "4", "很耐心");
		ApiServer.state().addCmt(u, wang.get("id"), "5", "复诊方便");
		DingDanHuiFuActivity a = open(DingDanHuiFuActivity.class, intent(DingDanHuiFuActivity.class).putExtra("id", wang.get("id")));
		LinearLayout cmts = (LinearLayout) a.findViewById(R.id.pingjias);
		waitFor("two evaluations and their divider", () -> cmts.getChildCount() == 3);
		assertEquals("咨询", text(a, R.id.title));
		assertEquals("王医生\t主任医师\n协和医院\t内分泌科", text(a, R.id.tv_user_name));
		assertEquals("糖尿病、甲状腺疾病", text(a, R.id.shanchang));
		assertEquals("复诊方便", text(cmts.getChildAt(0), R.id.content));
		assertEquals("很耐心", text(cmts.getChildAt(2), R.id.content));
		int[] buttons = { R.id.btn_hospital_plus, R.id.btn_call, R.id.btn_consult, R.id.pingjia };
		Class<?>[] targets = { HospitalAddCode.class, PhoneCounselingActivity.class, ConsultActivity.class, PingjiaListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Intent in = click(a, buttons[i]);
			assertEquals(targets[i].getName(), in.getComponent().getClassName());
			assertEquals(wang.get("id"), in.getStringExtra("id"));
		}
	}
}
