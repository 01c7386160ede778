/* Part of the servers' stand-in (see StubServer): its actions for one area of the app. */
package com.dradadex.stub;

import static com.dradadex.stub.Figures.growth;
import static com.dradadex.stub.Figures.percent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The principal's dashboard. "This year" is the year of the latest stored period and "this
 * period" that period; actual sales are the dealers' sell-out, a distributor's sales its sell-thru.
 */
final class PcpApi {

	static void register(Map<String, Action> actions) {
		actions.put("pcpSalesVsTarget", PcpApi::salesVsTarget);
		actions.put("pcpQuickStat", PcpApi::quickStat);
		actions.put("pcpSellThruSales", PcpApi::sellThruSales);
		actions.put("pcpDistributorSales", PcpApi::distributorSales);
		actions.put("pcpTopDealerSales", PcpApi::topDealerSales);
		actions.put("pcpMarketingInfo", PcpApi::marketingInfo);
	}

	/** One row per period of this year: targets and budget, sell-out and the same quarter's a year before. */
	private static Map<String, Object> salesVsTarget(Call call) throws Call.Failure {
		int principal = call.user("PRINCIPAL").refId;
		return Call.data(call.db.rows("SELECT p.period_code, p.period_year,"
				+ " CAST(p.start_date AS VARCHAR) AS process_reference,"
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t"
				+ " WHERE t.principal_id = ? AND t.period_code = p.period_code) AS sales_amount_target,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s"
				+ " WHERE s.kind = 'SELL_OUT' AND s.principal_id = ? AND s.period_code = p.period_code) AS actual_sales_amount,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s JOIN periods q ON q.period_code = s.period_code"
				+ " WHERE s.kind = 'SELL_OUT' AND s.principal_id = ?"
				+ " AND q.start_date = DATEADD('YEAR', -1, p.start_date)) AS previous_sales_amount,"
				+ " (SELECT COALESCE(SUM(t.budget), 0) FROM targets t"
				+ " WHERE t.principal_id = ? AND t.period_code = p.period_code) AS budget_sales_amount"
				+ " FROM periods p WHERE p.period_year = (SELECT MAX(period_year) FROM periods) ORDER BY p.period_code",
				principal, principal, principal, principal));
	}

	private static Map<String, Object> quickStat(Call call) throws Call.Failure {
		int principal = call.user("PRINCIPAL").refId;
		return Call.data(call.db.json("SELECT"
				+ " (SELECT COUNT(*) FROM distributors WHERE principal_id = ?) AS total_registered_distributor,"
				+ " (SELECT COUNT(DISTINCT dealer_id) FROM dealer_merchants WHERE principal_id = ?) AS total_registered_dealer,"
				+ " (SELECT COUNT(*) FROM associates WHERE dealer_id IN"
				+ " (SELECT dealer_id FROM dealer_merchants WHERE principal_id = ?)) AS total_registered_sales_person,"
				+ " (SELECT COUNT(*) FROM products p JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE c.principal_id = ?) AS total_product_sku",
				principal, principal, principal, principal).get(0));
	}

	/** Units the distributors sold to dealers, per product category. */
	private static Map<String, Object> sellThruSales(Call call) throws Call.Failure {
		return Call.data(call.db.json("SELECT c.name AS product_type, SUM(s.quantity) AS quantity FROM sales s"
				+ " JOIN products p ON p.id = s.product_id JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE s.kind = 'SELL_THRU' AND s.principal_id = ? GROUP BY c.id, c.name, c.sort_id ORDER BY c.sort_id",
				call.user("PRINCIPAL").refId));
	}

	/** The distributors' sell-thru this year, in all and per product category, against the dealers' targets. */
	private static Map<String, Object> distributorSales(Call call) throws Call.Failure {
		int principal = call.user("PRINCIPAL").refId;
		Map<String, Object> period = call.db.one("SELECT period_code, period_year FROM periods ORDER BY period_code DESC LIMIT 1");
		int year = (Integer) period.get("period_year");
		String periodCode = (String) period.get("period_code");
		Map<String, Object> target = call.db.one("SELECT"
				+ " COALESCE(SUM(CASE WHEN t.period_code = ? THEN t.sales_amount_target END), 0) AS period_amount,"
				+ " COALESCE(SUM(CASE WHEN t.period_code = ? THEN t.quantity_target END), 0) AS period_quantity,"
				+ " COALESCE(SUM(t.sales_amount_target), 0) AS year_amount, COALESCE(SUM(t.quantity_target), 0) AS year_quantity"
				+ " FROM targets t JOIN periods pe ON pe.period_code = t.period_code WHERE t.principal_id = ? AND pe.period_year = ?",
				periodCode, periodCode, principal, year);
		Map<String, Object> productSales = new LinkedHashMap<String, Object>();
		for (Map<String, Object> category : call.db.rows("SELECT DISTINCT c.id, c.name, c.sort_id FROM sales s"
				+ " JOIN periods pe ON pe.period_code = s.period_code JOIN products p ON p.id = s.product_id"
				+ " JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE s.kind = 'SELL_THRU' AND s.principal_id = ? AND pe.period_year = ? ORDER BY c.sort_id", principal, year)) {
			productSales.put((String) category.get("name"),
					sellThruFigures(call, principal, year, periodCode, target, " AND p.category_id = ?", category.get("id")));
		}
		return Call.data(Call.obj("totalSales", sellThruFigures(call, principal, year, periodCode, target, ""),
				"productSales", productSales));
	}

	/** The nine figures of one table of the distributor's sales; filter narrows the sales it sums. */
	private static Map<String, Object> sellThruFigures(Call call, int principal, int year, String periodCode,
			Map<String, Object> target, String filter, Object... filterArgs) {
		List<Object> args = new ArrayList<Object>(
				Arrays.<Object>asList(year, year, year - 1, year - 1, periodCode, periodCode, principal));
		args.addAll(Arrays.asList(filterArgs));
		Map<String, Object> sold = call.db.one("SELECT"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.sales_amount END), 0) AS year_amount,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.quantity END), 0) AS year_quantity,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.sales_amount END), 0) AS last_amount,"
				+ " COALESCE(SUM(CASE WHEN pe.period_year = ? THEN s.quantity END), 0) AS last_quantity,"
				+ " COALESCE(SUM(CASE WHEN s.period_code = ? THEN s.sales_amount END), 0) AS period_amount,"
				+ " COALESCE(SUM(CASE WHEN s.period_code = ? THEN s.quantity END), 0) AS period_quantity"
				+ " FROM sales s JOIN periods pe ON pe.period_code = s.period_code JOIN products p ON p.id = s.product_id"
				+ " WHERE s.kind = 'SELL_THRU' AND s.principal_id = ?" + filter, args.toArray());
		return Call.obj("actual_sales_to_date", ((BigDecimal) sold.get("year_amount")).setScale(2).toPlainString(),
				"actual_quantity_to_date", sold.get("year_quantity").toString(),
				"sales_amount_growth_percentage", growth(sold.get("year_amount"), sold.get("last_amount"), 1),
				"quantity_growth_percentage", growth(sold.get("year_quantity"), sold.get("last_quantity"), 1),
				"period_code", periodCode,
				"percentage_sales_amount_by_period", percent(sold.get("period_amount"), target.get("period_amount"), 1),
				"percentage_quantity_by_period", percent(sold.get("period_quantity"), target.get("period_quantity"), 1),
				"percentage_sales_amount_annually", percent(sold.get("year_amount"), target.get("year_amount"), 1),
				"percentage_quantity_annually", percent(sold.get("year_quantity"), target.get("year_quantity"), 1));
	}

	/** The dealers with the most sell-out to date (at most ten), with their share of all dealers' sell-out. */
	private static Map<String, Object> topDealerSales(Call call) throws Call.Failure {
		int principal = call.user("PRINCIPAL").refId;
		Object all = call.db.one("SELECT COALESCE(SUM(sales_amount), 0) AS amount FROM sales"
				+ " WHERE kind = 'SELL_OUT' AND principal_id = ?", principal).get("amount");
		List<Map<String, Object>> dealers = call.db.json("SELECT d.business_name AS dealer_name,"
				+ " SUM(s.sales_amount) AS total_sales_amount_to_date, SUM(s.quantity) AS total_sales_unit_to_date,"
				+ " SUM(s.standard_points) AS total_point_earned, SUM(s.standard_cash + s.bonus_cash) AS total_cash_earned"
				+ " FROM sales s JOIN dealers d ON d.id = s.dealer_id WHERE s.kind = 'SELL_OUT' AND s.principal_id = ?"
				+ " GROUP BY d.id, d.business_name ORDER BY total_sales_amount_to_date DESC, d.id LIMIT 10", principal);
		for (Map<String, Object> dealer : dealers) {
			dealer.put("sales_amount_percentage", percent(dealer.get("total_sales_amount_to_date"), all, 1));
		}
		return Call.data(dealers);
	}

	private static Map<String, Object> marketingInfo(Call call) throws Call.Failure {
		return Call.data(call.db.json("SELECT m.name AS marketing_info_name, m.description AS marketing_info_description,"
				+ " p.name AS merchant_name, FORMATDATETIME(m.start_date, 'd MMM yyyy', 'en') || ' - '"
				+ " || FORMATDATETIME(m.end_date, 'd MMM yyyy', 'en') AS marketing_info_period"
				+ " FROM marketing_info m JOIN principals p ON p.id = m.principal_id WHERE m.principal_id = ?"
				+ " ORDER BY m.start_date DESC, m.id", call.user("PRINCIPAL").refId));
	}
}
