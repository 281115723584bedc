/*
 * Robolectric tests for articles on the home tab, the messages tab with its lists and details, the
 * community topic lists, and two screens that are reached only by an explicit intent. Data is
 * seeded into the stub server's state through ApiServer.state() and Messages, either before a
 * screen opens or while it is already open, and then reloaded through the UI. Screens are reached
 * by clicking a tab with mainOnTab() and then following each started intent with next() and
 * open(). rows() asks the adapter for each position's view, so rows scrolled out of sight still
 * count. Assertions check both the screens and the server records after actions such as liking,
 * deleting and marking a message read.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import apistub.Messages;
import apistub.State;
import apistub.User;

import com.obtenex.user.android.widget.MyViewPagerDialog;
import com.tortaren.activity.ActivityTaolun;
import com.tortaren.activity.DoctorPushActivity;
import com.tortaren.activity.XiaoXiActivity;
import com.tortaren.activity.ZixunActivity;
import com.tortaren.fragment.PicFragment;

/** J30 articles, J44 message centre and lists, J45 a message's details, J66 community topics. */
public class MessagesTest extends AppTest {

	/**
	 * Image bytes that are stored twice on the stub server as the article's picture files. Flag 0
	 * is Base64.DEFAULT.
	 */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

	private static MainActivity mainOnTab(int tab) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		c.get().findViewById(tab).performClick();
		// Idling the main looper runs the pending fragment transaction, so the tab's fragment
		// exists once this method returns.
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/** The texts of view `id` in the list's rows (headers and footers have none). */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view is inflated for each position. Header and footer positions have no view
			// with this id and are skipped, so list indexes in `out` need not match adapter
			// positions.
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static ListView inbox(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	@Test
	public void articleFromHomeTabShowsPicturesAndCountsLikes() throws Exception {
		User u = loggedIn("13800000060");
		State s = ApiServer.state();
		MainActivity main = mainOnTab(R.id.shouye);
		ListView arts = (ListView) main.findViewById(R.id.fragment_shouye_listview);
		// No articles yet: once the days have loaded, the retry text loads them, closes its progress dialog,
		// and the list is as tall as its rows.
		View retry = main.findViewById(R.id.fragment_shouye_empty);
		android.widget.Gallery days = (android.widget.Gallery) main.findViewById(R.id.fragment_tx_gallery);
		// Waits for the empty-state retry view and for all 15 days of the gallery.
		waitFor("no articles, and the days", () -> retry.getVisibility() == View.VISIBLE && days.getCount() == 15);
		s.addArticle("春季养生", "少熬夜", "<p>早睡早起</p>");
		Map<String, String> a = s.addArticle("备孕饮食", "多吃蔬菜", "<p>每天<b>五份</b>蔬果</p>");
		// Both picture ids are joined with a comma into the article's pics field, which is why the
		// pager below has 2 pages.
		a.put("pics", s.putFile("a.png", "image/png", PNG) + "," + s.putFile("b.png", "image/png", PNG));
		// A vote by another user makes the article start at 1赞.
		s.addUser("13800000061", "x").list("artvote").add(State.rec("art_id", a.get("id")));
		retry.performClick();
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("articles", () -> arts.getAdapter().getCount() == 2 && !loading.isShowing());
		assertTrue(arts.getLayoutParams().height > 0);
		assertEquals(List.of("春季养生", "备孕饮食"), rows(arts, R.id.item_zixun_title));
		// Position 1 is the second article, 备孕饮食.
		arts.performItemClick(arts.getChildAt(1), 1, 1);
		ZixunActivity zx = open(ZixunActivity.class, next(main));
		waitFor("article", () -> text(zx, R.id.title_).equals("备孕饮食"));
		assertEquals("每天五份蔬果", text(zx, R.id.content).trim());
		TextView zan = (TextView) zx.findViewById(R.id.zan);
		assertEquals("1赞", zan.getText().toString());
		RelativeLayout parent = (RelativeLayout) zx.findViewById(R.id.parent);
		// The picture pager is the first child of the parent layout. Two pictures still give a
		// single pager, and the parent has two children.
		ViewPager pager = (ViewPager) parent.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, parent.getChildCount());

		zan.performClick();
		// A like disables the button. The count goes from 1 to 2, and the logged-in user now has
		// one vote record.
		waitFor("like", () -> !zan.isEnabled());
		assertEquals("2赞", zan.getText().toString());
		assertEquals(1, u.list("artvote").size());

		ShadowLooper.idleMainLooper();
		// The second picture fragment is opened, so the full-screen viewer should start on item 1
		// rather than item 0.
		PicFragment second = (PicFragment) zx.getSupportFragmentManager().getFragments().get(1);
		second.getView().findViewById(R.id.img).performClick();
		ShadowLooper.idleMainLooper();
		MyViewPagerDialog d = (MyViewPagerDialog) second.getChildFragmentManager().findFragmentByTag("dialog");
		ViewPager full = (ViewPager) d.getView().findViewById(R.id.viewpager);
		assertEquals(2, full.getAdapter().getCount());
		assertEquals(1, full.getCurrentItem());

		// A fresh screen opened with only the article id still shows 2赞 with the like disabled,
		// because the user has already voted.
		ActivityController<ZixunActivity> c = Robolectric.buildActivity(ZixunActivity.class,
				new Intent(main, ZixunActivity.class).putExtra("id", a.get("id"))).setup().windowFocusChanged(true);
		ZixunActivity again = c.get();
		waitFor("article again", () -> text(again, R.id.zan).equals("2赞"));
		assertFalse(again.findViewById(R.id.zan).isEnabled());
		// Rotated: the article and its pictures load again.
		ShadowLooper.idleMainLooper();
		c.recreate().windowFocusChanged(true);
		waitFor("article after rotation", () -> text(c.get(), R.id.zan).equals("2赞"));
		ShadowLooper.idleMainLooper();
		// After the rotation, the first picture still opens a viewer with both pages.
		PicFragment first = (PicFragment) c.get().getSupportFragmentManager().getFragments().get(0);
		first.getView().findViewById(R.id.img).performClick();
		ShadowLooper.idleMainLooper();
		d = (MyViewPagerDialog) first.getChildFragmentManager().findFragmentByTag("dialog");
		assertEquals(2, ((ViewPager) d.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void messagesTabCountsUnreadByTypeAndListsPagesAndDeletes() throws Exception {
		User u = loggedIn("13800000062");
		// 1 system message plus 11 order messages make a badge of 12. The last argument of each
		// send becomes the message's related id, here 101 to 111.
		Messages.send(u, "SYS", "系统通知", "欢迎使用", "0");
		for (int i = 1; i <= 11; i++) {
			Messages.send(u, "DLOG", "医嘱" + i, "请按时复查" + i, "" + (100 + i));
		}
		MainActivity main = mainOnTab(R.id.xiaoxi);
		waitFor("badge", () -> text(main, R.id.index).equals("12"));
		View xx = main.getSupportFragmentManager().findFragmentByTag("xx").getView();
		waitFor("unread counts", () -> ((TextView) xx.findViewById(R.id.fragment_num_dlog)).getText().toString().equals("11"));
		assertEquals("1", ((TextView) xx.findViewById(R.id.fragment_num_sys)).getText().toString());
		// With no messages of that type, the count view is hidden rather than showing 0.
		assertEquals(View.GONE, xx.findViewById(R.id.fragment_num_msg).getVisibility());

		xx.findViewById(R.id.fragment_list_order).performClick();
		XiaoXiActivity none = open(XiaoXiActivity.class, next(main));
		waitFor("empty text", () -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// With no messages of this type, the list shows the empty text.
		assertEquals("暂无数据\n点击刷新", text(none, R.id.empty));

		xx.findViewById(R.id.fragment_list_dlog).performClick();
		XiaoXiActivity dlog = open(XiaoXiActivity.class, next(main));
		ListView list = inbox(dlog);
		// A page holds 10 messages, newest first, so 医嘱11 leads and 医嘱1 is left for page 2.
		waitFor("first page", () -> rows(list, R.id.title).size() == 10);
		assertEquals("医嘱11", rows(list, R.id.title).get(0));
		// the network drops for a refresh and a load-more; the next load-more brings page 2
		offline(list, true);
		// The last adapter position is the load-more row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor("second page", () -> rows(list, R.id.title).size() == 11);
		assertEquals("医嘱1", rows(list, R.id.title).get(10));

		// Position 1 is 医嘱11. The delete control is the first child of the row's second child.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		// After the delete, the list reloads its first page. With 11 messages left, that page is
		// full again without 医嘱11.
		waitFor("reloaded", () -> rows(list, R.id.title).size() == 10 && !rows(list, R.id.title).contains("医嘱11"));
		// 12 sent minus 1 deleted leaves 11 on the server.
		assertEquals(11, u.list("msg").size());
	}

	@Test
	public void messageDetailsMarkReadAndLeadToOrderDoseAndMeasurement() throws Exception {
		User u = loggedIn("13800000063");
		Map<String, String> sys = Messages.send(u, "SYS", "系统通知", "欢迎使用", "0");
		Map<String, String> order = Messages.send(u, "DLOG", "新医嘱", "请按时服药", "77");
		MainActivity main = mainOnTab(R.id.xiaoxi);
		View xx = main.getSupportFragmentManager().findFragmentByTag("xx").getView();
		waitFor("unread", () -> xx.findViewById(R.id.fragment_num_dlog).getVisibility() == View.VISIBLE);
		xx.findViewById(R.id.fragment_list_dlog).performClick();
		Intent toList = next(main);
		XiaoXiActivity dlog = open(XiaoXiActivity.class, toList);
		ListView list = inbox(dlog);
		waitFor("list", () -> rows(list, R.id.title).size() == 1);
		// Position 1 picks the only message in the list.
		list.performItemClick(null, 1, 0);
		Intent toDetails = next(dlog);
		ActivityController<MsgDetailsActivity> dc = Robolectric.buildActivity(MsgDetailsActivity.class, toDetails).setup().windowFocusChanged(true);
		MsgDetailsActivity details = dc.get();
		waitFor("details", () -> text(details, R.id.titles).equals("新医嘱"));
		assertEquals("请按时服药", text(details, R.id.content));
		// Opening the details marks the server record as read.
		assertEquals("1", order.get("is_read"));
		assertEquals("查看医嘱", text(details, R.id.btn));
		details.findViewById(R.id.btn).performClick();
		Intent yizhu = next(details);
		assertEquals(YizhuDetailsActivity.class.getName(), yizhu.getComponent().getClassName());
		// The order button passes on the message's related id, 77, the last argument given to
		// send.
		assertEquals("77", yizhu.getStringExtra("id"));
		// Reused for another message (a new intent), the screen shows that one.
		dc.newIntent(new Intent(toDetails).putExtra("id", sys.get("id")));
		waitFor("the other message", () -> text(details, R.id.titles).equals("系统通知"));
		details.onBackPressed();
		// The details screen's result, delivered back to the list, removes the unread marker (the
		// right-hand compound drawable) from the row.
		shadowOf(dlog).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertNull(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getCompoundDrawables()[2]);
		dlog.onBackPressed();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("xx");
		// The list's result is forwarded to the messages fragment with request code 1, which
		// recounts unread messages and hides the order count.
		f.onActivityResult(1, Activity.RESULT_OK, shadowOf(dlog).getResultIntent());
		waitFor("recount", () -> xx.findViewById(R.id.fragment_num_dlog).getVisibility() == View.GONE);

		// The 留言 list (MessageActivity; nothing in the app starts it) and its details with their buttons.
		Messages.send(u, "DRUG", "用药提醒", "叶酸 1片", "1700000000");
		Messages.send(u, "MEASURE", "测量提醒", "请测体温", "2");
		MessageActivity all = open(MessageActivity.class, new Intent(main, MessageActivity.class));
		ListView msgs = inbox(all);
		// The two new messages join the two earlier ones, four in all, newest first.
		waitFor("all messages", () -> rows(msgs, R.id.title).size() == 4);
		offline(msgs, false);
		assertEquals(List.of("测量提醒", "用药提醒", "新医嘱", "系统通知"), rows(msgs, R.id.title));
		// Buttons and targets are listed in list order: the measurement reminder first, then the
		// dose reminder.
		String[] buttons = { "记录测量", "记录用药" };
		Class<?>[] targets = { CeliangShuruActivity.class, ShixiangDetailsActivity.class };
		ActivityController<LiuYanMsgDetailsActivity> lyc = null;
		for (int i = 0; i < 2; i++) {
			msgs.performItemClick(null, i + 1, 0);
			// The second message reaches the open details screen as a new intent.
			lyc = i == 0 ? Robolectric.buildActivity(LiuYanMsgDetailsActivity.class, next(all)).setup().windowFocusChanged(true)
					: lyc.newIntent(next(all));
			LiuYanMsgDetailsActivity ly = lyc.get();
			String button = buttons[i];
			waitFor("button", () -> ly.findViewById(R.id.btn).getVisibility() == View.VISIBLE && text(ly, R.id.btn).equals(button));
			ly.findViewById(R.id.btn).performClick();
			Intent t = next(ly);
			assertEquals(targets[i].getName(), t.getComponent().getClassName());
			if (i == 0) {
				// The measurement button opens the hub at position 1.
				assertEquals(1, t.getIntExtra("position", -1));
			} else {
				// The dose button passes the message as JSON, with the related id it was sent
				// with.
				assertEquals("1700000000", new JSONObject(t.getStringExtra("json")).getString("rel_id"));
			}
		}
	}

	@Test
	public void communityRowsOpenTheTopicList() throws Exception {
		loggedIn("13800000064");
		MainActivity main = mainOnTab(R.id.sos);
		View sos = main.getSupportFragmentManager().findFragmentByTag("sos").getView();
		sos.findViewById(R.id.fragment_list_beiyun).performClick();
		ActivityTaolun empty = open(ActivityTaolun.class, next(main));
		waitFor("empty", () -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// Before any topic exists, the list shows 暂无话题.
		assertEquals("暂无话题", text(empty, R.id.empty));

		Messages.addTopic("小林", "备孕三个月的经验", "坚持锻炼", "");
		Messages.addTopic("阿梅", "试管成功分享", "感谢医生", "");
		sos.findViewById(R.id.fragment_list_ivf).performClick();
		ActivityTaolun taolun = open(ActivityTaolun.class, next(main));
		ListView list = (ListView) taolun.findViewById(R.id.listview_taolun);
		waitFor("topics", () -> list.getAdapter().getCount() == 2);
		// Topics are listed newest first, with their authors in the same order.
		assertEquals(List.of("试管成功分享", "备孕三个月的经验"), rows(list, R.id.listview_item_title));
		assertEquals(List.of("阿梅", "小林"), rows(list, R.id.listview_item_name));
	}

	@Test
	public void patientListStartedByIntentShowsTheSignedInDoctorsPatientsAndOpensTheirMessages() throws Exception {
		State s = ApiServer.state();
		Map<String, String> d = s.addDoctor("王医生", "协和医院", "内分泌科", "主任医师", "50");
		// The logged-in user is linked as this doctor, so the list shows that doctor's patients.
		d.put("user_id", loggedIn("13800000440").id);
		// Each entry holds a name, a sex and an appointment count. The count is also the last
		// digit of the patient's phone number.
		String[][] people = { { "张三", "女", "2" }, { "李四", "男", "0" } };
		for (String[] p : people) {
			User u = s.addUser("1390000044" + p[2], "secret1");
			// A birthday 30 years back gives the age 30 in the row title.
			u.info.putAll(State.rec("truename", p[0], "sex", p[1], "birthday", LocalDate.now().minusYears(30).toString()));
			mine(u, d);
			// One mlog record for this doctor per appointment, which is shown as [已预约N次].
			for (int i = 0; i < Integer.parseInt(p[2]); i++) {
				u.list("mlog").add(State.rec("id", s.nextId(), "doctor_id", d.get("id"), "oid", s.nextId()));
			}
		}
		// A user with no link to the doctor does not appear in the list.
		s.addUser("13900000449", "secret1");
		ConsultDoctorListActivity a = open(ConsultDoctorListActivity.class, intent(ConsultDoctorListActivity.class));
		ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor("two patients", () -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("张三 女 30", "李四 男 30"), rows(list, R.id.title));
		assertEquals(List.of("[已预约2次]", "[已预约0次]"), rows(list, R.id.desc));
		// Position 1 is the second patient, the one with 0 appointments, whose id is passed to the
		// message list as member_id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent in = next(a);
		assertEquals(MessageActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(s.user("13900000440").id, in.getStringExtra("member_id"));
	}

	@Test
	public void doctorPushStartedByIntentOpensWithItsEmptyListAndBackFinishesIt() {
		DoctorPushActivity<?> a = open(DoctorPushActivity.class, intent(DoctorPushActivity.class));
		// The push list opens with no rows, and its left button is shown.
		assertEquals(0, ((ListView) a.findViewById(R.id.listview_detailtaolun)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.left).getVisibility());
		a.findViewById(R.id.left).performClick();
		// Pressing the left button finishes the screen.
		assertTrue(a.isFinishing());
	}
}
