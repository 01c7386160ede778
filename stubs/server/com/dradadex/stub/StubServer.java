/*
 * Stand-in for the app's servers, which can't be had here: the JSON API server (R.string.api_url)
 * and the notify and update servers (http://notify.service.example, http://versi.service.example,
 * mapped to this machine by stubs/hosts). Loopback only. Data lives in an in-memory H2 database
 * built from the .sql files beside this class; every reply is computed from it.
 */
package com.dradadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;

/**
 * Each instance loads server.properties, builds its own in-memory H2 database (a counter keeps
 * names distinct), runs the SQL files in order, registers actions and starts loopback HTTP
 * servers. API requests under /img/ get the avatar without auth; others need matching basic auth,
 * then the passkey, and resolve a handler by trying action@accountType2, then action@accountType,
 * then the bare action. A missing or unknown session cookie creates a new session and sets the
 * cookie. Service requests merge query and body parameters, look up a handler by Host (port
 * removed) plus action, and get a fresh Session. Handler exceptions become failure replies, and
 * close runs only once.
 */
public final class StubServer implements AutoCloseable {

	/** The data files, loaded in this order. */
	static final String[] SQL_FILES = { "core.sql", "pcp.sql", "pcp_sales.sql", "marketing.sql", "dst.sql", "dlr.sql", "entry.sql", "notify.sql" };
	static final String SESSION_COOKIE = "BBSESSION";
	private static final Gson GSON = new Gson();
	private static final AtomicInteger DATABASES = new AtomicInteger();

	final Properties settings = new Properties();
	public final Db db;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, Action> serviceActions = new HashMap<String, Action>();
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final HttpServer api;
	private HttpServer services;
	private boolean closed;

	/** Starts the API server; with services, also the notify and update servers on port 80. */
	public StubServer(boolean services) throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("server.properties");
		settings.load(in);
		in.close();
		db = new Db("jdbc:h2:mem:bb" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1;MODE=MySQL");
		for (String file : SQL_FILES) {
			db.runScript(file);
		}
		CoreApi.register(actions);
		PcpApi.register(actions);
		PcpSalesApi.register(actions);
		MarketingApi.register(actions);
		DstApi.register(actions);
		DlrApi.register(actions);
		EntryApi.register(actions);
		ServicesApi.register(serviceActions);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		api = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(settings.getProperty("api.port"))), 0);
		api.createContext("/", this::handleApi);
		api.start();
		if (services) {
			this.services = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			this.services.createContext("/", this::handleService);
			this.services.start();
		}
	}

	/** How many sessions are logged in. */
	public int loggedInSessions() {
		int count = 0;
		for (Session session : sessions.values()) {
			count += session.loggedIn() ? 1 : 0;
		}
		return count;
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		api.stop(0);
		if (services != null) {
			services.stop(0);
		}
		db.close();
	}

	/** The API: basic auth, then passkey, then the session's action. */
	private void handleApi(HttpExchange ex) throws IOException {
		try {
			if (ex.getRequestURI().getPath().startsWith("/img/")) {
				serveImage(ex);
				return;
			}
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(settings.getProperty("api.username") + ":" + settings.getProperty("api.password")).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
				ex.sendResponseHeaders(401, -1);
				return;
			}
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			Session session = session(ex);
			Map<String, Object> reply;
			if (!settings.getProperty("api.passkey").equals(params.get("apiPasskey"))) {
				reply = Call.failed("Invalid API passkey");
			} else {
				String action = params.get("action");
				Action handler = actions.get(action + "@" + session.accountType2);
				if (handler == null) {
					handler = actions.get(action + "@" + session.accountType);
				}
				if (handler == null) {
					handler = actions.get(action);
				}
				reply = handler == null ? Call.failed("Unknown action: " + action)
						: run(handler, new Call(this, params, session));
			}
			send(ex, GSON.toJson(reply));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, GSON.toJson(Call.failed(String.valueOf(e.getMessage()))));
		} finally {
			ex.close();
		}
	}

	/** The notify and update servers: POST form parameters, told apart by the host name. */
	private void handleService(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":.*", "");
			Action handler = serviceActions.get(host + "/" + params.get("action"));
			Map<String, Object> reply = handler == null ? Call.failed("Unknown action: " + params.get("action"))
					: run(handler, new Call(this, params, new Session()));
			send(ex, GSON.toJson(reply));
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> run(Action handler, Call call) {
		try {
			return handler.handle(call);
		} catch (Call.Failure e) {
			return Call.failed(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return Call.failed(String.valueOf(e.getMessage()));
		}
	}

	private Session session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith(SESSION_COOKIE + "=")) {
					Session session = sessions.get(cookie.substring(SESSION_COOKIE.length() + 1));
					if (session != null) {
						return session;
					}
				}
			}
		}
		Session session = new Session();
		session.id = UUID.randomUUID().toString();
		sessions.put(session.id, session);
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
		return session;
	}

	/** Serves a user's avatar: a small PNG kept beside this class. */
	private void serveImage(HttpExchange ex) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("avatar.png");
		byte[] body = readAll(in);
		in.close();
		ex.getResponseHeaders().add("Content-Type", "image/png");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
		ex.close();
	}

	/** The base URL of the API, for links the server hands out. */
	String apiBase() {
		return "http://127.0.0.1:" + settings.getProperty("api.port");
	}

	private static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.put(key, value);
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
