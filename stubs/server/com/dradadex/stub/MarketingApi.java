/* Part of the servers' stand-in (see StubServer): its actions for one area of the app, the principal's
 * marketing support: campaigns, support awarded to dealers (with the products each award commits to,
 * kept under its process reference), announcements, and the reports computed from them and the sales. */
package com.dradadex.stub;

import static com.dradadex.stub.Figures.dec;
import static com.dradadex.stub.Figures.money;
import static com.dradadex.stub.Figures.percent;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backs the principal's marketing actions, each taking the principal from principal(call) so that
 * every query is bound to that principal's rows. An award's products are added under a process
 * reference from newProcessReference before saveAward writes the mkt_awards row, and deleteAward
 * removes the award and its products together. History lists go through page, which counts the
 * wrapped query and returns one LIMIT and OFFSET slice. The reports join AWARD_FIGURES, which sums
 * per award the committed product amounts and the SELL_OUT sales and cash of its products by its
 * dealer within its dates, to periods or dealers, and commitmentFields formats those sums with
 * Figures.
 */
final class MarketingApi {

	/** Each award of a principal (one ?) with its committed amount, and the sell-out it supported. */
	private static final String SUPPORTED_SALES = "FROM sales s WHERE s.kind = 'SELL_OUT' AND s.principal_id = a.principal_id"
			+ " AND s.dealer_id = a.dealer_id AND s.sale_date BETWEEN a.start_date AND a.end_date AND s.product_id IN"
			+ " (SELECT t.product_id FROM mkt_award_products t WHERE t.process_reference = a.process_reference)";
	private static final String AWARD_FIGURES = "SELECT a.dealer_id, a.start_date, a.total_support_budget AS budget,"
			+ " (SELECT COALESCE(SUM(t.amount), 0) FROM mkt_award_products t WHERE t.process_reference = a.process_reference) AS committed,"
			+ " (SELECT COALESCE(SUM(s.sales_amount), 0) " + SUPPORTED_SALES + ") AS product_sales,"
			+ " (SELECT COALESCE(SUM(s.standard_cash + s.bonus_cash), 0) " + SUPPORTED_SALES + ") AS spend"
			+ " FROM mkt_awards a WHERE a.principal_id = ?";
	private static final String FIGURE_SUMS = "COALESCE(SUM(f.budget), 0) AS budget, COALESCE(SUM(f.committed), 0) AS committed,"
			+ " COALESCE(SUM(f.spend), 0) AS spend, COALESCE(SUM(f.product_sales), 0) AS product_sales";

	static void register(Map<String, Action> actions) {
		actions.put("pcpMarketingCampaignHistory", call -> page(call,
				"SELECT c.id, c.marketing_code, c.marketing_name, c.marketing_description,"
						+ " c.product_category AS marketing_product_category, c.start_date, c.end_date, c.created_date, c.status,"
						+ " 1 AS update_flag, CASE WHEN EXISTS (SELECT 1 FROM mkt_awards a WHERE a.marketing_header_id = c.id)"
						+ " THEN 0 ELSE 1 END AS delete_flag, c.last_updated_user"
						+ " FROM mkt_campaigns c WHERE c.principal_id = ? ORDER BY c.id DESC"));
		actions.put("pcpMarketingCampaignAdd", call -> saveCampaign(call, null));
		actions.put("pcpMarketingCampaignEdit", call -> saveCampaign(call, campaign(call, call.intParam("id"))));
		actions.put("pcpMarketingCampaignDelete", MarketingApi::deleteCampaign);

		actions.put("pcpMarketingSupportHistory", call -> page(call,
				"SELECT a.process_reference, a.marketing_header_id AS marketing_headers_id, c.marketing_code,"
						+ " d.business_name AS first_name, a.total_support_budget, b.budget_type_name, a.start_date, a.end_date,"
						+ " a.created_date, a.status, 1 AS update_flag, 1 AS delete_flag, a.last_updated_user FROM mkt_awards a"
						+ " JOIN mkt_campaigns c ON c.id = a.marketing_header_id JOIN dealers d ON d.id = a.dealer_id"
						+ " JOIN mkt_budget_types b ON b.id = a.budget_type_id WHERE a.principal_id = ? ORDER BY a.id DESC"));
		actions.put("pcpMarketingSupportAdd", call -> saveAward(call, false));
		actions.put("pcpMarketingSupportEdit", call -> saveAward(call, true));
		actions.put("pcpMarketingSupportDelete", MarketingApi::deleteAward);

		actions.put("pcpAnnouncementHistory", call -> page(call,
				"SELECT id, info_name, info_description, FORMATDATETIME(start_date, 'dd-MM-yyyy') AS start_date,"
						+ " FORMATDATETIME(end_date, 'dd-MM-yyyy') AS end_date, created_at, status, last_updated_user"
						+ " FROM mkt_announcements WHERE principal_id = ? ORDER BY id DESC"));
		actions.put("pcpAnnouncementAdd", call -> saveAnnouncement(call, false));
		actions.put("pcpAnnouncementEdit", call -> saveAnnouncement(call, true));
		actions.put("pcpAnnouncementDelete", call -> {
			Map<String, Object> row = announcement(call);
			call.db.update("DELETE FROM mkt_announcements WHERE id = ?", row.get("id"));
			return Call.success();
		});

		// the dealer's entry screens have their own handlers of these two names
		actions.put("getProcessReference@PRINCIPAL", MarketingApi::newProcessReference);
		actions.put("getMarketingHeaders@PRINCIPAL", call -> Call.data(call.db.json(
				"SELECT id, marketing_name, marketing_code FROM mkt_campaigns WHERE principal_id = ? ORDER BY marketing_code",
				principal(call))));
		actions.put("getAllDealers", call -> Call.data(call.db.json("SELECT d.id, d.business_name AS field1 FROM dealers d"
				+ " WHERE d.id IN (SELECT m.dealer_id FROM dealer_merchants m WHERE m.principal_id = ?) ORDER BY d.business_name",
				principal(call))));
		actions.put("getBudgetTypes", call -> {
			principal(call);
			return Call.data(call.db.json("SELECT id, budget_type_name FROM mkt_budget_types ORDER BY id"));
		});
		actions.put("getProductList@PRINCIPAL", call -> Call.data(call.db.json("SELECT p.id, p.product_name, p.sku_code"
				+ " FROM products p JOIN product_categories c ON c.id = p.category_id WHERE c.principal_id = ? ORDER BY p.id",
				principal(call))));
		actions.put("pcpViewProdTemp", call -> Call.data(call.db.json("SELECT t.id, t.product_id, p.product_name, t.quantity,"
				+ " t.amount FROM mkt_award_products t JOIN products p ON p.id = t.product_id WHERE t.process_reference = ?"
				+ " ORDER BY t.id", processReference(call))));
		actions.put("pcpEditAddProdTemp", MarketingApi::addProduct);
		actions.put("pcpEditDelProdTemp", call -> {
			if (call.db.update("DELETE FROM mkt_award_products WHERE process_reference = ? AND product_id = ? AND id = ?",
					processReference(call), call.intParam("productId"), call.intParam("marketingHeaderId")) == 0) {
				throw new Call.Failure("Unknown product");
			}
			return Call.success();
		});

		actions.put("pcpMarketingSupport", call -> Call.data(call.db.rows("SELECT b.budget_type_name,"
				+ " SUM(a.total_support_budget) AS total_budget FROM mkt_awards a JOIN mkt_budget_types b ON b.id = a.budget_type_id"
				+ " WHERE a.principal_id = ? GROUP BY b.id, b.budget_type_name ORDER BY b.id", principal(call))));
		actions.put("pcpCommitment", MarketingApi::commitment);
		actions.put("pcpDealerCommitment", call -> {
			if (!"3".equals(call.param("reportType"))) {
				throw new Call.Failure("Unknown report type");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : dealerFigures(call)) {
				Map<String, Object> out = Call.obj("dealer_name", row.get("dealer_name"));
				out.putAll(commitmentFields(row));
				rows.add(out);
			}
			return Call.data(rows);
		});
		actions.put("pcpMarketingSupportReportTopBottomDealers", MarketingApi::topBottomDealers);
	}

	private static int principal(Call call) throws Call.Failure {
		return call.user("PRINCIPAL").refId;
	}

	private static String userName(Call call) {
		return (String) call.db.one("SELECT username FROM users WHERE id = ?", call.session.userId).get("username");
	}

	/** One page (pageNo from 1, rowPerPage rows) of the principal's rows of a query, with its meta. */
	private static Map<String, Object> page(Call call, String sql) throws Call.Failure {
		int principal = principal(call);
		int pageNo = Math.max(1, call.intParam("pageNo"));
		int rowPerPage = call.intParam("rowPerPage");
		if (rowPerPage < 1) {
			throw new Call.Failure("Bad parameter: rowPerPage");
		}
		int count = ((Number) call.db.one("SELECT COUNT(*) AS n FROM (" + sql + ")", principal).get("n")).intValue();
		List<Map<String, Object>> list = call.db.json(sql + " LIMIT ? OFFSET ?", principal, rowPerPage,
				(pageNo - 1) * rowPerPage);
		return Call.data(Call.obj("meta", Call.obj("totalPages", (count + rowPerPage - 1) / rowPerPage, "listCount", count),
				"list", list));
	}

	private static LocalDate date(Call call, String name) throws Call.Failure {
		try {
			return LocalDate.parse(call.param(name));
		} catch (DateTimeParseException e) {
			throw new Call.Failure("Bad parameter: " + name);
		}
	}

	/** Start and end date parameters, the end not before the start. */
	private static LocalDate[] period(Call call, String start, String end) throws Call.Failure {
		LocalDate[] dates = { date(call, start), date(call, end) };
		if (dates[1].isBefore(dates[0])) {
			throw new Call.Failure("End date is before start date");
		}
		return dates;
	}

	private static BigDecimal amount(Call call, String name) throws Call.Failure {
		try {
			BigDecimal value = new BigDecimal(call.param(name));
			if (value.signum() < 0) {
				throw new NumberFormatException();
			}
			return value;
		} catch (NumberFormatException e) {
			throw new Call.Failure("Bad parameter: " + name);
		}
	}

	private static Map<String, Object> campaign(Call call, int id) throws Call.Failure {
		Map<String, Object> row = call.db.one("SELECT * FROM mkt_campaigns WHERE id = ? AND principal_id = ?", id,
				principal(call));
		if (row == null) {
			throw new Call.Failure("Unknown marketing campaign");
		}
		return row;
	}

	/** Adds a campaign (existing null) or updates it; its code stays unique, as the award form picks by code. */
	private static Map<String, Object> saveCampaign(Call call, Map<String, Object> existing) throws Call.Failure {
		int principal = principal(call);
		String code = call.param("marketingCode");
		String name = call.param("marketingName");
		String category = call.param("productCategory");
		LocalDate[] dates = period(call, "salesStartDate", "salesEndDate");
		if (!"ALL".equals(category) && call.db.one("SELECT id FROM product_categories WHERE principal_id = ? AND name = ?",
				principal, category) == null) {
			throw new Call.Failure("Unknown product category");
		}
		if (call.db.one("SELECT id FROM mkt_campaigns WHERE principal_id = ? AND marketing_code = ? AND id <> ?", principal,
				code, existing == null ? -1 : existing.get("id")) != null) {
			throw new Call.Failure("Marketing code " + code + " is already used");
		}
		String description = call.optParam("marketingDescription", "");
		if (existing == null) {
			call.db.update("INSERT INTO mkt_campaigns (principal_id, marketing_code, marketing_name, marketing_description,"
					+ " product_category, start_date, end_date, created_date, status, last_updated_user)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_DATE, 'ACTIVE', ?)", principal, code, name, description, category,
					dates[0], dates[1], userName(call));
		} else {
			call.db.update("UPDATE mkt_campaigns SET marketing_code = ?, marketing_name = ?, marketing_description = ?,"
					+ " product_category = ?, start_date = ?, end_date = ?, last_updated_user = ? WHERE id = ?", code, name,
					description, category, dates[0], dates[1], userName(call), existing.get("id"));
		}
		return Call.success();
	}

	private static Map<String, Object> deleteCampaign(Call call) throws Call.Failure {
		Map<String, Object> row = campaign(call, call.intParam("id"));
		if (call.db.one("SELECT id FROM mkt_awards WHERE marketing_header_id = ?", row.get("id")) != null) {
			throw new Call.Failure("Marketing support has been awarded under this campaign");
		}
		call.db.update("DELETE FROM mkt_campaigns WHERE id = ?", row.get("id"));
		return Call.success();
	}

	private static Map<String, Object> newProcessReference(Call call) throws Call.Failure {
		int principal = principal(call);
		Number next = (Number) call.db.one("SELECT NEXT VALUE FOR mkt_process_reference_seq AS n").get("n");
		String reference = String.format("PR%05d", next.intValue());
		call.db.update("INSERT INTO mkt_process_references (process_reference, principal_id) VALUES (?, ?)", reference,
				principal);
		return Call.data(reference);
	}

	/** The processReference parameter, which must have been handed out to this principal. */
	private static String processReference(Call call) throws Call.Failure {
		String reference = call.param("processReference");
		if (call.db.one("SELECT process_reference FROM mkt_process_references WHERE process_reference = ? AND principal_id = ?",
				reference, principal(call)) == null) {
			throw new Call.Failure("Unknown process reference");
		}
		return reference;
	}

	/** Tags a product, with the units and amount committed, to the support under a process reference. */
	private static Map<String, Object> addProduct(Call call) throws Call.Failure {
		String reference = processReference(call);
		Map<String, Object> product = call.db.one("SELECT p.id FROM products p JOIN product_categories c ON c.id = p.category_id"
				+ " WHERE p.id = ? AND c.principal_id = ?", call.intParam("productId"), principal(call));
		if (product == null) {
			throw new Call.Failure("Unknown product");
		}
		int quantity = call.intParam("quantity");
		if (quantity < 1) {
			throw new Call.Failure("Bad parameter: quantity");
		}
		call.db.update("INSERT INTO mkt_award_products (process_reference, product_id, quantity, amount) VALUES (?, ?, ?, ?)",
				reference, product.get("id"), quantity, amount(call, "amount"));
		return Call.success();
	}

	/** Saves the award under its process reference: a new one (add) or the one already there (edit). */
	private static Map<String, Object> saveAward(Call call, boolean edit) throws Call.Failure {
		int principal = principal(call);
		String reference = processReference(call);
		Map<String, Object> award = call.db.one("SELECT id FROM mkt_awards WHERE process_reference = ?", reference);
		if (edit && award == null) {
			throw new Call.Failure("Unknown marketing support");
		}
		if (!edit && award != null) {
			throw new Call.Failure("Marketing support already saved");
		}
		Object header = campaign(call, call.intParam("marketingHeaderId")).get("id");
		int dealer = call.intParam("dealer");
		if (call.db.one("SELECT dealer_id FROM dealer_merchants WHERE dealer_id = ? AND principal_id = ?", dealer,
				principal) == null) {
			throw new Call.Failure("Unknown dealer");
		}
		int budgetType = call.intParam("budgetTypeId");
		if (call.db.one("SELECT id FROM mkt_budget_types WHERE id = ?", budgetType) == null) {
			throw new Call.Failure("Unknown budget type");
		}
		BigDecimal budget = amount(call, "totalSupportBudget");
		LocalDate[] dates = period(call, "startDate", "endDate");
		if (!edit) {
			call.db.update("INSERT INTO mkt_awards (process_reference, principal_id, marketing_header_id, dealer_id,"
					+ " total_support_budget, budget_type_id, start_date, end_date, created_date, status, last_updated_user)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_DATE, 'ACTIVE', ?)", reference, principal, header, dealer, budget,
					budgetType, dates[0], dates[1], userName(call));
			return Call.success();
		}
		String status = call.param("status").toUpperCase();
		if (!Arrays.asList("ACTIVE", "INACTIVE").contains(status)) {
			throw new Call.Failure("Bad parameter: status");
		}
		call.db.update("UPDATE mkt_awards SET marketing_header_id = ?, dealer_id = ?, total_support_budget = ?,"
				+ " budget_type_id = ?, start_date = ?, end_date = ?, status = ?, last_updated_user = ? WHERE id = ?", header,
				dealer, budget, budgetType, dates[0], dates[1], status, userName(call), award.get("id"));
		return Call.success();
	}

	private static Map<String, Object> deleteAward(Call call) throws Call.Failure {
		String reference = processReference(call);
		if (call.db.update("DELETE FROM mkt_awards WHERE process_reference = ?", reference) == 0) {
			throw new Call.Failure("Unknown marketing support");
		}
		call.db.update("DELETE FROM mkt_award_products WHERE process_reference = ?", reference);
		return Call.success();
	}

	private static Map<String, Object> announcement(Call call) throws Call.Failure {
		Map<String, Object> row = call.db.one("SELECT id FROM mkt_announcements WHERE id = ? AND principal_id = ?",
				call.intParam("id"), principal(call));
		if (row == null) {
			throw new Call.Failure("Unknown announcement");
		}
		return row;
	}

	private static Map<String, Object> saveAnnouncement(Call call, boolean edit) throws Call.Failure {
		int principal = principal(call);
		Map<String, Object> existing = edit ? announcement(call) : null;
		String name = call.param("infoName");
		String description = call.optParam("infoDescription", "");
		LocalDate[] dates = period(call, "startDate", "endDate");
		if (!edit) {
			call.db.update("INSERT INTO mkt_announcements (principal_id, info_name, info_description, start_date, end_date,"
					+ " created_at, status, last_updated_user) VALUES (?, ?, ?, ?, ?, CURRENT_DATE, 'ACTIVE', ?)", principal,
					name, description, dates[0], dates[1], userName(call));
			return Call.success();
		}
		String status = call.param("status");
		if (!Arrays.asList("ACTIVE", "INACTIVE").contains(status)) {
			throw new Call.Failure("Bad parameter: status");
		}
		call.db.update("UPDATE mkt_announcements SET info_name = ?, info_description = ?, start_date = ?, end_date = ?,"
				+ " status = ?, last_updated_user = ? WHERE id = ?", name, description, dates[0], dates[1], status,
				userName(call), existing.get("id"));
		return Call.success();
	}

	/**
	 * The commitment figures of a group of awards: budget approved, sales committed (the products'
	 * amounts), the period's target and the share the commitment adds to it; then the sell-out of the
	 * awarded products by the awarded dealer within the award's dates, the standard and bonus cash paid
	 * on it (the spend), the group's total sell-out and the share the supported sales make of the target.
	 */
	private static Map<String, Object> commitmentFields(Map<String, Object> row) {
		BigDecimal target = dec(row.get("target"));
		return Call.obj("budget_sales_amount", money(row.get("budget")),
				"additional_sales_amount_target", money(row.get("committed")),
				"sales_amount_target", money(target),
				"target_percentage", percent(row.get("committed"), target, 2),
				"marketing_support_spend", money(row.get("spend")),
				"product_sales_amount", money(row.get("product_sales")),
				"total_sales_amount", money(row.get("total")),
				"incremental_sales_growth", percent(row.get("product_sales"), target, 2));
	}

	/** Per period: the awards starting in it, its targets and its sell-out. */
	private static Map<String, Object> commitment(Call call) throws Call.Failure {
		int principal = principal(call);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : call.db.rows("SELECT p.period_code, " + FIGURE_SUMS + ","
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t WHERE t.principal_id = ?"
				+ " AND t.period_code = p.period_code) AS target,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.principal_id = ?"
				+ " AND s.period_code = p.period_code) AS total"
				+ " FROM periods p LEFT JOIN (" + AWARD_FIGURES + ") f ON f.start_date BETWEEN p.start_date AND p.end_date"
				+ " GROUP BY p.period_code ORDER BY p.period_code", principal, principal, principal)) {
			Map<String, Object> out = Call.obj("period_code", row.get("period_code"));
			out.putAll(commitmentFields(row));
			rows.add(out);
		}
		return Call.data(rows);
	}

	/** Per dealer of the principal: its awards, targets and sell-out over all periods. */
	private static List<Map<String, Object>> dealerFigures(Call call) throws Call.Failure {
		int principal = principal(call);
		return call.db.rows("SELECT d.business_name AS dealer_name, " + FIGURE_SUMS + ","
				+ " (SELECT COALESCE(SUM(t.sales_amount_target), 0) FROM targets t WHERE t.principal_id = ?"
				+ " AND t.dealer_id = d.id) AS target,"
				+ " (SELECT COALESCE(SUM(s.sales_amount), 0) FROM sales s WHERE s.kind = 'SELL_OUT' AND s.principal_id = ?"
				+ " AND s.dealer_id = d.id) AS total"
				+ " FROM dealers d LEFT JOIN (" + AWARD_FIGURES + ") f ON f.dealer_id = d.id"
				+ " WHERE d.id IN (SELECT m.dealer_id FROM dealer_merchants m WHERE m.principal_id = ?)"
				+ " GROUP BY d.id, d.business_name ORDER BY d.business_name", principal, principal, principal, principal);
	}

	/** The three dealers whose supported sales make the largest and the smallest share of their target. */
	private static Map<String, Object> topBottomDealers(Call call) throws Call.Failure {
		List<Map<String, Object>> rows = dealerFigures(call);
		Comparator<Map<String, Object>> growth = Comparator.comparing(
				row -> new BigDecimal(percent(row.get("product_sales"), row.get("target"), 2)));
		Comparator<Map<String, Object>> name = Comparator.comparing(row -> (String) row.get("dealer_name"));
		return Call.data(Call.obj("top", names(rows, growth.reversed().thenComparing(name)),
				"bottom", names(rows, growth.thenComparing(name))));
	}

	private static List<Map<String, Object>> names(List<Map<String, Object>> rows, Comparator<Map<String, Object>> order) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		sorted.sort(order);
		List<Map<String, Object>> names = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : sorted.subList(0, Math.min(3, sorted.size()))) {
			names.add(Call.obj("dealer_name", row.get("dealer_name")));
		}
		return names;
	}
}
