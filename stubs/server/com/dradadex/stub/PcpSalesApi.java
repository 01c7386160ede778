/* Part of the servers' stand-in (see StubServer): its actions for one area of the app. */
package com.dradadex.stub;

import java.util.Map;

final class PcpSalesApi {

	static void register(Map<String, Action> actions) {
	}
}
