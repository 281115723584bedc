// Stand-in for the app's api.php backend: account actions (SMS codes, registration, password reset,
// login, user info, client version).
package apistub;

import apistub.ApiServer.Fail;

import java.util.Map;

import org.json.JSONObject;

final class Account {

	static void install() {
		ApiServer.on("getMobilecode", r -> sendCode(r, false));
		ApiServer.on("getPwdMobilecode", r -> sendCode(r, true));
		ApiServer.on("reg", Account::reg);
		ApiServer.on("getPwd", Account::getPwd);
		ApiServer.on("login", Account::login);
		ApiServer.on("getuserinfo", Account::getuserinfo);
		ApiServer.on("getclientver", Account::getclientver);
	}

	private static Object sendCode(Req r, boolean reset) throws Fail {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(0, "请输入正确的手机号码");
		}
		if (!reset && r.state.user(mobile) != null) {
			throw new Fail(0, "该手机号已注册");
		}
		if (reset && r.state.user(mobile) == null) {
			throw new Fail(0, "该手机号未注册");
		}
		r.state.sendSmsCode(mobile);
		r.info = "验证码已发送";
		return new JSONObject();
	}

	/** Checks the SMS code and the new password, then uses the code up. */
	private static void useCode(Req r) throws Fail {
		String code = r.state.smsCode(r.get("mobile"));
		if (code == null || !code.equals(r.get("sms_code"))) {
			throw new Fail(0, "短信验证码错误");
		}
		if (r.get("password").isEmpty()) {
			throw new Fail(0, "密码不能为空");
		}
		r.state.smsCodes.remove(r.get("mobile"));
	}

	private static Object reg(Req r) throws Fail {
		if (r.state.user(r.get("mobile")) != null) {
			throw new Fail(0, "该手机号已注册");
		}
		useCode(r);
		User u = r.state.addUser(r.get("mobile"), r.get("password"));
		r.info = "注册成功";
		return r.state.issueToken(u);
	}

	private static Object getPwd(Req r) throws Fail {
		User u = r.state.user(r.get("mobile"));
		if (u == null) {
			throw new Fail(0, "该手机号未注册");
		}
		useCode(r);
		u.password = r.get("password");
		r.info = "密码重置成功";
		return new JSONObject();
	}

	private static Object login(Req r) throws Exception {
		User u = r.state.user(r.get("mobile"));
		if (u == null) {
			throw new Fail(0, "该手机号未注册");
		}
		if (!u.password.equals(r.get("password"))) {
			throw new Fail(0, "密码错误");
		}
		r.info = "登录成功";
		return new JSONObject().put("token", r.state.issueToken(u));
	}

	private static Object getuserinfo(Req r) throws Exception {
		User u = r.user();
		JSONObject o = new JSONObject().put("id", u.id).put("mobiles", u.mobile);
		for (Map.Entry<String, String> e : u.info.entrySet()) {
			o.put(e.getKey(), e.getKey().equals("pic") ? r.url(e.getValue()) : e.getValue());
		}
		int unread = 0;
		for (Map<String, String> m : u.list("msg")) {
			if ("0".equals(m.get("is_read"))) {
				unread++;
			}
		}
		return o.put("new_msg_num", String.valueOf(unread));
	}

	private static Object getclientver(Req r) throws Exception {
		Map<String, String> rel = r.state.release;
		return new JSONObject().put("ver", rel.getOrDefault("ver", "1.0")).put("desc", rel.getOrDefault("desc", ""))
				.put("url", r.url(rel.getOrDefault("file", "")));
	}
}
