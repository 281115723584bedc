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
	/** Doctors: id, truename, pic, job_pos, company, department, price, phone_price, desc, goodat, area_ids. */
	public final List<Map<String, String>> doctors = new ArrayList<Map<String, String>>();
	/** Articles: id, title, desc, thumb, content, addtime. */
	public final List<Map<String, String>> articles = new ArrayList<Map<String, String>>();
	/**
	 * Doctors' bookable time slots (getDoctorTimeitems; the doctor's side adds them with Orders.addTimeitem):
	 * id, doctor_id, date (yyyy-MM-dd), start_t, end_t (HH:mm), price, mlog_id (its booking, "" while free).
	 */
	public final List<Map<String, String>> timeitems = new ArrayList<Map<String, String>>();
	/** Evaluations (addCmt) by doctor id, newest first: id, mlog_id, member_id, m_name, m_pic (stored path or URL), start_num, cmt, addtime. */
	private final Map<String, List<Map<String, String>>> cmts = new HashMap<String, List<Map<String, String>>>();
	/** The offered client release: ver, desc, file (a stored path); empty = the app's own "1.0". */
	public final Map<String, String> release = new HashMap<String, String>();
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

	/** The evaluations of a doctor, newest first. */
	public List<Map<String, String>> cmts(String doctorId) {
		return cmts.computeIfAbsent(doctorId, k -> new ArrayList<Map<String, String>>());
	}

	public Map<String, String> addArticle(String title, String desc, String content) {
		Map<String, String> a = rec("id", nextId(), "title", title, "desc", desc, "content", content, "thumb", "",
				"addtime", java.time.LocalDate.now().toString());
		articles.add(a);
		return a;
	}

	public static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
