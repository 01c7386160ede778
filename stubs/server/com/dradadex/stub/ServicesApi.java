/* Part of the servers' stand-in (see StubServer): the notify and update servers' actions. */
package com.dradadex.stub;

import java.util.List;
import java.util.Map;

/**
 * Registers handlers, keyed by host and action, that answer notify-server device registration and
 * update-server version checks from the database; each one first requires the package and access
 * key to match a stored row, failing otherwise.
 */
final class ServicesApi {

	/** Keys are "host/action". */
	static void register(Map<String, Action> actions) {
		actions.put("notify.service.example/isRegistered", call -> Call.success("isRegistered", device(call) == null ? "0" : "1"));
		actions.put("notify.service.example/register", call -> {
			if (device(call) == null) {
				call.db.update("INSERT INTO notify_devices (package_code, device_id) VALUES (?, ?)", call.param("package"), call.param("uid"));
			}
			return Call.success();
		});
		actions.put("notify.service.example/unregister", call -> {
			if (device(call) == null) {
				throw new Call.Failure("Device not registered");
			}
			call.db.update("DELETE FROM notify_devices WHERE package_code = ? AND device_id = ?", call.param("package"), call.param("uid"));
			return Call.success();
		});
		actions.put("versi.service.example/checkUpdate", ServicesApi::checkUpdate);
	}

	/** The device's registration for the app (null if none), once the app's key is checked. */
	private static Map<String, Object> device(Call call) throws Call.Failure {
		if (call.db.one("SELECT package_code FROM notify_apps WHERE package_code = ? AND access_key = ?",
				call.param("package"), call.param("key")) == null) {
			throw new Call.Failure("Invalid package or key");
		}
		return call.db.one("SELECT device_id FROM notify_devices WHERE package_code = ? AND device_id = ?",
				call.param("package"), call.param("uid"));
	}

	private static Map<String, Object> checkUpdate(Call call) throws Call.Failure {
		List<Map<String, Object>> app = call.db.json("SELECT version_code, url FROM app_versions WHERE package_code = ? AND access_key = ?",
				call.param("package"), call.param("key"));
		if (app.isEmpty()) {
			throw new Call.Failure("Invalid package or key");
		}
		return Call.success("versionCode", app.get(0).get("version_code"), "url", app.get(0).get("url"));
	}
}
