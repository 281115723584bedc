// Stand-in for the app's api.php backend: medication reminders (User list "tipdrug", the records that
// Home.getAlertTip reads), the doses taken ("druglog"), the drug catalogue (State.drugs) and the
// doctor's orders ("diagnosis", their drugs in "diagnosisdrug").
package apistub;

import apistub.ApiServer.Fail;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Reminders {

	/** The fields of a tipdrug reminder, as addTipdrug / updateTipdrug send them. */
	static final String[] FIELDS = { "drug_name", "drug_freq", "drug_time1", "drug_time2", "drug_time3", "drug_time4",
			"drug_use_level", "drug_use_time", "start_time", "end_time", "my_switch" };

	static void install() {
		ApiServer.on("getTipdrugs", Reminders::getTipdrugs);
		ApiServer.on("addTipdrug", r -> saveTipdrug(r, null));
		ApiServer.on("updateTipdrug", r -> saveTipdrug(r, find(r.user().list("tipdrug"), r.get("id"), "提醒不存在")));
		ApiServer.on("deleteTipdrug", Reminders::deleteTipdrug);
		ApiServer.on("getDrugList", Reminders::getDrugList);
		ApiServer.on("getDrugLog", Reminders::getDrugLog);
		ApiServer.on("addDrugLog", Reminders::addDrugLog);
		ApiServer.on("myDiagnosisList", Reminders::myDiagnosisList);
		ApiServer.on("myDiagnosisInfo", r -> info(find(r.user().list("diagnosis"), r.get("id"), "医嘱不存在"), r.user()));
		ApiServer.on("copyDrugsToTip", Reminders::copyDrugsToTip);
	}

	/**
	 * Admin way in (the doctor's side; tests and tries only, never the app): a doctor's order for the
	 * user, written by doctor dtName, with its drugs as tipdrug-like records (drug_name, drug_freq,
	 * drug_time1..4, drug_use_level, drug_use_time; build them with State.rec). Returns the order.
	 */
	@SafeVarargs
	public static Map<String, String> addDiagnosis(User u, String dtName, String start, String end, String telMemo,
			String suggestMemo, Map<String, String>... drugs) {
		Map<String, String> d = State.rec("id", ApiServer.state().nextId(), "addtime", LocalDate.now().toString(), "dt_name",
				dtName, "start_time", start, "end_time", end, "tel_memo", telMemo, "suggest_memo", suggestMemo);
		u.list("diagnosis").add(d);
		for (Map<String, String> drug : drugs) {
			drug.put("dlog_id", d.get("id"));
			u.list("diagnosisdrug").add(drug);
		}
		return d;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String id, String missing) throws Fail {
		for (Map<String, String> m : list) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		throw new Fail(0, missing);
	}

	private static Object getTipdrugs(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> t : r.user().list("tipdrug")) {
			JSONObject o = new JSONObject().put("id", t.get("id"));
			for (String k : FIELDS) {
				o.put(k, t.getOrDefault(k, ""));
			}
			list.put(o);
		}
		return new JSONObject().put("list", list);
	}

	/** Adds (t == null) or replaces a reminder with the sent fields; unsent times become "". */
	private static Object saveTipdrug(Req r, Map<String, String> t) throws Exception {
		User u = r.user();
		Home.day(r.get("start_time"));
		Home.day(r.get("end_time"));
		if (t == null) {
			t = State.rec("id", r.state.nextId());
			u.list("tipdrug").add(t);
		}
		for (String k : FIELDS) {
			t.put(k, r.get(k));
		}
		return new JSONObject().put("id", t.get("id"));
	}

	private static Object deleteTipdrug(Req r) throws Exception {
		List<Map<String, String>> list = r.user().list("tipdrug");
		list.remove(find(list, r.get("id"), "提醒不存在"));
		r.info = "删除成功";
		return new JSONObject();
	}

	/** Catalogue names containing kw, at most 10. */
	private static Object getDrugList(Req r) throws Exception {
		r.user();
		JSONArray list = new JSONArray();
		for (String name : r.state.drugs) {
			if (name.contains(r.get("kw")) && list.length() < 10) {
				list.put(new JSONObject().put("name", name));
			}
		}
		return new JSONObject().put("list", list);
	}

	/** Unix time of a dose: the day's start plus the "H:mm" time, as Home.getAlertTip's linux_time. */
	private static long doseTime(LocalDate day, String time) {
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + Home.minutes(time) * 60L;
	}

	/** The active reminders' doses of the day: one row per drug with its time points and taken marks. */
	private static List<JSONObject> doses(User u, LocalDate day) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> t : u.list("tipdrug")) {
			if (!Home.active(t, "drug", day)) {
				continue;
			}
			JSONArray points = new JSONArray();
			for (int i = 1; i <= 4; i++) {
				String time = t.getOrDefault("drug_time" + i, "");
				if (Home.minutes(time) >= 0) {
					points.put(new JSONObject().put("p", time).put("slt", taken(u, doseTime(day, time))));
				}
			}
			rows.add(new JSONObject().put("drug_name", t.get("drug_name")).put("hour_points", points));
		}
		return rows;
	}

	/** The id of the log of that dose, or "0". */
	private static String taken(User u, long linuxTime) {
		for (Map<String, String> l : u.list("druglog")) {
			if (l.get("linux_time").equals(String.valueOf(linuxTime))) {
				return l.get("id");
			}
		}
		return "0";
	}

	/**
	 * The doses of `date`; pre_date / next_date are the nearest earlier / later days (not after today)
	 * that have doses, or `date` itself where there is none.
	 */
	private static Object getDrugLog(Req r) throws Exception {
		User u = r.user();
		LocalDate day = Home.day(r.get("date"));
		LocalDate first = day;
		for (Map<String, String> t : u.list("tipdrug")) {
			LocalDate s = Home.date(t.getOrDefault("start_time", ""));
			first = s != null && s.isBefore(first) ? s : first;
		}
		LocalDate pre = day.minusDays(1), next = day.plusDays(1);
		while (!pre.isBefore(first) && doses(u, pre).isEmpty()) {
			pre = pre.minusDays(1);
		}
		while (!next.isAfter(LocalDate.now()) && doses(u, next).isEmpty()) {
			next = next.plusDays(1);
		}
		return new JSONObject().put("pre_date", (pre.isBefore(first) ? day : pre).toString())
				.put("next_date", (next.isAfter(LocalDate.now()) ? day : next).toString())
				.put("list", new JSONArray(doses(u, day)));
	}

	/** Marks the dose at linux_time (a time point of an active reminder) as taken, and its DRUG messages. */
	private static Object addDrugLog(Req r) throws Exception {
		User u = r.user();
		long at;
		try {
			at = Long.parseLong(r.get("linux_time"));
		} catch (NumberFormatException e) {
			throw new Fail(0, "没有这次用药");
		}
		LocalDate day = LocalDateTime.ofInstant(Instant.ofEpochSecond(at), ZoneId.systemDefault()).toLocalDate();
		boolean scheduled = false;
		for (Map<String, String> t : u.list("tipdrug")) {
			for (int i = 1; i <= 4; i++) {
				String time = t.getOrDefault("drug_time" + i, "");
				scheduled |= Home.active(t, "drug", day) && Home.minutes(time) >= 0 && doseTime(day, time) == at;
			}
		}
		if (!scheduled) {
			throw new Fail(0, "没有这次用药");
		}
		String id = taken(u, at);
		if (id.equals("0")) {
			id = r.state.nextId();
			u.list("druglog").add(State.rec("id", id, "linux_time", String.valueOf(at), "addtime", LocalDateTime.now().toString()));
		}
		for (Map<String, String> m : u.list("msg")) {
			if ("DRUG".equals(m.get("type")) && r.get("linux_time").equals(m.get("rel_id"))) {
				m.put("rel_did", id);
			}
		}
		return new JSONObject();
	}

	/** The user's orders, newest first. */
	private static Object myDiagnosisList(Req r) throws Exception {
		User u = r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> d : u.list("diagnosis")) {
			rows.add(0, new JSONObject(d));
		}
		return r.page(rows, 10);
	}

	/** The order with its drugs as one text, a line per drug. */
	private static Object info(Map<String, String> d, User u) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> drug : drugs(u, d.get("id"))) {
			String times = "";
			for (int i = 1; i <= 4; i++) {
				String t = drug.getOrDefault("drug_time" + i, "");
				times += t.isEmpty() ? "" : (times.isEmpty() ? "" : "、") + t;
			}
			sb.append(sb.length() == 0 ? "" : "\n").append(drug.get("drug_name")).append(" ")
					.append(drug.getOrDefault("drug_use_level", "")).append(" ").append(drug.getOrDefault("drug_freq", ""))
					.append("(").append(times).append(") ").append(drug.getOrDefault("drug_use_time", ""));
		}
		return new JSONObject(d).put("drugs", sb.toString());
	}

	private static List<Map<String, String>> drugs(User u, String dlogId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> drug : u.list("diagnosisdrug")) {
			if (drug.get("dlog_id").equals(dlogId)) {
				list.add(drug);
			}
		}
		return list;
	}

	/** A switched-on reminder per drug of the order, over the order's start_time..end_time. */
	private static Object copyDrugsToTip(Req r) throws Exception {
		User u = r.user();
		Map<String, String> d = find(u.list("diagnosis"), r.get("dlog_id"), "医嘱不存在");
		for (Map<String, String> drug : drugs(u, d.get("id"))) {
			Map<String, String> t = State.rec("id", r.state.nextId());
			for (String k : FIELDS) {
				t.put(k, drug.getOrDefault(k, ""));
			}
			t.put("start_time", d.get("start_time"));
			t.put("end_time", d.get("end_time"));
			t.put("my_switch", "1");
			u.list("tipdrug").add(t);
		}
		return new JSONObject();
	}
}
