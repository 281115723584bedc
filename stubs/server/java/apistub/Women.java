// Stand-in for the app's api.php backend: women's health (cycle settings, pregnancy history, time
// trying to conceive) and the reminders of one calendar day.
package apistub;

import apistub.ApiServer.Fail;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Women {

	private static final String[] HISTORY = { "baby_num", "is_exfetation", "abortion_num", "ab_num" };
	private static final String[] DRUG = { "id", "drug_name", "drug_freq", "drug_time1", "drug_time2", "drug_time3",
			"drug_time4", "drug_use_level", "drug_use_time", "start_time", "end_time", "my_switch" };
	private static final String[] MEASURE = { "id", "measure_name", "measure_freq", "measure_time1", "measure_time2",
			"measure_time3", "measure_time4", "start_time", "end_time", "my_switch" };

	static void install() {
		ApiServer.on("getUserMenses", Women::getUserMenses);
		ApiServer.on("updateUserMenses", Women::updateUserMenses);
		ApiServer.on("getUsergHistory", Women::getUsergHistory);
		ApiServer.on("updateUsergHistory", Women::updateUsergHistory);
		ApiServer.on("getUsergTime", Women::getUsergTime);
		ApiServer.on("updateUsergTime", Women::updateUsergTime);
		ApiServer.on("getDayTips", Women::getDayTips);
	}

	/** "" until the cycle is first set. */
	private static Object getUserMenses(Req r) throws Exception {
		User u = r.user();
		if (u.menses.isEmpty()) {
			return "";
		}
		return new JSONObject().put("is_rule", u.menses.getOrDefault("is_rule", ""))
				.put("next_menses_day", u.menses.getOrDefault("next_menses_day", ""))
				.put("menses_period", u.menses.getOrDefault("menses_period", ""))
				.put("menses_days", u.menses.getOrDefault("menses_days", ""));
	}

	/** next_menses_day comes as epoch seconds and is kept as yyyy-MM-dd; empty lengths keep the stored ones. */
	private static Object updateUserMenses(Req r) throws Exception {
		User u = r.user();
		long at;
		try {
			at = Long.parseLong(r.get("next_menses_day"));
		} catch (NumberFormatException e) {
			throw new Fail(0, "请选择月经日期");
		}
		u.menses.put("next_menses_day", Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()).toLocalDate().toString());
		u.menses.put("is_rule", r.get("is_rule"));
		for (String k : new String[] { "menses_period", "menses_days" }) {
			if (!r.get(k).trim().isEmpty()) {
				u.menses.put(k, r.get(k).trim());
			}
		}
		return "";
	}

	/** Always an object (the app parses it unconditionally): empty texts until first saved. */
	private static Object getUsergHistory(Req r) throws Exception {
		Map<String, String> h = one(r.user(), "ghistory");
		JSONObject o = new JSONObject();
		for (String k : HISTORY) {
			o.put(k, h.getOrDefault(k, ""));
		}
		return o;
	}

	private static Object updateUsergHistory(Req r) throws Exception {
		Map<String, String> h = one(r.user(), "ghistory");
		for (String k : HISTORY) {
			h.put(k, r.get(k));
		}
		return "";
	}

	/** "" until first saved. */
	private static Object getUsergTime(Req r) throws Exception {
		Map<String, String> t = one(r.user(), "gtime");
		return t.containsKey("gestation_time") ? new JSONObject().put("gestation_time", t.get("gestation_time")) : "";
	}

	private static Object updateUsergTime(Req r) throws Exception {
		one(r.user(), "gtime").put("gestation_time", r.get("gestation_time"));
		return "";
	}

	/** The medication and measurement reminders active on `time` (same rule as getAlertTip). */
	private static Object getDayTips(Req r) throws Exception {
		User u = r.user();
		LocalDate day = Home.day(r.get("time"));
		JSONObject o = new JSONObject();
		for (String p : new String[] { "drug", "measure" }) {
			JSONArray list = new JSONArray();
			for (Map<String, String> t : u.list("tip" + p)) {
				if (Home.active(t, p, day)) {
					JSONObject row = new JSONObject();
					for (String k : p.equals("drug") ? DRUG : MEASURE) {
						row.put(k, t.getOrDefault(k, ""));
					}
					list.put(row);
				}
			}
			o.put("tip" + p, list);
		}
		return o;
	}

	/** The single record kept in the user's list `name`. */
	private static Map<String, String> one(User u, String name) {
		if (u.list(name).isEmpty()) {
			u.list(name).add(State.rec());
		}
		return u.list(name).get(0);
	}
}
