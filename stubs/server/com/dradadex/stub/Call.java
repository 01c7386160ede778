/* Part of the servers' stand-in (see StubServer): one request, with its parameters and session. */
package com.dradadex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

	/** Answered as {"status":"failed","msg":...}. */
	public static final class Failure extends Exception {
		public Failure(String msg) {
			super(msg);
		}
	}

	public final StubServer server;
	public final Map<String, String> params;
	public final Session session;
	public final Db db;

	Call(StubServer server, Map<String, String> params, Session session) {
		this.server = server;
		this.params = params;
		this.session = session;
		this.db = server.db;
	}

	/** A parameter that must be there and not empty. */
	public String param(String name) throws Failure {
		String value = params.get(name);
		if (value == null || value.trim().length() == 0) {
			throw new Failure("Missing parameter: " + name);
		}
		return value.trim();
	}

	public String optParam(String name, String fallback) {
		String value = params.get(name);
		return value == null || value.trim().length() == 0 ? fallback : value.trim();
	}

	public int intParam(String name) throws Failure {
		try {
			return Integer.parseInt(param(name));
		} catch (NumberFormatException e) {
			throw new Failure("Bad parameter: " + name);
		}
	}

	public int optIntParam(String name, int fallback) throws Failure {
		return params.get(name) == null || params.get(name).trim().length() == 0 ? fallback : intParam(name);
	}

	/** The session must be logged in, as one of the given account types (none: any). */
	public Session user(String... accountTypes) throws Failure {
		if (!session.loggedIn()) {
			throw new Failure("Not logged in");
		}
		if (accountTypes.length == 0) {
			return session;
		}
		for (String type : accountTypes) {
			if (type.equals(session.accountType) || type.equals(session.accountType2)) {
				return session;
			}
		}
		throw new Failure("Not allowed for " + session.accountType);
	}

	/** The principal whose data the session sees: its own, its distributor's or the dealer's merchant. */
	public int principalId() throws Failure {
		Session s = user();
		if ("PRINCIPAL".equals(s.accountType)) {
			return s.refId;
		}
		if ("DISTRIBUTOR".equals(s.accountType)) {
			return ((Number) db.one("SELECT principal_id FROM distributors WHERE id = ?", s.refId).get("principal_id")).intValue();
		}
		String merchant = params.get("merchantId");
		if (merchant != null && merchant.matches("\\d+")) {
			return Integer.parseInt(merchant);
		}
		if (s.merchantId == null) {
			throw new Failure("No merchant selected");
		}
		return s.merchantId;
	}

	/** A JSON object from key, value, key, value... */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> object = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	public static Map<String, Object> success(Object... keysAndValues) {
		Map<String, Object> reply = obj("status", "success");
		reply.putAll(obj(keysAndValues));
		return reply;
	}

	public static Map<String, Object> data(Object data) {
		return success("data", data);
	}

	public static Map<String, Object> failed(String msg, Object... keysAndValues) {
		Map<String, Object> reply = obj("status", "failed", "msg", msg);
		reply.putAll(obj(keysAndValues));
		return reply;
	}
}
