// Stand-in for the app's api.php backend: a small in-memory server answering /api.php on every host
// name of stubs/server/hosts, over HTTP (port 80) and HTTPS (port 443), and serving the files it stores.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Entry point. start() binds 127.0.0.1:80 and :443 (system properties apistub.http.port,
 * apistub.https.port, apistub.keystore override the defaults); state() is the stored data tests may
 * seed. Actions are registered by the area classes (Account, Home, Doctors) with on(); a key is the
 * action name `a`, or "m/a" for an action that exists only with that `m`.
 */
public class ApiServer {

	/** One action: returns the reply's data, may set r.info, throws Fail for a non-1 status. */
	public interface Action {
		Object run(Req r) throws Exception;
	}

	/** A refused request: status (0, -99 ...), info text and data ("" unless given). */
	public static class Fail extends Exception {
		final int status;
		final Object data;

		public Fail(int status, String info) {
			this(status, info, "");
		}

		public Fail(int status, String info, Object data) {
			super(info);
			this.status = status;
			this.data = data;
		}
	}

	private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	private static State state = new State();
	private static HttpServer http, https;

	static {
		Account.install();
		Home.install();
		Doctors.install();
		Messages.install();
		Measure.install();
		Profile.install();
		Record.install();
		Reminders.install();
		Settings.install();
		Orders.install();
		Women.install();
		Wallet.install();
		Checks.install();
	}

	public static void on(String key, Action action) {
		ACTIONS.put(key, action);
	}

	public static synchronized State state() {
		return state;
	}

	/** Forgets everything stored (users, tokens, files ...). */
	public static synchronized void reset() {
		state = new State();
	}

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		final HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("apistub.http.port", 80)), 50);
		final HttpsServer s;
		try {
			s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("apistub.https.port", 443)), 50);
			SSLContext ctx = sslContext();
			jsseTables(ctx);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		} catch (Exception e) {
			h.stop(0);
			throw e;
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apistub");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer x : new HttpServer[] { h, s }) {
			x.createContext("/", ApiServer::handle);
			x.setExecutor(pool);
		}
		// Started from a daemon thread so that the dispatcher threads never keep a test JVM alive.
		Thread starter = new Thread(() -> {
			h.start();
			s.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		http = h;
		https = s;
		System.out.println("[apistub] api.php on http://127.0.0.1:" + h.getAddress().getPort() + " and https://127.0.0.1:"
				+ s.getAddress().getPort());
	}

	/** Stops both servers; start() binds them anew (as tests under another Robolectric sandbox do). */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * The JVM's TLS code builds its table of named curves once, with the first provider of "EC" parameters.
	 * Under Robolectric that is Conscrypt, which cannot describe every curve, and every later HTTPS exchange
	 * of the server then fails; so the table is built here, with Conscrypt set aside for the moment.
	 */
	private static void jsseTables(SSLContext ctx) {
		List<Provider> aside = new ArrayList<Provider>();
		for (Provider p : Security.getProviders()) {
			if (p.getClass().getName().startsWith("org.conscrypt.")) {
				aside.add(p);
				Security.removeProvider(p.getName());
			}
		}
		try {
			ctx.createSSLEngine();
		} finally {
			for (int i = aside.size() - 1; i >= 0; i--) {
				Security.insertProviderAt(aside.get(i), 1);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] pw = System.getProperty("apistub.keystore.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(System.getProperty("apistub.keystore", "stubs/server/keystore.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int code = 200;
			String type = "application/json; charset=utf-8";
			byte[] body;
			State.StoredFile f;
			synchronized (ApiServer.class) {
				f = state.files.get(path);
			}
			if (path.equals("/api.php")) {
				body = api(ex).toString().getBytes(StandardCharsets.UTF_8);
			} else if (f != null) {
				type = f.type;
				body = f.data;
			} else {
				code = 404;
				type = "text/plain";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static JSONObject api(HttpExchange ex) throws Exception {
		Req r = new Req(ex);
		int status = 1;
		Object data;
		synchronized (ApiServer.class) {
			r.state = state;
			if (!(ex instanceof HttpsExchange)) {
				state.cleartext.add(r.get("a"));
			}
			Action action = ACTIONS.get(r.get("m") + "/" + r.get("a"));
			if (action == null) {
				action = ACTIONS.get(r.get("a"));
			}
			try {
				if (action == null) {
					throw new Fail(0, "未知的接口：" + r.get("a"));
				}
				data = action.run(r);
			} catch (Fail e) {
				status = e.status;
				r.info = e.getMessage();
				data = e.data;
			} catch (Exception e) {
				e.printStackTrace();
				status = 0;
				r.info = "服务器错误";
				data = "";
			}
		}
		System.out.println("[apistub] " + ex.getRequestMethod() + " " + r.base + " a=" + r.get("a")
				+ (r.get("m").isEmpty() ? "" : " m=" + r.get("m")) + " -> " + status + " " + r.info);
		return new JSONObject().put("status", status).put("info", r.info).put("data", data);
	}
}
