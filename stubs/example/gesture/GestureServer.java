package example.gesture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bank's gesture-password server, which can't be had here. It keeps its accounts
 * (username, type, token, gesture password) in memory, added by the caller (the portal's own login,
 * which issues tokens, is not part of the app), and answers the app's GET requests from what it
 * holds, on loopback only. It also does what a phone's network does for the two hosts the app
 * names: https requests to them are routed to this server, so that no line of the app changes.
 */
public class GestureServer {

	/** The port of the running server, read by the router that is installed once per JVM. */
	public static final String PORT_PROPERTY = "gesture.server.port";

	private static final List<String> HOSTS = Arrays.asList("service-portal.example", "gesture.backend.example");

	private static boolean routed = false;

	private final HttpServer http;
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

	private static class Account {
		String username;
		String type;
		String token;
		volatile String gesturePassword;
	}

	private GestureServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public static GestureServer start() throws IOException {
		GestureServer server = new GestureServer();
		System.setProperty(PORT_PROPERTY, String.valueOf(server.http.getAddress().getPort()));
		routeHosts();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Adds an account as the portal's login would; gesturePassword may be null (none set yet). */
	public void addAccount(String username, String type, String token, String gesturePassword) {
		Account account = new Account();
		account.username = username;
		account.type = type;
		account.token = token;
		account.gesturePassword = gesturePassword;
		accounts.put(username, account);
	}

	public String gesturePassword(String username) {
		Account account = accounts.get(username);
		return account == null ? null : account.gesturePassword;
	}

	private Account byToken(String token) {
		for (Account account : accounts.values()) {
			if (account.token.equals(token)) {
				return account;
			}
		}
		return null;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject result = new JSONObject();
		try {
			switch (exchange.getRequestURI().getPath()) {
				case "/web/gesturePassword/setting":
				case "/mo/gesturePassword/setting": {
					Account account = byToken(query.get("userToken"));
					String password = query.get("newPassword");
					if (account == null || password == null || password.isEmpty()) {
						result.put("code", "0").put("message", "用户未登录");
					} else {
						account.gesturePassword = password;
						result.put("code", "1");
					}
					break;
				}
				case "/web/gesturePassword/login": {
					Account account = accounts.get(String.valueOf(query.get("username")));
					if (account != null && account.gesturePassword != null
							&& account.gesturePassword.equals(query.get("gesturePassword"))) {
						JSONObject cd = new JSONObject().put("username", account.username).put("type", account.type);
						result.put("code", "1").put("data", new JSONObject().put("cd", cd));
					} else {
						result.put("code", "0").put("message", "手势密码错误");
					}
					break;
				}
				case "/web/gesturePassword/verificationGesturePassword": {
					Account account = byToken(query.get("userToken"));
					if (account != null && account.gesturePassword != null
							&& account.gesturePassword.equals(query.get("gesturePassword"))) {
						result.put("code", "1");
					} else {
						result.put("code", "0").put("message", "手势密码错误");
					}
					break;
				}
				default:
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = result.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The path and query as a phone's HTTP stack sends them: each UTF-8 byte outside ASCII's visible characters percent-encoded. */
	private static String asciiFile(URL url) {
		StringBuilder file = new StringBuilder();
		for (byte b : url.getFile().getBytes(StandardCharsets.UTF_8)) {
			file.append(b > 0x20 && b < 0x7f ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return file.toString();
	}

	/** Routes https requests for the two hosts to the running server; any other host goes out as usual. */
	private static synchronized void routeHosts() throws IOException {
		if (routed) {
			return;
		}
		final URL direct = new URL("https://localhost/"); // keeps the JDK's own https handler
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (HOSTS.contains(url.getHost())) {
						return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), asciiFile(url)).openConnection();
					}
					return new URL(direct, url.toExternalForm()).openConnection();
				}
			});
		} catch (Error alreadyInstalled) {
			// Installed by an earlier class loader in this JVM: it reads the same port property.
		}
		routed = true;
	}
}
