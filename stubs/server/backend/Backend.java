package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement: one server for every host the app calls (see stubs/server/hosts), on 127.0.0.1:80 and :443.
 * It routes on the logical path (api|app)/module/action[/id] whatever the host or context prefix, answers
 * {"code","message","data"} with HTTP 200, and keeps its data in memory, starting from seed.json.
 * app/** needs the login cookie, which counts over https only (code 407 without it); api/** is public. /im/** is the IM server the Easemob
 * stand-in talks to; /_test/** lets tests reset the data, read SMS codes, users, friends and IM inboxes, and name the caller's
 * address for the IP lookup.
 */
public class Backend {
	public interface Route {
		Object handle(Call c) throws Exception;
	}

	/** An answer with a code other than 200. */
	public static class Refuse extends Exception {
		final String code;

		public Refuse(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A 200 answer with its own message. */
	public static class Ok {
		final String message;
		final Object data;

		public Ok(String message, Object data) {
			this.message = message;
			this.data = data;
		}
	}

	/** A non-JSON answer (HTML page, picture, plain text). */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static final Map<String, Route> routes = new HashMap<>();
	/** WebView pages under app/**: the WebView sends no cookie, so a GET of one names its user by loginId. */
	static final Set<String> pages = new HashSet<>();
	private static final Pattern LOGICAL = Pattern.compile(
			"^/(?:[^/]+/)?((?:api|app)/(?:sys|shop|shopActivity|activity|account|topic|receiver|friend|order|invite|common|newscast)/.*)$");
	public static final String COOKIE = "SJTSESSION";
	static final String IP = System.getProperty("sjt.server.ip", "127.0.0.1");
	private static boolean started;

	static {
		Users.register();
		Profile.register();
		Receivers.register();
		Account.register();
		News.register();
		Orders.register();
		Topics.register();
		Country.register();
		Shops.register();
		Friends.register();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend replacement listening on " + IP + ":80 and :443");
	}

	/** Starts the servers once; false when another copy in this JVM already holds the ports. */
	public static synchronized boolean start() throws Exception {
		if (started) {
			return true;
		}
		Db.reset();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 0);
			http.createContext("/", Backend::serve);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} catch (BindException e) {
			return false;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", Backend::serve);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
		return true;
	}

	private static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("sjt.server.keystore", "target/test-net/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) {
		try {
			Call c = new Call(ex);
			String path = ex.getRequestURI().getPath();
			Object answer;
			Matcher m = LOGICAL.matcher(path);
			if (path.startsWith("/im/")) {
				answer = Im.handle(path.substring(4), c);
			} else if (path.startsWith("/_test/")) {
				answer = control(path.substring(7));
			} else if (path.equals("/service/getIpInfo.php")) {
				answer = Country.ipInfo(ex.getRemoteAddress().getAddress().getHostAddress());
			} else if (!m.matches()) {
				answer = new Raw("text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				answer = route(m.group(1), c);
			}
			byte[] body;
			String type;
			if (answer instanceof Raw) {
				body = ((Raw) answer).body;
				type = ((Raw) answer).type;
			} else {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			if (c.setCookie != null) {
				setCookie(ex.getResponseHeaders(), c.setCookie);
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/**
	 * The app finds the cookie with a case-sensitive "Set-Cookie" regex, and the JDK's Headers would write the name as
	 * "Set-cookie"; the name goes into Headers' own map as it is (surefire's argLine opens the package for this).
	 */
	@SuppressWarnings("unchecked")
	private static void setCookie(Headers headers, String value) throws Exception {
		Field map = Headers.class.getDeclaredField("map");
		map.setAccessible(true);
		((Map<String, List<String>>) map.get(headers)).put("Set-Cookie", Collections.singletonList(value));
	}

	static Object route(String logical, Call c) {
		String key = logical;
		Route r = routes.get(key);
		if (r == null && key.lastIndexOf('/') > 0) {
			c.pathParam = key.substring(key.lastIndexOf('/') + 1);
			r = routes.get(key.substring(0, key.lastIndexOf('/')));
		}
		try {
			if (r == null) {
				throw new Refuse("404", "接口不存在: " + logical);
			}
			if (logical.startsWith("app/") && !(c.get && pages.contains(key))) {
				c.requireLogin();
			}
			Object data = r.handle(c);
			if (data instanceof Raw) {
				return data;
			}
			String message = "成功";
			if (data instanceof Ok) {
				message = ((Ok) data).message;
				data = ((Ok) data).data;
			}
			return envelope("200", message, data == null ? new JSONObject() : data);
		} catch (Refuse e) {
			return envelope(e.code, e.getMessage(), new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
			return envelope("500", "服务器错误: " + e, new JSONObject());
		}
	}

	static JSONObject envelope(String code, String message, Object data) {
		try {
			return new JSONObject().put("code", code).put("message", message).put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object control(String what) throws Exception {
		String text;
		if (what.equals("reset")) {
			Db.reset();
			Country.from = null;
			text = "ok";
		} else if (what.startsWith("sms/")) {
			text = String.valueOf(Db.sms.get(what.substring(4)));
		} else if (what.startsWith("from/")) {
			Country.from = what.substring(5);
			text = "ok";
		} else if (what.startsWith("user/")) {
			text = String.valueOf(Db.userByMobile(what.substring(5)));
		} else if (what.startsWith("friends/")) {
			text = String.valueOf(Db.friendsOf(what.substring(8)));
		} else if (what.startsWith("inbox/")) {
			text = String.valueOf(Db.state.getJSONObject("imAccounts").getJSONObject(what.substring(6)).optJSONArray("inbox"));
		} else {
			text = "unknown";
		}
		return new Raw("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** One request: its form, its session user, the id at the end of its path. */
	public static class Call {
		final Map<String, String> form = new HashMap<>();
		final byte[] body;
		final String cookie;
		final boolean get;
		String pathParam;
		String setCookie;
		JSONObject user;

		Call(HttpExchange ex) throws Exception {
			body = ex.getRequestBody().readAllBytes();
			String query = ex.getRequestURI().getRawQuery();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
			parse(query);
			cookie = ex instanceof HttpsExchange ? ex.getRequestHeaders().getFirst("Cookie") : null;
			get = "GET".equals(ex.getRequestMethod());
		}

		private void parse(String s) throws Exception {
			if (s == null) {
				return;
			}
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}

		public String p(String name) throws Refuse {
			String v = form.get(name);
			if (v == null) {
				throw new Refuse("400", "缺少参数 " + name);
			}
			return v.trim();
		}

		public String opt(String name, String def) {
			String v = form.get(name);
			return v == null ? def : v.trim();
		}

		/** The session user from the cookie; a loginId must name the same user. */
		void requireLogin() throws Exception {
			String token = null;
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					part = part.trim();
					if (part.startsWith(COOKIE + "=")) {
						token = part.substring(COOKIE.length() + 1);
					}
				}
			}
			String userId = token == null ? null : Db.sessions.get(token);
			if (userId == null) {
				throw new Refuse("407", "登录已失效，请重新登录");
			}
			String loginId = form.get("loginId");
			if (loginId != null && !loginId.equals(userId)) {
				throw new Refuse("407", "登录已失效，请重新登录");
			}
			user = Db.user(userId);
		}
	}
}
