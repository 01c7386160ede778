/*
 * Part of the servers' stand-in (see StubServer): its actions for one area of the app, the principal's
 * sales reports (menu a2). Each reply filters and sums the stored sales (core.sql) and the sell-ins and
 * dealer stock counts of pcp_sales.sql by the request's distributor, category, period, year and region.
 */
package com.dradadex.stub;

import static com.dradadex.stub.Figures.average;
import static com.dradadex.stub.Figures.percent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PcpSalesApi {

	/** How many dealers the top and the bottom list show. */
	static final int RANKED_DEALERS = 3;

	static void register(Map<String, Action> actions) {
		actions.put("pcpSalesByDistributor", PcpSalesApi::salesByDistributor);
		actions.put("pcpSalesByDealerChart", PcpSalesApi::salesByDealerChart);
		actions.put("pcpSalesByDealer", PcpSalesApi::salesByDealer);
		actions.put("pcpDistributorVsDealer", PcpSalesApi::distributorVsDealer);
		actions.put("pcpSalesToDateByState", PcpSalesApi::salesToDateByState);
		actions.put("pcpSiStByRegion", PcpSalesApi::siStByRegion);
	}

	/**
	 * The distributors' sales to dealers (SELL_THRU): without reportType one row per distributor; with
	 * reportType=2 one distributor's sales in one period, one row per product.
	 */
	private static Map<String, Object> salesByDistributor(Call call) throws Call.Failure {
		int principal = principal(call);
		int reportType = call.optIntParam("reportType", 1);
		if (reportType == 1) {
			List<Map<String, Object>> rows = call.db.json("SELECT d.first_name AS distributor_name,"
					+ " SUM(s.sales_amount) AS sales_amount, SUM(s.quantity) AS quantity FROM sales s"
					+ " JOIN distributors d ON d.id = s.distributor_id WHERE s.kind = 'SELL_THRU' AND s.principal_id = ?"
					+ " GROUP BY d.id, d.first_name ORDER BY d.first_name", principal);
			for (Map<String, Object> row : rows) {
				row.put("average_sales_amount", average(row.get("sales_amount"), row.get("quantity")).toPlainString());
			}
			return Call.data(rows);
		}
		if (reportType != 2) {
			throw new Call.Failure("Bad parameter: reportType");
		}
		int distributor = distributor(call, principal);
		String period = period(call);
		List<Map<String, Object>> rows = call.db.json("SELECT c.name AS product_type, p.sku_code AS product_sku_code,"
				+ " SUM(s.sales_amount) AS sales_amount, SUM(s.quantity) AS quantity FROM sales s"
				+ " JOIN products p ON p.id = s.product_id JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE s.kind = 'SELL_THRU' AND s.principal_id = ? AND s.distributor_id = ? AND s.period_code = ?"
				+ " GROUP BY c.name, c.sort_id, p.sku_code ORDER BY c.sort_id, p.sku_code", principal, distributor, period);
		for (Map<String, Object> row : rows) {
			row.put("average_sales_amount", average(row.get("sales_amount"), row.get("quantity")).toPlainString());
		}
		Map<String, Object> total = total(rows, "sales_amount", "quantity");
		return Call.data(Call.obj("meta", meta(rows), "total",
				Call.obj("salesAmount", total.get("sales_amount"), "quantity", total.get("quantity")), "list", rows));
	}

	/** The dealers' sales to customers (SELL_OUT) to date, one slice per dealer type. */
	private static Map<String, Object> salesByDealerChart(Call call) throws Call.Failure {
		List<Map<String, Object>> slices = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : call.db.rows("SELECT d.dealer_type, SUM(s.sales_amount) AS amount FROM sales s"
				+ " JOIN dealers d ON d.id = s.dealer_id WHERE s.kind = 'SELL_OUT' AND s.principal_id = ?"
				+ " GROUP BY d.dealer_type ORDER BY amount DESC", principal(call))) {
			slices.add(Call.obj("dealer_type", row.get("dealer_type"), "actual_sales_to_date", whole(row.get("amount"))));
		}
		return Call.data(slices);
	}

	/**
	 * Each of the principal's dealers with its sales to customers (SELL_OUT) and targets to date:
	 * reportType 1 the top dealers, 2 the bottom ones (lowest first), 3 all of them.
	 */
	private static Map<String, Object> salesByDealer(Call call) throws Call.Failure {
		int principal = principal(call);
		int reportType = call.intParam("reportType");
		if (reportType < 1 || reportType > 3) {
			throw new Call.Failure("Bad parameter: reportType");
		}
		List<Map<String, Object>> rows = call.db.json("SELECT d.business_name AS dealer_name, d.dealer_type AS customer_category,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0.00) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.principal_id = m.principal_id"
				+ " AND s.dealer_id = d.id) AS actual_sales_to_date,"
				+ " (SELECT COALESCE(SUM(s.quantity), 0) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.principal_id = m.principal_id"
				+ " AND s.dealer_id = d.id) AS actual_unit_to_date,"
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0.00) FROM targets t WHERE t.principal_id = m.principal_id"
				+ " AND t.dealer_id = d.id) AS target"
				+ " FROM dealers d JOIN (SELECT DISTINCT dealer_id, principal_id FROM dealer_merchants WHERE principal_id = ?) m"
				+ " ON m.dealer_id = d.id ORDER BY actual_sales_to_date " + (reportType == 2 ? "ASC" : "DESC") + ", dealer_name",
				principal);
		if (reportType != 3 && rows.size() > RANKED_DEALERS) {
			rows = rows.subList(0, RANKED_DEALERS);
		}
		for (Map<String, Object> row : rows) {
			row.put("target_percentage", percent(row.get("actual_sales_to_date"), row.get("target"), 2));
		}
		Map<String, Object> total = total(rows, "actual_sales_to_date", "actual_unit_to_date", "target");
		total.put("target_percentage", percent(total.get("actual_sales_to_date"), total.get("target"), 2));
		return Call.data(Call.obj("meta", meta(rows), "total", total, "list", rows));
	}

	/**
	 * One distributor's products of one category in one period: its sell-in and sell-thru, its dealers'
	 * sell-out, the distributor's stock (sell-in less sell-thru up to the period's end) and the stock
	 * its dealers counted at the period's end. Products with nothing in the period are left out.
	 */
	private static Map<String, Object> distributorVsDealer(Call call) throws Call.Failure {
		int principal = principal(call);
		if (call.intParam("reportType") != 2) {
			throw new Call.Failure("Bad parameter: reportType");
		}
		int distributor = distributor(call, principal);
		Map<String, Object> category = category(call, principal);
		String period = period(call);
		List<Map<String, Object>> rows = call.db.json("SELECT d.first_name AS distributor_name, c.name AS product_type,"
				+ " p.sku_code AS product_sku_code,"
				+ " SUM(CASE WHEN m.kind = 'SELL_IN' AND m.period_code = ? THEN m.sales_amount ELSE 0 END) AS distributor_sales_amount,"
				+ " SUM(CASE WHEN m.kind = 'SELL_IN' AND m.period_code = ? THEN m.quantity ELSE 0 END) AS distributor_quantity,"
				+ " SUM(CASE WHEN m.kind = 'SELL_OUT' AND m.period_code = ? THEN m.sales_amount ELSE 0 END) AS dealer_sales_amount,"
				+ " SUM(CASE WHEN m.kind = 'SELL_OUT' AND m.period_code = ? THEN m.quantity ELSE 0 END) AS dealer_quantity,"
				+ " SUM(CASE WHEN m.kind = 'SELL_THRU' AND m.period_code = ? THEN m.quantity ELSE 0 END) AS monthly_quantity_sell_thru,"
				+ " SUM(CASE WHEN m.kind = 'SELL_IN' THEN m.quantity WHEN m.kind = 'SELL_THRU' THEN -m.quantity ELSE 0 END)"
				+ " AS distributor_stock_balance,"
				+ " SUM(CASE WHEN m.kind = 'COUNT' AND m.period_code = ? THEN m.quantity ELSE 0 END) AS dealer_stock_balance"
				+ " FROM (SELECT 'SELL_IN' AS kind, distributor_id, product_id, period_code, quantity, sales_amount FROM sell_ins"
				+ " UNION ALL SELECT kind, distributor_id, product_id, period_code, quantity, sales_amount FROM sales"
				+ " UNION ALL SELECT 'COUNT', distributor_id, product_id, period_code, quantity, 0 FROM dealer_stock_counts) m"
				+ " JOIN distributors d ON d.id = m.distributor_id JOIN products p ON p.id = m.product_id"
				+ " JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE m.distributor_id = ? AND c.id = ? AND m.period_code <= ?"
				+ " GROUP BY d.first_name, c.name, p.sku_code HAVING SUM(CASE WHEN m.period_code = ? THEN 1 ELSE 0 END) > 0"
				+ " ORDER BY p.sku_code",
				period, period, period, period, period, period, distributor, category.get("id"), period, period);
		for (Map<String, Object> row : rows) {
			row.put("period", period);
		}
		return Call.data(Call.obj("meta", meta(rows), "total", total(rows, "distributor_sales_amount",
				"distributor_quantity", "dealer_sales_amount", "dealer_quantity", "monthly_quantity_sell_thru",
				"distributor_stock_balance", "dealer_stock_balance"), "list", rows));
	}

	/** The dealers' sales to customers (SELL_OUT) of one category to date, one slice per dealer's state. */
	private static Map<String, Object> salesToDateByState(Call call) throws Call.Failure {
		int principal = principal(call);
		Map<String, Object> category = category(call, principal);
		List<Map<String, Object>> slices = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : call.db.rows("SELECT d.state, SUM(s.sales_amount) AS amount FROM sales s"
				+ " JOIN dealers d ON d.id = s.dealer_id JOIN products p ON p.id = s.product_id"
				+ " WHERE s.kind = 'SELL_OUT' AND s.principal_id = ? AND p.category_id = ? GROUP BY d.state ORDER BY d.state",
				principal, category.get("id"))) {
			slices.add(Call.obj("state", row.get("state"), "total_sales_amount_01", whole(row.get("amount"))));
		}
		return Call.data(slices);
	}

	/**
	 * Units of one category sold in one period and year in the states of one region, one row per
	 * product: per dealer's state the sell-out units (read by the app under "<state>_si", shown as SO)
	 * and the sell-thru units ("<state>_st", ST), and the row's totals.
	 */
	private static Map<String, Object> siStByRegion(Call call) throws Call.Failure {
		int principal = principal(call);
		if (call.intParam("reportType") != 2) {
			throw new Call.Failure("Bad parameter: reportType");
		}
		Map<String, Object> category = category(call, principal);
		String period = period(call);
		int year = call.intParam("year");
		Map<String, Object> region = call.db.one("SELECT * FROM regions WHERE region_code = ?", call.param("region"));
		if (region == null) {
			throw new Call.Failure("Unknown region");
		}
		String[] states = ((String) region.get("states")).split(",");
		Map<String, Map<String, Object>> products = new LinkedHashMap<String, Map<String, Object>>();
		Map<String, Object> total = new LinkedHashMap<String, Object>();
		for (String state : states) {
			total.put(state + "_si", 0L);
			total.put(state + "_st", 0L);
		}
		for (Map<String, Object> sold : call.db.rows("SELECT p.product_name, d.state,"
				+ " SUM(CASE WHEN s.kind = 'SELL_OUT' THEN s.quantity ELSE 0 END) AS sell_out,"
				+ " SUM(CASE WHEN s.kind = 'SELL_THRU' THEN s.quantity ELSE 0 END) AS sell_thru"
				+ " FROM sales s JOIN dealers d ON d.id = s.dealer_id JOIN products p ON p.id = s.product_id"
				+ " WHERE s.principal_id = ? AND p.category_id = ? AND s.period_code = ? AND YEAR(s.sale_date) = ?"
				+ " AND d.region_code = ? GROUP BY p.product_name, d.state ORDER BY p.product_name",
				principal, category.get("id"), period, year, region.get("region_code"))) {
			String name = (String) sold.get("product_name");
			Map<String, Object> row = products.get(name);
			if (row == null) {
				row = Call.obj("product_name", name);
				for (String state : states) {
					row.put(state + "_si", 0L);
					row.put(state + "_st", 0L);
				}
				row.put("total_si", 0L);
				row.put("total_st", 0L);
				products.put(name, row);
			}
			String state = (String) sold.get("state");
			if (!row.containsKey(state + "_si")) {
				continue;
			}
			for (String[] unit : new String[][] { { "_si", "sell_out" }, { "_st", "sell_thru" } }) {
				long units = ((Number) sold.get(unit[1])).longValue();
				row.put(state + unit[0], (Long) row.get(state + unit[0]) + units);
				row.put("total" + unit[0], (Long) row.get("total" + unit[0]) + units);
				total.put(state + unit[0], (Long) total.get(state + unit[0]) + units);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(products.values());
		Map<String, Object> meta = meta(rows);
		meta.put("regionStates", states);
		return Call.data(Call.obj("meta", meta, "total", total, "list", rows));
	}

	/** The logged-in principal's id. */
	private static int principal(Call call) throws Call.Failure {
		call.user("PRINCIPAL");
		return call.principalId();
	}

	/** The distributorId parameter: one of the principal's distributors. */
	private static int distributor(Call call, int principal) throws Call.Failure {
		int id = call.intParam("distributorId");
		if (call.db.one("SELECT id FROM distributors WHERE id = ? AND principal_id = ?", id, principal) == null) {
			throw new Call.Failure("Unknown distributor");
		}
		return id;
	}

	/** The periodCode parameter: a stored period. */
	private static String period(Call call) throws Call.Failure {
		String period = call.param("periodCode");
		if (call.db.one("SELECT period_code FROM periods WHERE period_code = ?", period) == null) {
			throw new Call.Failure("Unknown period");
		}
		return period;
	}

	/** The productCategory parameter (a name): one of the principal's categories. */
	private static Map<String, Object> category(Call call, int principal) throws Call.Failure {
		Map<String, Object> category = call.db.one("SELECT id, name FROM product_categories WHERE name = ? AND principal_id = ?",
				call.param("productCategory"), principal);
		if (category == null) {
			throw new Call.Failure("Unknown product category");
		}
		return category;
	}

	private static Map<String, Object> meta(List<Map<String, Object>> rows) {
		return Call.obj("listCount", String.valueOf(rows.size()));
	}

	/** The sums of the given columns (text, as the rows hold them) over the rows. */
	private static Map<String, Object> total(List<Map<String, Object>> rows, String... keys) {
		Map<String, Object> total = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			BigDecimal sum = BigDecimal.ZERO;
			for (Map<String, Object> row : rows) {
				sum = sum.add(new BigDecimal(row.get(key).toString()));
			}
			total.put(key, sum.toPlainString());
		}
		return total;
	}

	/** An amount in whole ringgit, as the charts read it (a JSON number). */
	private static long whole(Object amount) {
		return new BigDecimal(amount.toString()).setScale(0, RoundingMode.HALF_UP).longValue();
	}
}
