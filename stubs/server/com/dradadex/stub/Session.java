/* Part of the servers' stand-in (see StubServer): what the server keeps per session cookie. */
package com.dradadex.stub;

public final class Session {
	String id;
	/** The logged-in user, or null. */
	public Integer userId;
	public String accountType = "";
	public String accountType2 = "";
	/** The principal, distributor or dealer the user belongs to. */
	public Integer refId;
	/** The associate's own id (accountType2 ASSOCIATE). */
	public Integer associateId;
	/** The dealer's chosen merchant (a principal id), set by dlrChangeMerchant. */
	public Integer merchantId;

	public boolean loggedIn() {
		return userId != null;
	}
}
