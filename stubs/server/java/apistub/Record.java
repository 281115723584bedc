// Stand-in for the app's api.php backend: the health record's histories (past, family, genetic,
// disability) and lifestyle (smoking, drinking, diet, exercise), kept in the user's named lists.
package apistub;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Record {

	/** History kinds: list name "sick" + kind, action getusersick{kind}History / updateusersick{kind}History. */
	private static final String[] HISTORIES = { "", "f", "g", "d" };
	/** Lifestyle kinds (list name "life" + kind) and the fields each stores and returns. */
	private static final String[][] LIFE = { { "Smoke", "freq", "day_num", "start_age", "end_age" },
			{ "Drink", "freq", "day_num", "start_age", "end_age", "is_nodrink", "latest_drink", "drink_types", "drink_other" },
			{ "Pe", "freq", "method", "minutes" } };

	static void install() {
		for (String k : HISTORIES) {
			ApiServer.on("getusersick" + k + "History", r -> getHistory(r, "sick" + k));
			ApiServer.on("updateusersick" + k + "History", r -> updateHistory(r, "sick" + k));
		}
		for (String[] l : LIFE) {
			List<String> fields = Arrays.asList(l).subList(1, l.length);
			ApiServer.on("getuserlife" + l[0], r -> getLife(r, "life" + l[0], fields));
			ApiServer.on("updateuserlife" + l[0], r -> updateLife(r, "life" + l[0], fields));
		}
		ApiServer.on("getuserlifeFood", Record::getuserlifeFood);
		ApiServer.on("updateuserlifeFood", Record::updateuserlifeFood);
	}

	/**
	 * Replaces the rows with the ticked items sent: item_v{k} (caption), item_ext_v{k} (a date) and
	 * item_end_v{k} (a text), k = 0, 1, 2 ...
	 */
	private static Object updateHistory(Req r, String list) throws Exception {
		List<Map<String, String>> rows = r.user().list(list);
		rows.clear();
		for (int k = 0; r.has("item_v" + k); k++) {
			Map<String, String> row = State.rec("label", r.get("item_v" + k), "ext_v", r.get("item_ext_v" + k), "end_v",
					r.get("item_end_v" + k), "has_end_v", r.has("item_end_v" + k) ? "1" : "0");
			if (!r.has("item_ext_v" + k)) {
				// Family and genetic history send their text as item_end_v only; ext_v answers it too.
				row.put("ext_v", row.get("end_v"));
			}
			rows.add(row);
		}
		return "";
	}

	/** Every stored row as ticked: label, is_check 1, has_end_v (1 when a text was sent), ext_v, end_v. */
	private static Object getHistory(Req r, String list) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> row : r.user().list(list)) {
			a.put(new JSONObject().put("label", row.get("label")).put("is_check", 1)
					.put("has_end_v", Integer.parseInt(row.get("has_end_v"))).put("ext_v", row.get("ext_v"))
					.put("end_v", row.get("end_v")));
		}
		return a;
	}

	/** One record per kind, replaced with the fields sent. */
	private static Object updateLife(Req r, String list, List<String> fields) throws Exception {
		Map<String, String> rec = State.rec();
		for (String f : fields) {
			rec.put(f, r.get(f));
		}
		List<Map<String, String>> l = r.user().list(list);
		l.clear();
		l.add(rec);
		return "";
	}

	/** The stored fields ("" before any save); drink_types, sent as "a|b", as an array of captions. */
	private static Object getLife(Req r, String list, List<String> fields) throws Exception {
		List<Map<String, String>> l = r.user().list(list);
		JSONObject o = new JSONObject();
		for (String f : fields) {
			String v = l.isEmpty() ? "" : l.get(0).get(f);
			if (f.equals("drink_types")) {
				JSONArray types = new JSONArray();
				for (String t : v.split("\\|")) {
					if (!t.isEmpty()) {
						types.put(t);
					}
				}
				o.put(f, types);
			} else {
				o.put(f, v);
			}
		}
		return o;
	}

	private static Object updateuserlifeFood(Req r) throws Exception {
		List<Map<String, String>> l = r.user().list("lifeFood");
		l.clear();
		l.add(State.rec("label", r.get("item_v0")));
		return "";
	}

	/** The chosen diet as the one ticked row {label, is_check 1}; none before a save. */
	private static Object getuserlifeFood(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> row : r.user().list("lifeFood")) {
			a.put(new JSONObject().put("label", row.get("label")).put("is_check", 1));
		}
		return a;
	}
}
