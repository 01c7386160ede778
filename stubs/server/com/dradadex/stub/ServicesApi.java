/* Part of the servers' stand-in (see StubServer): the notify and update servers' actions. */
package com.dradadex.stub;

import java.util.Map;

final class ServicesApi {

	/** Keys are "host/action". */
	static void register(Map<String, Action> actions) {
	}
}
