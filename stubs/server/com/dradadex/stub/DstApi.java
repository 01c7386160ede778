/* Part of the servers' stand-in (see StubServer): its actions for one area of the app. */
package com.dradadex.stub;

import static com.dradadex.stub.Figures.average;
import static com.dradadex.stub.Figures.dec;
import static com.dradadex.stub.Figures.growth;
import static com.dradadex.stub.Figures.percent;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The distributor's dashboard, profile and sales reports, always for the session's distributor. */
final class DstApi {

	/** The profile edit form's keys and the distributors columns they are kept in. */
	private static final String[][] PROFILE_FIELDS = { { "name", "first_name" }, { "businessReg", "business_reg" },
			{ "officeTelephone", "phone" }, { "fax", "fax" }, { "address", "address" },
			{ "addressLine2", "address_line2" }, { "addressLine3", "address_line3" },
			{ "postalCode", "postal_code" }, { "city", "city" }, { "state", "state" }, { "country", "country" } };

	/** The distributor's sales of a kind, with their product, category and period. */
	private static final String SALES = " FROM sales s JOIN periods pe ON pe.period_code = s.period_code"
			+ " JOIN products p ON p.id = s.product_id JOIN product_categories c ON c.id = p.category_id"
			+ " WHERE s.kind = ? AND s.distributor_id = ?";

	static void register(Map<String, Action> actions) {
		actions.put("getDistributorDetail", call -> Call.data(call.db.json("SELECT first_name, business_reg,"
				+ " phone AS office_telephone, fax, address, address_line2, address_line3, postal_code, city, state,"
				+ " country FROM distributors WHERE id = ?", distributor(call))));
		actions.put("distEditDetail", DstApi::editDetail);
		actions.put("getDistributorPrincipal", call -> Call.data(call.db.json("SELECT p.name AS first_name,"
				+ " p.mobile_telephone, p.home_telephone FROM distributors d JOIN principals p ON p.id = d.principal_id"
				+ " WHERE d.id = ?", distributor(call)).get(0)));
		actions.put("distQuickStat", DstApi::quickStat);
		actions.put("distDistributorSales", DstApi::distributorSales);
		actions.put("distSellThruSales", call -> Call.data(call.db.json("SELECT c.name AS product_type,"
				+ " SUM(s.quantity) AS quantity" + SALES + " GROUP BY c.sort_id, c.name ORDER BY c.sort_id",
				"SELL_THRU", distributor(call))));
		actions.put("distSellOutByDealer", DstApi::sellOutByDealer);
		actions.put("distSellOutSummary", DstApi::sellOutSummary);
		actions.put("distSalesByProductType", DstApi::salesByProductType);
	}

	private static int distributor(Call call) throws Call.Failure {
		return call.user("DISTRIBUTOR").refId;
	}

	/** The name may not be blank; the form prefills only name and registration, so other fields left empty keep their value. */
	private static Map<String, Object> editDetail(Call call) throws Call.Failure {
		int id = distributor(call);
		call.param("name");
		StringBuilder sql = new StringBuilder("UPDATE distributors SET ");
		List<Object> args = new ArrayList<Object>();
		for (String[] field : PROFILE_FIELDS) {
			sql.append(args.isEmpty() ? "" : ", ").append(field[1]).append(" = COALESCE(?, ").append(field[1]).append(")");
			args.add(call.optParam(field[0], null));
		}
		args.add(id);
		call.db.update(sql.append(" WHERE id = ?").toString(), args.toArray());
		return Call.success();
	}

	/** The dealers the distributor serves and their associates (sales persons). */
	private static Map<String, Object> quickStat(Call call) throws Call.Failure {
		int id = distributor(call);
		Object dealers = call.db.one("SELECT COUNT(DISTINCT dealer_id) AS n FROM dealer_merchants WHERE distributor_id = ?",
				id).get("n");
		Object persons = call.db.one("SELECT COUNT(*) AS n FROM associates WHERE dealer_id IN"
				+ " (SELECT dealer_id FROM dealer_merchants WHERE distributor_id = ?)", id).get("n");
		return Call.data(Call.obj("total_registered_dealer", dealers.toString(),
				"total_registered_sales_person", persons.toString()));
	}

	/**
	 * Sell-out to date: the latest period with sales on record is the current one; the year to date is
	 * compared with the same span a year before and with the distributor's targets; then per category.
	 */
	private static Map<String, Object> distributorSales(Call call) throws Call.Failure {
		int id = distributor(call);
		Map<String, Object> current = call.db.one("SELECT pe.period_code, pe.period_year, pe.start_date, pe.end_date"
				+ SALES + " ORDER BY pe.start_date DESC LIMIT 1", "SELL_OUT", id);
		if (current == null) {
			throw new Call.Failure("No sales on record");
		}
		Object code = current.get("period_code");
		Object year = current.get("period_year");
		Object end = current.get("end_date");
		int lastYear = ((Number) year).intValue() - 1;
		Date lastEnd = Date.valueOf(((Date) end).toLocalDate().minusYears(1));
		Map<String, Object> periodTarget = call.db.one("SELECT SUM(quantity_target) AS quantity,"
				+ " SUM(sales_amount_target) AS amount FROM targets WHERE distributor_id = ? AND period_code = ?", id, code);
		Map<String, Object> annualTarget = call.db.one("SELECT SUM(t.quantity_target) AS quantity,"
				+ " SUM(t.sales_amount_target) AS amount FROM targets t JOIN periods pe ON pe.period_code = t.period_code"
				+ " WHERE t.distributor_id = ? AND pe.period_year = ?", id, year);
		List<Map<String, Object>> categories = call.db.rows("SELECT c.name,"
				+ " SUM(CASE WHEN pe.period_code = ? THEN s.sales_amount ELSE 0 END) AS period_amount,"
				+ " SUM(CASE WHEN pe.period_code = ? THEN s.quantity ELSE 0 END) AS period_quantity,"
				+ " SUM(CASE WHEN pe.period_year = ? THEN s.sales_amount ELSE 0 END) AS amount,"
				+ " SUM(CASE WHEN pe.period_year = ? THEN s.quantity ELSE 0 END) AS quantity,"
				+ " SUM(CASE WHEN pe.period_year = ? AND pe.end_date <= ? THEN s.sales_amount ELSE 0 END) AS last_amount,"
				+ " SUM(CASE WHEN pe.period_year = ? AND pe.end_date <= ? THEN s.quantity ELSE 0 END) AS last_quantity"
				+ SALES + " AND pe.end_date <= ? GROUP BY c.sort_id, c.name ORDER BY c.sort_id",
				code, code, year, year, lastYear, lastEnd, lastYear, lastEnd, "SELL_OUT", id, end);
		String[] keys = { "period_amount", "period_quantity", "amount", "quantity", "last_amount", "last_quantity" };
		BigDecimal[] total = new BigDecimal[keys.length];
		for (int i = 0; i < keys.length; i++) {
			total[i] = BigDecimal.ZERO;
		}
		Map<String, Object> productSales = Call.obj();
		for (Map<String, Object> category : categories) {
			BigDecimal[] values = new BigDecimal[keys.length];
			for (int i = 0; i < keys.length; i++) {
				values[i] = dec(category.get(keys[i]));
				total[i] = total[i].add(values[i]);
			}
			productSales.put((String) category.get("name"), salesBlock(values, code, periodTarget, annualTarget));
		}
		return Call.data(Call.obj("totalSales", salesBlock(total, code, periodTarget, annualTarget),
				"productSales", productSales));
	}

	/** One block of the sell-out dashboard from period, year-to-date and last-year amounts and quantities. */
	private static Map<String, Object> salesBlock(BigDecimal[] v, Object code, Map<String, Object> periodTarget,
			Map<String, Object> annualTarget) {
		return Call.obj("actual_sales_to_date", money(v[2]), "actual_quantity_to_date", v[3].toPlainString(),
				"sales_amount_growth_percentage", growth(v[2], v[4], 2),
				"quantity_growth_percentage", growth(v[3], v[5], 2),
				"period_code", code,
				"percentage_sales_amount_by_period", percent(v[0], periodTarget.get("amount"), 2),
				"percentage_quantity_by_period", percent(v[1], periodTarget.get("quantity"), 2),
				"percentage_sales_amount_annually", percent(v[2], annualTarget.get("amount"), 2),
				"percentage_quantity_annually", percent(v[3], annualTarget.get("quantity"), 2));
	}

	/** reportType 1: the dealers' sell-out in the period and year, top sellers first. */
	private static Map<String, Object> sellOutByDealer(Call call) throws Call.Failure {
		int id = distributor(call);
		reportType(call, "1");
		String period = period(call);
		List<Map<String, Object>> rows = call.db.rows("SELECT d.business_name AS dealer_name,"
				+ " SUM(s.sales_amount) AS sales_amount, SUM(s.quantity) AS quantity,"
				+ " SUM(s.standard_points) AS total_point_earned, SUM(s.standard_cash + s.bonus_cash) AS total_cash_earned"
				+ SALES.replace(" WHERE", " JOIN dealers d ON d.id = s.dealer_id WHERE")
				+ " AND s.period_code = ? AND pe.period_year = ? GROUP BY d.id, d.business_name ORDER BY sales_amount DESC, d.id",
				"SELL_OUT", id, period, call.intParam("year"));
		BigDecimal[] total = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		for (Map<String, Object> row : rows) {
			total[0] = total[0].add(dec(row.get("sales_amount")));
			total[1] = total[1].add(dec(row.get("quantity")));
			total[2] = total[2].add(dec(row.get("total_point_earned")));
			total[3] = total[3].add(dec(row.get("total_cash_earned")));
			row.put("sales_amount", money(row.get("sales_amount")));
			row.put("quantity", row.get("quantity").toString());
			row.put("total_point_earned", row.get("total_point_earned").toString());
			row.put("total_cash_earned", money(row.get("total_cash_earned")));
		}
		return Call.data(Call.obj("meta", Call.obj("listCount", rows.size()), "list", rows,
				"total", Call.obj("sales_amount", money(total[0]), "quantity", total[1].toPlainString(),
						"total_point_earned", total[2].toPlainString(), "total_cash_earned", money(total[3]))));
	}

	/** reportType 2: the sell-out in the period and year per product, with the average unit price. */
	private static Map<String, Object> sellOutSummary(Call call) throws Call.Failure {
		int id = distributor(call);
		reportType(call, "2");
		String period = period(call);
		List<Map<String, Object>> rows = call.db.rows("SELECT c.name AS product_category, p.sku_code AS product_sku_code,"
				+ " SUM(s.sales_amount) AS sales_amount, SUM(s.quantity) AS quantity" + SALES
				+ " AND s.period_code = ? AND pe.period_year = ? GROUP BY c.sort_id, c.name, p.sku_code"
				+ " ORDER BY c.sort_id, p.sku_code", "SELL_OUT", id, period, call.intParam("year"));
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal quantity = BigDecimal.ZERO;
		for (Map<String, Object> row : rows) {
			amount = amount.add(dec(row.get("sales_amount")));
			quantity = quantity.add(dec(row.get("quantity")));
			row.put("average_sales_amount", money(average(row.get("sales_amount"), row.get("quantity"))));
			row.put("sales_amount", money(row.get("sales_amount")));
			row.put("quantity", row.get("quantity").toString());
		}
		return Call.data(Call.obj("meta", Call.obj("listCount", rows.size()), "list", rows,
				"total", Call.obj("salesAmount", money(amount), "quantity", quantity.toPlainString(),
						"totalAverageSalesAmount", money(average(amount, quantity)))));
	}

	/**
	 * The sell-out of one product category in a year: reportType 3, an object with a row per period
	 * against the distributor's targets; reportType 1, an array with each product's amount (the pie).
	 */
	private static Map<String, Object> salesByProductType(Call call) throws Call.Failure {
		int id = distributor(call);
		String type = call.param("reportType");
		String category = call.param("productCategory");
		int year = call.intParam("year");
		if (call.db.one("SELECT id FROM product_categories WHERE principal_id = ? AND name = ?", call.principalId(),
				category) == null) {
			throw new Call.Failure("Unknown product category: " + category);
		}
		if ("1".equals(type)) {
			List<Map<String, Object>> rows = call.db.rows("SELECT p.product_name AS product_type,"
					+ " SUM(s.sales_amount) AS amount" + SALES + " AND c.name = ? AND pe.period_year = ?"
					+ " GROUP BY p.id, p.product_name ORDER BY p.id", "SELL_OUT", id, category, year);
			for (Map<String, Object> row : rows) {
				row.put("sales_amount_raw", dec(row.remove("amount")).longValue());
			}
			return Call.data(rows);
		}
		reportType(call, "3");
		List<Map<String, Object>> rows = call.db.rows("SELECT pe.period_code, t.quantity_target, t.sales_amount_target,"
				+ " SUM(s.quantity) AS quantity, SUM(s.sales_amount) AS sales_amount"
				+ SALES.replace(" WHERE", " LEFT JOIN (SELECT period_code, SUM(quantity_target) AS quantity_target,"
						+ " SUM(sales_amount_target) AS sales_amount_target FROM targets WHERE distributor_id = ?"
						+ " GROUP BY period_code) t ON t.period_code = pe.period_code WHERE")
				+ " AND c.name = ? AND pe.period_year = ?"
				+ " GROUP BY pe.period_code, t.quantity_target, t.sales_amount_target ORDER BY pe.period_code",
				id, "SELL_OUT", id, category, year);
		BigDecimal[] total = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		String[] keys = { "quantity_target", "sales_amount_target", "quantity", "sales_amount" };
		for (Map<String, Object> row : rows) {
			for (int i = 0; i < keys.length; i++) {
				BigDecimal value = dec(row.get(keys[i]));
				total[i] = total[i].add(value);
				row.put(keys[i], i % 2 == 0 ? value.toPlainString() : money(value));
			}
		}
		return Call.data(Call.obj("meta", Call.obj("listCount", rows.size()), "list", rows,
				"total", Call.obj("quantity_target", total[0].toPlainString(), "sales_amount_target", money(total[1]),
						"quantity", total[2].toPlainString(), "sales_amount", money(total[3]))));
	}

	private static void reportType(Call call, String expected) throws Call.Failure {
		if (!expected.equals(call.param("reportType"))) {
			throw new Call.Failure("Unknown reportType: " + call.param("reportType"));
		}
	}

	/** The periodCode parameter, which must name a stored period. */
	private static String period(Call call) throws Call.Failure {
		String code = call.param("periodCode");
		if (call.db.one("SELECT period_code FROM periods WHERE period_code = ?", code) == null) {
			throw new Call.Failure("Unknown period: " + code);
		}
		return code;
	}

	/** An amount as the app shows it after "RM": 12,345.60. */
	private static String money(Object amount) {
		return String.format(Locale.US, "%,.2f", dec(amount));
	}
}
