/*
 * Drives the account screens under Robolectric against a stub API server whose state the tests
 * seed and inspect. Each test reaches a screen the way a user would, clicks buttons and waits for
 * the expected toast after each step. It then checks both the next launched activity and the
 * server-side record, such as a stored password or token. Error toasts are provoked first, and
 * then the same click is repeated with corrected input.
 */
package com.obtenex.user.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

import com.obtenex.user.android.util.Constant;

/** J03-J08: version check, log in, register, SMS code, reset password, log out. */
public class AccountTest extends AppTest {

	/** The login screen as a user reaches it: 我的 tab, avatar, while logged out. */
	private static LoginActivity loginFromMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.wode).performClick();
		// Runs posted main-thread work so the tab switch completes before the avatar is clicked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		main.findViewById(R.id.iv_user_head).performClick();
		// next(main) gives the intent started by the avatar click, and that intent is used to open
		// the login screen.
		return openUnfocused(LoginActivity.class, next(main));
	}

	@Test
	public void logInChecksFieldsAndPasswordThenOpensMain() throws Exception {
		// The user has to exist on the stub server before the correct password can succeed.
		ApiServer.state().addUser("13800000001", "secret1");
		LoginActivity login = loginFromMain();
		login.findViewById(R.id.login).performClick();
		// Empty fields are rejected in order: the phone number first, then the password.
		waitForToast("请输入手机号码");
		type(login, R.id.mobile, "13800000001");
		login.findViewById(R.id.login).performClick();
		waitForToast("请输入密码");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		waitForToast("密码错误");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		waitForToast("登录成功");
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		String token = login.getSharedPreferences("setting", 0).getString("token", "");
		// Identity comparison: the saved token must map, on the server, to exactly this user
		// object.
		assertTrue(ApiServer.state().tokens.get(token) == ApiServer.state().user("13800000001"));
		assertTrue(Constant.userInfo != null);
	}

	@Test
	public void registerWithSmsCodeOpensProfileStep() throws Exception {
		RegisterActivity reg = openUnfocused(RegisterActivity.class, nextAfterClick(loginFromMain(), R.id.register));
		reg.findViewById(R.id.get_msg_code).performClick();
		waitForToast("手机号不能为空");
		type(reg, R.id.mobile, "13800000002");
		reg.findViewById(R.id.get_msg_code).performClick();
		waitForToast("验证码发送成功");
		String code = ApiServer.state().smsCode("13800000002");
		// Picks a code certain to differ from the real one: if the server issued 000000 the wrong
		// entry is 111111, otherwise it is 000000.
		type(reg, R.id.sms_code, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.password, "pass22");
		reg.findViewById(R.id.register).performClick();
		// The wrong code must be refused before the correct one is tried.
		waitForToast("短信验证码错误");
		type(reg, R.id.sms_code, code);
		reg.findViewById(R.id.register).performClick();
		waitForToast("注册成功！");
		assertEquals(WanshanActivity.class.getName(), next(reg).getComponent().getClassName());
		assertEquals("pass22", ApiServer.state().user("13800000002").password);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		ApiServer.state().addUser("13800000003", "old111");
		ResetActivity reset = openUnfocused(ResetActivity.class, nextAfterClick(loginFromMain(), R.id.forget));
		// An unregistered number is rejected before any code is sent.
		type(reset, R.id.mobile, "13900000000");
		reset.findViewById(R.id.get_msg_code).performClick();
		waitForToast("该手机号未注册");
		type(reset, R.id.mobile, "13800000003");
		reset.findViewById(R.id.get_msg_code).performClick();
		waitForToast("验证码发送成功");
		type(reset, R.id.sms_code, ApiServer.state().smsCode("13800000003"));
		// The reset screen's submit button uses the register id.
		reset.findViewById(R.id.register).performClick();
		waitForToast("密码不能为空！");
		type(reset, R.id.password, "new222");
		reset.findViewById(R.id.register).performClick();
		waitForToast("重置密码成功！");
		assertTrue(reset.isFinishing());
		assertEquals("new222", ApiServer.state().user("13800000003").password);
	}

	@Test
	public void logOutFromSettingsForgetsTheToken() throws Exception {
		// Called before MainActivity is built, so the screen starts in that login state.
		loggedIn("13800000004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.wode).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		SettingActivity setting = openUnfocused(SettingActivity.class, nextAfterClick(main, R.id.wodeshezhi));
		setting.findViewById(R.id.logout).performClick();
		// Logging out must clear the stored token and the cached user info, and must lead to the
		// login screen.
		assertEquals("", setting.getSharedPreferences("setting", 0).getString("token", ""));
		assertNull(Constant.userInfo);
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void newerVersionOnServerOffersTheUpdate() throws Exception {
		// installed 1.9, offered 1.10: newer by number, not by text
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// Compared as text, 1.10 would rank below 1.9, because at index 2 the character 1 is less
		// than 9. The dialog appears only if the parts are compared as numbers, where 10 is
		// greater than 9.
		ApiServer.state().setRelease("1.10", "修复若干问题", new byte[] { 'P', 'K' });
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Focus is given explicitly, since setup does not call windowFocusChanged.
		c.windowFocusChanged(true);
		// The check runs asynchronously, so the test polls until an alert dialog exists.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title shows the server's version string unchanged inside V( ).
		assertEquals("新版本更新V(1.10)", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals("修复若干问题", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
	}
}
