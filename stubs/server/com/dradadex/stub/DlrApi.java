/* Part of the servers' stand-in (see StubServer): its actions for one area of the app. */
package com.dradadex.stub;

import static com.dradadex.stub.Figures.dec;
import static com.dradadex.stub.Figures.growth;
import static com.dradadex.stub.Figures.money;
import static com.dradadex.stub.Figures.percent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dealer's master dashboard (its own profile, associates, outlets, incentives, marketing info)
 * and its principal-specific dashboard and reports, for the merchant the request names or the
 * session chose. A dealer's sales are its sell-out; points are standard points, cash is standard
 * plus bonus cash, and bonus points are the bonus cash at the row's points-per-ringgit rate.
 * "This year" is the year of the latest stored period and "this period" that period.
 */
final class DlrApi {

	/** The bonus points of a sales row s. */
	private static final String BONUS_POINTS = "CASE WHEN s.standard_cash > 0"
			+ " THEN CAST(ROUND(s.bonus_cash * s.standard_points / s.standard_cash, 0) AS INT) ELSE 0 END";

	static void register(Map<String, Action> actions) {
		actions.put("dlrGetDetail", DlrApi::getDetail);
		actions.put("dlrEditDetail", DlrApi::editDetail);
		actions.put("dlrGetAssociate", call -> Call.data(Call.obj("list", call.db.json(
				"SELECT name AS associate_name FROM associates WHERE dealer_id = ? ORDER BY id", dealer(call)))));
		actions.put("dlrOutlet", call -> Call.data(Call.obj("list", call.db.json("SELECT id, name AS outlet_name,"
				+ " code AS outlet_code, tel AS contact_tel, fax, address FROM outlets WHERE dealer_id = ? ORDER BY id",
				dealer(call)))));
		actions.put("dlrOutletEdit", DlrApi::outletEdit);
		actions.put("dlrIncentiveSummary", DlrApi::incentiveSummary);
		actions.put("dlrMarketingInfo", call -> Call.data(call.db.json("SELECT m.name AS marketing_info_name,"
				+ " m.description AS marketing_info_description, p.name AS merchant_name,"
				+ " FORMATDATETIME(m.start_date, 'd MMM yyyy', 'en') || ' - ' || FORMATDATETIME(m.end_date, 'd MMM yyyy', 'en')"
				+ " AS marketing_info_period FROM marketing_info m JOIN principals p ON p.id = m.principal_id"
				+ " WHERE m.principal_id IN (SELECT principal_id FROM dealer_merchants WHERE dealer_id = ?)"
				+ " ORDER BY m.start_date DESC, m.id", dealer(call))));
		actions.put("dlrSalesVsTarget", DlrApi::salesVsTarget);
		actions.put("dlrDealerSales", DlrApi::quickStat);
		actions.put("dlrProductPerformanceTopBottom", DlrApi::productPerformanceTopBottom);
		actions.put("dlrProductPerformance", call -> Call.data(Call.obj("list", productPerformance(call, ""))));
		actions.put("dlrSalesTransaction", DlrApi::salesTransaction);
		actions.put("dlrSalesByProductType", DlrApi::salesByProductType);
		actions.put("dlrMarketingSupport", call -> Call.data(call.db.rows("SELECT budget_type_name,"
				+ " CAST(SUM(amount) AS BIGINT) AS total_budget FROM dlr_marketing_spend WHERE dealer_id = ? AND principal_id = ?"
				+ " GROUP BY budget_type_name ORDER BY total_budget DESC, budget_type_name", dealer(call), merchant(call))));
		actions.put("dlrCommitment", DlrApi::commitment);
	}

	private static int dealer(Call call) throws Call.Failure {
		return call.user("DEALER").refId;
	}

	/** The merchant the request names (or the session chose); it must be one the dealer sells. */
	private static int merchant(Call call) throws Call.Failure {
		int principal = call.principalId();
		if (call.db.one("SELECT 1 FROM dealer_merchants WHERE dealer_id = ? AND principal_id = ?",
				dealer(call), principal) == null) {
			throw new Call.Failure("Unknown merchant");
		}
		return principal;
	}

	private static Map<String, Object> getDetail(Call call) throws Call.Failure {
		return Call.data(call.db.json("SELECT business_name AS first_name, business_reg, phone AS office_telephone, fax,"
				+ " address, address_line2, address_line3, postal_code, city, state, country FROM dealers WHERE id = ?",
				dealer(call)).get(0));
	}

	/** Name and registration are required; the form prefills only those, so other fields left empty keep their value. */
	private static Map<String, Object> editDetail(Call call) throws Call.Failure {
		call.db.update("UPDATE dealers SET business_name = ?, business_reg = ?, phone = COALESCE(?, phone),"
				+ " fax = COALESCE(?, fax), address = COALESCE(?, address), address_line2 = COALESCE(?, address_line2),"
				+ " address_line3 = COALESCE(?, address_line3), postal_code = COALESCE(?, postal_code),"
				+ " city = COALESCE(?, city), state = COALESCE(?, state), country = COALESCE(?, country) WHERE id = ?",
				call.param("name"), call.param("businessReg"), call.optParam("officeTelephone", null),
				call.optParam("fax", null), call.optParam("address", null), call.optParam("addressLine2", null),
				call.optParam("addressLine3", null), call.optParam("postalCode", null), call.optParam("city", null),
				call.optParam("state", null), call.optParam("country", null), dealer(call));
		return Call.success();
	}

	private static Map<String, Object> outletEdit(Call call) throws Call.Failure {
		int dealer = dealer(call);
		int outlet = call.intParam("outletId");
		String code = call.param("outletCode");
		String name = call.param("outletName");
		if (call.db.one("SELECT 1 FROM outlets WHERE id = ? AND dealer_id = ?", outlet, dealer) == null) {
			throw new Call.Failure("Unknown outlet");
		}
		if (call.db.one("SELECT 1 FROM outlets WHERE dealer_id = ? AND code = ? AND id <> ?", dealer, code, outlet) != null) {
			throw new Call.Failure("Outlet code exists");
		}
		call.db.update("UPDATE outlets SET code = ?, name = ?, tel = ?, fax = ?, address = ? WHERE id = ?", code, name,
				call.optParam("contactTel", ""), call.optParam("fax", ""), call.optParam("address", ""), outlet);
		return Call.success();
	}

	/** Every merchant of the dealer with its sell-out, points and cash to date, and the totals. */
	private static Map<String, Object> incentiveSummary(Call call) throws Call.Failure {
		List<Map<String, Object>> list = call.db.rows("SELECT p.name AS principal_name,"
				+ " COALESCE(SUM(s.sales_amount), 0) AS total_sales_amount, COALESCE(SUM(s.standard_points), 0) AS total_point_earned,"
				+ " COALESCE(SUM(s.standard_cash + s.bonus_cash), 0) AS total_cash_earned FROM dealer_merchants m"
				+ " JOIN principals p ON p.id = m.principal_id LEFT JOIN sales s ON s.kind = 'SELL_OUT'"
				+ " AND s.dealer_id = m.dealer_id AND s.principal_id = m.principal_id"
				+ " WHERE m.dealer_id = ? GROUP BY p.id, p.name ORDER BY p.id", dealer(call));
		BigDecimal sales = BigDecimal.ZERO;
		BigDecimal points = BigDecimal.ZERO;
		BigDecimal cash = BigDecimal.ZERO;
		for (Map<String, Object> row : list) {
			sales = sales.add(dec(row.get("total_sales_amount")));
			points = points.add(dec(row.get("total_point_earned")));
			cash = cash.add(dec(row.get("total_cash_earned")));
			row.put("total_sales_amount", money(row.get("total_sales_amount")));
			row.put("total_point_earned", row.get("total_point_earned").toString());
			row.put("total_cash_earned", money(row.get("total_cash_earned")));
		}
		return Call.data(Call.obj("list", list, "total", Call.obj("total_sales_amount", money(sales),
				"total_point_earned", points.toPlainString(), "total_cash_earned", money(cash))));
	}

	/** One row per period of this year: the dealer's target and budget, sell-out, and the same quarter a year before. */
	private static Map<String, Object> salesVsTarget(Call call) throws Call.Failure {
		int dealer = dealer(call);
		int principal = merchant(call);
		return Call.data(call.db.rows("SELECT p.period_code, p.period_year,"
				+ " CAST(p.start_date AS VARCHAR) AS process_reference,"
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t WHERE t.dealer_id = ? AND t.principal_id = ?"
				+ " AND t.period_code = p.period_code) AS sales_amount_target_raw,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ?"
				+ " AND s.principal_id = ? AND s.period_code = p.period_code) AS actual_sales_amount_raw,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s JOIN periods q ON q.period_code = s.period_code"
				+ " WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ? AND s.principal_id = ?"
				+ " AND q.start_date = DATEADD('YEAR', -1, p.start_date)) AS previous_sales_amount_raw,"
				+ " (SELECT COALESCE(SUM(t.budget), 0) FROM targets t WHERE t.dealer_id = ? AND t.principal_id = ?"
				+ " AND t.period_code = p.period_code) AS budget_sales_amount_raw"
				+ " FROM periods p WHERE p.period_year = (SELECT MAX(period_year) FROM periods) ORDER BY p.period_code",
				dealer, principal, dealer, principal, dealer, principal, dealer, principal));
	}

	/** Quick Stat: this year's sell-out against last year and the targets, the year's incentives, the marketing support. */
	private static Map<String, Object> quickStat(Call call) throws Call.Failure {
		int dealer = dealer(call);
		int principal = merchant(call);
		Map<String, Object> period = call.db.one("SELECT period_code, period_year FROM periods ORDER BY period_code DESC LIMIT 1");
		String periodCode = (String) period.get("period_code");
		int year = (Integer) period.get("period_year");
		Map<String, Object> sold = call.db.one("SELECT"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.sales_amount END), 0) AS year_amount,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.sales_amount END), 0) AS last_amount,"
				+ " COALESCE(SUM(CASE WHEN s.period_code = ? THEN s.sales_amount END), 0) AS period_amount,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.standard_cash + s.bonus_cash END), 0) AS cash,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.standard_points END), 0) AS points,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN " + BONUS_POINTS + " END), 0) AS bonus_points"
				+ " FROM sales s JOIN periods pe ON pe.period_code = s.period_code"
				+ " WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ? AND s.principal_id = ?",
				year, year - 1, periodCode, year, year, year, dealer, principal);
		Map<String, Object> target = call.db.one("SELECT"
				+ " COALESCE(SUM(CASE WHEN t.period_code = ? THEN t.sales_amount_target END), 0) AS period_amount,"
				+ " COALESCE(SUM(t.sales_amount_target), 0) AS year_amount FROM targets t JOIN periods pe ON pe.period_code = t.period_code"
				+ " WHERE t.dealer_id = ? AND t.principal_id = ? AND pe.period_year = ?", periodCode, dealer, principal, year);
		Map<String, Object> support = call.db.one("SELECT COALESCE(SUM(amount), 0) AS spend FROM dlr_marketing_spend"
				+ " WHERE dealer_id = ? AND principal_id = ?", dealer, principal);
		// the sell-out of the periods with a commitment against their targets raised by the additional sales committed
		Map<String, Object> committed = call.db.one("SELECT"
				+ " COALESCE(SUM((SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s WHERE s.kind = 'SELL_OUT'"
				+ " AND s.dealer_id = c.dealer_id AND s.principal_id = c.principal_id AND s.period_code = c.period_code)), 0) AS sold,"
				+ " COALESCE(SUM(c.additional_sales_target + (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t"
				+ " WHERE t.dealer_id = c.dealer_id AND t.principal_id = c.principal_id AND t.period_code = c.period_code)), 0) AS target"
				+ " FROM dlr_commitments c WHERE c.dealer_id = ? AND c.principal_id = ?", dealer, principal);
		return Call.data(Call.obj("actual_sales_to_date", money(sold.get("year_amount")),
				"sales_amount_growth_percentage", growth(sold.get("year_amount"), sold.get("last_amount"), 1),
				"period_code", periodCode,
				"percentage_sales_amount_by_period", percent(sold.get("period_amount"), target.get("period_amount"), 1),
				"percentage_sales_amount_annually", percent(sold.get("year_amount"), target.get("year_amount"), 1),
				"total_cash_earned", money(sold.get("cash")),
				"total_point_earned", sold.get("points").toString(),
				"total_bonus_point_earned", sold.get("bonus_points").toString(),
				"marketing_support_to_date", money(support.get("spend")),
				"percentage_actual_add_sales", percent(committed.get("sold"), committed.get("target"), 1)));
	}

	/** Per product category, its better-selling half (at most three, best first) and the rest (at most three, worst first). */
	private static Map<String, Object> productPerformanceTopBottom(Call call) throws Call.Failure {
		Map<String, List<Map<String, Object>>> byCategory = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> row : productPerformance(call, "c.sort_id, ")) {
			String category = (String) row.remove("product_category");
			if (!byCategory.containsKey(category)) {
				byCategory.put(category, new ArrayList<Map<String, Object>>());
			}
			byCategory.get(category).add(row);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byCategory.entrySet()) {
			List<Map<String, Object>> products = e.getValue();
			int half = (products.size() + 1) / 2;
			List<Map<String, Object>> bottom = new ArrayList<Map<String, Object>>(products.subList(half, products.size()));
			Collections.reverse(bottom);
			list.add(Call.obj("productCategory", e.getKey(), "top", products.subList(0, Math.min(half, 3)),
					"bottom", bottom.subList(0, Math.min(bottom.size(), 3))));
		}
		return Call.data(Call.obj("list", list));
	}

	/** The merchant's products (of one category, or ALL) the dealer sold, best first after the given order. */
	private static List<Map<String, Object>> productPerformance(Call call, String order) throws Call.Failure {
		int dealer = dealer(call);
		int principal = merchant(call);
		String category = call.optParam("productCategory", "ALL");
		if (!"ALL".equals(category) && call.db.one("SELECT 1 FROM product_categories WHERE principal_id = ? AND name = ?",
				principal, category) == null) {
			throw new Call.Failure("Unknown product category");
		}
		return call.db.json("SELECT c.name AS product_category, p.product_name, SUM(s.sales_amount) AS sales_amount,"
				+ " SUM(s.standard_points) AS total_point_earned, SUM(s.standard_cash + s.bonus_cash) AS total_cash_earned"
				+ " FROM sales s JOIN products p ON p.id = s.product_id JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ? AND s.principal_id = ? AND (? = 'ALL' OR c.name = ?)"
				+ " GROUP BY c.id, c.name, c.sort_id, p.id, p.product_name"
				+ " ORDER BY " + order + "SUM(s.sales_amount) DESC, p.id", dealer, principal, category, category);
	}

	/** The dealer's sell-out rows of the merchant in one period, with their totals. */
	private static Map<String, Object> salesTransaction(Call call) throws Call.Failure {
		int dealer = dealer(call);
		int principal = merchant(call);
		String periodCode = call.param("periodCode");
		if (call.db.one("SELECT 1 FROM periods WHERE period_code = ?", periodCode) == null) {
			throw new Call.Failure("Unknown period");
		}
		String from = " FROM sales s JOIN principals m ON m.id = s.principal_id JOIN products p ON p.id = s.product_id"
				+ " JOIN product_categories c ON c.id = p.category_id LEFT JOIN outlets o ON o.id = s.outlet_id"
				+ " WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ? AND s.principal_id = ? AND s.period_code = ?";
		List<Map<String, Object>> list = call.db.json("SELECT CAST(s.sale_date AS VARCHAR) AS ordered_date,"
				+ " m.name AS merchant_name, c.name AS product_category, p.sku_code AS product_code,"
				+ " COALESCE(s.campaign_code, '') AS campaign_code, s.quantity, s.unit_price, s.sales_amount,"
				+ " COALESCE(o.name, '') AS outlet_name, s.standard_points, s.standard_cash, " + BONUS_POINTS + " AS bonus_points,"
				+ " s.bonus_cash" + from + " ORDER BY s.sale_date, s.id", dealer, principal, periodCode);
		Map<String, Object> total = call.db.json("SELECT COALESCE(SUM(s.quantity), 0) AS quantity,"
				+ " COALESCE(SUM(s.sales_amount), 0.00) AS sales_amount, COALESCE(SUM(s.standard_points), 0) AS standard_points,"
				+ " COALESCE(SUM(s.standard_cash), 0.00) AS standard_cash, COALESCE(SUM(" + BONUS_POINTS + "), 0) AS bonus_points,"
				+ " COALESCE(SUM(s.bonus_cash), 0.00) AS bonus_cash" + from, dealer, principal, periodCode).get(0);
		return Call.data(Call.obj("meta", Call.obj("listCount", list.size()), "total", total, "list", list));
	}

	/**
	 * With a product category (the table): that category's sell-out and the dealer's targets per period
	 * of the year. With the year alone (the chart): the year's sell-out per product category.
	 */
	private static Map<String, Object> salesByProductType(Call call) throws Call.Failure {
		int dealer = dealer(call);
		int principal = merchant(call);
		int year = call.intParam("year");
		if (!call.params.containsKey("productCategory")) {
			return Call.data(call.db.rows("SELECT c.name AS product_type, CAST(SUM(s.sales_amount) AS BIGINT) AS sales_amount_raw"
					+ " FROM sales s JOIN periods pe ON pe.period_code = s.period_code JOIN products p ON p.id = s.product_id"
					+ " JOIN product_categories c ON c.id = p.category_id WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ?"
					+ " AND s.principal_id = ? AND pe.period_year = ? GROUP BY c.id, c.name, c.sort_id ORDER BY c.sort_id",
					dealer, principal, year));
		}
		Map<String, Object> category = call.db.one("SELECT id, name FROM product_categories WHERE principal_id = ? AND name = ?",
				principal, call.param("productCategory"));
		if (category == null) {
			throw new Call.Failure("Unknown product category");
		}
		List<Map<String, Object>> list = call.db.json("SELECT c.name AS product_type, pe.period_year,"
				+ " LOWER(SUBSTRING(pe.period_code, 6)) AS period_code,"
				+ " (SELECT COALESCE(SUM(t.quantity_target), 0) FROM targets t WHERE t.dealer_id = ? AND t.principal_id = ?"
				+ " AND t.period_code = pe.period_code) AS quantity_target,"
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0.00) FROM targets t WHERE t.dealer_id = ? AND t.principal_id = ?"
				+ " AND t.period_code = pe.period_code) AS sales_amount_target,"
				+ " SUM(s.quantity) AS quantity, SUM(s.sales_amount) AS sales_amount"
				+ " FROM sales s JOIN periods pe ON pe.period_code = s.period_code JOIN products p ON p.id = s.product_id"
				+ " JOIN product_categories c ON c.id = p.category_id WHERE s.kind = 'SELL_OUT' AND s.dealer_id = ?"
				+ " AND s.principal_id = ? AND pe.period_year = ? AND c.id = ?"
				+ " GROUP BY c.name, pe.period_year, pe.period_code ORDER BY pe.period_code",
				dealer, principal, dealer, principal, dealer, principal, year, category.get("id"));
		long quantityTarget = 0;
		long quantity = 0;
		BigDecimal amountTarget = BigDecimal.ZERO;
		BigDecimal amount = BigDecimal.ZERO;
		for (Map<String, Object> row : list) {
			quantityTarget += Long.parseLong((String) row.get("quantity_target"));
			quantity += Long.parseLong((String) row.get("quantity"));
			amountTarget = amountTarget.add(dec(row.get("sales_amount_target")));
			amount = amount.add(dec(row.get("sales_amount")));
		}
		return Call.data(Call.obj("meta", Call.obj("listCount", list.size()), "total", Call.obj(
				"quantity_target", Long.toString(quantityTarget), "sales_amount_target", money(amountTarget),
				"quantity", Long.toString(quantity), "sales_amount", money(amount)), "list", list));
	}

	/** Per period with a commitment: budget, committed additional sales and target; then spend, sell-out and growth. */
	private static Map<String, Object> commitment(Call call) throws Call.Failure {
		List<Map<String, Object>> rows = call.db.rows("SELECT c.period_code, c.additional_sales_target,"
				+ " (SELECT COALESCE(SUM(t.budget), 0) FROM targets t WHERE t.dealer_id = c.dealer_id"
				+ " AND t.principal_id = c.principal_id AND t.period_code = c.period_code) AS budget,"
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t WHERE t.dealer_id = c.dealer_id"
				+ " AND t.principal_id = c.principal_id AND t.period_code = c.period_code) AS target,"
				+ " (SELECT COALESCE(SUM(m.amount), 0) FROM dlr_marketing_spend m WHERE m.dealer_id = c.dealer_id"
				+ " AND m.principal_id = c.principal_id AND m.period_code = c.period_code) AS spend,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.dealer_id = c.dealer_id"
				+ " AND s.principal_id = c.principal_id AND s.period_code = c.period_code) AS sold"
				+ " FROM dlr_commitments c WHERE c.dealer_id = ? AND c.principal_id = ? ORDER BY c.period_code",
				dealer(call), merchant(call));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			list.add(Call.obj("period_code", row.get("period_code"),
					"budget_sales_amount", money(row.get("budget")),
					"additional_sales_amount_target", money(row.get("additional_sales_target")),
					"sales_amount_target", money(row.get("target")),
					"target_percentage", percent(row.get("additional_sales_target"), row.get("target"), 1),
					"marketing_support_spend", money(row.get("spend")),
					"product_sales_amount", money(row.get("sold")),
					"total_sales_amount", money(dec(row.get("spend")).add(dec(row.get("sold")))),
					"incremental_sales_growth", growth(row.get("sold"), row.get("target"), 1)));
		}
		return Call.data(list);
	}
}
