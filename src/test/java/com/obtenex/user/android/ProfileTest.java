/*
 * Drives the profile screen and the four account-completion screens under Robolectric with native
 * bitmaps, and checks that edits, picker choices and avatar pictures reach the apistub user's info
 * and show again on screen. profileFromMain builds one MainActivity per test into the main field
 * and opens UserinfoActivity from it, reusing that activity on later calls so a test can check it
 * after an edit. pick and returnFrom drive the dialogs and sub-screens by clicking and by handing
 * results back through the activity shadow. cropAndUpload completes each avatar path by answering
 * the crop request and checking upload, display and storage together. seeded fills a logged-in
 * user's info, and must run before a screen loads the profile.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import apistub.ApiServer;
import apistub.User;

import com.androidquery.util.Constants;
import com.obtenex.user.android.fragment.WodejiankangFragment;
import com.obtenex.user.android.util.Constant;

/**
 * J09-J13: my profile and avatar, and the four steps that complete a new account. Bitmaps are real (native
 * graphics), so one that was recycled can no longer be compressed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	/**
	 * Null until profileFromMain first runs in a test. JUnit creates a new instance for each test,
	 * so every test starts without one.
	 */
	private ActivityController<MainActivity> main;

	/** Clicks a row that opens a picker dialog, steps one wheel up `ups` times and confirms. */
	private static void pick(Activity a, int row, int wheel, int ups) {
		click(a.getWindow().getDecorView(), row);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (int i = 0; i < ups; i++) {
			// Each click steps that wheel's increment button once, so the value moves by one step
			// per click.
			d.findViewById(wheel).findViewById(R.id.increment).performClick();
		}
		click(d, R.id.queding);
	}

	/** 我的 tab, avatar -> UserinfoActivity, once MainActivity has loaded the profile. */
	private UserinfoActivity profileFromMain() throws Exception {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup();
			// Window focus is given before waiting, and the wait lasts until the profile is loaded
			// into Constant.userInfo.
			main.windowFocusChanged(true);
			waitFor("profile", () -> Constant.userInfo != null);
			// The 我的 tab is opened only on the first build, and later calls go straight to the
			// avatar.
			click(main.get().getWindow().getDecorView(), R.id.wode);
		}
		click(main.get().getWindow().getDecorView(), R.id.iv_user_head);
		return openUnfocused(UserinfoActivity.class, next(main.get()));
	}

	private static User seeded(String mobile) {
		User u = loggedIn(mobile);
		// Key/value pairs put into the user's info before any screen loads it.
		String[] kv = { "truename", "张三", "sex", "男", "birthday", "1980-05-06", "sick", "高血压", "height", "170", "weight",
				"60.5" };
		for (int i = 0; i < kv.length; i += 2) {
			u.info.put(kv[i], kv[i + 1]);
		}
		return u;
	}

	@Test
	public void editProfileSavesAndShowsItBack() throws Exception {
		User u = seeded("13800000020");
		UserinfoActivity info = profileFromMain();
		assertEquals(Arrays.asList("张三", "男", "1980-05-06", "高血压", "170", "60.5"), Arrays.asList(text(info, R.id.username),
				text(info, R.id.sex), text(info, R.id.birthday), text(info, R.id.jibing), text(info, R.id.height),
				text(info, R.id.weight)));
		type(info, R.id.username, "李四");
		// Clicking xb switches the sex, which reads 女 afterwards.
		click(info.getWindow().getDecorView(), R.id.xb);
		// One step up on the year wheel turns 1980-05-06 into 1981-05-06, the stored birthday
		// checked below.
		pick(info, R.id.sr, R.id.date_year, 1);
		type(info, R.id.jibing, "糖尿病");
		type(info, R.id.height, "165");
		type(info, R.id.weight, "55.0");
		click(info.getWindow().getDecorView(), R.id.right);
		waitForToast("资料修改成功");
		assertTrue(info.isFinishing());
		assertEquals("1981-05-06", u.info.get("birthday"));
		// Pausing and resuming MainActivity makes it show the saved name.
		main.pause().resume();
		assertEquals("李四", text(main.get(), R.id.tv_user_name));
		// Reuses the same MainActivity, so the fields are read back after the save.
		UserinfoActivity again = profileFromMain();
		assertEquals(Arrays.asList("李四", "女", "1981-05-06", "糖尿病", "165", "55.0"), Arrays.asList(text(again, R.id.username),
				text(again, R.id.sex), text(again, R.id.birthday), text(again, R.id.jibing), text(again, R.id.height),
				text(again, R.id.weight)));
	}

	/** The host hands back the crop result: the picture is uploaded, stored, shown, and is the profile's. */
	private static void cropAndUpload(UserinfoActivity info, User u) throws Exception {
		// The avatar flow always ends by asking for a crop, and it must be the next activity
		// started for a result.
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap face = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		ImageView pic = (ImageView) info.findViewById(R.id.pic);
		// The old drawable is kept so the wait can tell when a new picture replaces it.
		Drawable before = pic.getDrawable();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		waitForToast("上传成功");
		waitFor("avatar fetched and shown", () -> pic.getDrawable() instanceof BitmapDrawable && pic.getDrawable() != before);
		// The image loader tags the view with the URL it loaded, which must be the server host
		// plus the profile's pic path.
		String url = (String) pic.getTag(Constants.TAG_URL);
		assertEquals("https://app.clinic.example" + u.info.get("pic"), url);
		// The uploaded file is stored on the stub server under the profile's pic path and is not
		// empty.
		assertTrue(ApiServer.state().files.get(u.info.get("pic")).data.length > 0);
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedAndShown() throws Exception {
		User u = seeded("13800000021");
		UserinfoActivity info = profileFromMain();
		click(info.getWindow().getDecorView(), R.id.head);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bendi);
		IntentForResult pickIntent = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickIntent.intent.getAction());
		// A real 400x300 PNG on disk, because the screen reads the picked image from a file path.
		File img = File.createTempFile("gallery", ".png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked content Uri resolves, through a cursor with a single DATA column, to that
		// file's path.
		Uri picked = Uri.parse("content://gallery.example/images/7");
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { img.getPath() } });
		shadowOf(info.getContentResolver()).setCursor(picked, c);
		shadowOf(info).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndUpload(info, u);
		String first = u.info.get("pic");

		click(info.getWindow().getDecorView(), R.id.head);
		// With the card removed, choosing the camera only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.paizhao);
		waitForToast("sd卡不存在");
		click(info.getWindow().getDecorView(), R.id.head);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.paizhao);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output file, and the test writes the shot there as the
		// camera would.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result carries no data, so the screen must read the photo from the output file it
		// named.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		cropAndUpload(info, u);
		// A second upload gives the profile a different pic path.
		assertTrue(!first.equals(u.info.get("pic")));

		// The screen is recreated while the camera is open: the photo still goes to the crop and is uploaded.
		click(info.getWindow().getDecorView(), R.id.head);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.paizhao);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivityForResult().intent.getAction());
		// The state is saved while the camera is open, and a new screen is built from it, since
		// the old instance is gone.
		Bundle saved = new Bundle();
		info.onSaveInstanceState(saved);
		UserinfoActivity again = Robolectric.buildActivity(UserinfoActivity.class, info.getIntent()).setup(saved).get();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result goes straight to the rebuilt screen. It can only know where the shot
		// was written through the saved Bundle.
		again.onActivityResult(2, Activity.RESULT_OK, null);
		cropAndUpload(again, u);
	}

	@Test
	public void firstStepNeedsEveryFieldThenSavesProfile() throws Exception {
		User u = loggedIn("13800000022");
		// A stored height that the first step must leave unchanged, as checked at the end.
		u.info.put("height", "168");
		WanshanActivity w = openUnfocused(WanshanActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				WanshanActivity.class));
		View root = w.getWindow().getDecorView();
		click(root, R.id.next);
		waitForToast("姓名不能为空！");
		type(w, R.id.username, "王五");
		// For a new account, clicking xb selects 男, which is the value stored.
		click(root, R.id.xb);
		click(root, R.id.next);
		waitForToast("设置您的出生日期！");
		// Zero steps: the date dialog's starting date is accepted as the birthday.
		pick(w, R.id.sr, R.id.date_month, 0);
		click(root, R.id.next);
		waitForToast("请填写您所犯的疾病！");
		type(w, R.id.jibing, "无");
		click(root, R.id.next);
		waitForToast("资料修改成功");
		assertEquals(Wanshan2Activity.class.getName(), next(w).getComponent().getClassName());
		// The saved birthday must equal what the screen shows, whatever the default date was.
		assertEquals("王五|男|" + text(w, R.id.birthday) + "|无", u.info.get("truename") + "|" + u.info.get("sex") + "|"
				+ u.info.get("birthday") + "|" + u.info.get("sick"));
		// The save also updates the cached Constant.userInfo.
		assertEquals("王五", Constant.userInfo.getTruename());
		assertEquals("168", u.info.get("height"));
	}

	@Test
	public void vitalSignsArePickedStoredAndReadBack() throws Exception {
		User u = loggedIn("13800000023");
		Wanshan2Activity w = openUnfocused(Wanshan2Activity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				Wanshan2Activity.class));
		View root = w.getWindow().getDecorView();
		// Each vital sign is set by stepping one wheel, and the assertions below give the
		// resulting values.
		pick(w, R.id.tw, R.id.hour_day, 5);
		pick(w, R.id.hxpl, R.id.date_year, 2);
		pick(w, R.id.sg, R.id.date_year, 5);
		pick(w, R.id.ml, R.id.date_day, 2);
		pick(w, R.id.xy, R.id.date_year, 10);
		click(root, R.id.tijiao);
		// Weight is required: submitting without it is refused.
		waitForToast("请选择体重！");
		pick(w, R.id.tz, R.id.hour_day, 3);
		click(root, R.id.tijiao);
		waitForToast("资料更新成功！");
		assertEquals(Wanshan3Activity.class.getName(), next(w).getComponent().getClassName());
		// Weight and height go into the user's info, while the other signs go into the user's
		// "general" records.
		assertEquals("65.3", u.info.get("weight"));
		assertEquals("175", u.info.get("height"));

		// getusergeneral, read by the health form (WodejiankangFragment, which nothing in the app hosts).
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WodejiankangFragment f = new WodejiankangFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// The form loads asynchronously, so the test waits for the weight text.
		waitFor("vital signs", () -> ((TextView) f.getView().findViewById(R.id.tizhong)).getText().length() > 0);
		String[] shown = new String[6];
		int[] ids = { R.id.tiwen, R.id.huxipinlv, R.id.shengao, R.id.mailv, R.id.xueya, R.id.tizhong };
		for (int i = 0; i < 6; i++) {
			shown[i] = ((TextView) f.getView().findViewById(ids[i])).getText().toString();
			assertEquals(text(w, ids[i]), shown[i]);
		}
		assertEquals(Arrays.asList("37.5℃", "42次/分钟", "175CM", "72次/分钟", "130/70mmHg", "65.3KG"), Arrays.asList(shown));

		// With no weight stored the form shows the other five; saving after picking a weight keeps them.
		u.info.remove("weight");
		WodejiankangFragment g = new WodejiankangFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, g).commitNow();
		waitFor("five vital signs", () -> ((TextView) g.getView().findViewById(R.id.xueya)).getText().length() > 0);
		assertEquals("", ((TextView) g.getView().findViewById(R.id.tizhong)).getText().toString());
		// Picking a weight with zero steps gives the wheel's start value, 65.0, and saving must
		// keep the five loaded signs.
		pick(host, R.id.tz, R.id.hour_day, 0);
		click(host.getWindow().getDecorView(), R.id.tijiao);
		// The form saves asynchronously, so the first "general" record is polled until its weight
		// is 65.0.
		Map<String, String> kept = u.list("general").get(0);
		waitFor("saved", () -> "65.0".equals(kept.get("weight")));
		assertEquals(Arrays.asList("37.5", "42", "175", "72", "130/70"), Arrays.asList(kept.get("body_t"), kept.get("breathe_freq"),
				u.info.get("height"), kept.get("pulse_rate"), kept.get("blood_pressure")));
	}

	@Test
	public void historyRowsAreMarkedWhenTheirScreensReturn() throws Exception {
		loggedIn("13800000024");
		Wanshan3Activity w = openUnfocused(Wanshan3Activity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				Wanshan3Activity.class));
		View root = w.getWindow().getDecorView();
		// The four arrays are parallel: index i gives a row, its mark, the screen it opens and the
		// message shown while it is unset.
		int[] rows = { R.id.jws, R.id.jzs, R.id.ycbs, R.id.cjqk };
		int[] marks = { R.id.jiwangshi, R.id.jiazushi, R.id.yichuanbingshi, R.id.canjiqingkuang };
		Class<?>[] screens = { JiwangshiActivity.class, JiazushiActivity.class, YichuanbingActivity.class, JibingActivity.class };
		String[] missing = { "请设置既往史！", "请设置家族史！", "请设置遗传病史！", "请设置残疾史！" };
		// Each submit is refused with the message for the first row not yet set, and then that row
		// is set, in order.
		for (int i = 0; i < 4; i++) {
			click(root, R.id.tijiao);
			waitForToast(missing[i]);
			returnFrom(w, rows[i], screens[i], marks[i]);
		}
		click(root, R.id.tijiao);
		// Once all four rows are set, the submit opens the last step.
		assertEquals(Wanshan4Activity.class.getName(), next(w).getComponent().getClassName());
	}

	/**
	 * Taps the row and checks the screen it starts; Back from it leaves the row unmarked, then it hands back
	 * what it returns on saving (RESULT_OK, an empty Intent) and the row shows 已设置.
	 */
	private static void returnFrom(Activity a, int row, Class<?> screen, int mark) {
		click(a.getWindow().getDecorView(), row);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// A cancelled screen must leave the mark empty, and only RESULT_OK sets it.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text(a, mark));
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertEquals("已设置", text(a, mark));
	}

	@Test
	public void lifestyleRowsThenTheAppOpens() throws Exception {
		loggedIn("13800000025");
		Wanshan4Activity w = openUnfocused(Wanshan4Activity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				Wanshan4Activity.class));
		View root = w.getWindow().getDecorView();
		int[] rows = { R.id.tydl, R.id.ysxg, R.id.xyqk, R.id.yjqk };
		int[] marks = { R.id.tiyuduanlian, R.id.yinshixiguan, R.id.xiyanqingkuang, R.id.yinjiuqingkuang };
		Class<?>[] screens = { DuanlianActivity.class, YinshiActivity.class, XiyanActivity.class, YinjiuActivity.class };
		String[] missing = { "请设置体育锻炼！", "请设置饮食习惯！", "请设置吸烟情况！", "请设置饮酒情况！" };
		for (int i = 0; i < 4; i++) {
			click(root, R.id.tijiao);
			waitForToast(missing[i]);
			returnFrom(w, rows[i], screens[i], marks[i]);
		}
		click(root, R.id.tijiao);
		Intent main = next(w);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The last step opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes itself.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(w.isFinishing());
	}
}
