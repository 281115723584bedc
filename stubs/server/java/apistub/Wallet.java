// Stand-in for the app's api.php backend: the wallet (balance, recharge and spending records),
// feedback and the nearby pharmacies.
package apistub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Wallet {

	/** Pharmacies farther than this (km) from the sent location are not "nearby". */
	private static final double NEARBY_KM = 5;

	static void install() {
		ApiServer.on("getMyAccount", Wallet::getMyAccount);
		ApiServer.on("myOrderAccList", r -> records(r, "order"));
		ApiServer.on("myRechargeList", r -> records(r, "recharge"));
		ApiServer.on("feedback", Wallet::feedback);
		ApiServer.on("getDrugstoreList", Wallet::getDrugstoreList);
	}

	/** The balance: the user's recharges less the spendings of list "acc". */
	private static Object getMyAccount(Req r) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> a : r.user().list("acc")) {
			BigDecimal t = new BigDecimal(a.get("total"));
			sum = "recharge".equals(a.get("kind")) ? sum.add(t) : sum.subtract(t);
		}
		return new JSONObject().put("account", sum.setScale(2).toPlainString());
	}

	/** The records of one kind, newest first, grouped by day (date, m_total, dlist), ten days a page. */
	private static Object records(Req r, String kind) throws Exception {
		List<Map<String, String>> recs = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : r.user().list("acc")) {
			if (kind.equals(a.get("kind"))) {
				recs.add(a);
			}
		}
		recs.sort(Comparator.comparing((Map<String, String> a) -> a.get("date_time")).reversed());
		Map<String, JSONObject> days = new LinkedHashMap<String, JSONObject>();
		Map<String, BigDecimal> totals = new LinkedHashMap<String, BigDecimal>();
		for (Map<String, String> a : recs) {
			String day = a.get("date_time").substring(0, 10);
			if (!days.containsKey(day)) {
				days.put(day, new JSONObject().put("date", day).put("dlist", new JSONArray()));
			}
			days.get(day).getJSONArray("dlist").put(new JSONObject().put("date_time", a.get("date_time")).put("memo", a.get("memo"))
					.put("total", a.get("total")));
			totals.merge(day, new BigDecimal(a.get("total")), BigDecimal::add);
		}
		for (Map.Entry<String, JSONObject> d : days.entrySet()) {
			d.getValue().put("m_total", totals.get(d.getKey()).toPlainString());
		}
		return r.page(new ArrayList<JSONObject>(days.values()), 10);
	}

	private static Object feedback(Req r) throws Exception {
		r.user().list("feedback").add(State.rec("content", r.get("content"), "addtime",
				java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
		return new JSONObject();
	}

	/** The pharmacies within NEARBY_KM of lat/lng, nearest first: name, address, star. */
	private static Object getDrugstoreList(Req r) throws Exception {
		double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : r.state.drugstores) {
			if (km(lat, lng, s) <= NEARBY_KM) {
				near.add(s);
			}
		}
		near.sort(Comparator.comparingDouble(s -> km(lat, lng, s)));
		JSONArray list = new JSONArray();
		for (Map<String, String> s : near) {
			list.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("address", s.get("address"))
					.put("star", s.get("star")));
		}
		return new JSONObject().put("list", list);
	}

	/** Great-circle distance in km between lat/lng and the pharmacy. */
	private static double km(double lat, double lng, Map<String, String> s) {
		double la = Math.toRadians(Double.parseDouble(s.get("lat"))), lb = Math.toRadians(lat);
		double dl = Math.toRadians(Double.parseDouble(s.get("lng")) - lng);
		double c = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(dl);
		return 6371 * Math.acos(Math.min(1, c));
	}
}
