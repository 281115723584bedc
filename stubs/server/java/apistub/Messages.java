// Stand-in for the app's api.php backend: an article and its likes, the inbox (list, read, delete) and
// the community's topic list. Inbox messages and topics come from the doctor's side or the operators:
// tests put them in with the admin methods send() and addTopic(), which the app never calls.
package apistub;

import apistub.ApiServer.Fail;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Messages {

	static void install() {
		ApiServer.on("getArtInfo", Messages::getArtInfo);
		ApiServer.on("voteArt", Messages::voteArt);
		ApiServer.on("getMsgList", Messages::getMsgList);
		ApiServer.on("getMsgInfo", Messages::getMsgInfo);
		ApiServer.on("delMsg", Messages::delMsg);
		ApiServer.on("getTopicList", Messages::getTopicList);
	}

	/**
	 * Admin: a new unread inbox message (type MSG, ORDER, ADDNUM, SYS, DLOG, DRUG, MEASURE, ADDDOCTOR; rel_id
	 * the order / reminder it tells of, rel_did "0" while a DRUG dose is not taken).
	 */
	public static Map<String, String> send(User u, String type, String title, String content, String relId) {
		synchronized (ApiServer.class) {
			Map<String, String> m = State.rec("id", ApiServer.state().nextId(), "type", type, "title", title, "content",
					content, "rel_id", relId, "rel_did", "0", "is_read", "0",
					"addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			u.list("msg").add(m);
			return m;
		}
	}

	/** Admin: a community topic (pic a stored path or URL). */
	public static Map<String, String> addTopic(String name, String title, String content, String pic) {
		synchronized (ApiServer.class) {
			State s = ApiServer.state();
			Map<String, String> t = State.rec("id", s.nextId(), "name", name, "title", title, "content", content, "pic",
					pic, "addtime", java.time.LocalDate.now().toString(), "browse_num", "0", "reply_num", "0");
			s.topics.add(t);
			return t;
		}
	}

	private static Map<String, String> article(Req r) throws Fail {
		for (Map<String, String> a : r.state.articles) {
			if (a.get("id").equals(r.get("id"))) {
				return a;
			}
		}
		throw new Fail(0, "文章不存在");
	}

	/** Likes are kept per user in list "artvote" (art_id); good_num counts them over all users. */
	private static Object getArtInfo(Req r) throws Exception {
		User u = r.user();
		Map<String, String> a = article(r);
		int good = 0;
		for (User x : r.state.users.values()) {
			good += voted(x, a) ? 1 : 0;
		}
		JSONArray pics = new JSONArray();
		for (String p : a.getOrDefault("pics", "").split(",")) {
			if (!p.isEmpty()) {
				pics.put(r.url(p));
			}
		}
		return new JSONObject().put("title", a.get("title")).put("content", a.get("content"))
				.put("good_num", String.valueOf(good)).put("is_vote", voted(u, a) ? "1" : "0").put("pics", pics);
	}

	private static boolean voted(User u, Map<String, String> a) {
		for (Map<String, String> v : u.list("artvote")) {
			if (v.get("art_id").equals(a.get("id"))) {
				return true;
			}
		}
		return false;
	}

	private static Object voteArt(Req r) throws Exception {
		User u = r.user();
		Map<String, String> a = article(r);
		if (voted(u, a)) {
			throw new Fail(0, "您已经赞过了");
		}
		u.list("artvote").add(State.rec("art_id", a.get("id")));
		r.info = "点赞成功";
		return new JSONObject();
	}

	/** All types, newest first, 10 a page; the app filters by type itself. */
	private static Object getMsgList(Req r) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map<String, String> m : r.user().list("msg")) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "title", "content", "addtime", "is_read", "type" }) {
				o.put(k, m.get(k));
			}
			rows.add(o);
		}
		Collections.reverse(rows);
		return r.page(rows, 10);
	}

	private static Map<String, String> msg(Req r) throws Fail {
		for (Map<String, String> m : r.user().list("msg")) {
			if (m.get("id").equals(r.get("id"))) {
				return m;
			}
		}
		throw new Fail(0, "消息不存在");
	}

	/** Opening a message marks it read. */
	private static Object getMsgInfo(Req r) throws Exception {
		Map<String, String> m = msg(r);
		m.put("is_read", "1");
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "type", "title", "content", "rel_id", "rel_did", "addtime" }) {
			o.put(k, m.get(k));
		}
		return o;
	}

	private static Object delMsg(Req r) throws Exception {
		r.user().list("msg").remove(msg(r));
		r.info = "删除成功";
		return new JSONObject();
	}

	/** Newest first; open to everyone. */
	private static Object getTopicList(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = r.state.topics.size() - 1; i >= 0; i--) {
			Map<String, String> t = r.state.topics.get(i);
			JSONObject o = new JSONObject();
			for (Map.Entry<String, String> e : t.entrySet()) {
				o.put(e.getKey(), e.getKey().equals("pic") ? r.url(e.getValue()) : e.getValue());
			}
			list.put(o);
		}
		return new JSONObject().put("list", list);
	}
}
