/*
 * Part of the servers' stand-in (see StubServer): it stands in for the API server's dealer entries (a
 * buy-in or customer-sales draft per process reference, its product lines, saving it into the sales
 * that the reports sum; data in entry.sql) and the associate's reports on the associate's own sales.
 */
package com.dradadex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backs the dealer's entry actions and the associate's sales reports, each registered under an
 * action name and answered with SQL through call.db. A dealer first takes a process reference, an
 * unsaved entries row named PR plus its id in six digits, adds and removes product lines on that
 * draft, then saves it: dlrBuyInAdd turns each line into a sales row and marks the entry saved,
 * after which only history and view read it. Lines of one entry must all share one kind. The
 * associate reports sum SELL_OUT sales per product, and ascProductPerformanceTopBottom splits each
 * category's sorted run into top and bottom lists of at most three.
 */
final class EntryApi {

	/** The kinds of sales an entry's lines become. */
	private static final String BUY_IN = "SELL_THRU";
	private static final String CUSTOMER_SALE = "SELL_OUT";

	/** One product line of an entry, as the add screen and the view dialogs read it. */
	private static final String LINES = "SELECT l.id, p.product_name, c.name AS product_category, p.sku_code AS product_code,"
			+ " l.serial_number, m.marketing_code, l.amount AS sales_amount FROM entry_lines l"
			+ " JOIN products p ON p.id = l.product_id JOIN product_categories c ON c.id = p.category_id"
			+ " LEFT JOIN mkt_campaigns m ON m.id = l.campaign_id WHERE l.entry_id = ? ORDER BY l.id";

	/** The associate's own sales to customers of one principal, with product and category. */
	private static final String ASC_SALES = " FROM sales s JOIN products p ON p.id = s.product_id"
			+ " JOIN product_categories c ON c.id = p.category_id JOIN principals pr ON pr.id = s.principal_id"
			+ " LEFT JOIN outlets o ON o.id = s.outlet_id"
			+ " WHERE s.kind = 'SELL_OUT' AND s.associate_id = ? AND s.principal_id = ?";

	static void register(Map<String, Action> actions) {
		actions.put("getProcessReference@DEALER", EntryApi::getProcessReference);
		// the merchant's campaigns, as the principal manages them (marketing.sql)
		actions.put("getMarketingHeaders@DEALER", call -> Call.data(call.db.json("SELECT id, marketing_name, marketing_code"
				+ " FROM mkt_campaigns WHERE principal_id = ? ORDER BY id", call.principalId())));
		actions.put("getAllOutlet", call -> Call.data(call.db.json("SELECT id AS outlet_id, name AS outlet_name"
				+ " FROM outlets WHERE dealer_id = ? ORDER BY id", call.user("DEALER").refId)));
		actions.put("getProductList@DEALER", call -> Call.data(products(call, "All Products")));
		actions.put("getProductListByCategory", call -> Call.data(products(call, call.param("category"))));
		actions.put("dlrBuyInAddProduct", call -> addProduct(call, BUY_IN));
		actions.put("dlrCustomerSalesAddProduct", call -> addProduct(call, CUSTOMER_SALE));
		actions.put("dlrBuyInViewProducts", call -> Call.data(call.db.json(LINES, draft(call).get("id"))));
		actions.put("dlrBuyInDelProduct", EntryApi::delProduct);
		actions.put("dlrBuyInAdd", EntryApi::save);
		actions.put("dlrBuyInHistory", call -> history(call, BUY_IN));
		actions.put("dlrCustomerSalesHistory", call -> history(call, CUSTOMER_SALE));
		actions.put("dlrBuyInView", call -> view(call, BUY_IN));
		actions.put("dlrCustomerSalesView", call -> view(call, CUSTOMER_SALE));
		actions.put("ascProductPerformanceTopBottom", EntryApi::ascProductPerformanceTopBottom);
		actions.put("ascProductPerformance", EntryApi::ascProductPerformance);
		actions.put("ascSalesTransaction", EntryApi::ascSalesTransaction);
	}

	/** A new draft entry for the session's dealer (and associate) and chosen merchant. */
	private static Map<String, Object> getProcessReference(Call call) throws Call.Failure {
		Session s = call.user("DEALER");
		int principal = call.principalId();
		if (call.db.one("SELECT principal_id FROM dealer_merchants WHERE dealer_id = ? AND principal_id = ?", s.refId, principal) == null) {
			throw new Call.Failure("Unknown merchant");
		}
		int id = call.db.update("INSERT INTO entries (dealer_id, principal_id, associate_id, user_id, created_at, saved)"
				+ " VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP, FALSE)", s.refId, principal, s.associateId, s.userId);
		String reference = String.format("PR%06d", id);
		call.db.update("UPDATE entries SET process_reference = ? WHERE id = ?", reference, id);
		return Call.data(reference);
	}

	/** The chosen merchant's products, of one category or of all ("All Products"). */
	private static List<Map<String, Object>> products(Call call, String category) throws Call.Failure {
		return call.db.json("SELECT p.id, p.product_name, p.sku_code FROM products p"
				+ " JOIN product_categories c ON c.id = p.category_id WHERE c.principal_id = ? AND (? = 'All Products' OR c.name = ?)"
				+ " ORDER BY c.sort_id, p.id", call.principalId(), category, category);
	}

	/** The session dealer's draft named by processReference. */
	private static Map<String, Object> draft(Call call) throws Call.Failure {
		Map<String, Object> entry = call.db.one("SELECT * FROM entries WHERE process_reference = ? AND dealer_id = ?"
				+ " AND saved = FALSE", call.param("processReference"), call.user("DEALER").refId);
		if (entry == null) {
			throw new Call.Failure("Unknown process reference");
		}
		return entry;
	}

	/** Adds a line to a draft; the buy-in form reads "data" even on failure, so both replies carry it. */
	private static Map<String, Object> addProduct(Call call, String kind) {
		try {
			Map<String, Object> entry = draft(call);
			Object entryId = entry.get("id");
			int principal = (Integer) entry.get("principal_id");
			int dealer = (Integer) entry.get("dealer_id");
			if (call.db.one("SELECT id FROM entry_lines WHERE entry_id = ? AND kind <> ?", entryId, kind) != null) {
				throw new Call.Failure(BUY_IN.equals(kind) ? "This entry holds customer sales" : "This entry holds a buy-in");
			}
			if (call.db.one("SELECT p.id FROM products p JOIN product_categories c ON c.id = p.category_id"
					+ " WHERE p.id = ? AND c.principal_id = ?", call.intParam("productId"), principal) == null) {
				throw new Call.Failure("Unknown product");
			}
			LocalDate orderDate;
			try {
				orderDate = LocalDate.parse(call.param("orderDate"));
			} catch (DateTimeParseException e) {
				throw new Call.Failure("Bad parameter: orderDate");
			}
			if (call.db.one("SELECT period_code FROM periods WHERE ? BETWEEN start_date AND end_date", orderDate) == null) {
				throw new Call.Failure("The order date is outside the sales periods");
			}
			int quantity = call.intParam("quantity");
			BigDecimal amount;
			try {
				amount = new BigDecimal(call.param("amount"));
			} catch (NumberFormatException e) {
				throw new Call.Failure("Bad parameter: amount");
			}
			if (quantity < 1 || amount.signum() < 0) {
				throw new Call.Failure(quantity < 1 ? "Bad parameter: quantity" : "Bad parameter: amount");
			}
			Integer campaign = call.intParam("marketingHeaderId");
			if (call.db.one("SELECT id FROM mkt_campaigns WHERE id = ? AND principal_id = ?", campaign, principal) == null) {
				throw new Call.Failure("Unknown campaign");
			}
			String serial = call.param("serialNumber");
			if (call.db.one("SELECT l.id FROM entry_lines l JOIN entries e ON e.id = l.entry_id"
					+ " WHERE l.serial_number = ? AND l.kind = ? AND e.principal_id = ? AND (e.saved = TRUE OR e.id = ?)",
					serial, kind, principal, entryId) != null) {
				throw new Call.Failure("Serial number " + serial + " is already entered");
			}
			int place = call.intParam("outletId");
			Object distributor = place;
			Object outlet = place;
			if (BUY_IN.equals(kind)) {
				// the buy-in form's "outlet" list holds the merchant's distributors (getDistributorList)
				if (call.db.one("SELECT id FROM distributors WHERE id = ? AND principal_id = ?", place, principal) == null) {
					throw new Call.Failure("Unknown distributor");
				}
				outlet = call.db.one("SELECT MIN(id) AS id FROM outlets WHERE dealer_id = ?", dealer).get("id");
			} else {
				if (call.db.one("SELECT id FROM outlets WHERE id = ? AND dealer_id = ?", place, dealer) == null) {
					throw new Call.Failure("Unknown outlet");
				}
				distributor = call.db.one("SELECT distributor_id FROM dealer_merchants WHERE dealer_id = ? AND principal_id = ?",
						dealer, principal).get("distributor_id");
			}
			boolean sale = CUSTOMER_SALE.equals(kind);
			int id = call.db.update("INSERT INTO entry_lines (entry_id, kind, distributor_id, outlet_id, product_id, campaign_id,"
					+ " order_date, serial_number, quantity, amount, customer_name, customer_address, customer_address_line2,"
					+ " customer_address_line3, customer_city, customer_postal_code, customer_state, customer_mobile_telephone,"
					+ " customer_email) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					entryId, kind, distributor, outlet, call.intParam("productId"), campaign, orderDate, serial, quantity, amount,
					sale ? call.param("customerName") : null, call.optParam("customerAddress", ""),
					call.optParam("customerAddressLine2", ""), call.optParam("customerAddressLine3", ""),
					call.optParam("customerCity", ""), call.optParam("customerPostalCode", ""), call.optParam("customerState", ""),
					sale ? call.param("customerMobileTelephone") : null, sale ? call.param("customerEmail") : null);
			return Call.data(Call.obj("result", id));
		} catch (Call.Failure e) {
			return Call.failed(e.getMessage(), "data", Call.obj("result", -1, "message", e.getMessage()));
		}
	}

	/** Removes a line of one of the session dealer's drafts (saved entries stay as they are). */
	private static Map<String, Object> delProduct(Call call) throws Call.Failure {
		int removed = call.db.update("DELETE FROM entry_lines WHERE id = ? AND entry_id IN"
				+ " (SELECT id FROM entries WHERE dealer_id = ? AND saved = FALSE)", call.intParam("productId"), call.user("DEALER").refId);
		if (removed == 0) {
			throw new Call.Failure("Unknown product line");
		}
		return Call.success();
	}

	/** Saves a draft: each line becomes a sale of the lines' kind; the entry then shows in that kind's history. */
	private static Map<String, Object> save(Call call) throws Call.Failure {
		Map<String, Object> entry = draft(call);
		List<Map<String, Object>> lines = call.db.rows("SELECT l.*, p.standard_points, p.standard_cash, m.marketing_code,"
				+ " pe.period_code FROM entry_lines l JOIN products p ON p.id = l.product_id"
				+ " LEFT JOIN mkt_campaigns m ON m.id = l.campaign_id"
				+ " JOIN periods pe ON l.order_date BETWEEN pe.start_date AND pe.end_date WHERE l.entry_id = ? ORDER BY l.id",
				entry.get("id"));
		if (lines.isEmpty()) {
			throw new Call.Failure("Please add a product first");
		}
		for (Map<String, Object> line : lines) {
			BigDecimal quantity = BigDecimal.valueOf((Integer) line.get("quantity"));
			BigDecimal amount = (BigDecimal) line.get("amount");
			int sale = call.db.update("INSERT INTO sales (kind, principal_id, distributor_id, dealer_id, associate_id, outlet_id,"
					+ " product_id, sale_date, period_code, quantity, unit_price, sales_amount, standard_points, standard_cash,"
					+ " bonus_cash, campaign_code, entry_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?)",
					line.get("kind"), entry.get("principal_id"), line.get("distributor_id"), entry.get("dealer_id"),
					entry.get("associate_id"), line.get("outlet_id"), line.get("product_id"), line.get("order_date"),
					line.get("period_code"), quantity.intValue(), amount.divide(quantity, 2, RoundingMode.HALF_UP), amount,
					quantity.intValue() * (Integer) line.get("standard_points"),
					quantity.multiply((BigDecimal) line.get("standard_cash")), line.get("marketing_code"), entry.get("id"));
			call.db.update("UPDATE entry_lines SET sale_id = ? WHERE id = ?", sale, line.get("id"));
		}
		call.db.update("UPDATE entries SET kind = ?, saved = TRUE, created_at = CURRENT_TIMESTAMP WHERE id = ?",
				lines.get(0).get("kind"), entry.get("id"));
		return Call.success();
	}

	/** One page of the saved lines of one kind for the session's dealer and merchant, newest entry first. */
	private static Map<String, Object> history(Call call, String kind) throws Call.Failure {
		int dealer = call.user("DEALER").refId;
		int principal = call.principalId();
		int pageNo = call.intParam("pageNo");
		int rowPerPage = call.intParam("rowPerPage");
		if (pageNo < 1 || rowPerPage < 1) {
			throw new Call.Failure(pageNo < 1 ? "Bad parameter: pageNo" : "Bad parameter: rowPerPage");
		}
		String from = " FROM sales s JOIN entries e ON e.id = s.entry_id WHERE s.kind = ? AND s.dealer_id = ? AND s.principal_id = ?";
		long total = ((Number) call.db.one("SELECT COUNT(*) AS n" + from, kind, dealer, principal).get("n")).longValue();
		List<Map<String, Object>> list = call.db.json("SELECT s.id, e.process_reference, o.name AS outlet_name,"
				+ " c.name AS product_category, p.product_name, p.sku_code AS product_code,"
				+ " CASE WHEN s.kind = 'SELL_THRU' THEN d.first_name ELSE l.customer_name END AS first_name, s.quantity,"
				+ " l.serial_number, s.campaign_code AS marketing_code, s.sale_date AS transaction_posting_date, s.sales_amount,"
				+ " FORMATDATETIME(e.created_at, 'yyyy-MM-dd HH:mm:ss') AS created_at, '' AS validation_remarks,"
				+ " '0' AS validation_status, u.username AS last_updated_user"
				+ " FROM sales s JOIN entries e ON e.id = s.entry_id JOIN products p ON p.id = s.product_id"
				+ " JOIN product_categories c ON c.id = p.category_id LEFT JOIN entry_lines l ON l.sale_id = s.id"
				+ " LEFT JOIN outlets o ON o.id = s.outlet_id LEFT JOIN distributors d ON d.id = s.distributor_id"
				+ " LEFT JOIN users u ON u.id = e.user_id"
				+ " WHERE s.kind = ? AND s.dealer_id = ? AND s.principal_id = ? ORDER BY e.id DESC, s.id DESC LIMIT ? OFFSET ?",
				kind, dealer, principal, rowPerPage, (pageNo - 1) * rowPerPage);
		return Call.data(Call.obj("meta", Call.obj("totalPages", (total + rowPerPage - 1) / rowPerPage,
				"listCount", String.valueOf(list.size())), "list", list));
	}

	/** The lines of one of the session dealer's saved entries of the given kind. */
	private static Map<String, Object> view(Call call, String kind) throws Call.Failure {
		Map<String, Object> entry = call.db.one("SELECT id FROM entries WHERE process_reference = ? AND dealer_id = ?"
				+ " AND kind = ? AND saved = TRUE", call.param("processReference"), call.user("DEALER").refId, kind);
		if (entry == null) {
			throw new Call.Failure("Unknown process reference");
		}
		return Call.data(call.db.json(LINES, entry.get("id")));
	}

	/** The associate's sales per product (of one category, or ALL), best first within the given order. */
	private static List<Map<String, Object>> ascProducts(Call call, String order) throws Call.Failure {
		int associate = call.user("ASSOCIATE").associateId;
		int principal = call.principalId();
		String category = call.optParam("productCategory", "ALL");
		if (!"ALL".equals(category) && call.db.one("SELECT id FROM product_categories WHERE principal_id = ? AND name = ?",
				principal, category) == null) {
			throw new Call.Failure("Unknown product category");
		}
		return call.db.json("SELECT c.name AS product_category, p.product_name, SUM(s.sales_amount) AS sales_amount,"
				+ " SUM(s.standard_points) AS total_point_earned, SUM(s.standard_cash + s.bonus_cash) AS total_cash_earned"
				+ ASC_SALES + " AND (? = 'ALL' OR c.name = ?) GROUP BY c.id, c.name, c.sort_id, p.id, p.product_name"
				+ " ORDER BY " + order + "SUM(s.sales_amount) DESC, p.id", associate, principal, category, category);
	}

	/** Per category: the better half of the associate's products (at most 3) on top, the rest (at most 3, worst first) below. */
	private static Map<String, Object> ascProductPerformanceTopBottom(Call call) throws Call.Failure {
		List<Map<String, Object>> products = ascProducts(call, "c.sort_id, ");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int from = 0, to; from < products.size(); from = to) {
			Object category = products.get(from).get("product_category");
			for (to = from; to < products.size() && products.get(to).get("product_category").equals(category); to++) {
				products.get(to).remove("product_category");
			}
			int half = (to - from + 1) / 2;
			List<Map<String, Object>> bottom = new ArrayList<Map<String, Object>>();
			for (int i = to - 1; i >= from + half && bottom.size() < 3; i--) {
				bottom.add(products.get(i));
			}
			list.add(Call.obj("productCategory", category, "top", products.subList(from, from + Math.min(half, 3)),
					"bottom", bottom));
		}
		return Call.data(Call.obj("list", list));
	}

	private static Map<String, Object> ascProductPerformance(Call call) throws Call.Failure {
		List<Map<String, Object>> list = ascProducts(call, "");
		for (Map<String, Object> row : list) {
			row.remove("product_category");
		}
		return Call.data(Call.obj("list", list));
	}

	/** The associate's sales of one period, with their totals (the dealer's sales transaction shape). */
	private static Map<String, Object> ascSalesTransaction(Call call) throws Call.Failure {
		int associate = call.user("ASSOCIATE").associateId;
		int principal = call.principalId();
		String period = call.param("periodCode");
		if (call.db.one("SELECT period_code FROM periods WHERE period_code = ?", period) == null) {
			throw new Call.Failure("Unknown period");
		}
		String bonusPoints = "CASE WHEN s.standard_cash > 0"
				+ " THEN CAST(ROUND(s.bonus_cash * s.standard_points / s.standard_cash, 0) AS INT) ELSE 0 END";
		List<Map<String, Object>> list = call.db.json("SELECT CAST(s.sale_date AS VARCHAR) AS ordered_date,"
				+ " pr.name AS merchant_name, c.name AS product_category, p.sku_code AS product_code,"
				+ " s.campaign_code, s.quantity, s.unit_price, s.sales_amount, o.name AS outlet_name, s.standard_points,"
				+ " s.standard_cash, " + bonusPoints + " AS bonus_points, s.bonus_cash" + ASC_SALES + " AND s.period_code = ?"
				+ " ORDER BY s.sale_date, s.id", associate, principal, period);
		Map<String, Object> total = call.db.json("SELECT COALESCE(SUM(s.quantity), 0) AS quantity,"
				+ " COALESCE(SUM(s.sales_amount), 0.00) AS sales_amount, COALESCE(SUM(s.standard_points), 0) AS standard_points,"
				+ " COALESCE(SUM(s.standard_cash), 0.00) AS standard_cash, COALESCE(SUM(" + bonusPoints + "), 0) AS bonus_points,"
				+ " COALESCE(SUM(s.bonus_cash), 0.00) AS bonus_cash" + ASC_SALES + " AND s.period_code = ?",
				associate, principal, period).get(0);
		return Call.data(Call.obj("meta", Call.obj("listCount", list.size()), "total", total, "list", list));
	}
}
