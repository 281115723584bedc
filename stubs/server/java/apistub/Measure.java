// Stand-in for the app's api.php backend: measurement logs (weight, blood pressure, lipids, glucose,
// mood, sleep, sport) and the body temperature, one reading a day.
package apistub;

import apistub.ApiServer.Fail;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Measure {

	/**
	 * Each log: writer, reader (null: none is called), the user's list name, the fields stored. A writer
	 * appends a record (log_time as sent, or now when none is sent; memo); its reader lists them in the
	 * order they were entered.
	 */
	private static final String[][] LOGS = {
			{ "updateLogWeight", "getLogWeights", "weight", "val" },
			{ "updateLogBloodpress", "getLogBloodpresss", "bloodpress", "val", "val2", "val3" },
			{ "updateLogBloodfat", "getLogBloodfats", "bloodfat", "val", "val2", "val3", "val4" },
			{ "updateLogMood", "getLogMoods", "mood", "val" },
			{ "updateLogSleep", "getLogSleeps", "sleep", "val_sleep", "val_wake" },
			{ "updateLogSport", "getLogSports", "sport", "val_type", "val_minutes" },
			{ "updateLogBlood", null, "blood", "val_morning_before_eat", "val_morning_end_eat", "val_noon_before_eat",
					"val_noon_end_eat", "val_night_before_eat", "val_night_end_eat" } };

	static void install() {
		for (String[] log : LOGS) {
			ApiServer.on(log[0], r -> add(r, log));
			if (log[1] != null) {
				ApiServer.on(log[1], r -> list(r, log[2]));
			}
		}
		ApiServer.on("addUserBodyT", Measure::addUserBodyT);
		ApiServer.on("getUserBodyT", Measure::getUserBodyT);
		ApiServer.on("remindBodyT", Measure::remindBodyT);
	}

	private static Object add(Req r, String[] log) throws Exception {
		User u = r.user();
		String time = r.get("log_time").isEmpty() ? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm"))
				: r.get("log_time");
		Map<String, String> rec = State.rec("id", r.state.nextId(), "log_time", time, "memo", r.get("memo"));
		for (int i = 3; i < log.length; i++) {
			rec.put(log[i], r.get(log[i]));
		}
		u.list(log[2]).add(rec);
		r.info = "添加成功";
		return new JSONObject();
	}

	private static Object list(Req r, String name) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> rec : r.user().list(name)) {
			list.put(new JSONObject(rec));
		}
		return new JSONObject().put("list", list);
	}

	/** Today's reading (body_t, addtime yyyy-MM-dd), or null. */
	private static Map<String, String> today(User u) {
		for (Map<String, String> t : u.list("bodyt")) {
			if (LocalDate.now().toString().equals(t.get("addtime"))) {
				return t;
			}
		}
		return null;
	}

	/** One reading a day, kept in list "bodyt": a second one gets status 0 with the recorded value in info. */
	private static Object addUserBodyT(Req r) throws Exception {
		User u = r.user();
		Map<String, String> t = today(u);
		if (t != null) {
			throw new Fail(0, "今天的体温已经添加:" + t.get("body_t"));
		}
		u.list("bodyt").add(State.rec("body_t", r.get("body_t"), "addtime", LocalDate.now().toString()));
		r.info = "添加成功";
		return "";
	}

	/** The readings of the month `time` ("yyyy-M"), by day. */
	private static Object getUserBodyT(Req r) throws Exception {
		User u = r.user();
		YearMonth month;
		try {
			month = YearMonth.parse(r.get("time"), DateTimeFormatter.ofPattern("yyyy-M"));
		} catch (Exception e) {
			throw new Fail(0, "日期格式不正确");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : u.list("bodyt")) {
			if (t.get("addtime").startsWith(month.toString())) {
				rows.add(t);
			}
		}
		rows.sort((a, b) -> a.get("addtime").compareTo(b.get("addtime")));
		JSONArray a = new JSONArray();
		for (Map<String, String> t : rows) {
			a.put(new JSONObject(t));
		}
		return a;
	}

	/** Today's reading as text in info (no data, so the app gets the whole reply). */
	private static Object remindBodyT(Req r) throws Exception {
		Map<String, String> t = today(r.user());
		r.info = t == null ? "今天还没有记录体温" : "今天的体温是:" + t.get("body_t") + "℃";
		return "";
	}
}
