/*
 * Drives the wallet, recharge, account records, settings, feedback and nearby-pharmacy screens
 * under Robolectric against the in-process stub server. Each test logs a user in with loggedIn and
 * seeds that user's records in the stub state. It then opens screens by clicking rows or by
 * intent, waits for the asynchronous loads, and checks both the shown text and what the stub
 * stored. acc writes into the user field, so a test must set user before it seeds records. me and
 * records are shared helpers for the 我的 tab and for flattening a sticky-header list.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import apistub.State;
import apistub.User;

import com.obtenex.user.android.util.Constant;
import com.obtenex.user.android.util.GetUri;
import com.obtenex.user.android.widget.MyCustomStickyHeaderListView;
import com.obtenex.user.android.wxapi.WXPayEntryActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** J70-J72 wallet, recharge and records, J73 settings, J74 feedback, J75 rating, J76 nearby pharmacies. */
public class WalletTest extends AppTest {

	/**
	 * Set by wallet() or by a test before acc() is called; acc dereferences it, so seeding first
	 * would throw a NullPointerException.
	 */
	private User user;

	/** The 我的 tab of MainActivity, once the profile is loaded when a user is logged in. */
	private static MainActivity me(boolean login) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		MainActivity main = c.get();
		if (login) {
			waitFor("user info", () -> Constant.userInfo != null);
		}
		// The tab click only queues the fragment switch; idling the main looper runs it, so the
		// tab's rows exist when the caller clicks one.
		main.findViewById(R.id.wode).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private void acc(String kind, String dateTime, String memo, String total) {
		// Each call appends one record to the user's acc list; amounts stay strings, and the
		// screens show them as stored.
		user.list("acc").add(State.rec("kind", kind, "date_time", dateTime, "memo", memo, "total", total));
	}

	/** 我的 → 我的钱包 for a user with three recharges (170 元) and two spendings (45.50 元). */
	private WodeQianbaoActivity wallet() throws Exception {
		user = loggedIn("13800000130");
		acc("recharge", "2024-03-02 10:00", "微信充值", "100.00");
		acc("order", "2024-03-04 15:20", "电话咨询", "30.00");
		acc("recharge", "2024-03-05 09:00", "微信充值", "20.00");
		acc("order", "2024-03-05 11:00", "留言咨询", "15.50");
		acc("recharge", "2024-03-02 18:30", "微信充值", "50.00");
		// Balance these records give: recharges 100 + 20 + 50 = 170, spendings 30 + 15.50 = 45.50,
		// and 170 − 45.50 = 124.50.
		WodeQianbaoActivity w = openUnfocused(WodeQianbaoActivity.class, click(me(true), R.id.wodeqianbao));
		// The balance arrives from the server after the screen opens, so reading it at once could
		// see an empty field.
		waitFor("balance", () -> text(w.findViewById(R.id.account)).length() > 0);
		return w;
	}

	/** Each row of a records tab as "header | memo date_time total". */
	private static List<String> records(FragmentActivity a, String tag) throws Exception {
		// The fragment must already be attached under this tag; callers switch tabs and idle the
		// looper first.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		MyCustomStickyHeaderListView list = (MyCustomStickyHeaderListView) f.getView().findViewById(R.id.list);
		waitFor(tag + " records", () -> list.getAdapter().getCount() > 0);
		StickyListHeadersAdapter ad = (StickyListHeadersAdapter) list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// The header is built for each position, so rows of one day repeat the same day header
			// and daily total.
			View h = ad.getHeaderView(i, null, list), row = ad.getView(i, null, list);
			out.add(text(h.findViewById(R.id.date)) + " " + text(h.findViewById(R.id.m_total)) + " | "
					+ text(row.findViewById(R.id.memo)) + " " + text(row.findViewById(R.id.date_time)) + " "
					+ text(row.findViewById(R.id.total)));
		}
		return out;
	}

	@Test
	public void walletShowsTheBalanceOfRechargesLessSpendings() throws Exception {
		WodeQianbaoActivity w = wallet();
		assertEquals("我的钱包", text(w.findViewById(R.id.title)));
		assertEquals("124.50", text(w.findViewById(R.id.account)));
		assertEquals(ChongzhiActivity.class.getName(), click(w, R.id.bangding).getComponent().getClassName());
	}

	@Test
	public void rechargeIsNotPaidWithoutWeChatAndTheBalanceStays() throws Exception {
		ChongzhiActivity c = openUnfocused(ChongzhiActivity.class, click(wallet(), R.id.bangding));
		assertEquals("账户余额：124.50", text(c.findViewById(R.id.account)));
		c.findViewById(R.id.weixin).performClick();
		// With the amount field empty, the first tap is refused before any payment is tried.
		waitForToast("请输入充值金额");
		((TextView) c.findViewById(R.id.fee)).setText("50");
		c.findViewById(R.id.weixin).performClick();
		waitForToast("未安装微信，充值没有完成");
		// Still the five seeded records: the failed payment added nothing.
		assertEquals(5, user.list("acc").size());
		// WeChat's callback screen, started as WeChat would: the stand-in hands it no answer, so nothing is paid.
		Activity cb = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(c, WXPayEntryActivity.class)).setup().get();
		// The callback screen starts no further screen.
		assertNull(next(cb));
		WodeQianbaoActivity again = openUnfocused(WodeQianbaoActivity.class, new Intent(c, WodeQianbaoActivity.class));
		// A fresh wallet screen loads the unchanged balance.
		waitFor("balance", () -> text(again.findViewById(R.id.account)).equals("124.50"));
	}

	@Test
	public void recordsListRechargesAndSpendingsByDayNewestFirst() throws Exception {
		DingdanJiluActivity d = openUnfocused(DingdanJiluActivity.class, click(wallet(), R.id.tixian));
		// Days come newest first, and within a day the later time comes first; the day header
		// totals that day, 100 + 50 = 150 for the day with two recharges.
		assertEquals(List.of("2024-03-05 充值:20.00元 | 微信充值 2024-03-05 09:00 20.00元",
				"2024-03-02 充值:150.00元 | 微信充值 2024-03-02 18:30 50.00元",
				"2024-03-02 充值:150.00元 | 微信充值 2024-03-02 10:00 100.00元"), records(d, "chongzhi"));
		// The switch to the spending tab is queued, so the looper is idled before its fragment is
		// looked up.
		d.findViewById(R.id.afwcs).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("2024-03-05 消费:15.50元 | 留言咨询 2024-03-05 11:00 15.50元",
				"2024-03-04 消费:30.00元 | 电话咨询 2024-03-04 15:20 30.00元"), records(d, "jiaoyi"));
	}

	@Test
	public void recordsLoadTheNextPageOfDays() throws Exception {
		user = loggedIn("13800000131");
		// Twelve spendings are seeded, one per day from the 10th to the 21st.
		for (int day = 10; day < 22; day++) {
			acc("order", "2024-04-" + day + " 08:00", "挂号", "5");
		}
		DingdanJiluActivity d = openUnfocused(DingdanJiluActivity.class, new Intent(RuntimeEnvironment.getApplication(), DingdanJiluActivity.class));
		d.findViewById(R.id.afwcs).performClick();
		ShadowLooper.idleMainLooper();
		// The first page holds ten days, from the 21st back to the 12th.
		assertEquals(10, records(d, "jiaoyi").size());
		MyCustomStickyHeaderListView list = (MyCustomStickyHeaderListView) d.getSupportFragmentManager().findFragmentByTag("jiaoyi")
				.getView().findViewById(R.id.list);
		// Selecting the last loaded row makes the list fetch the next page, which adds the
		// remaining two days.
		list.setSelection(9);
		waitFor("page 2", () -> list.getAdapter().getCount() == 12);
		// The oldest day ends the list at index 11; the seeded amount "5" is shown as is, with no
		// added decimals.
		assertEquals("2024-04-10 消费:5元 | 挂号 2024-04-10 08:00 5元", records(d, "jiaoyi").get(11));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndRateInTheStore() throws Exception {
		// No user is logged in yet, so the feedback row leads to login instead of the feedback
		// screen.
		SettingActivity s = openUnfocused(SettingActivity.class, click(me(false), R.id.wodeshezhi));
		waitFor("version", () -> text(s.findViewById(R.id.gx)).equals("已是最新版"));
		assertEquals(LoginActivity.class.getName(), click(s, R.id.fankui).getComponent().getClassName());
		assertEquals(ResetActivity.class.getName(), click(s, R.id.update).getComponent().getClassName());
		// No app handles the market intent, so the rating row starts nothing and shows a toast
		// instead.
		assertNull(click(s, R.id.dafen));
		assertEquals("没有安装应用市场", ShadowToast.getTextOfLatestToast());

		loggedIn("13800000132");
		// installed 1.9, offered 1.10: newer by number, not by text
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// The stub now offers release 1.10 with a description and a small file, and the version
		// check reads them.
		ApiServer.state().setRelease("1.10", "新增附近药店", new byte[] { 'P', 'K' });
		SettingActivity s2 = openUnfocused(SettingActivity.class, click(me(true), R.id.wodeshezhi));
		waitFor("new version", () -> text(s2.findViewById(R.id.gx)).equals("1.10"));
		// Once a newer version is known, the update row opens a dialog titled with the offered
		// version.
		click(s2, R.id.genxin);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本更新V(1.10)", shadowOf(dialog).getTitle().toString());
		// With a user logged in, the feedback row opens the feedback screen itself.
		assertEquals(FankuiActivity.class.getName(), click(s2, R.id.fankui).getComponent().getClassName());
		Intent market = GetUri.getIntent(s2);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store.example";
		store.activityInfo.name = "store.example.Details";
		// Registering a resolver for exactly the intent GetUri builds makes the package manager
		// report a store, so the rating row now starts it.
		shadowOf(s2.getPackageManager()).addResolveInfoForIntent(market, store);
		Intent sent = click(s2, R.id.dafen);
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("market://details?id=com.obtenex.user.android", sent.getDataString());
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
		User u = loggedIn("13800000133");
		SettingActivity s = openUnfocused(SettingActivity.class, click(me(true), R.id.wodeshezhi));
		FankuiActivity f = openUnfocused(FankuiActivity.class, click(s, R.id.fankui));
		assertEquals("意见反馈", text(f.findViewById(R.id.title)));
		((TextView) f.findViewById(R.id.content)).setText("  ");
		f.findViewById(R.id.tijiao).performClick();
		waitForToast("请输入您的反馈意见!");
		((TextView) f.findViewById(R.id.content)).setText("提醒很好用。\n希望能导出记录。");
		f.findViewById(R.id.tijiao).performClick();
		waitForToast("反馈提交成功！");
		// An accepted submission closes the screen, and the stub keeps the text with its line
		// break.
		assertTrue(f.isFinishing());
		assertEquals("提醒很好用。\n希望能导出记录。", u.list("feedback").get(0).get("content"));
	}

	@Test
	public void nearbyPharmaciesFromTheLocationTheHostGives() throws Exception {
		loggedIn("13800000134");
		State st = ApiServer.state();
		// Two stores lie close to the position simulated below, and one lies about 0.27° north and
		// 0.43° east of it, which the list leaves out.
		st.addDrugstore("仁和药房", "南京路1号", "3", 31.2350, 121.4800);
		st.addDrugstore("远郊药店", "郊外1号", "5", 31.5000, 121.9000);
		st.addDrugstore("百姓大药房", "中山路12号", "4.5", 31.2310, 121.4740);
		FujinActivity fujin = openUnfocused(FujinActivity.class, new Intent(RuntimeEnvironment.getApplication(), FujinActivity.class));
		FujinYaodianActivity y = openUnfocused(FujinYaodianActivity.class, click(fujin, R.id.fujinyaodian));
		// The pharmacy screen opens on its map tab, tagged dt.
		assertEquals("dt", ((android.widget.TabHost) y.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		y.findViewById(R.id.liebiao).performClick();
		ShadowLooper.idleMainLooper();
		View lb = y.getSupportFragmentManager().findFragmentByTag("lb").getView();
		assertEquals("正在定位…", text(lb.findViewById(R.id.empty)));
		// Fifteen seconds of simulated time pass with no location, by which point the list shows
		// its failure text.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("无法获取您的位置，不能显示附近的药店", text(lb.findViewById(R.id.empty)));

		// Leaving the list tab and coming back gives it a new attempt, which this time receives
		// the simulated fix.
		y.findViewById(R.id.ditu).performClick();
		y.findViewById(R.id.liebiao).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) y.getSupportFragmentManager().findFragmentByTag("lb").getView().findViewById(android.R.id.list);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// Offsets from here: 百姓大药房 is 0.0006° north and 0.0003° east, 仁和药房 is 0.0046° north and
		// 0.0063° east, so the nearer one comes first.
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) y.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor("pharmacies", () -> list.getAdapter().getCount() == 2);
		ListAdapter ad = list.getAdapter();
		View first = ad.getView(0, null, list), second = ad.getView(1, null, list);
		assertEquals("百姓大药房 中山路12号 4.5", text(first.findViewById(R.id.name)) + " " + text(first.findViewById(R.id.desc)) + " "
				+ ((android.widget.RatingBar) first.findViewById(R.id.rating)).getRating());
		assertEquals("仁和药房", text(second.findViewById(R.id.name)));
	}
}
