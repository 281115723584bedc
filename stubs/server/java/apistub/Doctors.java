// Stand-in for the app's api.php backend: doctor actions (my doctors and the doctor search, a doctor's
// profile and evaluations, adding a doctor, the hospital and area lists of the search) and the doctor's side
// patient list (myPatients: a doctor signs in with the member account named by the doctor's user_id).
package apistub;

import apistub.ApiServer.Fail;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Doctors {

	private static final String[] CARD = { "id", "truename", "job_pos", "company", "department" };

	static void install() {
		ApiServer.on("myDoctors", Doctors::myDoctors);
		ApiServer.on("mydoctorInfo", Doctors::mydoctorInfo);
		ApiServer.on("myDoctorInfoCmts", Doctors::myDoctorInfoCmts);
		ApiServer.on("addDoctorInfo", Doctors::addDoctorInfo);
		ApiServer.on("addDoctor", Doctors::addDoctor);
		ApiServer.on("addDoctorMemo", Doctors::addDoctorMemo);
		ApiServer.on("getarealist", Doctors::getarealist);
		ApiServer.on("getHospitalList", Doctors::getHospitalList);
		ApiServer.on("myPatients", Doctors::myPatients);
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
			rows.add(card(r, d).put("price", d.getOrDefault("price", "")).put("is_added", mine.contains(d.get("id")) ? 1 : 0));
		}
		return r.page(rows, 10);
	}

	/**
	 * goodat: part of the speciality; dept_name: the department or the hospital (the hospital list sends
	 * the hospital's name under it); area_ids: "province[,city[,district]]", a doctor in that area or
	 * below; hname: the hospital.
	 */
	private static boolean matches(Req r, Map<String, String> d) {
		String dept = r.get("dept_name"), area = r.get("area_ids");
		return (r.get("goodat").isEmpty() || d.getOrDefault("goodat", "").contains(r.get("goodat")))
				&& (dept.isEmpty() || dept.equals(d.get("department")) || dept.equals(d.get("company")))
				&& (area.isEmpty() || (d.getOrDefault("area_ids", "") + ",").startsWith(area + ","))
				&& (r.get("hname").isEmpty() || r.get("hname").equals(d.get("company")));
	}

	private static Map<String, String> doctor(Req r, String id) throws Fail {
		Map<String, String> d = r.state.doctor(id);
		if (d == null) {
			throw new Fail(0, "该医生不存在");
		}
		return d;
	}

	/** id, truename, job_pos, company, department and pic (URL). */
	private static JSONObject card(Req r, Map<String, String> d) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : CARD) {
			o.put(k, d.getOrDefault(k, ""));
		}
		return o.put("pic", r.url(d.getOrDefault("pic", "")));
	}

	/** The doctor's evaluations, newest first. */
	private static List<JSONObject> cmts(Req r, String doctorId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> c : r.state.cmts) {
			if (c.get("doctor_id").equals(doctorId)) {
				rows.add(new JSONObject().put("m_name", c.get("m_name")).put("m_pic", r.url(c.get("m_pic")))
						.put("cmt", c.get("cmt")).put("start_num", c.get("start_num")).put("addtime", c.get("addtime")));
			}
		}
		Collections.reverse(rows);
		return rows;
	}

	/** The profile (dinfo) and the three newest evaluations (cmts). */
	private static Object mydoctorInfo(Req r) throws Exception {
		r.user();
		Map<String, String> d = doctor(r, r.get("did"));
		JSONObject dinfo = card(r, d);
		for (String k : new String[] { "desc", "goodat", "price", "phone_price" }) {
			dinfo.put(k, d.getOrDefault(k, ""));
		}
		List<JSONObject> cmts = cmts(r, d.get("id"));
		return new JSONObject().put("dinfo", dinfo).put("cmts", new JSONArray(cmts.subList(0, Math.min(3, cmts.size()))));
	}

	private static Object myDoctorInfoCmts(Req r) throws Exception {
		r.user();
		return r.page(cmts(r, doctor(r, r.get("did")).get("id")), 10);
	}

	/** The card shown before adding (a read). */
	private static Object addDoctorInfo(Req r) throws Exception {
		r.user();
		return card(r, doctor(r, r.get("doctor_id")));
	}

	/** Makes the doctor one of the user's doctors at once; reg_id names the request for addDoctorMemo. */
	private static Object addDoctor(Req r) throws Exception {
		User u = r.user();
		String id = doctor(r, r.get("doctor_id")).get("id");
		for (Map<String, String> l : u.list("mydoctor")) {
			if (l.get("doctor_id").equals(id)) {
				throw new Fail(0, "该医生已经是您的医生了");
			}
		}
		Map<String, String> l = State.rec("doctor_id", id, "reg_id", r.state.nextId(), "memo", "");
		u.list("mydoctor").add(l);
		r.info = "添加成功";
		return new JSONObject().put("reg_id", l.get("reg_id"));
	}

	/** Stores the user's note to the doctor on the add request req_id (the reg_id addDoctor returned). */
	private static Object addDoctorMemo(Req r) throws Exception {
		for (Map<String, String> l : r.user().list("mydoctor")) {
			if (l.get("reg_id").equals(r.get("req_id"))) {
				l.put("memo", r.get("memo"));
				r.info = "发送成功";
				return new JSONObject();
			}
		}
		throw new Fail(0, "没有这个添加请求");
	}

	/** The areas under id ("0" = the provinces). */
	private static Object getarealist(Req r) throws Exception {
		r.user();
		String parent = r.get("id").isEmpty() ? "0" : r.get("id");
		JSONArray list = new JSONArray();
		for (Map<String, String> a : r.state.areas) {
			if (a.get("parent_id").equals(parent)) {
				list.put(new JSONObject(a));
			}
		}
		return list;
	}

	/** All hospitals by index letter (digits first), then by name. */
	private static Object getHospitalList(Req r) throws Exception {
		r.user();
		List<Map<String, String>> hs = new ArrayList<Map<String, String>>(r.state.hospitals);
		hs.sort(Comparator.comparing((Map<String, String> h) -> h.get("first_char").toUpperCase()).thenComparing(h -> h.get("hname")));
		JSONArray list = new JSONArray();
		for (Map<String, String> h : hs) {
			list.put(new JSONObject(h));
		}
		return list;
	}

	/**
	 * The patients of the doctor whose user_id is the caller (none for a member): the users who have that
	 * doctor among their doctors, with their appointments with him (preorder_num) and their age in years.
	 */
	private static Object myPatients(Req r) throws Exception {
		User me = r.user();
		JSONArray list = new JSONArray();
		for (Map<String, String> d : r.state.doctors) {
			if (!me.id.equals(d.get("user_id"))) {
				continue;
			}
			for (User u : r.state.users.values()) {
				boolean mine = false;
				for (Map<String, String> l : u.list("mydoctor")) {
					mine |= l.get("doctor_id").equals(d.get("id"));
				}
				if (!mine) {
					continue;
				}
				int orders = 0;
				for (Map<String, String> m : u.list("mlog")) {
					orders += m.get("doctor_id").equals(d.get("id")) && !m.get("oid").isEmpty() ? 1 : 0;
				}
				String birthday = u.info.get("birthday");
				list.put(new JSONObject().put("id", u.id).put("truename", u.info.get("truename")).put("sex", u.info.get("sex"))
						.put("age", birthday.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears()))
						.put("pic", r.url(u.info.get("pic"))).put("preorder_num", String.valueOf(orders)));
			}
		}
		return new JSONObject().put("list", list);
	}
}
