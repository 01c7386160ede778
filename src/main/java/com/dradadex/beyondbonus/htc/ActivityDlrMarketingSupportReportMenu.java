package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * An activity representing the dealer marketing support report menu. On
 * handsets, the activity presents a list of items, which when touched, start a
 * separate activity for the selected report. On tablets, the activity presents
 * the list of items and item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link FragmentDlrMarketingSupportReportList}.
 * <p>
 * This activity also implements the required
 * {@link FragmentDlrMarketingSupportReportList.Callbacks} interface to listen
 * for item selections.
 */
public class ActivityDlrMarketingSupportReportMenu extends BaseActivity implements FragmentDlrMarketingSupportReportList.Callbacks {

	static final String TAG = "ActivityDlrMarketingSupportReportMenu";
	final Activity activity = this;

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * Starts empty so refreshPage can compare it before any selection; an empty value reaches the
	 * warning branch.
	 */
	String selectedItem = "";
	/**
	 * These must match the ids the list fragment passes to onItemSelected; refreshPage uses them
	 * to pick the fragment class to cast to.
	 */
	final String FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART = "c2.4.1";
	final String FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SUMMARY = "c2.4.2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dlr_marketingsupportreport_list);
		// The merchant name must be non-null here; an empty name gives the plain title.
		if (thisDealerMarchantName.length() > 0) {
			ab.setTitle(String.format("%s (%s)", r.getString(R.string.title_item_marketingsupportreport), thisDealerMarchantName));
		} else {
			ab.setTitle(r.getString(R.string.title_item_marketingsupportreport));
		}
		
		// Both checks are needed: the layout must provide the detail container and the resource
		// flag must allow two panes.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			// The detail container view will be present only in the
			// large-screen layouts (res/values-large and
			// res/values-sw600dp). If this view is present, then the
			// activity should be in two-pane mode.
			showMenuRefresh = true;
			
			// Set before the default selection below so onItemSelected fills the pane instead of
			// starting the chart activity.
			mTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentDlrMarketingSupportReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
		
			// For tablet-size, set spending chart as the default screen
			selectedItem = FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART;
			// Shows the spending chart in the pane; the next line checks row 0 so the list marks
			// it as the current selection.
			onItemSelected(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART);
			((FragmentDlrMarketingSupportReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		
		}
	}

	/**
	 * Callback method from
	 * {@link FragmentDlrMarketingSupportReportList.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		// Recorded before branching, in both modes, so refreshPage knows which fragment class to
		// expect.
		selectedItem = id;

		if (id.equals(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART)) {
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDlrMarketingSupportReportSpendingChart fragment = new FragmentDlrMarketingSupportReportSpendingChart();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART in single pane mode");

				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrMarketingSupportReportSpendingChart.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SUMMARY)) {
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SUMMARY in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDlrMarketingSupportReportSummary fragment = new FragmentDlrMarketingSupportReportSummary();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SUMMARY in single pane mode");

				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrMarketingSupportReportSummary.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else {
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show detail page in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show detail page in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}

	}

	@Override
	protected void refreshPage() {

		// The fragment is cast according to selectedItem, which onItemSelected sets in the same
		// call that replaces the container's content, keeping the two in step.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		if (selectedItem.equals(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SPENDING_CHART)) {
			FragmentDlrMarketingSupportReportSpendingChart fragment = (FragmentDlrMarketingSupportReportSpendingChart) frag;
			fragment.getData(httpClient, true);

		} else if (selectedItem.equals(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT_SUMMARY)) {
			FragmentDlrMarketingSupportReportSummary fragment = (FragmentDlrMarketingSupportReportSummary) frag;
			fragment.getData(httpClient, true);

		} else {
			// Generic detail fragments have no reload, so any other id only logs a warning.
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}

	}
}
