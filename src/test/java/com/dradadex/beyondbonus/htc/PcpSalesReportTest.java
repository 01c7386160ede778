/*
 * Runs the principal's sales reports under Robolectric: each test logs in, walks through the Sales
 * Report menu to a report, and reads its WebView table HTML or its pie chart. The search helper
 * picks spinner values in the order that screen's form lays them out and taps Search; table then
 * waits until the result HTML holds a given text. Expected figures are compared as exact strings,
 * so the two-decimal rounding of each total, average and percentage must match. One test gives two
 * distributors the same name in the test server's database and checks whose sales each search
 * shows.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartPieType;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The principal's sales reports (menu a2). */
public class PcpSalesReportTest extends AppTest {

	@Test
	public void distributorSummaryListsEachDistributorsSales() {
		Activity byDistributor = open("By Distributor", ActivityPcpSalesReportByDistributorMenu.class);
		tapMenu(byDistributor, "Summary");
		ActivityPcpSalesReportByDistributorSummary summary = next(ActivityPcpSalesReportByDistributorSummary.class);

		String html = html((WebView) summary.findViewById(R.id.webViewTabular));
		assertTrue(html.contains("Sales Report by Distributor Summary"));
		// The last cell is sales per unit rounded to cents: 137380 / 98 = 1401.84 and 145720 / 95
		// = 1533.89.
		assertTrue(html.contains(row("Capital Trading", "137380.00", "98", "1401.84")));
		assertTrue(html.contains(row("North Star Distribution", "145720.00", "95", "1533.89")));
	}

	@Test
	public void salesTransactionSearchShowsThatDistributorsRowsAndTotalInTheTableTab() {
		Activity byDistributor = open("By Distributor", ActivityPcpSalesReportByDistributorMenu.class);
		tapMenu(byDistributor, "Sales Transaction");
		ActivityPcpSalesReportByDistributorSalesTransaction screen = next(ActivityPcpSalesReportByDistributorSalesTransaction.class);
		assertEquals("Sales Transaction", screen.getSupportActionBar().getTitle());

		search(screen, "Capital Trading", "2026-Q1");
		// Results appear in the Table tab, which the search selects.
		String html = table(screen, "SP-050");
		assertEquals("Table", screen.getSupportActionBar().getSelectedTab().getText());
		assertTrue(html.contains(row("Smartphone", "SP-050", "8100.00", "9", "900.00")));
		assertTrue(html.contains(row("Tablet", "TB-100", "12000.00", "8", "1500.00")));
		// The total row sums money and units, 8100 + 12000 = 20100 and 9 + 8 = 17, and leaves the
		// category and per-unit cells empty.
		assertTrue(html.contains(row("", "TOTAL", "20100.00", "17", "")));

		// back to Search: another distributor gives other rows in the same Table tab
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(0));
		search(screen, "North Star Distribution", "2026-Q1");
		html = table(screen, "6300.00");
		// A second search reuses the Table tab instead of adding a new one, so there are still two
		// tabs.
		assertEquals(2, screen.getSupportActionBar().getTabCount());
		assertTrue(html.contains(row("Smartphone", "SP-050", "6300.00", "7", "900.00")));
		assertTrue(html.contains(row("", "TOTAL", "15300.00", "13", "")));
	}

	@Test
	public void distributorsOfTheSameNameEachSearchTheirOwnSales() {
		// Distributor 1 now shares the name Capital Trading, so the spinner lists that name twice
		// and search picks the first one.
		server.db.update("UPDATE distributors SET first_name = ? WHERE id = ?", "Capital Trading", 1);
		ActivityPcpSalesReportMenu reports = reports();
		tapMenu(reports, "By Distributor");
		tapMenu(next(ActivityPcpSalesReportByDistributorMenu.class), "Sales Transaction");
		ActivityPcpSalesReportByDistributorSalesTransaction screen = next(ActivityPcpSalesReportByDistributorSalesTransaction.class);

		// the first of the two rows is North Star's
		search(screen, "Capital Trading", "2026-Q1");
		// This total equals North Star's own 15300 and 13 units from the previous test.
		assertTrue(table(screen, "TOTAL").contains(row("", "TOTAL", "15300.00", "13", "")));

		tapMenu(reports, "By Distributor vs Dealer");
		ActivityPcpSalesReportByDistributorVsDealer vsDealer = next(ActivityPcpSalesReportByDistributorVsDealer.class);
		search(vsDealer, "Capital Trading", "Smartphone", "2025-Q3");
		// 41400 is the total for the other Capital Trading on this search, so its absence shows
		// that the distributor in the first spinner row was searched.
		assertFalse(table(vsDealer, "TOTAL").contains("41400.00"));
	}

	@Test
	public void totalSalesByDealerTypeIsAPieWhoseSliceTapToastsItsShare() {
		Activity byDealer = open("By Dealer", ActivityPcpSalesReportByDealerMenu.class);
		tapMenu(byDealer, "Total Sales By Dealer Type");
		ActivityPcpSalesReportByDealerTotalSales screen = next(ActivityPcpSalesReportByDealerTotalSales.class);
		final ChartView chart = chart(fragmentView(screen));
		idleUntil(() -> chart.getSeries().size() == 1);

		List<ChartPoint> slices = chart.getSeries().get(0).getPoints();
		assertEquals(3, slices.size());
		// The slices share the All Dealers total of 284680: 132440 / 284680 = 46.52%, 83840 /
		// 284680 = 29.45% and 68400 / 284680 = 24.03%.
		assertEquals("Silver (RM132440): 46.52%", slices.get(0).getFormattedLabel());
		assertEquals("Bronze (RM83840): 29.45%", slices.get(1).getFormattedLabel());
		assertEquals("Gold (RM68400): 24.03%", slices.get(2).getFormattedLabel());

		tap(chart, slices.get(2));
		assertEquals("Gold (RM68400): 24.03%", lastToast());
		// The tapped slice is pulled out by an expand radius of 20.
		assertEquals(20, (int) slices.get(2).getAttribute(ChartPieType.EXPAND_RADIUS));
	}

	@Test
	public void topBottomAndAllDealersRankDealersBySalesWithTotals() {
		Activity byDealer = open("By Dealer", ActivityPcpSalesReportByDealerMenu.class);

		tapMenu(byDealer, "Top Dealers");
		String top = html((WebView) next(ActivityPcpSalesReportByDealerTopDealer.class).findViewById(R.id.webViewTabular));
		// Top and bottom each show three of the four dealers, and each leaves out the other end of
		// the ranking.
		assertOrder(top, "Smart Shop", "Phone Corner", "Mobile World");
		assertFalse(top.contains("Gadget Hub"));
		// The last cell is sales over target: 83840 / 120000 = 69.87%, and for the total 223400 /
		// 360000 = 62.06%.
		assertTrue(top.contains(row("Smart Shop", "Bronze", "83840.00", "47", "120000.00", "69.87%")));
		assertTrue(top.contains(row("", "TOTAL", "223400.00", "142", "360000.00", "62.06%")));

		tapMenu(byDealer, "Bottom Dealers");
		String bottom = html((WebView) next(ActivityPcpSalesReportByDealerBottomDealer.class).findViewById(R.id.webViewTabular));
		assertOrder(bottom, "Gadget Hub", "Mobile World", "Phone Corner");
		assertFalse(bottom.contains("Smart Shop"));
		// 200840 / 360000 = 55.79%.
		assertTrue(bottom.contains(row("", "TOTAL", "200840.00", "141", "360000.00", "55.79%")));

		tapMenu(byDealer, "All Dealers");
		String all = html((WebView) next(ActivityPcpSalesReportByDealerAllDealer.class).findViewById(R.id.webViewTabular));
		assertOrder(all, "Smart Shop", "Phone Corner", "Mobile World", "Gadget Hub");
		// 284680 / 480000 = 59.31%.
		assertTrue(all.contains(row("", "TOTAL", "284680.00", "188", "480000.00", "59.31%")));
	}

	@Test
	public void distributorVsDealerSearchShowsModelAndPeriodUnderTheirHeaders() {
		ActivityPcpSalesReportByDistributorVsDealer screen = open("By Distributor vs Dealer",
				ActivityPcpSalesReportByDistributorVsDealer.class);

		search(screen, "Capital Trading", "Smartphone", "2025-Q3");
		String html = table(screen, "SP-100");
		assertTrue(html.contains("<th>Product Category</th><th>Product Model</th><th>Period</th>"));
		assertTrue(html.contains(row("Capital Trading", "Smartphone", "SP-100", "2025-Q3", "18000.00", "10", "19800.00",
				"11", "8", "2", "5")));
		assertTrue(html.contains(row("Capital Trading", "Smartphone", "SP-200", "2025-Q3", "23400.00", "9", "7800.00",
				"3", "7", "2", "6")));
		// Totals are column sums of the two rows, for example 18000 + 23400 = 41400 and 10 + 9 =
		// 19; the text columns stay empty.
		assertTrue(html.contains(row("TOTAL", "", "", "", "41400.00", "19", "27600.00", "14", "15", "4", "11")));
	}

	@Test
	public void productRegionSearchShowsThePieOfStatesAndTheRegionsTable() {
		ActivityPcpSalesReportByProductRegionEtc screen = open("By Product, Region, Sell-Out & Sell-Thru Units",
				ActivityPcpSalesReportByProductRegionEtc.class);

		search(screen, "Smartphone", "2025-Q3", "2025", "Northern");
		// After the search a third tab appears and the Chart tab is selected.
		idleUntil(() -> screen.getSupportActionBar().getTabCount() == 3);
		assertEquals("Chart", screen.getSupportActionBar().getSelectedTab().getText());
		// The chart sits in the pager's current page and may not exist until that page is created.
		idleUntil(() -> chart(screen.findViewById(R.id.pager)) != null);
		ChartView chart = chart(screen.findViewById(R.id.pager));
		assertEquals(1, chart.getSeries().size());
		List<ChartPoint> slices = chart.getSeries().get(0).getPoints();
		assertEquals("Kedah (RM44500): 27.74%", slices.get(0).getFormattedLabel());
		assertEquals(4, slices.size());
		// Slice 1 is Melaka, the second of the four states.
		tap(chart, slices.get(1));
		assertEquals("Melaka (RM41500): 25.87%", lastToast());

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(2));
		String html = table(screen, "Alpha One");
		// Each state has two columns, and Grand Total adds them pair by pair.
		assertTrue(html.contains("<th colspan=\"2\">Penang</th><th colspan=\"2\">Kedah</th><th colspan=\"2\">Grand Total</th>"));
		// Alpha One has Penang 2 and 4 and Kedah 7 and 2, so its totals are 2 + 7 = 9 and 4 + 2 =
		// 6.
		assertTrue(html.contains(row("Alpha One", "2", "4", "7", "2", "9", "6")));
		assertTrue(html.contains(row("Alpha Pro", "5", "7", "3", "5", "8", "12")));
		// The total row sums each column down, for example 2 + 5 = 7 and 4 + 7 = 11; only its
		// first four number cells are checked.
		assertTrue(html.contains("<tr><td>TOTAL</td><td>7</td><td>11</td><td>10</td><td>7</td>"));
	}

	@Test
	public void searchesWhoseFiltersMatchNoSalesShowNoRows() {
		ActivityPcpSalesReportMenu reports = reports();

		// the period 2025-Q3 has no sales dated 2026
		tapMenu(reports, "By Product, Region, Sell-Out & Sell-Thru Units");
		ActivityPcpSalesReportByProductRegionEtc byRegion = next(ActivityPcpSalesReportByProductRegionEtc.class);
		search(byRegion, "Smartphone", "2025-Q3", "2026", "Northern");
		idleUntil(() -> byRegion.getSupportActionBar().getTabCount() == 3);
		// Tab 2 holds the table, which is built only once the tab is selected.
		byRegion.getSupportActionBar().selectTab(byRegion.getSupportActionBar().getTabAt(2));
		idleUntil(() -> byRegion.findViewById(R.id.webViewTabular) != null);
		// An empty result leaves the table blank and shows a "No item found" dialog.
		assertEquals("", html((WebView) byRegion.findViewById(R.id.webViewTabular)));
		assertEquals("No item found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// no tablet went through Capital Trading in 2025-Q3
		tapMenu(reports, "By Distributor vs Dealer");
		ActivityPcpSalesReportByDistributorVsDealer vsDealer = next(ActivityPcpSalesReportByDistributorVsDealer.class);
		search(vsDealer, "Capital Trading", "Tablet", "2025-Q3");
		idleUntil(() -> vsDealer.findViewById(R.id.webViewTabular) != null);
		assertEquals("", html((WebView) vsDealer.findViewById(R.id.webViewTabular)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No item found", shadowOf(dialog).getTitle());
	}

	// ---------------------------------------------------------------------------------------------

	/** The principal's Sales Report menu, reached from the main menu. */
	private static ActivityPcpSalesReportMenu reports() {
		tapMenu(loginPrincipal(), "Sales Report");
		return next(ActivityPcpSalesReportMenu.class);
	}

	/** From the principal's main menu through "Sales Report" to the given row's screen. */
	private static <T extends Activity> T open(String row, Class<T> screen) {
		tapMenu(reports(), row);
		return next(screen);
	}

	/** Waits for the search form's lists, picks the values' first rows (spinners in layout order) and taps Search. */
	private static void search(SherlockFragmentActivity screen, String... values) {
		// The spinner order depends on the screen: two spinners for sales transactions, three for
		// distributor vs dealer and four for any other screen. The values must give one entry per
		// spinner, in that order.
		int[] ids = screen instanceof ActivityPcpSalesReportByDistributorSalesTransaction
				? new int[] { R.id.spinnerDistributor, R.id.spinnerPeriod }
				: screen instanceof ActivityPcpSalesReportByDistributorVsDealer
						? new int[] { R.id.spinnerDistributor, R.id.spinnerProductCategory, R.id.spinnerPeriod }
						: new int[] { R.id.spinnerProductCategory, R.id.spinnerPeriod, R.id.spinnerYear, R.id.spinnerRegion };
		for (int i = 0; i < ids.length; i++) {
			final Spinner spinner = (Spinner) screen.findViewById(ids[i]);
			// Each list must finish loading before it is searched.
			idleUntil(() -> spinner.getCount() > 0);
			int position = -1;
			for (int p = 0; p < spinner.getCount(); p++) {
				// The position < 0 guard keeps the first matching row, which matters when two rows
				// share a name.
				position = position < 0 && values[i].equals(spinner.getItemAtPosition(p)) ? p : position;
			}
			// If the check fails, its message is the value that was not found.
			assertTrue(values[i], position >= 0);
			spinner.setSelection(position);
		}
		screen.findViewById(R.id.buttonSearch).performClick();
	}

	/** The HTML of the result table on the screen, once it shows the given text. */
	private static String table(final Activity screen, final String expected) {
		idleUntil(() -> {
			// The view is looked up on every poll because it may not exist until the table tab or
			// fragment has been built.
			WebView view = (WebView) screen.findViewById(R.id.webViewTabular);
			return view != null && html(view).contains(expected);
		});
		return html((WebView) screen.findViewById(R.id.webViewTabular));
	}

	/** A table row as the HTML table builder writes it. */
	private static String row(String... cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (String cell : cells) {
			// Unlike the marketing report rows, every cell here is a plain td.
			sb.append("<td>").append(cell).append("</td>");
		}
		return sb.append("</tr>").toString();
	}

	private static void assertOrder(String html, String... names) {
		// Starting at -1 lets the first name sit anywhere; each later name must appear after the
		// one before it, and a missing name gives indexOf -1, which fails.
		int at = -1;
		for (String name : names) {
			// Matching the whole cell stops one name from matching inside another.
			int next = html.indexOf("<td>" + name + "</td>");
			assertTrue(name, next > at);
			at = next;
		}
	}

}
