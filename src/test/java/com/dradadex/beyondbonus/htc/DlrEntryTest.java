/*
 * Robolectric tests of dealer and associate data entry. A buy-in or customer sale is built on an
 * Add screen from one or more Add Product forms and submitted. It is then read back through its
 * paged list and view dialog, the dashboards and the By Dealer sales report. The static helpers
 * hold the shared steps: chooseMerchant reaches the principal menu, follow keeps the entry
 * screen's controller, openForm opens a form once the entry has its reference, fill and submitForm
 * complete the form and bring the entry back, and dialog and salesTransaction read the results.
 * openForm pauses and stops the entry screen and submitForm restarts it, so each openForm is
 * followed by one submitForm, as a user leaves the screen and comes back.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DlrEntryTest extends AppTest {

	@Test
	public void buyInEntryGetsTwoProductsLosesOneAndShowsInThePagedList() {
		// Principal Alpha is the merchant whose seeded buy-ins the list and the paging below
		// count.
		ActivityDlrPrincipalMenu principal = chooseMerchant(loginDealer(), "Principal Alpha");
		tapMenu(principal, "Dealer's Buy-In");
		ActivityDlrDealerBuyinMenu menu = next(ActivityDlrDealerBuyinMenu.class);
		tapMenu(menu, "Add Entry");
		// follow rather than next, since openForm and submitForm need this controller to stop and
		// restart the screen.
		ActivityController<ActivityDlrDealerBuyinAdd> add = follow(ActivityDlrDealerBuyinAdd.class);
		// The fragment is kept so its line container llMain and its btSubmit button can be read
		// directly.
		FragmentDlrDealerBuyinAdd entry = (FragmentDlrDealerBuyinAdd) add.get().getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container);

		FragmentActivity form = openForm(add, ActivityDlrDealerBuyinAddProduct.class);
		fill(form, "Alpha Pro", "IMEI-7001", "2500");
		submitForm(form, add);
		form = openForm(add, ActivityDlrDealerBuyinAddProduct.class);
		fill(form, "Alpha Tab", "IMEI-7002", "1400");
		submitForm(form, add);
		// Each product added is one child of llMain; Alpha Pro shows as code SP-200.
		String lines = texts(entry.llMain);
		assertTrue(lines, lines.contains("Code: SP-200\nSerial No.: IMEI-7001\n") && lines.contains("Serial No.: IMEI-7002"));
		assertEquals(View.VISIBLE, entry.btSubmit.getVisibility());

		// Child 1 is the second line, Alpha Tab; removing it leaves one child, so the saved buy-in
		// holds only IMEI-7001.
		entry.llMain.getChildAt(1).findViewById(R.id.bt_remove).performClick();
		idleUntil(() -> "Successfully deleted Alpha Tab".equals(lastToast()) && entry.llMain.getChildCount() == 1);
		entry.btSubmit.performClick();
		// The Add screen finishes only once the save succeeds; the toast is checked after that.
		idleUntil(() -> add.get().isFinishing());
		assertEquals("Successfully added", lastToast());

		tapMenu(menu, "Dealer's Buyin List");
		ActivityDlrDealerBuyinAll all = next(ActivityDlrDealerBuyinAll.class);
		View list = fragmentView(all);
		ListView rows = (ListView) list.findViewById(R.id.listViewCRUD);
		// A full first page: the list shows 5 rows a page.
		idleUntil(() -> rows.getAdapter().getCount() == 5);
		// Row 0 is the new buy-in, as the dialog opened from it below shows IMEI-7001.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("Smartphone\n"));
		// Tapping row 0 opens the DialogDealerBuyinView dialog fragment for that row.
		rows.performItemClick(null, 0, 0);
		String view = texts(dialog(all, "DialogDealerBuyinView"));
		assertTrue(view, view.contains("Category: Smartphone\nCode: SP-200\nSerial number: IMEI-7001\nCampaign: MC-2501\n"
				+ "Amount: RM2500.00\n"));
		// The removed Alpha Tab line was not saved with the entry.
		assertFalse(view, view.contains("IMEI-7002"));

		// 12 seeded buy-ins of this dealer and merchant and the new one: 3 pages of 5
		list.findViewById(R.id.buttonLast).performClick();
		// 13 rows at 5 a page split 5, 5 and 3, so the last page holds 3 rows and the page field
		// reads 3.
		idleUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("3", ((EditText) list.findViewById(R.id.editPageNo)).getText().toString());
		// After a refresh the list is back to a full page of 5 rows.
		refresh(all);
		idleUntil(() -> rows.getAdapter().getCount() == 5);
	}

	@Test
	public void customerSaleNeedsNameMobileAndEmailAndShowsInItsOwnList() {
		ActivityDlrPrincipalMenu principal = chooseMerchant(loginDealer(), "Principal Alpha");
		tapMenu(principal, "Customer's Sales");
		ActivityDlrCustomerSalesMenu menu = next(ActivityDlrCustomerSalesMenu.class);
		tapMenu(menu, "Add Entry");
		ActivityController<ActivityDlrCustomerSalesAdd> add = follow(ActivityDlrCustomerSalesAdd.class);
		FragmentDlrCustomerSalesAdd entry = (FragmentDlrCustomerSalesAdd) add.get().getSupportFragmentManager()
				.findFragmentById(R.id.item_detail_container);

		// The sale form is opened and filled like a buy-in form, and it also needs the customer's
		// details.
		FragmentActivity form = openForm(add, ActivityDlrCustomerSalesAddProduct.class);
		fill(form, "Alpha Tab Max", "IMEI-8001", "2100");
		String[][] customer = { { "Please fill in customer name", "Siti Aminah" },
				{ "Please fill in customer mobile telephone", "012-7778899" },
				{ "Please fill in customer email", "siti@example.com" } };
		int[] fields = { R.id.et_customer_name, R.id.et_customer_mobile_telephone, R.id.et_customer_email };
		// Each pass presses submit while the next customer field is still empty and expects that
		// field's message. It then fills the field, so the checks are met in the order name,
		// mobile, email.
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.bt_submit).performClick();
			assertEquals(customer[i][0], lastToast());
			type(form, fields[i], customer[i][1]);
		}
		// Three refused submits leave the form open.
		assertFalse(form.isFinishing());
		submitForm(form, add);
		String lines = texts(entry.llMain);
		// Alpha Tab Max shows as a Tablet with code TB-200.
		assertTrue(lines, lines.contains("Category: Tablet\nCode: TB-200\nSerial No.: IMEI-8001\n"));
		assertEquals(1, entry.llMain.getChildCount());
		entry.btSubmit.performClick();
		idleUntil(() -> add.get().isFinishing());

		tapMenu(menu, "Customer Sales List");
		ActivityDlrCustomerSalesAll all = next(ActivityDlrCustomerSalesAll.class);
		View list = fragmentView(all);
		ListView rows = (ListView) list.findViewById(R.id.listViewCRUD);
		idleUntil(() -> rows.getAdapter().getCount() == 5);
		// Row 0 is the new Tablet sale, which the dialog below shows as TB-200 with IMEI-8001.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("Tablet\n"));
		rows.performItemClick(null, 0, 0);
		String view = texts(dialog(all, "DialogCustomerSalesView"));
		assertTrue(view, view.contains("Code: TB-200\nSerial number: IMEI-8001\n"));

		// 12 seeded customer sales of this dealer and merchant and the new one: page 3 of 5 rows each
		type(all, R.id.editPageNo, "3");
		// Page 3 of the 13 sales is reached by number this time; at 5 a page it holds 3 rows.
		list.findViewById(R.id.buttonGo).performClick();
		idleUntil(() -> rows.getAdapter().getCount() == 3);
		refresh(all);
		idleUntil(() -> rows.getAdapter().getCount() == 5);
	}

	@Test
	public void associateSeesOwnMenusAndOwnNumbers() {
		ActivityDlrMainMenu main = loginAssociate();
		// The associate gets the same main menu as the dealer.
		assertEquals("Master Dashboard|Principal Specific|Logout", menuNames(main));
		ActivityDlrPrincipalMenu principal = chooseMerchant(main, "Principal Alpha");
		// Unlike the dealer's principal menu, which has Dealer's Buy-In and Marketing Support
		// Report rows, the associate's has neither.
		assertEquals("Select Merchant|Dashboard|Sales Report|Customer's Sales", menuNames(principal));

		tapMenu(principal, "Dashboard");
		ActivityDlrDashboardPrincipalMenu dashboard = next(ActivityDlrDashboardPrincipalMenu.class);
		assertEquals("Product Performance (Top & Bottom)|Product Performance (All)", menuNames(dashboard));
		tapMenu(dashboard, "Product Performance (Top & Bottom)");
		String topBottom = html((WebView) fragmentView(next(ActivityDlrDashboardPrincipalProductPerformance.class))
				.findViewById(R.id.webViewTabular));
		// The associate's Tablet total in Top & Bottom is 15400.00.
		assertTrue(topBottom, topBottom.contains("Tablet") && topBottom.contains("Alpha Tab Max")
				&& topBottom.contains("15400.00"));
		tapMenu(dashboard, "Product Performance (All)");
		String all = html((WebView) fragmentView(next(ActivityDlrDashboardPrincipalProductPerformanceAll.class))
				.findViewById(R.id.webViewTabular));
		assertTrue(all, all.contains("Alpha Lite") && all.contains("2700.00") && all.contains("Alpha Charger"));
		// the dealer's own and the other associate's sales are not the associate's
		assertFalse(all, all.contains("Alpha One") || all.contains("Alpha Pro"));

		tapMenu(principal, "Sales Report");
		ActivityDlrSalesReportMenu reports = next(ActivityDlrSalesReportMenu.class);
		tapMenu(reports, "By Dealer");
		ActivityDlrSalesReportByDealer byDealer = next(ActivityDlrSalesReportByDealer.class);
		// The associate's 2026-Q1 sales show SP-050 and TB-100 and a 9000.00 amount, but no TB-200
		// row.
		String table = salesTransaction(byDealer, "2026-Q1");
		assertTrue(table, table.contains("SP-050") && table.contains("TB-100") && table.contains("9000.00"));
		assertFalse(table, table.contains("TB-200"));
	}

	@Test
	public void buyInFormAsksForSerialAndPriceAndTheServerRefusesAUsedSerial() {
		tapMenu(chooseMerchant(loginDealer(), "Principal Alpha"), "Dealer's Buy-In");
		tapMenu(next(ActivityDlrDealerBuyinMenu.class), "Add Entry");
		ActivityController<ActivityDlrDealerBuyinAdd> add = follow(ActivityDlrDealerBuyinAdd.class);
		FragmentActivity form = openForm(add, ActivityDlrDealerBuyinAddProduct.class);
		// With the form empty, the serial is checked first and the price second; only with both
		// filled does the submit go further.
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("Please fill in the IMEI/Serial number", lastToast());
		type(form, R.id.et_imei, "SN00000013");
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("Please fill in the selling price", lastToast());
		type(form, R.id.et_price, "900");
		form.findViewById(R.id.bt_submit).performClick();
		// SN00000013 is already in the server's data, so the save is refused with that message and
		// the form stays open.
		idleUntil(() -> "Serial number SN00000013 is already entered".equals(lastToast()));
		assertFalse(form.isFinishing());
	}

	@Test
	public void associatesSavedCustomerSaleCountsInTheirSalesTransaction() {
		ActivityDlrPrincipalMenu principal = chooseMerchant(loginAssociate(), "Principal Alpha");
		tapMenu(principal, "Customer's Sales");
		tapMenu(next(ActivityDlrCustomerSalesMenu.class), "Add Entry");
		ActivityController<ActivityDlrCustomerSalesAdd> add = follow(ActivityDlrCustomerSalesAdd.class);
		FragmentActivity form = openForm(add, ActivityDlrCustomerSalesAddProduct.class);
		fill(form, "Alpha One", "IMEI-9001", "1750");
		type(form, R.id.et_customer_name, "Tan Ah Kow");
		type(form, R.id.et_customer_mobile_telephone, "013-2223344");
		type(form, R.id.et_customer_email, "tan@example.com");
		submitForm(form, add);
		// The Add screen's own submit, found by id on the activity.
		add.get().findViewById(R.id.bt_submit).performClick();
		idleUntil(() -> add.get().isFinishing());

		tapMenu(principal, "Sales Report");
		tapMenu(next(ActivityDlrSalesReportMenu.class), "By Dealer");
		String table = salesTransaction(next(ActivityDlrSalesReportByDealer.class), "2026-Q1");
		// The saved sale shows on 2026-02-10: openForm calls updateDate(2026, 1, 10) and
		// DatePicker months start at 0, so 1 is February. Alpha One shows as SP-100, with 1 unit
		// at 1750.00 for a 1750.00 total.
		assertTrue(table, table.contains("<td>2026-02-10</td><td>Principal Alpha</td><td>Smartphone</td><td>SP-100</td>"
				+ "<td>MC-2501</td><td>1</td><td>1750.00</td><td>1750.00</td><td>Mobile World PJ</td><td>180</td>"));
	}

	/** From the dealer main menu through Principal Specific and Select Merchant to the principal menu. */
	static ActivityDlrPrincipalMenu chooseMerchant(ActivityDlrMainMenu main, String merchant) {
		tapMenu(main, "Principal Specific");
		ActivityDlrSelectMerchant select = next(ActivityDlrSelectMerchant.class);
		ListView list = (ListView) select.findViewById(R.id.listViewMerchant);
		// The merchant list arrives after a request, so the test waits for at least one row.
		idleUntil(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the MerchantItem title; on the first match it taps that row and returns
			// the principal menu, without checking later rows.
			if (((MerchantItem) list.getAdapter().getItem(i)).title.equals(merchant)) {
				list.performItemClick(null, i, i);
				return next(ActivityDlrPrincipalMenu.class);
			}
		}
		// No row had that title.
		throw new AssertionError("no merchant " + merchant);
	}

	/** Like next(type), but keeps the controller so the screen can be stopped and restarted as the user leaves and comes back. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		// A one-element array lets the lambda keep the intent it took from the queue.
		Intent[] started = new Intent[1];
		// Polls the application's started-activity queue until the app has started something; that
		// intent is taken from the queue.
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// setup takes the new activity through create, start and resume with the intent that
		// started it, so its extras reach it.
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		// Runs the work the new screen posted to the main looper before the caller uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Add Product on an entry screen once it has its reference: the form, its lists loaded, the order date set. */
	static FragmentActivity openForm(ActivityController<? extends FragmentActivity> entry, Class<? extends FragmentActivity> form) {
		Fragment add = entry.get().getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		// processReference is set once the entry has its reference. The cast is chosen by fragment
		// type, and only the two Add fragments are expected here.
		idleUntil(() -> (add instanceof FragmentDlrDealerBuyinAdd ? ((FragmentDlrDealerBuyinAdd) add).processReference
				: ((FragmentDlrCustomerSalesAdd) add).processReference) != null);
		entry.get().findViewById(R.id.bt_add).performClick();
		// The entry screen is paused and stopped as if the form covered it; submitForm restarts
		// it.
		entry.pause().stop();
		FragmentActivity screen = next(form);
		Spinner products = (Spinner) screen.findViewById(R.id.sp_prod_name);
		// Ready once the product spinner has items and the shared loading dialog is gone.
		idleUntil(() -> products.getCount() > 0 && !BaseActivity.loadingDialog.isShowing());
		((DatePicker) screen.findViewById(R.id.dp_order)).updateDate(2026, 1, 10);
		return screen;
	}

	static void fill(FragmentActivity screen, String product, String serial, String price) {
		Spinner products = (Spinner) screen.findViewById(R.id.sp_prod_name);
		// No break: the last item equal to product is selected, and with no match the selection
		// stays as it was.
		for (int i = 0; i < products.getCount(); i++) {
			if (products.getItemAtPosition(i).equals(product)) {
				products.setSelection(i);
			}
		}
		type(screen, R.id.et_imei, serial);
		type(screen, R.id.et_price, price);
	}

	/** Submits the form and goes back to the entry screen, which then lists one line more. */
	static void submitForm(FragmentActivity screen, ActivityController<? extends FragmentActivity> entry) {
		screen.findViewById(R.id.bt_submit).performClick();
		// The form finishes only when it accepts the entry.
		idleUntil(screen::isFinishing);
		LinearLayout lines = (LinearLayout) entry.get().findViewById(R.id.ll_main);
		// Counted before the restart, so the wait below needs exactly one new line.
		int before = lines.getChildCount();
		// Restart and resume bring the entry screen back, as when the user returns from the form;
		// the new line appears only after that.
		entry.restart().resume();
		idleUntil(() -> lines.getChildCount() == before + 1);
	}

	static View dialog(FragmentActivity activity, String tag) {
		// The dialog fragment is added asynchronously, so the test waits for its tag first.
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		// The decor view holds the dialog's whole content, so texts can read all of it.
		return dialog.getWindow().getDecorView();
	}

	static String salesTransaction(ActivityDlrSalesReportByDealer report, String period) {
		Spinner periods = (Spinner) report.findViewById(R.id.spinnerPeriod);
		idleUntil(() -> periods.getCount() > 0);
		// Like fill, this picks the last item equal to period and leaves the selection as it was
		// if none matches.
		for (int i = 0; i < periods.getCount(); i++) {
			if (periods.getItemAtPosition(i).equals(period)) {
				periods.setSelection(i);
			}
		}
		report.findViewById(R.id.buttonSearch).performClick();
		// fragmentTable is set by the search, and its view exists only once it has been created.
		idleUntil(() -> report.fragmentTable != null && report.fragmentTable.getView() != null);
		return html((WebView) report.fragmentTable.getView().findViewById(R.id.webViewTabular));
	}
}
