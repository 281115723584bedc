// Stand-in for the app's api.php backend: profile actions (personal data, avatar, baseline vital signs).
package apistub;

import apistub.ApiServer.Fail;

import java.util.Map;

import org.json.JSONObject;

final class Profile {

	private static final String[] INFO = { "truename", "sex", "birthday", "sick", "weight", "height" };
	/** Vital signs of getusergeneral; height and weight are the profile's own (User.info). */
	private static final String[] GENERAL = { "body_t", "breathe_freq", "height", "pulse_rate", "blood_pressure", "weight" };

	static void install() {
		ApiServer.on("updateUserinfo", Profile::updateUserinfo);
		ApiServer.on("uploadface", Profile::uploadface);
		ApiServer.on("getusergeneral", Profile::getusergeneral);
		ApiServer.on("updateusergeneral", Profile::updateusergeneral);
	}

	/** Updates only the fields sent (the first profile step sends no weight or height). */
	private static Object updateUserinfo(Req r) throws Exception {
		User u = r.user();
		for (String k : INFO) {
			if (r.has(k)) {
				u.info.put(k, r.get(k));
			}
		}
		r.info = "修改成功";
		return new JSONObject();
	}

	/** Stores the first uploaded file as the avatar; savename is its URL. */
	private static Object uploadface(Req r) throws Exception {
		User u = r.user();
		if (r.files.isEmpty()) {
			throw new Fail(0, "请选择图片");
		}
		Req.Part p = r.files.get(0);
		String path = r.state.putFile(p.filename.isEmpty() ? "face.jpg" : p.filename, p.type, p.data);
		u.info.put("pic", path);
		r.info = "上传成功";
		return new JSONObject().put("savename", r.url(path));
	}

	/** The user's one record of vital signs, kept in the list "general". */
	private static Map<String, String> general(User u) {
		if (u.list("general").isEmpty()) {
			u.list("general").add(State.rec("body_t", "", "breathe_freq", "", "pulse_rate", "", "blood_pressure", ""));
		}
		return u.list("general").get(0);
	}

	private static Object getusergeneral(Req r) throws Exception {
		User u = r.user();
		Map<String, String> g = general(u);
		JSONObject o = new JSONObject();
		for (String k : GENERAL) {
			o.put(k, u.info.containsKey(k) ? u.info.get(k) : g.get(k));
		}
		return o;
	}

	private static Object updateusergeneral(Req r) throws Exception {
		User u = r.user();
		Map<String, String> g = general(u);
		for (String k : GENERAL) {
			if (r.has(k)) {
				(u.info.containsKey(k) ? u.info : g).put(k, r.get(k));
			}
		}
		r.info = "修改成功";
		return new JSONObject();
	}
}
