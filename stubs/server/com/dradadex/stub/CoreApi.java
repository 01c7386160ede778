/* Part of the servers' stand-in (see StubServer): session, login and the lookups every area uses. */
package com.dradadex.stub;

import java.util.List;
import java.util.Map;

/**
 * Maps action names to handlers, each turning a Call into a reply map built with Call.success,
 * Call.failed or Call.data. login finds the user by username and lowercased md5Password and fills
 * the session, clearing any chosen merchant; dlrChangeMerchant, for dealers only, stores a
 * merchant linked to the dealer in the session, which Call.principalId falls back to; logout drops
 * the session from the server.
 */
final class CoreApi {

	static void register(Map<String, Action> actions) {
		actions.put("isLogin", CoreApi::isLogin);
		actions.put("login", CoreApi::login);
		actions.put("logout", CoreApi::logout);
		actions.put("getUserSession", CoreApi::getUserSession);
		actions.put("getReportPeriods", call -> Call.data(
				call.db.json("SELECT period_code FROM periods ORDER BY period_code DESC")));
		actions.put("getProductCategory", call -> Call.data(call.db.json(
				"SELECT name AS product_category FROM product_categories WHERE principal_id = ? ORDER BY sort_id",
				call.principalId())));
		actions.put("getRegions", call -> Call.data(
				call.db.json("SELECT region_code FROM regions ORDER BY region_code")));
		actions.put("getDistributorList", call -> Call.data(call.db.json(
				"SELECT id, first_name FROM distributors WHERE principal_id = ? ORDER BY id", call.principalId())));
		actions.put("dlrGetMerchants", CoreApi::dlrGetMerchants);
		actions.put("dlrChangeMerchant", CoreApi::dlrChangeMerchant);
	}

	private static Map<String, Object> isLogin(Call call) {
		Session s = call.session;
		return Call.success("login", s.loggedIn(), "accountType", s.accountType, "accountType2", s.accountType2,
				"email", s.loggedIn() ? email(call) : "");
	}

	private static Map<String, Object> login(Call call) throws Call.Failure {
		Map<String, Object> user = call.db.one("SELECT * FROM users WHERE username = ? AND md5_password = ?",
				call.optParam("username", ""), call.param("md5Password").toLowerCase());
		if (user == null) {
			return Call.failed("Invalid username or password", "login", false);
		}
		Session s = call.session;
		s.userId = (Integer) user.get("id");
		s.accountType = (String) user.get("account_type");
		s.accountType2 = (String) user.get("account_type2");
		s.refId = (Integer) user.get("ref_id");
		s.associateId = (Integer) user.get("associate_id");
		s.merchantId = null;
		return Call.success("login", true, "userSession", userSession(call));
	}

	private static Map<String, Object> logout(Call call) {
		if (!call.session.loggedIn()) {
			return Call.failed("Not logged in", "logout", false);
		}
		call.server.sessions.remove(call.session.id);
		return Call.success("logout", true);
	}

	private static Map<String, Object> getUserSession(Call call) throws Call.Failure {
		call.user();
		return Call.success("userSession", userSession(call));
	}

	private static Map<String, Object> userSession(Call call) {
		Map<String, Object> user = call.db.one("SELECT * FROM users WHERE id = ?", call.session.userId);
		String image = (String) user.get("image_url");
		return Call.obj("accountType", user.get("account_type"), "accountType2", user.get("account_type2"),
				"email", user.get("email"), "customerName", user.get("customer_name"),
				"imageUrl", image.length() > 0 ? call.server.apiBase() + image : "");
	}

	private static String email(Call call) {
		return (String) call.db.one("SELECT email FROM users WHERE id = ?", call.session.userId).get("email");
	}

	private static Map<String, Object> dlrGetMerchants(Call call) throws Call.Failure {
		List<Map<String, Object>> list = call.db.json("SELECT p.id, p.name AS business_name FROM dealer_merchants m"
				+ " JOIN principals p ON p.id = m.principal_id WHERE m.dealer_id = ? ORDER BY p.id",
				call.user("DEALER").refId);
		return Call.data(Call.obj("list", list));
	}

	private static Map<String, Object> dlrChangeMerchant(Call call) throws Call.Failure {
		Session s = call.user("DEALER");
		Map<String, Object> merchant = call.db.one("SELECT p.id, p.name FROM dealer_merchants m"
				+ " JOIN principals p ON p.id = m.principal_id WHERE m.dealer_id = ? AND p.id = ?",
				s.refId, call.intParam("merchantId"));
		if (merchant == null) {
			throw new Call.Failure("Unknown merchant");
		}
		s.merchantId = (Integer) merchant.get("id");
		return Call.success("merchantId", merchant.get("id").toString(), "merchantName", merchant.get("name"));
	}
}
