/*
 * Lists the sales-report screens and opens the chosen one. The by-distributor and by-dealer
 * reports always start their own activities. The distributor-vs-dealer and product/region reports
 * start an activity on a handset, but in two-pane mode they are shown in the detail container with
 * prebuilt fragments and action-bar tabs. Any other id opens a generic detail view. selectedItem,
 * set by onItemSelected, decides what the later callbacks do: onDataDownload stores the JSON and
 * rebuilds the tabs, and onTabSelected swaps the matching fragment into the detail container.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

/**
 * An activity representing a list of Pcp Sales Report. This activity has
 * different presentations for handset and tablet-size devices. On handsets, the
 * activity presents a list of items, which when touched, lead to a separate
 * activity representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FragmentPcpSalesReportList} and the item details (if present) is a
 * {@link FragmentItemDetail}.
 * <p>
 * This activity also implements the required
 * {@link FragmentPcpSalesReportList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityPcpSalesReportMenu extends BaseActivity implements
		FragmentPcpSalesReportList.Callbacks, FragmentPcpSalesReportByProductRegionEtc.FragmentCallbackListener,
		ActionBar.TabListener, FragmentPcpSalesReportByDistributorVsDealer.FragmentCallbackListener
{

	final static String TAG = "ActivityPcpSalesReportMenu";

	// tags used to identify the opened screen
	static final String FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR = "a2.1";
	static final String FRAGMENT_SALES_REPORT_BY_DEALER = "a2.2";
	static final String FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER = "a2.3";
	static final String FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC = "a2.4";

	static final String TAG_TAB0 = "tab0";
	static final String TAG_TAB1 = "tab1";
	static final String TAG_TAB2 = "tab2";

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * Created once in onCreate and only in two-pane mode, then reused each time a report or tab is
	 * shown; in single-pane mode all five stay null.
	 */
	FragmentPcpSalesReportByDistributorVsDealer fragmentPSRBDVD;
	FragmentPcpSalesReportByDistributorVsDealerTable fragmentPSRBDVDTable;
	FragmentPcpSalesReportByProductRegionEtc fragmentPSRBPREtcMain;
	FragmentPcpSalesReportByProductRegionEtcChart fragmentPSRBPREtcChart;
	FragmentPcpSalesReportByProductRegionEtcTable fragmentPSRBPREtcTable;
	/**
	 * Holds item_id and the downloaded JSON for the chart and table fragments; onItemSelected
	 * replaces it with an empty bundle on each selection.
	 */
	Bundle arguments = new Bundle();
	final Activity activity = this;
	/**
	 * Starts empty, which none of the callbacks match, so they take no action until a selection is
	 * made.
	 */
	String selectedItem = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcp_salesreport_list);

		ab.setTitle(R.string.title_item_salesreport);

		// Two-pane mode needs both the detail container in the inflated layout and the resource
		// flag. On a handset the method stops after setting the title and creates no fragments.
		if (findViewById(R.id.item_detail_container) != null
				&& r.getBoolean(R.bool.twopane_enable))
		{
			showMenuRefresh = true;
			// Two-pane mode is used when the detail container view is
			// present and two-pane mode is enabled in the resources.
			mTwoPane = true;

			fragmentPSRBDVD = new FragmentPcpSalesReportByDistributorVsDealer();
			fragmentPSRBDVDTable = new FragmentPcpSalesReportByDistributorVsDealerTable();
			fragmentPSRBPREtcMain = new FragmentPcpSalesReportByProductRegionEtc();
			fragmentPSRBPREtcChart = new FragmentPcpSalesReportByProductRegionEtcChart();
			fragmentPSRBPREtcTable = new FragmentPcpSalesReportByProductRegionEtcTable();

			Bundle arguments = new Bundle();
			arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));
			// The local bundle shadows the field, so fragmentPSRBDVD gets its own bundle holding
			// only item_id.
			fragmentPSRBDVD.setArguments(arguments);

			// passes item_id to multiple fragments via this bundle
			this.arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentPcpSalesReportList) getSupportFragmentManager()
					.findFragmentById(R.id.item_list)).setActivateOnItemClick(true);

			// default selection
			selectedItem = FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER;
			// Opens the distributor-vs-dealer report at once so the detail pane starts filled;
			// list row 2 is then marked as checked.
			onItemSelected(selectedItem);

			((FragmentPcpSalesReportList) getSupportFragmentManager()
					.findFragmentById(R.id.item_list)).getListView()
					.setItemChecked(2, true);
		}
	}

	/**
	 * Callback method from
	 * {@link FragmentPcpSalesReportList.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id)
	{
		Log.v(TAG, "call onItemSelected: " + id);
		selectedItem = id;

		// All tabs are removed and a fresh bundle replaces the old one, so tabs and JSON from the
		// previous report do not carry over to the new one.
		clearTabs();
		arguments = new Bundle();

		// The by-distributor and by-dealer reports open their own activities in both modes;
		// mTwoPane is not consulted for them.
		if (id.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR))
		{
			Log.v(TAG, "show 'FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR'");
			Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDistributorMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_SALES_REPORT_BY_DEALER))
		{
			Log.v(TAG, "show 'FRAGMENT_SALES_REPORT_BY_DEALER'");
			Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDealerMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER))
		{
			Log.v(TAG, "show 'FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER'");
			if (mTwoPane)
			{
				Log.v(TAG,
						"show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER in 2 pane mode");

				// Tabs mode with only a Search tab; further tabs are added when onDataDownload
				// reports results.
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				ab.addTab(ab.newTab()
						.setText("Search")
						.setTabListener(this)
						.setTag(TAG_TAB0));

				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentPSRBDVD).commit();
				ab.setTitle(fragmentPSRBDVD.getTitle());

			} else
			{
				Log.v(TAG,
						"show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDistributorVsDealer.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC))
		{
			if (mTwoPane)
			{
				Log.v(TAG,
						"show FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC in 2 pane mode");
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				ab.addTab(ab.newTab()
						.setText("Search")
						.setTabListener(this)
						.setTag(TAG_TAB0));

				// At this point arguments is still the empty bundle created at the start of this
				// method.
				fragmentPSRBPREtcMain.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragmentPSRBPREtcMain).commit();
				ab.setTitle(fragmentPSRBPREtcMain.getTitle());

			} else
			{
				Log.v(TAG,
						"show FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByProductRegionEtc.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else
		{
			// Any id other than the four report constants falls through to the generic detail
			// view, shown in the pane or in its own activity.
			if (mTwoPane)
			{
				Log.v(TAG, "show detail page in 2 pane mode");
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();

			} else
			{
				Log.v(TAG, "show detail page in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------

	@Override
	public void onDataDownload(String jsonTable)
	{
		// Only the distributor-vs-dealer report delivers a single table string; for any other
		// selection the data is ignored and a warning is logged.
		if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER.equals(selectedItem))
		{
			Log.v(TAG, "OnDataDownload");

			arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));
			arguments.putString("jsonTable", jsonTable);

			// The tabs are rebuilt as Search and Table. Selecting index 1 leads onTabSelected to
			// place the table fragment, which is given arguments holding jsonTable.
			clearTabs();
			ab.addTab(ab.newTab().setText("Search").setTabListener(this).setTag(TAG_TAB0));
			ab.addTab(ab.newTab().setText("Table").setTabListener(this).setTag(TAG_TAB1));
			ab.selectTab(ab.getTabAt(1));
		} else
		{
			Log.w(TAG, "Unknown callback onDataDownload: " + selectedItem);
		}
	}

	@Override
	public void onDataDownload(String jsonChart, String jsonTable)
	{
		if (FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC.equals(selectedItem))
		{
			Log.v(TAG, "onDataDownload (String, String)");

			arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));
			arguments.putString("json", jsonChart);
			arguments.putString("jsonTable", jsonTable);

			// The tabs are rebuilt as Search, Chart and Table, and selecting index 1 opens the
			// chart first.
			clearTabs();
			ab.addTab(ab.newTab().setText("Search").setTabListener(this).setTag(TAG_TAB0));
			ab.addTab(ab.newTab().setText("Chart").setTabListener(this).setTag(TAG_TAB1));
			ab.addTab(ab.newTab().setText("Table").setTabListener(this).setTag(TAG_TAB2));
			ab.selectTab(ab.getTabAt(1));
		} else
		{
			Log.w(TAG, "Unknown callback onDataDownload: " + selectedItem);
		}
	}


	// -----------------------------------------------------------------------------------------------------

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// The same tab position means a different fragment for each report, so selectedItem
		// chooses the mapping. Each case sets the title from the fragment and replaces whatever is
		// in the detail container.
		if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER.equals(selectedItem))
		{
			Log.v(TAG, "tab Position: " + tab.getPosition());
			switch (tab.getPosition())
			{
				case 0:// Search
					ab.setTitle(fragmentPSRBDVD.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentPSRBDVD).commit();
					break;

				case 1: // table
					fragmentPSRBDVDTable.setArguments(arguments);
					ab.setTitle(fragmentPSRBDVDTable.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentPSRBDVDTable).commit();
					break;
			}
		} else if (FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC.equals(selectedItem))
		{
			Log.v(TAG, "tab Position: " + tab.getPosition());
			switch (tab.getPosition())
			{
				case 0:// Search
					// Search gets a new bundle with only item_id, which keeps the downloaded JSON
					// away from it, while chart and table share arguments.
					Bundle argumentsMain = new Bundle();
					argumentsMain.putString("item_id", getIntent()
							.getStringExtra("item_id"));
					fragmentPSRBPREtcMain.setArguments(argumentsMain);
					ab.setTitle(fragmentPSRBPREtcMain.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentPSRBPREtcMain).commit();
					break;

				case 1: // chart
					arguments.putString("item_id",
							getIntent().getStringExtra("item_id"));
					fragmentPSRBPREtcChart.setArguments(arguments);
					ab.setTitle(fragmentPSRBPREtcChart.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentPSRBPREtcChart).commit();
					break;

				case 2: // table
					arguments.putString("item_id",
							getIntent().getStringExtra("item_id"));
					fragmentPSRBPREtcTable.setArguments(arguments);
					ab.setTitle(fragmentPSRBPREtcTable.getTitle());
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.item_detail_container, fragmentPSRBPREtcTable).commit();
					break;
			}
		} else
		{
			Log.w(TAG, "Unknown selection for onTabSelected: " + selectedItem);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// currently unused
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// currently unused
	}

	@Override
	public void noDataFound()
	{
		// Unlike the handset activity, the tabs are left as they are and no message is shown; only
		// the dialog is dismissed and the case is logged.
		if (loadingDialog != null)
			loadingDialog.dismiss();

		if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER.equals(selectedItem))
		{
			Log.v(TAG, "No data found for Distributor Vs Dealer");
		} else if (FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC.equals(selectedItem))
		{
			Log.v(TAG, "No data found for Sales report by product region etc");
		} else
		{
			Log.w(TAG, "Unknown selection for noDataFound: " + selectedItem);
		}
	}

	void clearTabs()
	{
		int tabs = ab.getTabCount();
		Log.v(TAG, "Detected tabs: " + tabs);
		// Removes every tab, Search included, working from the last index down so the indices
		// still to be removed stay valid; callers add Search back themselves.
		for (int i = tabs - 1; i >= 0; i--)
			ab.removeTabAt(i);
	}

	@Override
	protected void refreshPage()
	{
		// The fragment fields are null in single-pane mode, so neither branch runs there.
		if (fragmentPSRBDVD != null && selectedItem.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_VS_DEALER))
		{
			ab.selectTab(ab.getTabAt(0));
			fragmentPSRBDVD.getSearchData(true);
			fragmentPSRBDVD.doSearch(true);
		}

		if (fragmentPSRBPREtcMain != null)
		{
			if (selectedItem.equals(FRAGMENT_SALES_REPORT_BY_PRODUCT_REGION_ETC))
			{
				ab.selectTab(ab.getTabAt(0));
				fragmentPSRBPREtcMain.doSearch(true);
				fragmentPSRBPREtcMain.getSearchData(true);
			}
		} else
		{
			// Reached only when the product/region fragment was never created, that is in
			// single-pane mode. In two-pane mode with another report selected, nothing is logged.
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
	}
}
