// Stand-in for the app's api.php backend: a member's consultations (MSG), phone consultations (ORDER),
// hospital add-numbers (ADDNUM) and appointments (ORDER with a time slot, "oid"), kept in User.list("mlog")
// newest first, and their evaluations (State.cmts). The doctor's side is not this app: tests and tries
// use addTimeitem (a bookable slot) and finish (the doctor's reply, which makes a record rateable).
package apistub;

import apistub.ApiServer.Fail;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Orders {

	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final String[] ROW = { "id", "type", "status", "status_name", "addtime", "has_cmt", "can_cmt" };
	private static final String[] APPOINTMENT = { "id", "status", "status_name", "can_cmt", "has_cmt", "start_time", "price" };

	static void install() {
		ApiServer.on("Membermsg/addMessage", r -> add(r, "MSG", "content"));
		ApiServer.on("Membermsg/addOrder", r -> add(r, "ORDER", "memo"));
		ApiServer.on("Membermsg/addNum", r -> add(r, "ADDNUM", "content"));
		ApiServer.on("Membermsg/getMsgList", r -> list(r, m -> m.get("type").equals("MSG"), ROW));
		ApiServer.on("Membermsg/myOrderMlogs", r -> list(r, m -> m.get("type").equals("ORDER") && m.get("oid").isEmpty(), ROW));
		ApiServer.on("Membermsg/myAddnum", r -> list(r, m -> m.get("type").equals("ADDNUM"), ROW));
		ApiServer.on("myOrderMlogs", r -> list(r, m -> !m.get("oid").isEmpty(), APPOINTMENT));
		ApiServer.on("Membermsg/getMsgInfo", r -> info(r, "MSG"));
		ApiServer.on("Membermsg/getOrderInfo", r -> info(r, "ORDER"));
		ApiServer.on("Membermsg/getAddnumInfo", r -> info(r, "ADDNUM"));
		ApiServer.on("Membermsg/addCmt", Orders::addCmt);
		ApiServer.on("getDoctorTimeitems", Orders::getDoctorTimeitems);
		ApiServer.on("addOrderMlog", Orders::addOrderMlog);
	}

	/** The doctor's side: offers a slot (date yyyy-MM-dd, start and end HH:mm) at a price. */
	public static Map<String, String> addTimeitem(State s, String doctorId, String date, String start, String end, String price) {
		synchronized (ApiServer.class) {
			Map<String, String> t = State.rec("id", s.nextId(), "doctor_id", doctorId, "date", date, "start_t", start, "end_t", end,
					"price", price, "mlog_id", "");
			s.timeitems.add(t);
			return t;
		}
	}

	/** The doctor's side: answers the member's record (reply may be "") and finishes it, so it can be rated. */
	public static Map<String, String> finish(User u, String mlogId, String reply) {
		synchronized (ApiServer.class) {
			for (Map<String, String> m : u.list("mlog")) {
				if (m.get("id").equals(mlogId)) {
					m.putAll(State.rec("reply", reply, "replytime", now(), "status", "1", "status_name", "已完成", "can_cmt", "1"));
					return m;
				}
			}
			return null;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private static Map<String, String> doctor(Req r, String id) throws Fail {
		for (Map<String, String> d : r.state.doctors) {
			if (d.get("id").equals(id)) {
				return d;
			}
		}
		throw new Fail(0, "医生不存在");
	}

	/** A new record of the member with the uploaded files stored (pics: their paths, comma separated). */
	private static Map<String, String> mlog(Req r, User u, String type, String doctorId, String text) {
		List<String> pics = new ArrayList<String>();
		for (Req.Part p : r.files) {
			pics.add(r.state.putFile(p.filename, p.type, p.data));
		}
		Map<String, String> m = State.rec("id", r.state.nextId(), "type", type, "doctor_id", doctorId, "content", text, "pics",
				String.join(",", pics), "addtime", now(), "status", "0", "status_name", "待处理", "has_cmt", "0", "can_cmt", "0",
				"reply", "", "replytime", "", "oid", "", "start_time", "", "price", "");
		u.list("mlog").add(0, m);
		return m;
	}

	private static Object add(Req r, String type, String field) throws Exception {
		User u = r.user();
		Map<String, String> d = doctor(r, r.get("doctor_id"));
		if (r.get(field).isEmpty()) {
			throw new Fail(0, "咨询内容不能为空");
		}
		mlog(r, u, type, d.get("id"), r.get(field));
		r.info = "提交成功";
		return "";
	}

	private static Object list(Req r, Predicate<Map<String, String>> which, String[] keys) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> m : r.user().list("mlog")) {
			if (!which.test(m)) {
				continue;
			}
			Map<String, String> d = doctor(r, m.get("doctor_id"));
			JSONObject o = new JSONObject();
			for (String k : keys) {
				o.put(k, m.get(k));
			}
			rows.add(o.put("dt_name", d.get("truename")).put("dt_pic", r.url(d.getOrDefault("pic", "")))
					.put("company", d.get("company")).put("department", d.get("department")).put("job_pos", d.get("job_pos")));
		}
		return r.page(rows, 10);
	}

	private static Map<String, String> find(Req r, User u, String type) throws Fail {
		for (Map<String, String> m : u.list("mlog")) {
			if (m.get("id").equals(r.get("mlog_id")) && m.get("type").equals(type)) {
				return m;
			}
		}
		throw new Fail(0, "记录不存在");
	}

	/** The doctor's reply: content and addtime stay "" until the doctor answers. */
	private static Object info(Req r, String type) throws Exception {
		Map<String, String> m = find(r, r.user(), type);
		Map<String, String> d = doctor(r, m.get("doctor_id"));
		return new JSONObject().put("dt_name", d.get("truename")).put("dt_pic", r.url(d.getOrDefault("pic", "")))
				.put("company", d.get("company")).put("addtime", m.get("replytime")).put("content", m.get("reply"));
	}

	/** Rates a finished record once; the evaluation goes to the doctor's list (State.cmts). */
	private static Object addCmt(Req r) throws Exception {
		User u = r.user();
		Map<String, String> m = find(r, u, r.get("type"));
		if (!m.get("can_cmt").equals("1")) {
			throw new Fail(0, m.get("has_cmt").equals("1") ? "您已评价过了" : "医生处理完成后才能评价");
		}
		m.put("has_cmt", "1");
		m.put("can_cmt", "0");
		r.state.addCmt(u, m.get("doctor_id"), r.get("start_num"), r.get("cmt"));
		r.info = "评价成功";
		return "";
	}

	/** The doctor's slots from today on, one entry per day ("MM月dd日 周X"), free ones with is_empty "1". */
	private static Object getDoctorTimeitems(Req r) throws Exception {
		r.user();
		String id = doctor(r, r.get("doctor_id")).get("id");
		List<Map<String, String>> slots = new ArrayList<Map<String, String>>(r.state.timeitems);
		slots.sort((a, b) -> (a.get("date") + a.get("start_t")).compareTo(b.get("date") + b.get("start_t")));
		TreeMap<String, JSONArray> days = new TreeMap<String, JSONArray>();
		for (Map<String, String> t : slots) {
			if (t.get("doctor_id").equals(id) && !LocalDate.parse(t.get("date")).isBefore(LocalDate.now())) {
				days.computeIfAbsent(t.get("date"), k -> new JSONArray()).put(new JSONObject().put("id", t.get("id"))
						.put("price", t.get("price")).put("is_empty", t.get("mlog_id").isEmpty() ? "1" : "0")
						.put("start_t", t.get("start_t")).put("end_t", t.get("end_t")));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : days.entrySet()) {
			LocalDate day = LocalDate.parse(e.getKey());
			list.put(new JSONObject().put("date", day.format(DateTimeFormatter.ofPattern("MM月dd日")) + " "
					+ WEEK[day.getDayOfWeek().getValue() - 1]).put("times", e.getValue()));
		}
		return new JSONObject().put("list", list);
	}

	/** Books a free slot: an appointment with the slot's doctor, time and price. */
	private static Object addOrderMlog(Req r) throws Exception {
		User u = r.user();
		Map<String, String> t = null;
		for (Map<String, String> x : r.state.timeitems) {
			t = x.get("id").equals(r.get("oid")) ? x : t;
		}
		if (t == null) {
			throw new Fail(0, "请选择预约时间");
		}
		if (!t.get("mlog_id").isEmpty()) {
			throw new Fail(0, "该时间已被预约，请另选时间");
		}
		Map<String, String> m = mlog(r, u, "ORDER", t.get("doctor_id"), r.get("memo"));
		m.putAll(State.rec("oid", t.get("id"), "start_time", t.get("date") + " " + t.get("start_t"), "price", t.get("price")));
		t.put("mlog_id", m.get("id"));
		r.info = "预约成功";
		return "";
	}

}
