// Stand-in for the app's api.php backend: doctor actions (the doctors tab's list).
package apistub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class Doctors {

	static void install() {
		ApiServer.on("myDoctors", Doctors::myDoctors);
	}

	/** Without filters the user's doctors; with goodat / dept_name / area_ids / hname a search of all doctors. */
	private static Object myDoctors(Req r) throws Exception {
		User u = r.user();
		Set<String> mine = new HashSet<String>();
		for (Map<String, String> l : u.list("mydoctor")) {
			mine.add(l.get("doctor_id"));
		}
		boolean search = r.has("goodat") || r.has("dept_name") || r.has("area_ids") || r.has("hname");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> d : r.state.doctors) {
			if (search ? !matches(r, d) : !mine.contains(d.get("id"))) {
				continue;
			}
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "truename", "company", "department", "job_pos", "price" }) {
				o.put(k, d.getOrDefault(k, ""));
			}
			rows.add(o.put("pic", r.url(d.getOrDefault("pic", ""))).put("is_added", mine.contains(d.get("id")) ? 1 : 0));
		}
		return r.page(rows, 10);
	}

	private static boolean matches(Req r, Map<String, String> d) {
		return (r.get("goodat").isEmpty() || d.getOrDefault("goodat", "").contains(r.get("goodat")))
				&& (r.get("dept_name").isEmpty() || r.get("dept_name").equals(d.get("department")))
				&& (r.get("area_ids").isEmpty() || d.getOrDefault("area_ids", "").startsWith(r.get("area_ids")))
				&& (r.get("hname").isEmpty() || r.get("hname").equals(d.get("company")));
	}
}
