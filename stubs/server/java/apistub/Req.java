// Stand-in for the app's api.php backend: one request, its merged parameters (query string, then an
// urlencoded or multipart body, the body winning) and uploaded file parts.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {

	/** A multipart file part. */
	public static class Part {
		public final String field, filename, type;
		public final byte[] data;

		Part(String field, String filename, String type, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	public final Map<String, String> params = new HashMap<String, String>();
	public final List<Part> files = new ArrayList<Part>();
	/** "http://host" or "https://host" from the request's scheme and Host header. */
	public final String base;
	/** The reply's info text. */
	public String info = "操作成功";
	public State state;

	Req(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1" : host);
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
			multipart(body, m.group(1));
		} else {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, sep, 0);
		while (i >= 0) {
			int start = i + sep.length + 2;
			int next = indexOf(body, sep, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			String name = attr(headers, "[;\\s]name=\"([^\"]*)\""), filename = attr(headers, "filename=\"([^\"]*)\"");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String ct = attr(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
				files.add(new Part(name, filename, ct == null ? "application/octet-stream" : ct.trim(), content));
			}
			i = next;
		}
	}

	private static String attr(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j]) {
				j++;
			}
			if (j == b.length) {
				return i;
			}
		}
		return -1;
	}

	/** The parameter's value; absent, empty and the text "null" all give "". */
	public String get(String key) {
		String v = params.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/** The user of the request's token, or status -99. */
	public User user() throws ApiServer.Fail {
		User u = state.tokens.get(get("token"));
		if (u == null) {
			throw new ApiServer.Fail(-99, "请先登录");
		}
		return u;
	}

	/** A stored path ("/files/...") as an absolute URL on the requested host; other values as they are. */
	public String url(String stored) {
		return stored != null && stored.startsWith("/") ? base + stored : stored == null ? "" : stored;
	}

	/** The page of rows that the request's `page` (1-based) asks for, with page_count and pagesize. */
	public JSONObject page(List<?> rows, int size) throws JSONException {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(get("page")));
		} catch (NumberFormatException e) {
		}
		JSONArray list = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(rows.size(), p * size); i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("page_count", (rows.size() + size - 1) / size).put("pagesize", size).put("list", list);
	}
}
