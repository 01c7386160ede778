/* Part of the servers' stand-in (see StubServer): numbers as the app's screens show them. */
package com.dradadex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class Figures {

	private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

	/** A stored number (or its text); null as 0. */
	static BigDecimal dec(Object value) {
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	/** An amount as the app shows it after "RM": two decimals, no grouping. */
	static String money(Object value) {
		return dec(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** part as a percentage of whole, to the given places; 0 when whole is 0. */
	static String percent(Object part, Object whole, int places) {
		BigDecimal base = dec(whole);
		return (base.signum() == 0 ? BigDecimal.ZERO.setScale(places)
				: dec(part).multiply(HUNDRED).divide(base, places, RoundingMode.HALF_UP)).toPlainString();
	}

	/** How much now grew over before, as a percentage of before. */
	static String growth(Object now, Object before, int places) {
		return percent(dec(now).subtract(dec(before)), before, places);
	}

	/** amount per unit, to the cent; 0.00 when there are no units. */
	static BigDecimal average(Object amount, Object quantity) {
		BigDecimal units = dec(quantity);
		return units.signum() == 0 ? BigDecimal.ZERO.setScale(2) : dec(amount).divide(units, 2, RoundingMode.HALF_UP);
	}
}
