// Stand-in for the app's api.php backend: check data and check reminders. The inspection items are the
// operator's data, read from stubs/server/inspection_items.json; a user's uploads are the records of User
// list "cureinfo", the check reminders those of list "tipmeasure" (the records Home.getAlertTip reads).
package apistub;

import apistub.ApiServer.Fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Checks {

	/** The fields of a tipmeasure reminder, as updateTipmeasure sends them. */
	static final String[] FIELDS = { "measure_name", "measure_freq", "measure_time1", "measure_time2", "measure_time3",
			"measure_time4", "start_time", "end_time", "my_switch" };
	private static JSONArray items;

	static void install() {
		ApiServer.on("getInspectionItemList", Checks::getInspectionItemList);
		ApiServer.on("getCureGroup", Checks::getCureGroup);
		ApiServer.on("getCureinfos", Checks::getCureinfos);
		ApiServer.on("addCureinfo", Checks::addCureinfo);
		ApiServer.on("deleteCureinfo", Checks::deleteCureinfo);
		ApiServer.on("getTipmeasures", Checks::getTipmeasures);
		ApiServer.on("updateTipmeasure", Checks::updateTipmeasure);
		ApiServer.on("deleteTipmeasure", Checks::deleteTipmeasure);
	}

	/**
	 * The inspection items {id, pid ("0" = top level), sex ("男", "女", or "" for both), name}, read once from
	 * the file named by system property apistub.items (default stubs/server/inspection_items.json).
	 */
	static synchronized JSONArray items() throws Exception {
		if (items == null) {
			items = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("apistub.items",
					"stubs/server/inspection_items.json"))), StandardCharsets.UTF_8));
		}
		return items;
	}

	/** The children of `pid` (absent: "0") for `sex`, the same for m=Membermsg and m=Doctormsg; none: status 0, data "". */
	private static Object getInspectionItemList(Req r) throws Exception {
		r.user();
		String pid = r.get("pid").isEmpty() ? "0" : r.get("pid"), sex = r.get("sex");
		JSONArray list = new JSONArray();
		for (int i = 0; i < items().length(); i++) {
			JSONObject it = items().getJSONObject(i);
			String s = it.getString("sex");
			if (it.getString("pid").equals(pid) && (s.isEmpty() || s.equals(sex))) {
				list.put(new JSONObject(it.toString()).put("sex", s.isEmpty() ? sex : s));
			}
		}
		if (list.length() == 0) {
			throw new Fail(0, "该项目没有子项");
		}
		return list;
	}

	/** A user's uploads, newest first. */
	private static List<Map<String, String>> uploads(User u) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(u.list("cureinfo"));
		Collections.reverse(list);
		return list;
	}

	/** One row per inspection item that has uploads (the latest upload first). */
	private static Object getCureGroup(Req r) throws Exception {
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (Map<String, String> c : uploads(r.user())) {
			if (!c.get("item_id").isEmpty()) {
				groups.putIfAbsent(c.get("item_id"), c.get("item_name"));
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> g : groups.entrySet()) {
			rows.add(new JSONObject().put("item_id", g.getKey()).put("item_name", g.getValue()));
		}
		return r.page(rows, 20);
	}

	/**
	 * With item_id: the uploads of that item (or the one upload whose g_t it is); without: the uploads
	 * with a memo and no item. Each row carries what every caller reads: id, item_id, item_name, addtime,
	 * memo, g_time, g_t and pics (URLs). Paged when `page` is sent.
	 */
	private static Object getCureinfos(Req r) throws Exception {
		String id = r.get("item_id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> c : uploads(r.user())) {
			if (id.isEmpty() ? c.get("item_id").isEmpty() : id.equals(c.get("item_id")) || id.equals(c.get("g_t"))) {
				JSONObject o = new JSONObject(c);
				JSONArray pics = new JSONArray();
				for (String p : c.get("pics").split(",")) {
					if (!p.isEmpty()) {
						pics.put(r.url(p));
					}
				}
				rows.add(o.put("pics", pics));
			}
		}
		return r.has("page") ? r.page(rows, 20) : new JSONObject().put("list", new JSONArray(rows));
	}

	/** Stores the file parts and an upload of inspection item `item_id`, or (without it) of `memo`. */
	private static Object addCureinfo(Req r) throws Exception {
		User u = r.user();
		String itemId = r.get("item_id"), name = "";
		for (int i = 0; !itemId.isEmpty() && i < items().length(); i++) {
			if (items().getJSONObject(i).getString("id").equals(itemId)) {
				name = items().getJSONObject(i).getString("name");
			}
		}
		if (!itemId.isEmpty() && name.isEmpty()) {
			throw new Fail(0, "检查项目不存在");
		}
		List<String> pics = new ArrayList<String>();
		for (Req.Part p : r.files) {
			pics.add(r.state.putFile(p.filename, p.type, p.data));
		}
		// g_t (Unix time of the upload) identifies one upload: a second one in the same second gets the next.
		long t = System.currentTimeMillis() / 1000;
		while (taken(u, String.valueOf(t))) {
			t++;
		}
		LocalDateTime at = Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDateTime();
		Map<String, String> c = State.rec("id", r.state.nextId(), "item_id", itemId, "item_name", name, "memo",
				r.get("memo"), "pics", String.join(",", pics), "g_t", String.valueOf(t), "g_time",
				at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "addtime",
				at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		u.list("cureinfo").add(c);
		r.info = "上传成功";
		return new JSONObject().put("id", c.get("id"));
	}

	private static boolean taken(User u, String gt) {
		for (Map<String, String> c : u.list("cureinfo")) {
			if (c.get("g_t").equals(gt)) {
				return true;
			}
		}
		return false;
	}

	/** Deletes the upload whose g_time is sent, or all uploads of the item whose id comes in g_time. */
	private static Object deleteCureinfo(Req r) throws Exception {
		String g = r.get("g_time");
		if (g.isEmpty() || !r.user().list("cureinfo").removeIf(c -> g.equals(c.get("g_time")) || g.equals(c.get("item_id")))) {
			throw new Fail(0, "记录不存在");
		}
		r.info = "删除成功";
		return new JSONObject();
	}

	private static Object getTipmeasures(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> t : r.user().list("tipmeasure")) {
			list.put(new JSONObject(t));
		}
		return new JSONObject().put("list", list);
	}

	/** Adds a reminder (no id) or replaces the fields of reminder `id`; unsent times become "". */
	private static Object updateTipmeasure(Req r) throws Exception {
		User u = r.user();
		Map<String, String> t = r.get("id").isEmpty() ? null : tipmeasure(u, r.get("id"));
		Home.day(r.get("start_time"));
		Home.day(r.get("end_time"));
		if (t == null) {
			t = State.rec("id", r.state.nextId());
			u.list("tipmeasure").add(t);
		}
		for (String k : FIELDS) {
			t.put(k, r.get(k));
		}
		return new JSONObject().put("id", t.get("id"));
	}

	private static Object deleteTipmeasure(Req r) throws Exception {
		User u = r.user();
		u.list("tipmeasure").remove(tipmeasure(u, r.get("id")));
		r.info = "删除成功";
		return new JSONObject();
	}

	private static Map<String, String> tipmeasure(User u, String id) throws Fail {
		for (Map<String, String> t : u.list("tipmeasure")) {
			if (t.get("id").equals(id)) {
				return t;
			}
		}
		throw new Fail(0, "提醒不存在");
	}
}
