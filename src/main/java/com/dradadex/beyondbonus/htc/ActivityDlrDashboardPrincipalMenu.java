package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Dashboard menu. In two-pane layouts the chosen detail fragment sits beside the list; otherwise
 * each selection starts its own detail activity.
 */
public class ActivityDlrDashboardPrincipalMenu extends BaseActivity implements FragmentDlrDashboardPrincipalList.Callbacks {
	final static String TAG = "ActivityDlrDashboardPrincipalMenu";
	final Activity activity = this;

	/**
	 * Holds the id last passed to onItemSelected. refreshPage uses it to decide which fragment
	 * type is in the detail container. While it is still empty, refreshPage only logs a warning.
	 */
	String selectedItem = "";

	/**
	 * Item ids that the list fragment sends. Each dealer and associate product performance pair
	 * shares one screen in onItemSelected.
	 */
	final String FRAGMENT_DLR_SALES_VS_TARGET = "c2.2.1";
	final String FRAGMENT_DLR_QUICK_STATS = "c2.2.2";
	final String FRAGMENT_DLR_PRODUCT_PERFORMANCE = "c2.2.3";
	final String FRAGMENT_DLR_PRODUCT_PERFORMANCE_ALL = "c2.2.4";
	final String FRAGMENT_ASC_PRODUCT_PERFORMANCE = "d2.2.3";
	final String FRAGMENT_ASC_PRODUCT_PERFORMANCE_ALL = "d2.2.4";
	
	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dlr_dashboardprincipal_list);
		
		// override title
		if (thisDealerMarchantName.length() > 0) {
			ab.setTitle(String.format("%s (%s)", r.getString(R.string.title_item_dashboard), thisDealerMarchantName));
		}
		else {
			ab.setTitle(r.getString(R.string.title_item_dashboardprincipal));
		}

		// Two-pane mode needs both the detail container in the loaded layout and the
		// twopane_enable resource. If either is missing, the activity stays single-pane and this
		// class never turns on the refresh menu.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			showMenuRefresh = true;

			mTwoPane = true;
			((FragmentDlrDashboardPrincipalList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);

			// display the first detail page in 2 panel layout
			if (thisUserRole2 == UserRoles.ASSOCIATE) {
				selectedItem = FRAGMENT_ASC_PRODUCT_PERFORMANCE;
				onItemSelected(FRAGMENT_ASC_PRODUCT_PERFORMANCE);
			}
			else {
				selectedItem = FRAGMENT_DLR_SALES_VS_TARGET;
				onItemSelected(FRAGMENT_DLR_SALES_VS_TARGET);
			}

			// To set the default selected item page
			((FragmentDlrDashboardPrincipalList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		}
	}

	/**
	 * Callback method from {@link FragmentDlrDashboardPrincipalList} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		// Set before branching, so refreshPage sees the new id even in single-pane mode, where
		// nothing goes into the container.
		selectedItem = id;

		Fragment f;

		if (id.equals(FRAGMENT_DLR_SALES_VS_TARGET)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_VS_TARGET in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);

				f = new FragmentDlrDashboardPrincipalSalesVsTarget();
				f.setArguments(arguments);

				// replace rather than add, so at most one detail fragment is in the container at a
				// time.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, f).commit();
			} 
			else {
				Log.v(TAG, "show FRAGMENT_DLR_SALES_VS_TARGET in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDashboardPrincipalSalesVsTarget.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}	
		}
		else if (id.equals(FRAGMENT_DLR_QUICK_STATS)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DLR_QUICK_STATS in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);

				f = new FragmentDlrDashboardPrincipalQuickStats();
				f.setArguments(arguments);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, f).commit();
			} 
			else {
				Log.v(TAG, "show FRAGMENT_DLR_QUICK_STATS in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDashboardPrincipalQuickStats.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}	
		}
		else if (id.equals(FRAGMENT_DLR_PRODUCT_PERFORMANCE) || id.equals(FRAGMENT_ASC_PRODUCT_PERFORMANCE)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMEMT_DLR_PRODUCT_PERFORMANCE in 2 pane mode");

				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);

				f = new FragmentDlrDashboardPrincipalProductPerformance();
				f.setArguments(arguments);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, f).commit();
			} 
			else {
				Log.v(TAG, "show FRAGMEMT_DLR_PRODUCT_PERFORMANCE in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDashboardPrincipalProductPerformance.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
		else if (id.equals(FRAGMENT_DLR_PRODUCT_PERFORMANCE_ALL) || id.equals(FRAGMENT_ASC_PRODUCT_PERFORMANCE_ALL)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMEMT_DLR_PRODUCT_PERFORMANCE_ALL in 2 pane mode");

				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);

				f = new FragmentDlrDashboardPrincipalProductPerformanceAll();
				f.setArguments(arguments);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, f).commit();
			} 
			else {
				Log.v(TAG, "show FRAGMEMT_DLR_PRODUCT_PERFORMANCE_ALL in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDashboardPrincipalProductPerformanceAll.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
		else {
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);

				f = new FragmentItemDetail();
				f.setArguments(arguments);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, f).commit();
			} 
			else {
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
		FragmentDlrDashboardPrincipalQuickStats quickStats;
		FragmentDlrDashboardPrincipalSalesVsTarget salesVsTarget;
		FragmentDlrDashboardPrincipalProductPerformance productPerformance;
		FragmentDlrDashboardPrincipalProductPerformanceAll productPerformanceAll;
		// Each branch below casts this to the type that onItemSelected placed in the container for
		// selectedItem.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);

		if (selectedItem == FRAGMENT_DLR_PRODUCT_PERFORMANCE || selectedItem == FRAGMENT_ASC_PRODUCT_PERFORMANCE) {
			productPerformance = (FragmentDlrDashboardPrincipalProductPerformance) frag;
			productPerformance.getData(httpClient, true);
		}
		else if (selectedItem == FRAGMENT_DLR_PRODUCT_PERFORMANCE_ALL || selectedItem == FRAGMENT_ASC_PRODUCT_PERFORMANCE_ALL) {
			productPerformanceAll = (FragmentDlrDashboardPrincipalProductPerformanceAll) frag;
			productPerformanceAll.getData(httpClient, true);
		}
		else if (selectedItem == FRAGMENT_DLR_QUICK_STATS) {
			quickStats = (FragmentDlrDashboardPrincipalQuickStats) frag;
			quickStats.getData(httpClient, true);

		} 
		else if (selectedItem == FRAGMENT_DLR_SALES_VS_TARGET) {
			salesVsTarget = (FragmentDlrDashboardPrincipalSalesVsTarget) frag;
			// Sales vs target refreshes without the shared httpClient, unlike the other screens.
			salesVsTarget.getData(true);
		}
		else {
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
	}
}
