/* Part of the servers' stand-in (see StubServer): one API action. */
package com.dradadex.stub;

import java.util.Map;

public interface Action {
	Map<String, Object> handle(Call call) throws Exception;
}
