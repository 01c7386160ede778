/*
 * Drives the principal's marketing support reports and management screens end to end under
 * Robolectric, reaching each screen by logging in as the principal and tapping through menus. Some
 * tests first change rows in the test server's database so that a report or list shows a case the
 * seed data lacks. The management tests keep the list screen's ActivityController. They pause it
 * before a form opens and resume it after the submit, so the list reloads and its rows can be
 * checked. The helpers at the bottom wait through idleUntil until the expected dialog, rows or
 * spinner entries appear, rather than assuming they show at once.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartPieType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The principal's marketing support: reports (menu a3) and management (menu a4). */
public class PcpMarketingTest extends AppTest {

	@Test
	public void spendingChartHasASlicePerBudgetTypeAndATapShowsIt() {
		// a voucher budget with cents keeps them in its slice
		server.db.update("UPDATE mkt_awards SET total_support_budget = total_support_budget + ?"
				+ " WHERE id = (SELECT MIN(id) FROM mkt_awards WHERE budget_type_id = ?)", 0.75, 2);
		tapMenu(reports(), "Spending Chart");
		final ChartView chart = chart(fragmentView(next(ActivityPcpMarketingSupportReportChart.class)));
		// The chart fills only after its data loads, so the test waits for its single series
		// before reading the slices.
		idleUntil(() -> chart.getSeries().size() == 1);
		StringBuilder labels = new StringBuilder();
		for (ChartPoint point : chart.getSeries().get(0).getPoints()) {
			labels.append(point.getFormattedLabel()).append('|');
		}
		assertEquals("Cash (RM8000): 45.71%|Voucher (RM4500.75): 25.72%|Co-op Advertising (RM5000): 28.57%|", labels.toString());

		// Points keep the label order, so index 1 is the voucher slice; tapping it both toasts its
		// label and sets its expand radius to 20.
		ChartPoint voucher = chart.getSeries().get(0).getPoints().get(1);
		tap(chart, voucher);
		assertEquals("Voucher (RM4500.75): 25.72%", lastToast());
		assertEquals(20, voucher.getAttribute(ChartPieType.EXPAND_RADIUS).intValue());
	}

	@Test
	public void summaryTopBottomAndAllDealersComeFromAwardsTheirProductsAndSales() {
		Activity reports = reports();
		tapMenu(reports, "Summary");
		String summary = html((WebView) next(ActivityPcpMarketingSupportReportSummary.class).findViewById(R.id.webViewTabular));
		// In the expected row each percentage is a share of the third money cell: 19500 / 80000 =
		// 24.38% and 15900 / 80000 = 19.88%.
		assertTrue(summary.contains(row("2026-Q1", "5500.00", "19500.00", "80000.00", "24.38%", "169.00", "15900.00", "43500.00", "19.88%")));
		// Splitting on "<tr>" gives one more piece than there are tags, so subtracting one counts
		// the table's rows; eight are expected.
		assertEquals(2 + 6, summary.split("<tr>").length - 1);

		tapMenu(reports, "Top & Bottom Dealers");
		final View top = fragmentView(next(ActivityPcpMarketingSupportReportTopBottomDealers.class));
		// Gadget Hub is the last name of the bottom list, so waiting for it means both lists are
		// filled.
		idleUntil(() -> texts(top).endsWith("Gadget Hub\n"));
		assertEquals("TOP 3 DEALERS\n1\nMobile World\n2\nGadget Hub\n3\nPhone Corner\n"
				+ "BOTTOM 3 DEALERS\n1\nSmart Shop\n2\nPhone Corner\n3\nGadget Hub\n", texts(top));

		tapMenu(reports, "All Dealers");
		String all = html((WebView) next(ActivityPcpMarketingSupportReportAllDealers.class).findViewById(R.id.webViewTabular));
		// The same share rule as in the summary: 46600 / 120000 = 38.83% and 25700 / 120000 =
		// 21.42%.
		assertTrue(all.contains(row("Mobile World", "5000.00", "46600.00", "120000.00", "38.83%", "297.00", "25700.00", "68400.00", "21.42%")));
		// These checks cover relative order only: Gadget Hub comes before Mobile World, and Phone
		// Corner before Smart Shop.
		assertTrue(all.indexOf(">Gadget Hub<") < all.indexOf(">Mobile World<"));
		assertTrue(all.indexOf(">Phone Corner<") < all.indexOf(">Smart Shop<"));
	}

	@Test
	public void campaignsPageOpenAddEditAndDelete() {
		ActivityController<ActivityPcpMarketingSupportManagementCampaign> list = manage("Marketing Campaign",
				ActivityPcpMarketingSupportManagementCampaign.class);
		Activity screen = list.get();
		String firstPage = "Launch Week|Festive Bundle|Mid Year Deals|Tablet Month|New Year Push";
		// The seven seeded campaigns split into five on page one and two on page two.
		pages(screen, firstPage, "Year End Sale|Back to School");

		// Row 1 is Festive Bundle; its detail's negative button only closes the dialog.
		tapRow(screen, 1);
		assertEquals("Code: MC-2604\nDescription: Chargers with every phone\n\nCategory: Accessory\n"
				+ "Start Date: 2026-10-01\nEnd Date: 2026-12-31", message(dialog("Festive Bundle")));
		dialog("Festive Bundle").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		screen.findViewById(R.id.buttonCRUDAdd).performClick();
		// The list is paused before the form takes over, so submitAndReturn's resume is a real
		// resume that reloads the rows.
		list.pause();
		ActivityPcpMarketingSupportManagementCampaignAdd add = next(ActivityPcpMarketingSupportManagementCampaignAdd.class);
		fillCampaign(add, "MC-2701", "Spring Launch", "Tablet");
		submitAndReturn(add, R.id.buttonMarketingCampaignAddSubmit, "Successfully added Spring Launch", list);
		// The new campaign heads the first page and pushes New Year Push onto page two.
		assertRows(screen, "Spring Launch|Launch Week|Festive Bundle|Mid Year Deals|Tablet Month");
		tapRow(screen, 0);
		assertEquals("Code: MC-2701\nDescription: Spring launch of the tablets\n\nCategory: Tablet\n"
				+ "Start Date: 2027-03-01\nEnd Date: 2027-03-31", message(dialog("Spring Launch")));

		// The positive button opens the edit form for the campaign in the dialog.
		dialog("Spring Launch").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list.pause();
		ActivityPcpMarketingSupportManagementCampaignEdit edit = next(ActivityPcpMarketingSupportManagementCampaignEdit.class);
		assertEquals("Spring Launch", text(edit, R.id.editTextMarketingCampaignAddName));
		type(edit, R.id.editTextMarketingCampaignAddName, "Spring Sale");
		Spinner category = (Spinner) edit.findViewById(R.id.spinnerMarketingCampaignAddProductCategory);
		// The category spinner fills asynchronously, so the test waits for more than one entry
		// before checking that the saved Tablet is selected.
		idleUntil(() -> category.getCount() > 1);
		assertEquals("Tablet", category.getSelectedItem());
		submitAndReturn(edit, R.id.buttonMarketingCampaignAddSubmit, "Successfully updated Spring Sale", list);
		assertRows(screen, "Spring Sale|Launch Week|Festive Bundle|Mid Year Deals|Tablet Month");

		// Deleting the renamed campaign restores the first page to its original five rows.
		deleteRow(screen, "Spring Sale");
		assertRows(screen, firstPage);
	}

	@Test
	public void campaignCodesStayUniqueAndACampaignWithSupportCannotBeDeleted() {
		ActivityController<ActivityPcpMarketingSupportManagementCampaign> list = manage("Marketing Campaign",
				ActivityPcpMarketingSupportManagementCampaign.class);
		assertRows(list.get(), "Launch Week|Festive Bundle|Mid Year Deals|Tablet Month|New Year Push");
		// Row 4 is New Year Push.
		tapRow(list.get(), 4);
		AlertDialog detail = dialog("New Year Push");
		assertEquals(View.VISIBLE, detail.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		// Neutral is the delete button, as deleteRow uses it; on this row it is hidden while the
		// edit button stays visible.
		assertEquals(View.GONE, detail.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		detail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// There is no pause here because the form is expected to stay open, so the list never
		// resumes.
		list.get().findViewById(R.id.buttonCRUDAdd).performClick();
		ActivityPcpMarketingSupportManagementCampaignAdd add = next(ActivityPcpMarketingSupportManagementCampaignAdd.class);
		// MC-2601 is already taken, and it shows twice in the awards list, so the save is refused
		// with a toast.
		fillCampaign(add, "MC-2601", "Again", "ALL");
		add.findViewById(R.id.buttonMarketingCampaignAddSubmit).performClick();
		idleUntil(() -> "Marketing code MC-2601 is already used".equals(lastToast()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void awardsPageShowProductsEditAndDelete() {
		ActivityController<ActivityPcpMarketingSupportManagementAward> list = manage("Marketing Support",
				ActivityPcpMarketingSupportManagementAward.class);
		Activity screen = list.get();
		// Two awards share MC-2601, so that code appears twice on the first page.
		pages(screen, "MC-2604|MC-2603|MC-2602|MC-2601|MC-2601", "MC-2502|MC-2501");

		tapRow(screen, 0);
		AlertDialog detail = dialog("MC-2604");
		assertEquals("Campaign: MC-2604\nDealer: Phone Corner\nBudget: RM1000.00\nType: Cash\nStart Date: 2026-10-01\n"
				+ "End Date: 2026-12-31\nCreator: principal\nStatus: ACTIVE", message(detail));
		// From the detail dialog the products list has no Remove buttons, unlike the same list
		// opened from the add form.
		detail.findViewById(R.id.bt_show_products).performClick();
		AlertDialog products = dialog("Supported Products");
		assertEquals("Alpha Charger\nCommitted Units: 20\nCommitted Amount: RM1600.00\n",
				texts(products.findViewById(R.id.linearLayoutCommon)));
		products.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list.pause();
		ActivityPcpMarketingSupportManagementAwardEdit edit = next(ActivityPcpMarketingSupportManagementAwardEdit.class);
		// Waiting for all three budget types means the spinners hold the award's saved values
		// before the test reads them.
		idleUntil(() -> ((Spinner) edit.findViewById(R.id.sp_budget_type)).getCount() == 3);
		assertEquals("MC-2604|Phone Corner|Cash|1000.00", selected(edit, R.id.sp_marketing_header) + "|"
				+ selected(edit, R.id.sp_dealer) + "|" + selected(edit, R.id.sp_budget_type) + "|" + text(edit, R.id.et_support_budget));
		// The budget typed with cents comes back as RM1250.50 in the detail.
		type(edit, R.id.et_support_budget, "1250.50");
		choose(edit.findViewById(R.id.sp_budget_type), "Voucher");
		submitAndReturn(edit, R.id.bt_submit, "Successfully edited MC-2604", list);
		tapRow(screen, 0);
		assertTrue(message(dialog("MC-2604")).contains("\nBudget: RM1250.50\nType: Voucher\n"));
		dialog("MC-2604").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Deleting MC-2604 pulls MC-2502 up from page two.
		deleteRow(screen, "MC-2604");
		assertRows(screen, "MC-2603|MC-2602|MC-2601|MC-2601|MC-2502");
	}

	@Test
	public void awardAddTagsProductsUnderItsProcessReference() {
		ActivityController<ActivityPcpMarketingSupportManagementAward> list = manage("Marketing Support",
				ActivityPcpMarketingSupportManagementAward.class);
		Activity screen = list.get();
		assertRows(screen, "MC-2604|MC-2603|MC-2602|MC-2601|MC-2601");
		screen.findViewById(R.id.buttonCRUDAdd).performClick();
		list.pause();
		final ActivityPcpMarketingSupportManagementAwardAdd add = next(ActivityPcpMarketingSupportManagementAwardAdd.class);
		// Products can't be tagged until the form's fragment has its process reference and the
		// budget types are loaded; the check reads the fragment's field directly.
		idleUntil(() -> add.fragment.processRef != null && ((Spinner) add.findViewById(R.id.sp_budget_type)).getCount() == 3);

		// With units or amount empty, the dialog only toasts a prompt and sends no request, so
		// tagProduct skips its loading wait.
		tagProduct(add, "Alpha Pro", "", "5200");
		assertEquals("Please fill in sales unit", lastToast());
		tagProduct(add, "Alpha Pro", "2", "");
		assertEquals("Please fill in sales amount", lastToast());
		tagProduct(add, "Alpha Pro", "2", "5200");
		tagProduct(add, "Alpha Tab", "3", "4500");

		add.findViewById(R.id.bt_show_products).performClick();
		AlertDialog products = dialog("Supported Products");
		ViewGroup rows = (ViewGroup) products.findViewById(R.id.linearLayoutCommon);
		assertEquals("Alpha Pro\nCommitted Units: 2\nCommitted Amount: RM5200.00\nRemove\n"
				+ "Alpha Tab\nCommitted Units: 3\nCommitted Amount: RM4500.00\nRemove\n", texts(rows));
		// Child 1 is the Alpha Tab row; removing it toasts the deletion and closes the dialog.
		rows.getChildAt(1).findViewById(R.id.bt_remove).performClick();
		idleUntil(() -> "Successfully deleted Alpha Tab".equals(lastToast()) && !products.isShowing());

		// MC-2605 is not on the awards list yet; choose waits until it appears in the spinner.
		choose(add.findViewById(R.id.sp_marketing_header), "MC-2605");
		choose(add.findViewById(R.id.sp_dealer), "Smart Shop");
		type(add, R.id.et_support_budget, "800");
		choose(add.findViewById(R.id.sp_budget_type), "Voucher");
		((DatePicker) add.findViewById(R.id.dp_start_date)).updateDate(2026, 10, 1);
		((DatePicker) add.findViewById(R.id.dp_end_date)).updateDate(2026, 10, 7);
		// DatePicker months are zero-based, so updateDate(2026, 10, 1) and (2026, 10, 7) are saved
		// as 2026-11-01 and 2026-11-07, as the detail below shows.
		submitAndReturn(add, R.id.bt_submit, "Successfully added MC-2605", list);
		assertRows(screen, "MC-2605|MC-2604|MC-2603|MC-2602|MC-2601");

		tapRow(screen, 0);
		assertEquals("Campaign: MC-2605\nDealer: Smart Shop\nBudget: RM800.00\nType: Voucher\nStart Date: 2026-11-01\n"
				+ "End Date: 2026-11-07\nCreator: principal\nStatus: ACTIVE", message(dialog("MC-2605")));
		// Only Alpha Pro remains tagged, and this view lists it without a Remove button.
		dialog("MC-2605").findViewById(R.id.bt_show_products).performClick();
		assertEquals("Alpha Pro\nCommitted Units: 2\nCommitted Amount: RM5200.00\n",
				texts(dialog("Supported Products").findViewById(R.id.linearLayoutCommon)));
	}

	@Test
	public void announcementsAddFromTheMenuPageOpenEditAndDelete() {
		Activity menu = management();
		// The add form opens from the menu itself, not from the list.
		tapMenu(menu, "Add Announcement");
		ActivityPcpMarketingSupportManagementAnnouncementAdd add = next(ActivityPcpMarketingSupportManagementAnnouncementAdd.class);
		type(add, R.id.editTextMarketingAnnouncementAddTitle, "Roadshow");
		type(add, R.id.editTextMarketingAnnouncementAddDesc, "Roadshow in Penang");
		((DatePicker) add.findViewById(R.id.datePickerMarketingAnnouncementAddStartDate)).updateDate(2027, 1, 1);
		((DatePicker) add.findViewById(R.id.datePickerMarketingAnnouncementAddEndDate)).updateDate(2027, 1, 3);
		add.findViewById(R.id.buttonMarketingAnnouncementAddSubmit).performClick();
		// No controller is kept for this form, so the test only waits for it to finish and toast.
		idleUntil(() -> add.isFinishing() && "Successfully added Roadshow".equals(lastToast()));

		tapMenu(menu, "Announcement");
		// The list is opened after the add, so the new announcement already heads the first page.
		ActivityController<ActivityPcpMarketingSupportManagementAnnouncement> list = follow(
				ActivityPcpMarketingSupportManagementAnnouncement.class);
		Activity screen = list.get();
		String firstPage = "Roadshow|Festive hours|Warranty terms|Dealer conference|Alpha Tab Max arrives";
		pages(screen, firstPage, "Year end closing|Stock take|Price list update");

		tapRow(screen, 0);
		// updateDate(2027, 1, 1) shows as 01-02-2027 because the picker's month is zero-based and
		// the detail prints day-month-year.
		assertEquals("Roadshow in Penang\n\nStart date: 01-02-2027\nEnd date: 03-02-2027\nStatus: ACTIVE\nCreated by principal",
				message(dialog("Roadshow")));
		dialog("Roadshow").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list.pause();
		ActivityPcpMarketingSupportManagementAnnouncementEdit edit = next(ActivityPcpMarketingSupportManagementAnnouncementEdit.class);
		DatePicker start = (DatePicker) edit.findViewById(R.id.datePickerMarketingAnnouncementAddStartDate);
		// Reading the picker back with getMonth() gives the zero-based month, so the stored date
		// reads as 2027-1-1.
		assertEquals("Roadshow|2027-1-1|ACTIVE", text(edit, R.id.editTextMarketingAnnouncementAddTitle) + "|"
				+ start.getYear() + "-" + start.getMonth() + "-" + start.getDayOfMonth() + "|" + selected(edit, R.id.sp_status));
		type(edit, R.id.editTextMarketingAnnouncementAddTitle, "Roadshow North");
		choose(edit.findViewById(R.id.sp_status), "INACTIVE");
		submitAndReturn(edit, R.id.buttonMarketingAnnouncementAddSubmit, "Successfully edited Roadshow North", list);
		// replace changes only the first title, because no other title contains "Roadshow".
		assertRows(screen, firstPage.replace("Roadshow", "Roadshow North"));
		tapRow(screen, 0);
		assertTrue(message(dialog("Roadshow North")).contains("\nStatus: INACTIVE\n"));
		dialog("Roadshow North").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		deleteRow(screen, "Roadshow North");
		// Removing the top row pulls Year end closing up from page two.
		assertRows(screen, firstPage.replace("Roadshow|", "") + "|Year end closing");

		// deleting the last announcement leaves an empty list
		server.db.update("DELETE FROM mkt_announcements WHERE info_name <> ?", "Festive hours");
		// The database change bypasses the app, so the list is reloaded to show the single
		// remaining row.
		refresh(list.get());
		assertRows(screen, "Festive hours");
		deleteRow(screen, "Festive hours");
		ListView rows = (ListView) screen.findViewById(R.id.listViewCRUD);
		// After the last delete the adapter must be empty rather than still holding the deleted
		// row.
		idleUntil(() -> rows.getCount() == 0);
	}

	// ---------------------------------------------------------------------------------------------

	private static Activity reports() {
		// Both menu helpers log in as the principal first and return the menu screen that opens.
		tapMenu(loginPrincipal(), "Marketing Support Report");
		return next(ActivityPcpMarketingSupportReportMenu.class);
	}

	private static Activity management() {
		tapMenu(loginPrincipal(), "Mktg Support Mgt");
		return next(ActivityPcpMarketingSupportManagementMenu.class);
	}

	/** A list screen from the management menu, with its controller to pause it and come back to it. */
	private static <T extends Activity> ActivityController<T> manage(String row, Class<T> screen) {
		tapMenu(management(), row);
		return follow(screen);
	}

	/** Like next(...), keeping the controller. */
	private static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// A lambda cannot assign a local variable, so the intent is kept in a one-element array;
		// polling continues until the app has started an activity.
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The test fails if the started activity is not the expected screen.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Building from the started intent passes its extras to the screen; setup takes it through
		// create, start and resume, and the idle lets its first loads run.
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Taps a form's submit, waits for its toast and for it to close, and goes back to the list, which reloads. */
	private static void submitAndReturn(Activity form, int submit, String toast, ActivityController<?> list) {
		form.findViewById(submit).performClick();
		// The test needs both conditions, because the form can finish before its success toast
		// shows.
		idleUntil(() -> form.isFinishing() && toast.equals(lastToast()));
		// BaseActivity.loadingDialog is a shared static; recording it before the resume lets the
		// wait tell the reload's dialog apart from the form's earlier one.
		final ProgressDialog before = BaseActivity.loadingDialog;
		list.resume();
		// The test waits until a new loading dialog has appeared and closed, which marks the end
		// of the list's reload. A reload that reused the same dialog object would not satisfy this
		// wait.
		idleUntil(() -> BaseActivity.loadingDialog != before && !BaseActivity.loadingDialog.isShowing());
	}

	/** Last, First, Go (to page 2) and Go with an empty box (back to page 1) on a list of two pages. */
	private static void pages(Activity screen, String page1, String page2) {
		assertRows(screen, page1);
		// Last jumps to page 2 and sets the page box to "2".
		screen.findViewById(R.id.buttonLast).performClick();
		assertRows(screen, page2);
		assertEquals("2", text(screen, R.id.editPageNo));
		screen.findViewById(R.id.buttonFirst).performClick();
		assertRows(screen, page1);
		type(screen, R.id.editPageNo, "2");
		screen.findViewById(R.id.buttonGo).performClick();
		assertRows(screen, page2);
		// An empty page box falls back to page 1, and the box is reset to "1".
		type(screen, R.id.editPageNo, "");
		screen.findViewById(R.id.buttonGo).performClick();
		assertRows(screen, page1);
		assertEquals("1", text(screen, R.id.editPageNo));
	}

	/** The titles of a list's rows. */
	private static String rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listViewCRUD);
		StringBuilder titles = new StringBuilder();
		// Rows come from the adapter rather than from visible children, so every loaded row counts
		// without a layout pass; each title is the first line of its row's texts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(i == 0 ? "" : "|").append(texts(list.getAdapter().getView(i, null, list)).split("\n")[0]);
		}
		return titles.toString();
	}

	private static void assertRows(Activity screen, String expected) {
		try {
			// If the wait fails, assertEquals runs once more so the failure shows the expected and
			// actual rows.
			idleUntil(() -> expected.equals(rows(screen)));
		} catch (AssertionError e) {
			assertEquals(expected, rows(screen));
		}
	}

	private static void tapRow(Activity screen, int i) {
		// Pending main-thread work runs first so the adapter holds the latest rows.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.listViewCRUD);
		// The row view is built fresh from the adapter, and the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Deletes the first row through its detail dialog and "Confirm deletion?". */
	private static void deleteRow(Activity screen, String title) {
		tapRow(screen, 0);
		// Neutral opens the delete confirmation, and positive confirms it.
		dialog(title).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		dialog("Confirm deletion?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The generic "Successfully deleted" toast marks the end of the delete.
		idleUntil(() -> "Successfully deleted".equals(lastToast()));
	}

	/** The showing dialog (not a loading one) whose title or message is the given text, waiting for it. */
	private static AlertDialog dialog(final String text) {
		final AlertDialog[] found = new AlertDialog[1];
		idleUntil(() -> {
			// Each poll scans every shown dialog. A later match overwrites an earlier one, so the
			// last matching dialog in the shown list is returned.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// ProgressDialog extends AlertDialog, so it is excluded explicitly; String.valueOf
				// turns a missing title into "null", which no test text equals.
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& (text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(message((AlertDialog) d)))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String message(AlertDialog dialog) {
		// A dialog without a message yields the string "null".
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String selected(Activity activity, int id) {
		// An empty spinner yields the string "null".
		return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
	}

	/** Picks a spinner's entry, waiting for it to be loaded. */
	private static void choose(View view, final String value) {
		final Spinner spinner = (Spinner) view;
		final int[] position = { -1 };
		idleUntil(() -> {
			for (int p = 0; p < spinner.getCount(); p++) {
				// Keeps the last position whose item equals the value; -1 means the entry is not
				// loaded yet, so the wait goes on.
				position[0] = value.equals(spinner.getItemAtPosition(p)) ? p : position[0];
			}
			return position[0] >= 0;
		});
		spinner.setSelection(position[0]);
	}

	private static void fillCampaign(Activity form, String code, String name, String category) {
		type(form, R.id.editTextMarketingCampaignAddCode, code);
		type(form, R.id.editTextMarketingCampaignAddName, name);
		type(form, R.id.editTextMarketingCampaignAddDescription, "Spring launch of the tablets");
		// The category list is awaited before choosing. The dates that follow use zero-based
		// months, so (2027, 2, 1) to (2027, 2, 31) become 2027-03-01 to 2027-03-31.
		choose(form.findViewById(R.id.spinnerMarketingCampaignAddProductCategory), category);
		((DatePicker) form.findViewById(R.id.datePickerMarketingCampaignAddStartDate)).updateDate(2027, 2, 1);
		((DatePicker) form.findViewById(R.id.datePickerMarketingCampaignAddEndDate)).updateDate(2027, 2, 31);
	}

	/** Add products: picks a product, types units and amount and taps Add; waits for a request it sends. */
	private static void tagProduct(Activity form, String product, String units, String amount) {
		form.findViewById(R.id.bt_add_products).performClick();
		AlertDialog tag = dialog("Product To Tag Support To");
		choose(tag.findViewById(R.id.sp_product_id), product);
		((TextView) tag.findViewById(R.id.et_quantity)).setText(units);
		((TextView) tag.findViewById(R.id.et_amount)).setText(amount);
		// This is recorded before the tap so the wait below can tell the tag request's loading
		// dialog apart from an older one.
		final ProgressDialog before = BaseActivity.loadingDialog;
		tag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only a filled dialog sends a request; with a blank field no new loading dialog comes, so
		// waiting for one would fail.
		if (units.length() > 0 && amount.length() > 0) {
			idleUntil(() -> BaseActivity.loadingDialog != before && !BaseActivity.loadingDialog.isShowing());
		}
	}

	/** A summary table row as the reports write it: the first five cells plain, the last four "Actual". */
	private static String row(String... cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (int i = 0; i < cells.length; i++) {
			// With nine cells, indexes 5 to 8 get the tableColumnActual class.
			sb.append(i < 5 ? "<td>" : "<td class=\"tableColumnActual\">").append(cells[i]).append("</td>");
		}
		return sb.append("</tr>").toString();
	}

}
