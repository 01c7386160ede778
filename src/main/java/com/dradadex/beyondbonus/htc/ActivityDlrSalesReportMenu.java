/*
 * Shows the sales report menu and routes each chosen item either into the detail container beside
 * the list (two-pane) or into a separate activity (single-pane). In two-pane mode the same
 * fragment instances are swapped in and out of the container, and the selectedItem field decides
 * how every later callback behaves. A menu choice goes through onItemSelected, which rebuilds the
 * tabs and shows the main report fragment. When that fragment's download finishes, onDataDownload
 * stores the JSON in the shared Bundle and adds the result tabs. It then selects tab 1, so
 * onTabSelected swaps in the chart or table fragment for that position.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * Acts as the list's selection callback, the two report fragments' download and no-data callback,
 * and the listener for every tab it creates.
 */
public class ActivityDlrSalesReportMenu extends BaseActivity
		implements FragmentDlrSalesReportList.Callbacks,
			FragmentDlrSalesReportByDealer.FragmentCallbackListener,
			ActionBar.TabListener,
			FragmentDlrSalesReportByProduct.FragmentCallbackListener {

	static final String TAG = "ActivityDlrSalesReportMenu";
	final Activity activity = this;

	/**
	 * Only these two ids get report handling with tabs; any other id passed to onItemSelected
	 * opens the generic detail page instead.
	 */
	final String FRAGMENT_DLR_SALES_REPORT_BY_DEALER = "c2.3.1";
	final String FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT = "c2.3.2";

	/**
	 * These are created once per activity instance and reused, so switching tabs puts back the
	 * same fragment objects rather than new ones.
	 */
	FragmentDlrSalesReportByDealer fragmentByDealer = new FragmentDlrSalesReportByDealer();
	FragmentDlrSalesReportByDealerTable fragmentByDealerTable = new FragmentDlrSalesReportByDealerTable();

	FragmentDlrSalesReportByProduct fragmentByProduct = new FragmentDlrSalesReportByProduct();
	FragmentDlrSalesReportByProductChart fragmentByProductChart = new FragmentDlrSalesReportByProductChart();
	FragmentDlrSalesReportByProductTable fragmentByProductTable = new FragmentDlrSalesReportByProductTable();

	/**
	 * One Bundle object is handed to every fragment of its report group, and onDataDownload later
	 * writes the downloaded JSON into that same object instead of building a new one.
	 */
	Bundle argumentsDealerMain = new Bundle();
	Bundle argumentsProductMain = new Bundle();
	/**
	 * Set only in onCreate; stays false unless the layout has a detail container and the resource
	 * flag allows two panes.
	 */
	private boolean mTwoPane;
	/**
	 * Starts empty, which matches neither report id, so callbacks that arrive before any selection
	 * only log a warning.
	 */
	String selectedItem = "";

	static final String TAG_TAB0 = "search";
	static final String TITLE_TAB0 = "Search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlr_salesreport_list);

		// With a merchant name of "North Shop" and a title string of "Sales Report", the title
		// becomes "Sales Report (North Shop)".
		if (thisDealerMarchantName.length() > 0) {
			String title = String.format("%s (%s)", r.getString(R.string.title_item_salesreport), thisDealerMarchantName);
			ab.setTitle(title);
		} else {
			ab.setTitle(r.getString(R.string.title_item_salesreport));
		}

		// Both conditions must hold: a layout with a detail container still stays single-pane when
		// the boolean resource is false.
		if (findViewById(R.id.item_detail_container) != null &&
				r.getBoolean(R.bool.twopane_enable)) {
			showMenuRefresh = true;
			mTwoPane = true;
			((FragmentDlrSalesReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);

			// The fragments get the launching intent's item_id before any of them is shown, so
			// they already have it when first attached.
			argumentsDealerMain.putString("item_id", getIntent().getStringExtra("item_id"));
			fragmentByDealer.setArguments(argumentsDealerMain);
			fragmentByDealerTable.setArguments(argumentsDealerMain);

			argumentsProductMain.putString("item_id", getIntent().getStringExtra("item_id"));
			fragmentByProduct.setArguments(argumentsProductMain);
			fragmentByProductChart.setArguments(argumentsProductMain);
			fragmentByProductTable.setArguments(argumentsProductMain);

			// In two-pane mode, select first item as default.
			selectedItem = FRAGMENT_DLR_SALES_REPORT_BY_DEALER;
			// Selecting in code bypasses the list click, so the first row is checked by hand on
			// the next line to keep the list in step.
			onItemSelected(FRAGMENT_DLR_SALES_REPORT_BY_DEALER);
			((FragmentDlrSalesReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		}
	}

	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		selectedItem = id;
		// Clearing runs for every id, so opening a generic detail item leaves no tabs from an
		// earlier report behind.
		clearTabs();

		if (id.equals(FRAGMENT_DLR_SALES_REPORT_BY_DEALER)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_REPORT_BY_DEALER in 2 pane mode");
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				// Before data arrives only a single Search tab exists, at position 0.
				ab.addTab(ab.newTab()
						.setText(TITLE_TAB0)
						.setTabListener(this)
						.setTag(TAG_TAB0));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragmentByDealer)
						.commit();
				ab.setTitle(fragmentByDealer.getTitle());
			} else {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_REPORT_BY_DEALER in single pane mode");
				// In single-pane mode the new activity receives the menu id as item_id, whereas
				// the two-pane fragments receive the launching intent's item_id.
				Intent detailIntent = new Intent(this, ActivityDlrSalesReportByDealer.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT in 2 pane mode");
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				ab.addTab(ab.newTab()
						.setText(TITLE_TAB0)
						.setTabListener(this)
						.setTag(TAG_TAB0));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragmentByProduct)
						.commit();
				ab.setTitle(fragmentByProduct.getTitle());
			} else {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDlrSalesReportByProduct.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else {
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				// A fresh fragment is built for each generic id, unlike the report fragments that
				// are kept in fields.
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
			} else {
				Log.v(TAG, "show detail page in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}

	@Override
	public void onDataDownload(String jsonTable) {
		// A download that finishes after the user has switched to another item is ignored here,
		// apart from the warning.
		if (FRAGMENT_DLR_SALES_REPORT_BY_DEALER.equals(selectedItem)) {
			Log.v(TAG, "OnDataDownload");
			argumentsDealerMain.putString("item_id", getIntent().getStringExtra("item_id"));
			argumentsDealerMain.putString("json_table", jsonTable);
			// Rebuilding from an empty set keeps repeated downloads from stacking duplicate tabs.
			clearTabs();
			ab.addTab(ab.newTab()
					.setText(TITLE_TAB0)
					.setTabListener(this)
					.setTag(TAG_TAB0));
			ab.addTab(ab.newTab()
					.setText("Table")
					.setTabListener(this)
					.setTag("table"));
			// Selecting index 1 fires onTabSelected, which shows the dealer table fragment that
			// reads the json_table just stored.
			ab.selectTab(ab.getTabAt(1));
		} else {
			Log.w(TAG, "Unknown callback onDataDownload: " + selectedItem);
		}
	}

	@Override
	public void onDataDownload(String jsonTable, String jsonChart) {
		if (FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT.equals(selectedItem)) {
			Log.v(TAG, "OnDataDownload");
			argumentsProductMain.putString("item_id", getIntent().getStringExtra("item_id"));
			argumentsProductMain.putString("json_table", jsonTable);
			argumentsProductMain.putString("json_chart", jsonChart);
			clearTabs();
			ab.addTab(ab.newTab()
					.setText(TITLE_TAB0)
					.setTabListener(this)
					.setTag(TAG_TAB0));
			ab.addTab(ab.newTab()
					.setText("Chart")
					.setTabListener(this)
					.setTag("table"));
			ab.addTab(ab.newTab()
					.setText("Table")
					.setTabListener(this)
					.setTag("chart"));
			// For the product report index 1 is the Chart tab, so the chart is what appears first
			// after a download.
			ab.selectTab(ab.getTabAt(1));
		} else {
			Log.w(TAG, "Unknown callback onDataDownload: " + selectedItem);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		if (FRAGMENT_DLR_SALES_REPORT_BY_DEALER.equals(selectedItem)) {
			Log.v(TAG, "tab Position: " + tab.getPosition());
			// Dealer tab positions are 0 for Search and 1 for Table; product positions are 0 for
			// Search, 1 for Chart and 2 for Table.
			switch (tab.getPosition()) {
				case 0:
					ab.setTitle(fragmentByDealer.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentByDealer)
							.commit();
					break;
				case 1:
					ab.setTitle(fragmentByDealerTable.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentByDealerTable)
							.commit();
					break;
				default :
					break;
			}
		} else if (FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT.equals(selectedItem)) {
			Log.v(TAG, "tab Position: " + tab.getPosition());
			switch (tab.getPosition()) {
				case 0:
					ab.setTitle(fragmentByProduct.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentByProduct)
							.commit();
					break;
				case 1:
					ab.setTitle(fragmentByProductChart.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentByProductChart)
							.commit();
					break;
				case 2:
					ab.setTitle(fragmentByProductTable.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentByProductTable)
							.commit();
					break;
			}
		} else {
			Log.w(TAG, "Unknown callback onTabSelected: " + selectedItem);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

	}

	@Override
	public void noDataFound() {
		// The dialog is shared through BaseActivity and is dismissed whichever report is selected.
		if (BaseActivity.loadingDialog != null) {
			BaseActivity.loadingDialog.dismiss();
		}
		if (FRAGMENT_DLR_SALES_REPORT_BY_DEALER.equals(selectedItem)) {
			Log.v(TAG, "No data found for sales report by dealer");
		} else if (FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT.equals(selectedItem)) {
			Log.v(TAG, "No data found for sales report by product");
		} else {
			Log.w(TAG, "Unknown selection for noDataFound: " + selectedItem);
		}
	}

	/**
	 * This is a helper method to clear all tab to get ready for new tab
	 */
	void clearTabs() {
		// Remove all tabs
		int numTabs = ab.getTabCount();
		Log.v(TAG, "Detected tabs: " + numTabs);
		// Tabs are removed from the last index down so each removal leaves the lower indices
		// unchanged; with 3 tabs it removes 2, then 1, then 0.
		for (int i = numTabs - 1 ; i >= 0 ; i--) {
			ab.removeTabAt(i);
		}
	}

	@Override
	protected void refreshPage() {
		// A refresh re-runs onItemSelected, which resets the tabs to Search alone and shows the
		// main fragment again. It then asks that fragment to search and to reload its spinner
		// data, both with true.
		if (FRAGMENT_DLR_SALES_REPORT_BY_DEALER.equals(selectedItem)) {
			onItemSelected(FRAGMENT_DLR_SALES_REPORT_BY_DEALER);
			fragmentByDealer.doSearch(true);
			fragmentByDealer.getSpinnerData(true);
		} else if (FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT.equals(selectedItem)) {
			onItemSelected(FRAGMENT_DLR_SALES_REPORT_BY_PRODUCT);
			fragmentByProduct.doSearch(true);
			fragmentByProduct.getSpinnerData(true);
		} else {
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
	}

}
