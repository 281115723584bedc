// Stand-in for the app's api.php backend: push switches ("popset"), SOS settings ("sosset"), each one
// record of the user's named lists, and the bound family contacts ("linkman").
package apistub;

import apistub.ApiServer.Fail;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Settings {

	private static final String[] POP = { "pop_sys", "pop_preorder", "pop_msg", "pop_addnum" };
	private static final String[] SOS = { "family_tel", "doctor_id", "d_name" };
	private static final String[] LINKMAN = { "name", "sex", "relation", "tel" };

	static void install() {
		ApiServer.on("getMyPopset", r -> json(one(r.user(), "popset"), POP, "1"));
		ApiServer.on("updateMyPopset", r -> save(one(r.user(), "popset"), r, POP));
		ApiServer.on("getSosSet", r -> json(one(r.user(), "sosset"), SOS, ""));
		ApiServer.on("updateSosSet", r -> save(one(r.user(), "sosset"), r, SOS));
		ApiServer.on("getLinkmans", Settings::getLinkmans);
		ApiServer.on("addLinkman", r -> save(add(r), r, LINKMAN));
		ApiServer.on("updateLinkman", r -> save(find(r.user().list("linkman"), r.get("id")), r, LINKMAN));
		ApiServer.on("deleteLinkman", Settings::deleteLinkman);
	}

	/** The user's single record of that name (empty until the first save). */
	private static Map<String, String> one(User u, String name) {
		List<Map<String, String>> l = u.list(name);
		if (l.isEmpty()) {
			l.add(State.rec());
		}
		return l.get(0);
	}

	private static Map<String, String> add(Req r) throws Fail {
		Map<String, String> m = State.rec("id", r.state.nextId());
		r.user().list("linkman").add(m);
		return m;
	}

	private static Map<String, String> find(List<Map<String, String>> l, String id) throws Fail {
		for (Map<String, String> m : l) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		throw new Fail(0, "联系人不存在");
	}

	/** Stores the fields sent (a field not sent keeps its value). */
	private static Object save(Map<String, String> m, Req r, String[] fields) {
		for (String f : fields) {
			if (r.has(f)) {
				m.put(f, r.get(f));
			}
		}
		return "";
	}

	/** The fields of the record, unset ones as dflt (push switches are on until turned off). */
	private static JSONObject json(Map<String, String> m, String[] fields, String dflt) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			o.put(f, m.getOrDefault(f, dflt));
		}
		return o;
	}

	private static Object getLinkmans(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> m : r.user().list("linkman")) {
			list.put(json(m, LINKMAN, "").put("id", m.get("id")));
		}
		return new JSONObject().put("list", list);
	}

	private static Object deleteLinkman(Req r) throws Exception {
		List<Map<String, String>> l = r.user().list("linkman");
		l.remove(find(l, r.get("id")));
		return "";
	}
}
