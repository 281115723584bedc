// Stand-in for the app's api.php backend: one member account and the data kept for it.
package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
	public final String id, mobile;
	public String password;
	/** Profile of getuserinfo: truename, sex, birthday, pic (stored path or URL), sick, idcard, weight, height. */
	public final Map<String, String> info = State.rec("truename", "", "sex", "", "birthday", "", "pic", "", "sick", "",
			"idcard", "", "weight", "", "height", "");
	/** Cycle settings: next_menses_day (yyyy-MM-dd), menses_period, menses_days, is_rule. */
	public final Map<String, String> menses = new HashMap<String, String>();
	/**
	 * Record lists by name: "msg" (inbox: id, type, title, content, addtime, is_read ...), "tipdrug" and
	 * "tipmeasure" (reminders: id and the fields of Reminders.FIELDS and Checks.FIELDS), "mydoctor" (doctor_id, reg_id, memo; added by addDoctor),
	 * "acc" (the wallet: kind "recharge" or "order", date_time yyyy-MM-dd HH:mm, memo, total in yuan; payments
	 * and spendings are not made through this app's stand-in, so tests add them as the payment side would),
	 * "feedback" (content, addtime).
	 */
	private final Map<String, List<Map<String, String>>> lists = new LinkedHashMap<String, List<Map<String, String>>>();

	User(String id, String mobile, String password) {
		this.id = id;
		this.mobile = mobile;
		this.password = password;
	}

	public List<Map<String, String>> list(String name) {
		return lists.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
	}
}
