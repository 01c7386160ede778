/*
 * Robolectric tests of the dealer's screens, checked against the server's seeded data. They cover
 * the Master Dashboard rows (profile, associate members, incentive summary, marketing info,
 * outlets) and, for each merchant, the Principal Specific dashboard, sales reports and marketing
 * support reports. Navigation is reduced to one call: dashboard and principal log in and walk to a
 * screen, pick taps a merchant by its row title, and open goes two menus deep. points, quickStat
 * and table turn charts, stat views and HTML tables into strings for the asserts. Each test logs
 * in as the dealer through dashboard or principal. To switch merchant, a test goes through Select
 * Merchant and waits for BaseActivity.thisDealerMarchantName before starting a menu again.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DlrTest extends AppTest {

	/** Logs in as the dealer and opens the Master Dashboard row's screen. */
	private static <T extends Activity> T dashboard(String row, Class<T> screen) {
		tapMenu(loginDealer(), "Master Dashboard");
		tapMenu(next(ActivityDlrDashboardMenu.class), row);
		return next(screen);
	}

	/** From the dealer's main menu, opens Principal Specific and picks the merchant on Select Merchant. */
	private static ActivityDlrPrincipalMenu principal(String merchant) {
		tapMenu(loginDealer(), "Principal Specific");
		pick(next(ActivityDlrSelectMerchant.class), merchant);
		return next(ActivityDlrPrincipalMenu.class);
	}

	/** Taps the merchant's row once the list has arrived. */
	private static void pick(ActivityDlrSelectMerchant select, String merchant) {
		ListView list = (ListView) select.findViewById(R.id.listViewMerchant);
		// Waits for at least two rows, so that both Principal Alpha and Principal Beta, which
		// these tests pick, can be found.
		idleUntil(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built to read its title, and the same view is passed to
			// performItemClick.
			View row = list.getAdapter().getView(i, null, list);
			if (merchant.equals(((TextView) row.findViewById(R.id.item_merchant_title)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no merchant " + merchant);
	}

	/** Opens a row of the principal menu, then a row of the menu it opens. */
	private static <T extends Activity> T open(ActivityDlrPrincipalMenu principal, String row, Class<? extends Activity> menu,
			String item, Class<T> screen) {
		tapMenu(principal, row);
		tapMenu(next(menu), item);
		return next(screen);
	}

	private static String points(ChartSeries series) {
		StringBuilder sb = new StringBuilder();
		for (ChartPoint point : series.getPoints()) {
			// The separator is skipped before the first label, for example "20000 | 20000 | 20000
			// | 20000".
			sb.append(sb.length() == 0 ? "" : " | ").append(point.getFormattedLabel());
		}
		return sb.toString();
	}

	private static String quickStat(ActivityDlrDashboardPrincipalQuickStats screen) {
		View view = fragmentView(screen);
		// "Actual Add.Sales vs Target" is the last stat label, so once it is shown the whole view
		// is filled.
		idleUntil(() -> texts(view).contains("Actual Add.Sales vs Target"));
		return texts(view);
	}

	/** The rows of the HTML tables given to the fragment's WebView, one line each, cells joined by " | ". */
	private static String table(View fragment) {
		// Adjacent cells join with " | ", each tr becomes a newline and the remaining tags are
		// dropped. For example "<tr><td>A</td><td>B</td></tr>" gives "\nA | B". Text outside a
		// row, such as a table title, runs straight on from the previous row with no newline.
		return html((WebView) fragment.findViewById(R.id.webViewTabular)).replaceAll("</t[dh]><t[dh][^>]*>", " | ")
				.replaceAll("<tr[^>]*>", "\n").replaceAll("<[^>]*>", "");
	}

	@Test
	public void principalEntryAsksForMerchantAndAnotherMerchantChangesTheNumbers() {
		ActivityDlrPrincipalMenu principal = principal("Principal Beta");
		// Picking a merchant toasts its name and puts it in the principal menu's title.
		assertEquals("Merchant 'Principal Beta' selected", lastToast());
		assertEquals("Principal Specific (Principal Beta)", principal.getSupportActionBar().getTitle());
		String beta = quickStat(open(principal, "Dashboard", ActivityDlrDashboardPrincipalMenu.class, "Quick Stat",
				ActivityDlrDashboardPrincipalQuickStats.class));
		// 83400.00 is the sum of Beta's quarterly actuals in the Sales Vs Target test: 13500 +
		// 34200 + 21200 + 14500.
		assertTrue(beta, beta.startsWith("Actual Sales To Date\nRM83400.00\n"));

		tapMenu(principal, "Select Merchant");
		pick(next(ActivityDlrSelectMerchant.class), "Principal Alpha");
		// Wait for the stored merchant to change before starting a screen, so the new screen reads
		// Alpha and not Beta.
		idleUntil(() -> "Principal Alpha".equals(BaseActivity.thisDealerMarchantName));
		// A fresh menu is started, and it takes its merchant from the stored name.
		tapMenu(start(ActivityDlrDashboardPrincipalMenu.class), "Quick Stat");
		// Alpha's quarterly actuals give 11700 + 9700 + 15640 + 9160 = 46200. Q4 gives 9160 /
		// 20000 = 45.8%, the year gives 46200 / 80000 = 57.75%, shown as 57.8%, and points are
		// 46200 / 10 = 4620.
		assertEquals("Actual Sales To Date\nRM46200.00\nSales Growth vs Last Year\n108.1%\n% of 2026-Q4 Target\n45.8%\n"
				+ "% of Annual Target\n57.8%\nTotal Cash Incentive Earned\nRM557.00\nTotal Points Earned\n4620\n"
				+ "Total Bonus Points Earned\n950\nMarketing Support To Date\nRM3500.00\nActual Add.Sales vs Target\n50.6%\n",
				quickStat(next(ActivityDlrDashboardPrincipalQuickStats.class)));
	}

	@Test
	public void profileShowsTheDealerAndAnEditShowsAfterRefresh() {
		ActivityDlrDashboardProfile profile = dashboard("Profile", ActivityDlrDashboardProfile.class);
		View view = fragmentView(profile);
		idleUntil(() -> texts(view).contains("Company Name"));
		assertEquals("Company Name\nMobile World\nBusiness Reg. No.\n201001001234 (889912-K)\nOffice Tel\n03-5550001\n"
				+ "Office Fax\n03-5550002\nOffice Address\n21 Jalan SS2, Petaling Jaya\nGround Floor\n47300 Petaling Jaya\n"
				+ "Selangor Malaysia\nEdit\n", texts(view));

		// button finds the Edit control by its text, the last line of the profile.
		button(view, "Edit").performClick();
		ActivityDlrDashboardProfileEdit edit = next(ActivityDlrDashboardProfileEdit.class);
		assertEquals("Mobile World", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
		type(edit, R.id.et_name, "Mobile World Sdn Bhd");
		type(edit, R.id.et_postcode, "40000");
		type(edit, R.id.et_city, "Shah Alam");
		edit.findViewById(R.id.bt_submit).performClick();
		idleUntil(edit::isFinishing);
		assertEquals("Successfully edited profile", lastToast());

		// After the refresh the new postcode and city show together on one address line as "40000
		// Shah Alam", and the office phone is unchanged.
		refresh(profile);
		idleUntil(() -> texts(view).contains("Mobile World Sdn Bhd"));
		assertTrue(texts(view), texts(view).contains("\nOffice Tel\n03-5550001\n")
				&& texts(view).contains("\nGround Floor\n40000 Shah Alam\n"));
	}

	@Test
	public void profileEditWithoutANameIsRefusedAndStaysOpen() {
		ActivityDlrDashboardProfile profile = dashboard("Profile", ActivityDlrDashboardProfile.class);
		idleUntil(() -> texts(fragmentView(profile)).contains("Company Name"));
		button(fragmentView(profile), "Edit").performClick();
		ActivityDlrDashboardProfileEdit edit = next(ActivityDlrDashboardProfileEdit.class);
		type(edit, R.id.et_name, "");
		edit.findViewById(R.id.bt_submit).performClick();
		// The refusal arrives as a toast only after idling, and the edit screen stays open.
		idleUntil(() -> "Missing parameter: name".equals(lastToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void associateMembersAreNumbered() {
		View view = fragmentView(dashboard("Associate Member", ActivityDlrDashboardAssociateMember.class));
		idleUntil(() -> texts(view).length() > 0);
		// Each member's name follows its position, counted from 1.
		assertEquals("1\nHenry Teo\n2\nIvy Chan\n", texts(view));
	}

	@Test
	public void incentiveSummaryTotalsEachMerchant() {
		// The TOTAL row adds the merchants: 68400.00 + 150900.00 = 219300.00, 6840 + 15090 = 21930
		// and 819.00 + 1509.00 = 2328.00.
		String rows = table(fragmentView(dashboard("Incentive Summary", ActivityDlrDashboardIncentiveSummary.class)));
		assertEquals("\nPrincipal | Total Sales To Date (RM) | Total Points Earned | Total Cash Incentive (RM)"
				+ "\nPrincipal Alpha | 68400.00 | 6840 | 819.00\nPrincipal Beta | 150900.00 | 15090 | 1509.00"
				+ "\nTOTAL | 219300.00 | 21930 | 2328.00", rows);
	}

	@Test
	public void marketingInfoRowOpensItsPopup() {
		ActivityDlrDashboardMarketingInfo screen = dashboard("Marketing Info", ActivityDlrDashboardMarketingInfo.class);
		ListView list = (ListView) screen.findViewById(R.id.listViewMarketingInfo);
		idleUntil(() -> list.getAdapter().getCount() == 4);
		// Row 3, the last of four, is a Principal Beta campaign.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Principal Beta\nBack to school\n1 Jan 2026 - 28 Feb 2026\n", texts(row));

		// Tapping the row opens an AlertDialog with the campaign's title and its text as the
		// message.
		list.performItemClick(row, 3, 3);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Back to school", shadowOf(popup).getTitle().toString());
		assertEquals("Beta Book Air at a special dealer price.", shadowOf(popup).getMessage().toString());
	}

	@Test
	public void outletRowDialogEditsTheOutletAndTheListShowsIt() {
		ActivityDlrDashboardOutlets outlets = dashboard("Outlets", ActivityDlrDashboardOutlets.class);
		ListView list = (ListView) outlets.findViewById(R.id.listViewOutlet);
		// Row 1 is the second outlet, Mobile World Subang with code OT02.
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Mobile World Subang\nTEL: 03-5630011\nFAX: 03-5630012\n2 Jalan SS15, Subang Jaya\n",
				texts(list.getAdapter().getView(1, null, list)));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mobile World Subang", shadowOf(dialog).getTitle().toString());
		assertEquals("Name: Mobile World Subang\nCode: OT02\nTel: 03-5630011\nFax: 03-5630012\nAddress: 2 Jalan SS15, Subang Jaya",
				shadowOf(dialog).getMessage().toString());
		// The dialog's positive button opens the edit screen for the outlet shown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ActivityDlrDashboardOutletsEdit edit = next(ActivityDlrDashboardOutletsEdit.class);
		assertEquals("OT02", ((TextView) edit.findViewById(R.id.et_code)).getText().toString());
		type(edit, R.id.et_name, "Mobile World USJ");
		type(edit, R.id.et_tel, "03-8000123");
		edit.findViewById(R.id.bt_submit).performClick();
		idleUntil(edit::isFinishing);
		assertEquals("Successfully updated Mobile World USJ", lastToast());

		// Pausing and resuming through the instrumentation stands for returning from the edit
		// screen, and the list reloads. The fax and address keep their old values.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(outlets);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(outlets);
		idleUntil(() -> texts(list).contains("Mobile World USJ"));
		assertEquals("Mobile World USJ\nTEL: 03-8000123\nFAX: 03-5630012\n2 Jalan SS15, Subang Jaya\n",
				texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void outletEditWithAnotherOutletsCodeIsRefused() {
		ActivityDlrDashboardOutlets outlets = dashboard("Outlets", ActivityDlrDashboardOutlets.class);
		ListView list = (ListView) outlets.findViewById(R.id.listViewOutlet);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityDlrDashboardOutletsEdit edit = next(ActivityDlrDashboardOutletsEdit.class);
		// OT01 differs from this outlet's own code OT02, so the save is refused.
		type(edit, R.id.et_code, "OT01");
		edit.findViewById(R.id.bt_submit).performClick();
		idleUntil(() -> "Outlet code exists".equals(lastToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void salesVsTargetChartsTheMerchantsPeriodsOfTheYear() {
		ActivityDlrPrincipalMenu principal = principal("Principal Alpha");
		ActivityDlrDashboardPrincipalSalesVsTarget screen = open(principal, "Dashboard",
				ActivityDlrDashboardPrincipalMenu.class, "Sales Vs Target", ActivityDlrDashboardPrincipalSalesVsTarget.class);
		assertEquals("Sales Vs Target (Principal Alpha)", screen.getSupportActionBar().getTitle());
		FragmentDlrDashboardPrincipalSalesVsTarget chart = screen.fragment;
		// Waits for four series with the first one set, so that all series are filled before they
		// are read.
		idleUntil(() -> chart.chartView.getSeries().size() == 4 && chart.chartView.getSeries().get(0) != null);
		// One label per quarter of 2026.
		assertEquals("[2026-Q1, 2026-Q2, 2026-Q3, 2026-Q4]", chart.labels.toString());
		assertEquals("20000 | 20000 | 20000 | 20000", points(chart.targetSeries));
		// Alpha's actuals add up to 46200, the sales to date its Quick Stat shows.
		assertEquals("11700 | 9700 | 15640 | 9160", points(chart.actualSeries));
		assertEquals("0 | 0 | 16000 | 6200", points(chart.prevSeries));
		assertEquals("3000 | 3000 | 3000 | 3000", points(chart.budgetSeries));

		tapMenu(principal, "Select Merchant");
		pick(next(ActivityDlrSelectMerchant.class), "Principal Beta");
		// Same wait as in the first test, so the Sales Vs Target screen started next reads Beta.
		idleUntil(() -> "Principal Beta".equals(BaseActivity.thisDealerMarchantName));
		tapMenu(start(ActivityDlrDashboardPrincipalMenu.class), "Sales Vs Target");
		FragmentDlrDashboardPrincipalSalesVsTarget beta = next(ActivityDlrDashboardPrincipalSalesVsTarget.class).fragment;
		idleUntil(() -> beta.chartView.getSeries().size() == 4 && beta.chartView.getSeries().get(0) != null);
		assertEquals("13500 | 34200 | 21200 | 14500", points(beta.actualSeries));
	}

	@Test
	public void productPerformanceShowsTopAndBottomPerCategoryAndAllBestFirst() {
		ActivityDlrPrincipalMenu principal = principal("Principal Alpha");
		String topBottom = table(fragmentView(open(principal, "Dashboard", ActivityDlrDashboardPrincipalMenu.class,
				"Product Performance (Top & Bottom)", ActivityDlrDashboardPrincipalProductPerformance.class)));
		// Each category title sits outside any row, so table() joins it to the previous category's
		// last row, as in "78.00Tablet". Within a category, rows run from the highest sales down:
		// 19800.00, 7800.00, 6300.00.
		assertEquals("Smartphone"
				+ "\nProduct | Total Sales (RM) | Total Points Earned | Total Cash Incentive (RM)"
				+ "\nAlpha One | 19800.00 | 1980 | 228.00\nAlpha Pro | 7800.00 | 780 | 88.00\nAlpha Lite | 6300.00 | 630 | 78.00"
				+ "Tablet"
				+ "\nProduct | Total Sales (RM) | Total Points Earned | Total Cash Incentive (RM)"
				+ "\nAlpha Tab Max | 17600.00 | 1760 | 211.00\nAlpha Tab | 16500.00 | 1650 | 195.00"
				+ "Accessory"
				+ "\nProduct | Total Sales (RM) | Total Points Earned | Total Cash Incentive (RM)"
				+ "\nAlpha Charger | 400.00 | 40 | 19.00", topBottom);

		tapMenu(start(ActivityDlrDashboardPrincipalMenu.class), "Product Performance (All)");
		String all = table(fragmentView(next(ActivityDlrDashboardPrincipalProductPerformanceAll.class)));
		// Across all categories the order is by sales: 19800 > 17600 > 16500 > 7800 > 6300 > 400.
		assertEquals("\nProduct | Total Sales (RM) | Total Points Earned | Total Cash Incentive (RM)"
				+ "\nAlpha One | 19800.00 | 1980 | 228.00\nAlpha Tab Max | 17600.00 | 1760 | 211.00"
				+ "\nAlpha Tab | 16500.00 | 1650 | 195.00\nAlpha Pro | 7800.00 | 780 | 88.00"
				+ "\nAlpha Lite | 6300.00 | 630 | 78.00\nAlpha Charger | 400.00 | 40 | 19.00", all);
	}

	@Test
	public void salesReportByDealerTablesThePeriodsSalesWithTheirBonusPoints() {
		ActivityDlrSalesReportByDealer screen = open(principal("Principal Alpha"), "Sales Report",
				ActivityDlrSalesReportMenu.class, "By Dealer", ActivityDlrSalesReportByDealer.class);
		choose((Spinner) screen.findViewById(R.id.spinnerPeriod), "2026-Q1");
		screen.findViewById(R.id.buttonSearch).performClick();
		// With results, the action bar has a second tab, and the table fragment's view must exist
		// before it is read.
		idleUntil(() -> screen.getSupportActionBar().getTabCount() == 2 && screen.fragmentTable != null
				&& screen.fragmentTable.getView() != null);
		assertEquals("Table", screen.getSupportActionBar().getSelectedTab().getText());
		String rows = table(screen.fragmentTable.getView());
		// 3 × 900.00 = 2700.00 gives 270 points and 27.00 cash, and 6 × 1500.00 = 9000.00 gives
		// 900 points and 90.00. In both, points are a tenth and cash a hundredth of the total; the
		// fifth cell is empty.
		assertTrue(rows, rows.endsWith("Standard Points | Standard Cash Incentive Earned | Bonus Point | Bonus Cash Incentive Earned"
				+ "\n2026-01-17 | Principal Alpha | Smartphone | SP-050 |  | 3 | 900.00 | 2700.00 | Mobile World PJ | 270 | 27.00 | 150 | 15.00"
				+ "\n2026-02-10 | Principal Alpha | Tablet | TB-100 |  | 6 | 1500.00 | 9000.00 | Mobile World PJ | 900 | 90.00 | 300 | 30.00"));
	}

	@Test
	public void salesReportByDealerSaysWhenThePeriodHasNoSales() {
		// Deletes the period's rows from the server's database, so the search below finds nothing.
		server.db.update("DELETE FROM sales WHERE period_code = ?", "2025-Q3");
		ActivityDlrSalesReportByDealer screen = open(principal("Principal Alpha"), "Sales Report",
				ActivityDlrSalesReportMenu.class, "By Dealer", ActivityDlrSalesReportByDealer.class);
		choose((Spinner) screen.findViewById(R.id.spinnerPeriod), "2025-Q3");
		screen.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> "No data found".equals(lastToast()));
		// With no data, no result tab is added next to the search tab.
		assertEquals(1, screen.getSupportActionBar().getTabCount());
	}

	@Test
	public void salesReportByProductChartsTheYearsCategoriesAndTablesTheCategorysPeriods() {
		ActivityDlrSalesReportByProduct screen = open(principal("Principal Alpha"), "Sales Report",
				ActivityDlrSalesReportMenu.class, "By Product", ActivityDlrSalesReportByProduct.class);
		choose((Spinner) screen.findViewById(R.id.spinnerProductCategory), "Smartphone");
		choose((Spinner) screen.findViewById(R.id.spinnerYear), "2026");
		screen.findViewById(R.id.buttonSearch).performClick();
		// With results there are three tabs: tab 0 holds the search spinners, and the table is on
		// tab 2.
		idleUntil(() -> screen.getSupportActionBar().getTabCount() == 3 && screen.fragmentChart != null
				&& screen.fragmentChart.cSeries != null && screen.fragmentChart.cSeries.getPoints().size() > 0);
		// Total 11700 + 34100 + 400 = 46200, so 11700 / 46200 = 25.32%, 34100 / 46200 = 73.81% and
		// 400 / 46200 = 0.87%.
		assertEquals("Smartphone (RM11700): 25.32% | Tablet (RM34100): 73.81% | Accessory (RM400): 0.87%",
				points(screen.fragmentChart.cSeries));

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(2));
		idleUntil(() -> screen.fragmentTable != null && screen.fragmentTable.getView() != null);
		// Only Q1 and Q4 have rows. TOTAL adds them: 12 + 12 = 24, 20000 + 20000 = 40000, 3 + 5 =
		// 8 and 2700 + 9000 = 11700, the Smartphone slice of the chart.
		assertEquals("Smartphone on  2026"
				+ "\nYear | Target Sales Unit | Target Sales (RM) | Actual Sales Unit | Actual Sales (RM)"
				+ "\nQ1 2026 | 12 | 20000.00 | 3 | 2700.00\nQ4 2026 | 12 | 20000.00 | 5 | 9000.00"
				+ "\nTOTAL | 24 | 40000.00 | 8 | 11700.00", table(screen.fragmentTable.getView()));

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(0));
		// Tab 0 is selected again so the year spinner can be changed for a second search.
		choose((Spinner) screen.findViewById(R.id.spinnerYear), "2020");
		screen.findViewById(R.id.buttonSearch).performClick();
		idleUntil(() -> "No data found".equals(lastToast()));
		assertEquals(1, screen.getSupportActionBar().getTabCount());
	}

	@Test
	public void marketingSupportSpendingChartSplitsTheSpendByBudgetType() {
		ActivityDlrMarketingSupportReportSpendingChart screen = open(principal("Principal Alpha"), "Marketing Support Report",
				ActivityDlrMarketingSupportReportMenu.class, "Spending Chart", ActivityDlrMarketingSupportReportSpendingChart.class);
		idleUntil(() -> screen.fragment.cSeries != null && screen.fragment.cSeries.getPoints().size() > 0);
		// 2100 + 800 + 600 = 3500, the Marketing Support To Date on the Quick Stat. 2100 / 3500 =
		// 60%, 800 / 3500 = 22.86% and 600 / 3500 = 17.14%.
		assertEquals("Advertising (RM2100): 60% | Events (RM800): 22.86% | In-store Display (RM600): 17.14%",
				points(screen.fragment.cSeries));
	}

	@Test
	public void marketingSupportSummaryComparesEachCommitmentWithTheActual() {
		ActivityDlrMarketingSupportReportSummary screen = open(principal("Principal Alpha"), "Marketing Support Report",
				ActivityDlrMarketingSupportReportMenu.class, "Summary", ActivityDlrMarketingSupportReportSummary.class);
		String rows = table(fragmentView(screen));
		// 5000 / 20000 = 25.0% and 4000 / 20000 = 20.0%. 2000 + 15640 = 17640 and 1500 + 9160 =
		// 10660, where 15640 and 9160 are Alpha's Q3 and Q4 actuals in the Sales Vs Target chart.
		assertTrue(rows, rows.endsWith("\n2026-Q3 | 3000.00 | 5000.00 | 20000.00 | 25.0% | 2000.00 | 15640.00 | 17640.00 | -21.8%"
				+ "\n2026-Q4 | 3000.00 | 4000.00 | 20000.00 | 20.0% | 1500.00 | 9160.00 | 10660.00 | -54.2%"));
	}
}
