// Stand-in for the app's api.php backend: home screen actions (date strip, the day's reminders, cycle
// phases of a month, article list).
package apistub;

import apistub.ApiServer.Fail;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Home {

	static void install() {
		ApiServer.on("getDays", Home::getDays);
		ApiServer.on("getArtList", Home::getArtList);
		ApiServer.on("getAlertTip", Home::getAlertTip);
		ApiServer.on("getMensesInfo", Home::getMensesInfo);
	}

	/** Today -7 ... today +7; key k = days before the last date, so the strip runs from left to right. */
	private static Object getDays(Req r) throws Exception {
		if (!r.get("token").isEmpty()) {
			r.user();
		}
		JSONObject o = new JSONObject();
		LocalDate last = LocalDate.now().plusDays(7);
		for (int k = 0; k < 15; k++) {
			o.put(String.valueOf(k), last.minusDays(k).toString());
		}
		return o;
	}

	private static Object getArtList(Req r) throws Exception {
		r.user();
		JSONArray list = new JSONArray();
		for (Map<String, String> a : r.state.articles) {
			list.put(new JSONObject().put("id", a.get("id")).put("addtime", a.get("addtime")).put("title", a.get("title"))
					.put("desc", a.get("desc")).put("thumb", r.url(a.get("thumb"))));
		}
		return new JSONObject().put("list", list);
	}

	/** One row per time point of each medication / measurement reminder active on `time`, by time of day. */
	private static Object getAlertTip(Req r) throws Exception {
		User u = r.user();
		LocalDate day = day(r.get("time"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String p : new String[] { "drug", "measure" }) {
			for (Map<String, String> t : u.list("tip" + p)) {
				if (!active(t, p, day)) {
					continue;
				}
				for (int i = 1; i <= 4; i++) {
					String time = t.getOrDefault(p + "_time" + i, "");
					if (minutes(time) < 0) {
						continue;
					}
					long at = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + minutes(time) * 60L;
					rows.add(new JSONObject().put("title", p.equals("drug") ? "用药提醒" : "测量提醒").put("start_time", time)
							.put("info", (t.getOrDefault(p + "_name", "") + " " + t.getOrDefault("drug_use_level", "")).trim())
							.put("linux_time", String.valueOf(at)));
				}
			}
		}
		rows.sort((a, b) -> minutes(a.optString("start_time")) - minutes(b.optString("start_time")));
		return new JSONObject().put("list", new JSONArray(rows));
	}

	/** Switched on, within start_time..end_time (either may be empty) and on a day of its frequency. */
	static boolean active(Map<String, String> t, String p, LocalDate day) {
		LocalDate start = date(t.getOrDefault("start_time", "")), end = date(t.getOrDefault("end_time", ""));
		if (!"1".equals(t.get("my_switch")) || start != null && day.isBefore(start) || end != null && day.isAfter(end)) {
			return false;
		}
		String freq = t.getOrDefault(p + "_freq", "");
		int every = freq.equals("每周") ? 7 : freq.matches("每\\d+天") ? Integer.parseInt(freq.replaceAll("\\D", "")) : 1;
		return start == null || ChronoUnit.DAYS.between(start, day) % every == 0;
	}

	/**
	 * The period whose last day is in or after the month `date_m`, and the ovulation window (day 14
	 * before a period start, -5..+4 days) that ends in or after the month. Without cycle settings every
	 * date is "0000-00-00".
	 */
	private static Object getMensesInfo(Req r) throws Exception {
		User u = r.user();
		LocalDate first = day(r.get("date_m") + "-01");
		LocalDate next = date(u.menses.getOrDefault("next_menses_day", ""));
		String[] keys = { "menses_day", "start_m", "end_m", "oviposit_day", "start_o", "end_o" };
		JSONObject o = new JSONObject();
		if (next == null) {
			for (String k : keys) {
				o.put(k, "0000-00-00");
			}
			return o;
		}
		int period = Math.max(number(u.menses.get("menses_period"), 28), 1);
		int days = Math.max(number(u.menses.get("menses_days"), 5), 1);
		LocalDate s = next.plusDays(Math.floorDiv(ChronoUnit.DAYS.between(next, first), period) * (long) period);
		if (s.plusDays(days - 1).isBefore(first)) {
			s = s.plusDays(period);
		}
		LocalDate ov = s.minusDays(14);
		if (ov.plusDays(4).isBefore(first)) {
			ov = ov.plusDays(period);
		}
		LocalDate[] v = { s, s, s.plusDays(days - 1), ov, ov.minusDays(5), ov.plusDays(4) };
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], v[i].toString());
		}
		return o;
	}

	/** "yyyy-M-d" (padded or not), or null. */
	static LocalDate date(String s) {
		try {
			String[] p = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A date as date() reads it; a reply that refuses it when it is not one. */
	static LocalDate day(String s) throws Fail {
		LocalDate d = date(s);
		if (d == null) {
			throw new Fail(0, "日期格式不正确");
		}
		return d;
	}

	/** Minutes of an "H:mm" time, or -1. */
	static int minutes(String s) {
		return s.matches("\\d{1,2}:\\d{2}") ? Integer.parseInt(s.split(":")[0]) * 60 + Integer.parseInt(s.split(":")[1]) : -1;
	}

	static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
