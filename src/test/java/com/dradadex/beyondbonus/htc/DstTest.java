/*
 * Drives the distributor's screens end to end through the inherited AppTest helpers. Each test
 * logs in as the distributor, walks the menus to one page and waits for the server's reply. It
 * then compares the page's text, table cells or pie labels with the seeded data. openMenu,
 * openDashboard and openReport chain the login and menu taps, while select, cells and slices turn
 * spinners, WebView tables and chart points into strings the assertions can compare. Every wait
 * goes through idleUntil with a condition, so an assertion runs only after the reply it depends on
 * has been drawn.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.artfulbits.aiCharts.Base.ChartPoint;

import org.junit.Test;

/** The distributor's profile, dashboard, sales report by dealer and by product. */
public class DstTest extends AppTest {

	@Test
	public void profileShowsStoredFieldsAndAnEditShowsAfterRefresh() {
		ActivityDstDashboardProfile profile = openDashboard("Profile", ActivityDstDashboardProfile.class);
		View view = fragmentView(profile);
		// The profile is filled from a reply, so the full text is compared only after the stored
		// company name has appeared.
		idleUntil(() -> texts(view).contains("North Star Distribution"));
		assertEquals("Company Name\nNorth Star Distribution\nBusiness Reg. No.\n200301004521-K\nOffice Tel\n04-2220001\n"
				+ "Office Fax\n04-2220002\nOffice Address\n12 Jalan Pantai, Georgetown\nWisma Pantai\nLevel 3\n"
				+ "10200 Georgetown\nPenang Malaysia\nEdit\n", texts(view));

		button(view, "Edit").performClick();
		// The edit screen opens prefilled with the stored values, which are checked here before
		// anything is typed.
		ActivityDstDashboardProfileEdit edit = next(ActivityDstDashboardProfileEdit.class);
		assertEquals("North Star Distribution", text(edit, R.id.et_name));
		assertEquals("200301004521-K", text(edit, R.id.et_reg_num));
		// the fields the form leaves empty keep what is stored
		type(edit, R.id.et_name, "North Star Trading");
		type(edit, R.id.et_phone, "04-2229999");
		edit.findViewById(R.id.bt_submit).performClick();
		// Success is read from the toast, and the edit screen must then be finishing, so it has
		// closed itself after the save.
		idleUntil(() -> "Successfully edited profile".equals(lastToast()));
		assertTrue(edit.isFinishing());

		// The profile page is refreshed so it asks again, and the wait is for the new name. The
		// snapshot below differs from the first only in name and phone.
		refresh(profile);
		idleUntil(() -> texts(view).contains("North Star Trading"));
		assertEquals("Company Name\nNorth Star Trading\nBusiness Reg. No.\n200301004521-K\nOffice Tel\n04-2229999\n"
				+ "Office Fax\n04-2220002\nOffice Address\n12 Jalan Pantai, Georgetown\nWisma Pantai\nLevel 3\n"
				+ "10200 Georgetown\nPenang Malaysia\nEdit\n", texts(view));
	}

	@Test
	public void profileEditWithoutANameShowsTheServersMessageAndStaysOpen() {
		ActivityDstDashboardProfile profile = openDashboard("Profile", ActivityDstDashboardProfile.class);
		View view = fragmentView(profile);
		idleUntil(() -> texts(view).contains("North Star Distribution"));
		button(view, "Edit").performClick();
		ActivityDstDashboardProfileEdit edit = next(ActivityDstDashboardProfileEdit.class);
		// A name of a single space must be refused with the server's own message, so a blank name
		// counts the same as a missing one.
		type(edit, R.id.et_name, " ");
		edit.findViewById(R.id.bt_submit).performClick();
		idleUntil(() -> "Missing parameter: name".equals(lastToast()));
		// After a refused save the form stays open, and Cancel is what closes it.
		assertFalse(edit.isFinishing());

		edit.findViewById(R.id.bt_cancel).performClick();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void dashboardShowsPrincipalInfoQuickStatSellOutAndSellThru() {
		ActivityDstDashboardMenu menu = openMenu("Dashboard", ActivityDstDashboardMenu.class);
		// Menu rows are joined with | in display order.
		assertEquals("Profile|Principal Info|Quick Stat|Sell-Out Sales|Sell-Thru Sales", menuNames(menu));

		assertEquals("Principal Name\nPrincipal Alpha\nMobile No\n012-2001001\nTel No\n03-2001000\n",
				shown(menu, "Principal Info", ActivityDstDashboardPrincipalInfo.class));
		assertEquals("Total Registered Dealers\n2\nTotal Registered Salesperson\n0\n",
				shown(menu, "Quick Stat", ActivityDstDashboardQuickStats.class));
		// 2026 to date (RM69,040 in 61 units) against 2025 (RM63,400, 35 units) and targets of
		// RM40,000 / 24 units a period; 2026-Q4 alone is RM13,240 in 15 units.
		String sellOut = shown(menu, "Sell-Out Sales", ActivityDstDashboardSellOutSales.class);
		// Growth: 69,040 / 63,400 = 1.0890 gives 8.90%, and 61 / 35 = 1.7429 gives 74.29% in
		// units. Q4: 13,240 / 40,000 = 33.10% and 15 / 24 = 62.50%. Annual: 69,040 / (4 × 40,000)
		// = 43.15% and 61 / 96 = 63.54%.
		assertTrue(sellOut, sellOut.startsWith("TOTAL SALES\nActual Sales To Date\nRM69,040.00 (s.u. 61)\n"
				+ "Sales Growth vs Last Year\n8.90% (s.u. 74.29% unit)\n% of 2026-Q4 Target Sales\n33.10% (s.u. 62.50%)\n"
				+ "% of Annual Target Sales\n43.15% (s.u. 63.54%)\nSmartphone\nActual Sales To Date\nRM21,600.00 (s.u. 17)\n"));
		// Only the start of the text is pinned, while the Tablet and Accessory blocks are only
		// checked to be present.
		assertTrue(sellOut, sellOut.contains("Tablet\n") && sellOut.contains("Accessory\n"));
		assertEquals("Total Sales Unit:\nSmartphone\n48\nTablet\n28\nAccessory\n19\n",
				shown(menu, "Sell-Thru Sales", ActivityDstDashboardSellThruSales.class));
	}

	@Test
	public void salesReportByDealerShowsSummaryAndDealersOfThePeriod() {
		ActivityDstSalesReportByDealer report = openReport("By Dealer", ActivityDstSalesReportByDealer.class);
		// Period and year are chosen before Search, and the tab bar grows to three once results
		// arrive, with Summary in tab 1 and By Dealer in tab 2.
		select(report, R.id.spinnerPeriod, "2026-Q4");
		select(report, R.id.spinnerYear, "2026");
		report.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> report.getSupportActionBar().getTabCount() == 3);
		assertEquals("Summary", report.getSupportActionBar().getTabAt(1).getText());
		assertEquals("By Dealer", report.getSupportActionBar().getTabAt(2).getText());
		// Average unit price is sales over units: 12,600 / 7 = 1,800.00 and 640 / 8 = 80.00. The
		// total row is 13,240 / 15 = 882.67.
		assertEquals("Product Type|Product SKU|Sales (RM)|Sales Unit|Ave Unit Price (RM)|\n"
				+ "Smartphone|SP-100|12,600.00|7|1,800.00|\nAccessory|AC-010|640.00|8|80.00|\n"
				+ "|TOTAL|13,240.00|15|882.67|\n", cells(report.fragmentSummary.getView()));
		// Dealer rows add up to the total: 11,040 + 2,200 = 13,240, 9 + 6 = 15 units, 1104 + 220 =
		// 1324 points and 110.40 + 52.00 = 162.40 RM. Points come to one per RM10 of sales.
		assertEquals("Dealer|Total Sales To Date|Total Sales Unit|Total Points Earned|Total Cash Incentive (RM)|\n"
				+ "Phone Corner|11,040.00|9|1104|110.40|\nGadget Hub|2,200.00|6|220|52.00|\n"
				+ "TOTAL|13,240.00|15|1324|162.40|\n", cells(report.fragmentDealer.getView()));

		// A second search, for 2026-Q3, is made after going back to the first tab.
		report.getSupportActionBar().selectTab(report.getSupportActionBar().getTabAt(0));
		select(report, R.id.spinnerPeriod, "2026-Q3");
		select(report, R.id.spinnerYear, "2026");
		report.findViewById(R.id.buttonSearch).performClick();
		// The wait names a Q3 value because the dealer view still holds the Q4 table until the new
		// reply is drawn, so a plain non-null check would pass too early.
		idleUntil(() -> report.fragmentDealer.getView() != null
				&& cells(report.fragmentDealer.getView()).contains("Gadget Hub|7,080.00|9|"));
		// Q3 totals 9,600 in 14 units, so the summary's average is 9,600 / 14 = 685.71.
		assertTrue(cells(report.fragmentDealer.getView()).endsWith("TOTAL|9,600.00|14|960|96.00|\n"));
		assertTrue(cells(report.fragmentSummary.getView()).endsWith("|TOTAL|9,600.00|14|685.71|\n"));
	}

	@Test
	public void salesReportByDealerForAPeriodOutsideTheYearSaysNoDataAndDropsTheOldTabs() {
		ActivityDstSalesReportByDealer report = openReport("By Dealer", ActivityDstSalesReportByDealer.class);
		select(report, R.id.spinnerPeriod, "2026-Q4");
		select(report, R.id.spinnerYear, "2026");
		report.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> report.getSupportActionBar().getTabCount() == 3);

		report.getSupportActionBar().selectTab(report.getSupportActionBar().getTabAt(0));
		// Only the period changes, so 2025-Q4 is searched with year 2026 still selected, and the
		// reply is No data found.
		select(report, R.id.spinnerPeriod, "2025-Q4");
		report.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> "No data found".equals(lastToast()));
		// The Summary and By Dealer tabs from the earlier search are removed, leaving only the
		// first tab.
		assertEquals(1, report.getSupportActionBar().getTabCount());
	}

	@Test
	public void salesReportByProductShowsPieAndTableOfTheCategoryAndYear() {
		ActivityDstSalesReportByProduct report = openReport("By Product", ActivityDstSalesReportByProduct.class);
		select(report, R.id.spinnerProductCategory, "Smartphone");
		select(report, R.id.spinnerYear, "2026");
		report.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> report.getSupportActionBar().getTabCount() == 3);
		assertEquals("Chart", report.getSupportActionBar().getTabAt(1).getText());
		assertEquals("Table", report.getSupportActionBar().getTabAt(2).getText());
		// Each slice is a model's sales over the category total: 12,600 / 21,600 = 58.33% and
		// 9,000 / 21,600 = 41.67%.
		assertEquals("Alpha One (RM12600): 58.33%|Alpha Lite (RM9000): 41.67%|", slices(report));
		// Two periods are listed here, so the totals are 24 + 24 = 48 target units, 2 × 40,000
		// target RM, 10 + 7 = 17 units and 9,000 + 12,600 = 21,600 RM.
		assertEquals("Time|Target Sales Unit|Target Sales (RM)|Actual Sales Unit|Actual Sales (RM)|\n"
				+ "2026-Q1|24|40,000.00|10|9,000.00|\n2026-Q4|24|40,000.00|7|12,600.00|\n"
				+ "TOTAL|48|80,000.00|17|21,600.00|\n", cells(report.fragmentTable.getView()));

		report.getSupportActionBar().selectTab(report.getSupportActionBar().getTabAt(0));
		select(report, R.id.spinnerYear, "2025");
		report.findViewById(R.id.buttonSearch).performClick();
		// fragmentChart and its cView can still be null right after Search, so they are checked
		// before slices reads them. The wait names a 2025 label because the 2026 pie stays drawn
		// until the reply arrives.
		idleUntil(() -> report.fragmentChart != null && report.fragmentChart.cView != null
				&& slices(report).startsWith("Alpha One (RM16200)"));
		// The 2025 slices sum to 16,200 + 36,400 + 10,800 = 63,400, giving 16,200 / 63,400 =
		// 25.55%, 36,400 / 63,400 = 57.41% and 10,800 / 63,400 = 17.03%.
		assertEquals("Alpha One (RM16200): 25.55%|Alpha Pro (RM36400): 57.41%|Alpha Lite (RM10800): 17.03%|",
				slices(report));
		assertTrue(cells(report.fragmentTable.getView()).endsWith("TOTAL|48|80,000.00|35|63,400.00|\n"));

		report.getSupportActionBar().selectTab(report.getSupportActionBar().getTabAt(0));
		// A year with no sales gives No data found and drops the Chart and Table tabs.
		select(report, R.id.spinnerYear, "2020");
		report.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> "No data found".equals(lastToast()));
		assertEquals(1, report.getSupportActionBar().getTabCount());
	}

	// ---- helpers: drive the distributor's menus

	private static <T extends Activity> T openMenu(String row, Class<T> type) {
		// Every open starts from a fresh distributor login, then taps one main menu row and
		// returns the started activity of the expected type.
		ActivityDstMainMenu main = loginDistributor();
		tapMenu(main, row);
		return next(type);
	}

	private static <T extends Activity> T openDashboard(String row, Class<T> type) {
		tapMenu(openMenu("Dashboard", ActivityDstDashboardMenu.class), row);
		return next(type);
	}

	private static <T extends Activity> T openReport(String row, Class<T> type) {
		tapMenu(openMenu("Sales Report", ActivityDstSalesReportMenu.class), row);
		T report = next(type);
		// The report's spinners are filled from a reply, so By Dealer waits for its period list
		// and the other report for its category list. Selecting earlier would find no entries.
		idleUntil(() -> ((Spinner) report.findViewById(row.equals("By Dealer") ? R.id.spinnerPeriod
				: R.id.spinnerProductCategory)).getCount() > 0);
		return report;
	}

	/** Opens a dashboard row and returns what its page shows once the reply is in. */
	private static String shown(Activity menu, String row, Class<? extends BaseActivity> type) {
		// A one-element array lets the lambda hand the started page back out.
		BaseActivity[] page = new BaseActivity[1];
		awaitReply(() -> {
			tapMenu(menu, row);
			page[0] = next(type);
		});
		// The title check confirms the row opened its own page.
		assertEquals(row, page[0].getSupportActionBar().getTitle());
		return texts(fragmentView(page[0]));
	}

	/** Runs the action, then waits until the request it makes has shown and closed its loading dialog. */
	private static void awaitReply(Runnable action) {
		// The loading dialog is a static field shared by every page, so the wait compares identity
		// with the one from before. It passes only once a new dialog has been made and closed, not
		// on an earlier request's finished dialog. The action must therefore make a request, or
		// the condition never holds.
		Object before = BaseActivity.loadingDialog;
		action.run();
		idleUntil(() -> BaseActivity.loadingDialog != before && !BaseActivity.loadingDialog.isShowing());
	}

	private static void select(Activity activity, int id, String value) {
		choose((Spinner) activity.findViewById(id), value);
	}

	/** The table a page's WebView shows, a line per row, each cell followed by "|". */
	private static String cells(View page) {
		String html = html((WebView) page.findViewById(R.id.webViewTabular));
		// Cells are cut from the first <table>: closing th and td tags become |, closing tr tags
		// become newlines and every other tag is dropped. So <tr><td>A</td><td>1</td></tr> reads
		// A|1| and a newline. A page without <table> makes indexOf return -1 and substring throw.
		return html.substring(html.indexOf("<table>")).replaceAll("</t[hd]>", "|").replaceAll("</tr>", "\n")
				.replaceAll("<[^>]+>", "");
	}

	/** The pie's slices, each as its tap toast reads, followed by "|". */
	private static String slices(ActivityDstSalesReportByProduct report) {
		StringBuilder sb = new StringBuilder();
		// Only the first series is read, one label per point, for example Alpha One (RM12600):
		// 58.33%.
		for (ChartPoint point : report.fragmentChart.cView.getSeries().get(0).getPoints()) {
			sb.append(point.getFormattedLabel()).append('|');
		}
		return sb.toString();
	}
}
