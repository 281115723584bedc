// Stand-in for the app's api.php backend: everything the server stores while it runs. Tests reach it
// through ApiServer.state() (call from any thread; the server reads it under ApiServer's lock).
package apistub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public static class StoredFile {
		public final String type;
		public final byte[] data;

		StoredFile(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Users by mobile. */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, User> tokens = new HashMap<String, User>();
	/** Last SMS code sent to each mobile (used once by reg or getPwd). */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Stored files by path ("/files/..."). */
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/**
	 * Doctors: id, truename, pic, job_pos, company, department, price, phone_price, desc, goodat, area_ids, and
	 * user_id: the member account the doctor's side signs in with (myPatients), put in by tests.
	 */
	public final List<Map<String, String>> doctors = new ArrayList<Map<String, String>>();
	/** Hospitals of the doctor search (getHospitalList): id, hname, first_char (its index letter A-Z or a digit). */
	public final List<Map<String, String>> hospitals = new ArrayList<Map<String, String>>();
	/** Areas (getarealist): id, areaname, parent_id ("0" for a province). */
	public final List<Map<String, String>> areas = new ArrayList<Map<String, String>>();
	/**
	 * Members' evaluations of doctors, oldest first (mydoctorInfo.cmts, myDoctorInfoCmts): id, doctor_id,
	 * member_id, m_name, m_pic (stored path or URL), start_num, cmt, addtime. Written by addCmt(...).
	 */
	public final List<Map<String, String>> cmts = new ArrayList<Map<String, String>>();
	/** Articles: id, title, desc, thumb, content, addtime, pics (stored paths or URLs, comma-separated). */
	public final List<Map<String, String>> articles = new ArrayList<Map<String, String>>();
	/** Community topics: id, name, pic, title, content, addtime, browse_num, reply_num (Messages.addTopic). */
	public final List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
	/** Drug catalogue names (getDrugList suggestions), the operator's data: tests add to it. */
	public final List<String> drugs = new ArrayList<String>();
	/**
	 * Doctors' bookable time slots (getDoctorTimeitems; the doctor's side adds them with Orders.addTimeitem):
	 * id, doctor_id, date (yyyy-MM-dd), start_t, end_t (HH:mm), price, mlog_id (its booking, "" while free).
	 */
	public final List<Map<String, String>> timeitems = new ArrayList<Map<String, String>>();
	/** Pharmacies (getDrugstoreList), the operator's data: id, name, address, star (0-5), lat, lng. */
	public final List<Map<String, String>> drugstores = new ArrayList<Map<String, String>>();
	/** The offered client release: ver, desc, file (a stored path); empty = the app's own "1.0". */
	public final Map<String, String> release = new HashMap<String, String>();
	/** The actions (a) of the api.php requests that came over plain HTTP, not HTTPS. */
	public final List<String> cleartext = new ArrayList<String>();
	private int seq;

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	public User user(String mobile) {
		return users.get(mobile);
	}

	public User addUser(String mobile, String password) {
		User u = new User(nextId(), mobile, password);
		users.put(mobile, u);
		return u;
	}

	/** A new token for the user (earlier tokens stay valid). */
	public String issueToken(User u) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		String t = String.format("%032x", new java.math.BigInteger(1, b));
		tokens.put(t, u);
		return t;
	}

	/** "Sends" a 6-digit code: prints it and keeps it for the mobile. */
	public String sendSmsCode(String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[apistub] SMS code for " + mobile + ": " + code);
		return code;
	}

	public String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Stores a file and returns its path ("/files/<id>-<name>"). */
	public String putFile(String name, String type, byte[] data) {
		String path = "/files/" + nextId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, new StoredFile(type, data));
		return path;
	}

	/** Offers a new client version (getclientver), its APK served from the stored file. */
	public void setRelease(String ver, String desc, byte[] apk) {
		release.put("ver", ver);
		release.put("desc", desc);
		release.put("file", putFile("app-" + ver + ".apk", "application/vnd.android.package-archive", apk));
	}

	public Map<String, String> addDoctor(String truename, String company, String department, String jobPos, String price) {
		Map<String, String> d = rec("id", nextId(), "truename", truename, "company", company, "department", department,
				"job_pos", jobPos, "price", price, "phone_price", price, "pic", "", "desc", "", "goodat", "");
		doctors.add(d);
		return d;
	}

	/** A doctor by id, or null. */
	public Map<String, String> doctor(String id) {
		for (Map<String, String> d : doctors) {
			if (d.get("id").equals(id)) {
				return d;
			}
		}
		return null;
	}

	public Map<String, String> addHospital(String hname, String firstChar) {
		Map<String, String> h = rec("id", nextId(), "hname", hname, "first_char", firstChar);
		hospitals.add(h);
		return h;
	}

	/** An area under parentId ("0" = a province); a doctor's area_ids is "province,city,district". */
	public Map<String, String> addArea(String areaname, String parentId) {
		Map<String, String> a = rec("id", nextId(), "areaname", areaname, "parent_id", parentId);
		areas.add(a);
		return a;
	}

	/** Stores a member's evaluation of a doctor (start_num 0-5), named as the member's profile names him. */
	public Map<String, String> addCmt(User member, String doctorId, String startNum, String cmt) {
		String name = member.info.getOrDefault("truename", "");
		Map<String, String> c = rec("id", nextId(), "doctor_id", doctorId, "member_id", member.id, "m_name",
				name.isEmpty() ? member.mobile : name, "m_pic", member.info.getOrDefault("pic", ""), "start_num", startNum,
				"cmt", cmt, "addtime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		cmts.add(c);
		return c;
	}

	public Map<String, String> addArticle(String title, String desc, String content) {
		Map<String, String> a = rec("id", nextId(), "title", title, "desc", desc, "content", content, "thumb", "",
				"addtime", java.time.LocalDate.now().toString());
		articles.add(a);
		return a;
	}

	public Map<String, String> addDrugstore(String name, String address, String star, double lat, double lng) {
		Map<String, String> s = rec("id", nextId(), "name", name, "address", address, "star", star, "lat", String.valueOf(lat),
				"lng", String.valueOf(lng));
		drugstores.add(s);
		return s;
	}

	public static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
