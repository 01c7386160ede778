/*
 * Exercises the principal's dashboard pages. Each test logs in as the principal, opens one
 * dashboard row through open and waits for the reply. It then compares the page's text, WebView
 * table, list rows or chart series with the seeded data. openAgain starts a new dashboard menu
 * without logging in again. The last two tests use it to show that a second visit draws the cached
 * reply after the database has changed, and that refresh then fetches the new values. values
 * flattens a chart series into its point labels.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PcpDashboardTest extends AppTest {

	/** Logs in as the principal, opens Dashboard and the given row, and follows its screen. */
	private static <T extends Activity> T open(String row, Class<T> screen) {
		ActivityPcpMainMenu main = loginPrincipal();
		tapMenu(main, "Dashboard");
		ActivityPcpDashboardMenu menu = next(ActivityPcpDashboardMenu.class);
		tapMenu(menu, row);
		return next(screen);
	}

	/** Opens the row again from a new dashboard menu (the session and cache stay). */
	private static <T extends Activity> T openAgain(String row, Class<T> screen) {
		ActivityPcpDashboardMenu menu = start(ActivityPcpDashboardMenu.class);
		tapMenu(menu, row);
		return next(screen);
	}

	private static String values(ChartSeries series) {
		StringBuilder sb = new StringBuilder();
		for (ChartPoint point : series.getPoints()) {
			// Labels are joined with single spaces, so four equal points read 80000 80000 80000
			// 80000.
			sb.append(sb.length() == 0 ? "" : " ").append(point.getFormattedLabel());
		}
		return sb.toString();
	}

	@Test
	public void salesVsTargetChartsEachPeriodOfTheYearAndTogglesSeriesOff() {
		ActivityPcpDashboardSalesVsTarget screen = open("Sales Vs Target", ActivityPcpDashboardSalesVsTarget.class);
		assertEquals("Sales Vs Target", screen.getSupportActionBar().getTitle());
		FragmentPcpDashboardSalesVsTarget chart = screen.fragment;
		ChartView view = chart.chartView;
		// Series are filled in after the reply, so the wait needs all four slots and a non-null
		// first one before they are read.
		idleUntil(() -> view.getSeries().size() == 4 && view.getSeries().get(0) != null);

		// The order is target, actual, previous year and budget, and the previous-year series
		// holds 0 for Q1 and Q2.
		assertEquals(Arrays.asList(chart.targetSeries, chart.actualSeries, chart.prevSeries, chart.budgetSeries), view.getSeries());
		assertEquals(Arrays.asList("2026-Q1", "2026-Q2", "2026-Q3", "2026-Q4"), chart.labels);
		assertEquals("80000 80000 80000 80000", values(chart.targetSeries));
		assertEquals("43500 54800 38600 29680", values(chart.actualSeries));
		assertEquals("0 0 64600 53500", values(chart.prevSeries));
		assertEquals("12000 12000 12000 12000", values(chart.budgetSeries));
		assertEquals(1, view.getLegends().size());

		// Each button toggles its series. Turning actual and previous off leaves target and
		// budget, and turning budget off leaves target alone. With one series the legend is gone
		// while the title stays.
		screen.findViewById(R.id.btn_actual).performClick();
		screen.findViewById(R.id.btn_previous).performClick();
		assertEquals(Arrays.asList(chart.targetSeries, chart.budgetSeries), view.getSeries());
		screen.findViewById(R.id.btn_budget).performClick();
		assertEquals(Arrays.asList(chart.targetSeries), view.getSeries());
		assertEquals(0, view.getLegends().size());
		assertEquals(1, view.getTitles().size());
	}

	@Test
	public void quickStatCountsThePrincipalsPeopleAndProducts() {
		ActivityPcpDashboardQuickStats screen = open("Quick Stat", ActivityPcpDashboardQuickStats.class);
		View view = fragmentView(screen);
		// The wait is for the last label, so all four counts have been drawn.
		idleUntil(() -> texts(view).contains("Total Product SKU"));
		assertEquals("Total Registered Distributor\n2\nTotal Registered Dealers\n4\n"
				+ "Total Registered Salesperson\n2\nTotal Product SKU\n6\n", texts(view));
	}

	@Test
	public void sellThruSalesSumsUnitsPerCategory() {
		ActivityPcpDashboardSellThruSales screen = open("Sell thru Sales", ActivityPcpDashboardSellThruSales.class);
		View view = fragmentView(screen);
		idleUntil(() -> texts(view).contains("Accessory"));
		assertEquals("TOTAL SALES UNIT\nSmartphone\n101\nTablet\n57\nAccessory\n35\n", texts(view));
	}

	@Test
	public void distributorSalesShowsTheYearAgainstTargetsInAllAndPerCategory() {
		ActivityPcpDashboardDistributorSales screen = open("Distributor's Sales", ActivityPcpDashboardDistributorSales.class);
		View view = fragmentView(screen);
		idleUntil(() -> texts(view).contains("TOTAL SALES"));
		String shown = texts(view);
		// The annual share matches 151,500 / (4 × 80,000) = 47.3%.
		assertTrue(shown, shown.startsWith("TOTAL SALES\n"
				+ "Actual Sales To Date\nRM151500.00 (s.u. 125)\n"
				+ "Sales Growth vs Last Year\n15.1% (s.u. 83.8% unit)\n"
				+ "% of 2026-Q4 Target Sales\n40.2% (s.u. 75.0%)\n"
				+ "% of Annual Target Sales\n47.3% (s.u. 65.1%)\n"));
		assertTrue(shown, shown.contains("\nSmartphone\nActual Sales To Date\n"));
		assertTrue(shown, shown.contains("\nTablet\nActual Sales To Date\n"));
	}

	@Test
	public void dealerSalesTableListsTopDealersWithUnitsAndShares() {
		ActivityPcpDashboardDealerSales screen = open("Dealer's Sales", ActivityPcpDashboardDealerSales.class);
		// The table HTML is read directly, and its amounts carry no thousands separators.
		String html = html((WebView) fragmentView(screen).findViewById(R.id.webViewTabular));
		assertTrue(html, html.contains("<h3>Top Dealers</h3>"));
		// Points are a tenth of sales: 83840 gives 8384 and 61280 gives 6128.
		assertTrue(html, html.contains("<tbody><tr><td>Smart Shop</td><td>83840.00</td><td>47</td><td>29.5</td>"
				+ "<td>8384</td><td>943.40</td></tr><tr><td>Phone Corner</td>"));
		assertTrue(html, html.contains("<tr><td>Gadget Hub</td><td>61280.00</td><td>46</td><td>21.5</td>"
				+ "<td>6128</td><td>722.80</td></tr></tbody>"));
	}

	@Test
	public void marketingInfoListsTheRowsAndATapShowsTheDescription() {
		ActivityPcpDashboardMarketingInfo screen = open("Marketing Info", ActivityPcpDashboardMarketingInfo.class);
		ListView list = (ListView) fragmentView(screen).findViewById(R.id.listViewMarketingInfo);
		// The list is filled from a reply, so the wait is for its three rows.
		idleUntil(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Principal Alpha\nYear-end promo\n1 Nov 2026 - 31 Dec 2026\n", texts(first));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Tablet bundle", ((TextView) second.findViewById(R.id.textViewMarketingInfoTitle)).getText().toString());

		list.performItemClick(first, 0, 0);
		// The main looper is idled so that anything the click queued has run before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Year-end promo", shadowOf(popup).getTitle().toString());
		assertEquals("Double points on all Alpha smartphones sold to customers.", shadowOf(popup).getMessage().toString());
	}

	@Test
	public void marketingInfoWithNoRowsSaysNoItemFound() {
		// Deleting principal 1's rows before the page opens leaves the reply empty.
		server.db.update("DELETE FROM marketing_info WHERE principal_id = ?", 1);
		open("Marketing Info", ActivityPcpDashboardMarketingInfo.class);
		// zeroItemFoundDialog is a static field on BaseActivity, and the wait is for it to be
		// showing.
		idleUntil(() -> BaseActivity.zeroItemFoundDialog.isShowing());
		assertEquals("No item found", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void secondOpenShowsTheCachedReplyAndRefreshAsksTheServerAgain() {
		ActivityPcpDashboardQuickStats first = open("Quick Stat", ActivityPcpDashboardQuickStats.class);
		idleUntil(() -> texts(fragmentView(first)).contains("Total Product SKU"));
		// The new distributor goes into the database after the first reply is cached, so the
		// second open can still show 2 only if it draws the cache.
		server.db.update("INSERT INTO distributors (id, principal_id, first_name) VALUES (?, ?, ?)", 9, 1, "New Distribution");

		ActivityPcpDashboardQuickStats again = openAgain("Quick Stat", ActivityPcpDashboardQuickStats.class);
		// The toast must start with Refreshed, while the count is still the cached 2.
		assertTrue(lastToast(), lastToast().startsWith("Refreshed "));
		assertTrue(texts(fragmentView(again)).startsWith("Total Registered Distributor\n2\n"));

		// Refresh asks the server again, so the count becomes 3.
		refresh(again);
		idleUntil(() -> texts(fragmentView(again)).startsWith("Total Registered Distributor\n3\n"));
	}

	@Test
	public void salesVsTargetSecondOpenDrawsTheCachedReplyAndRefreshRedraws() {
		ActivityPcpDashboardSalesVsTarget first = open("Sales Vs Target", ActivityPcpDashboardSalesVsTarget.class);
		idleUntil(() -> first.fragment.actualSeries != null);
		// After raising 2026-Q1's sales_amount_target to 25000, the cached redraw still shows
		// 80000, and refresh must lift the first target point to 100000.
		server.db.update("UPDATE targets SET sales_amount_target = ? WHERE principal_id = ? AND period_code = ?", 25000, 1, "2026-Q1");

		ActivityPcpDashboardSalesVsTarget again = openAgain("Sales Vs Target", ActivityPcpDashboardSalesVsTarget.class);
		assertTrue(lastToast(), lastToast().startsWith("Refreshed "));
		assertEquals("80000 80000 80000 80000", values(again.fragment.targetSeries));

		refresh(again);
		idleUntil(() -> values(again.fragment.targetSeries).startsWith("100000 "));
		// After the redraw the new target series is again first in the chart's list.
		assertEquals(again.fragment.targetSeries, again.fragment.chartView.getSeries().get(0));
	}
}
