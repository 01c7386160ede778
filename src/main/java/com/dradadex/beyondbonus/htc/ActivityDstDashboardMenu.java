/*
 * Routes selections from the Dst dashboard list, whose ids run from b1.0 to b1.4, to one of five
 * detail screens. When the layout has an item_detail_container and the twopane_enable flag is
 * true, onItemSelected swaps the matching fragment into that container. Otherwise it starts the
 * matching standalone activity with the id in the item_id extra. Each selection is stored in
 * selectedItem, which refreshPage reads to know which fragment type sits in the container before
 * calling its getData. In two-pane mode onCreate selects the profile entry right away, so the
 * detail pane starts filled.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing the Dst dashboard menu. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a separate activity
 * representing item details. On tablets, the activity presents the list of
 * items and item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link FragmentDstDashboardList}.
 * <p>
 * This activity also implements the required {@link FragmentDstDashboardList.Callbacks} interface
 * to listen for item selections.
 */
public class ActivityDstDashboardMenu extends BaseActivity implements FragmentDstDashboardList.Callbacks {
	
	// ===========================================================
	// Final Fields
	// ===========================================================
	
	static final String TAG = "ActivityDstDashboardMenu";
	
	/**
	 * Outer-instance reference used as the Context for the Intents built inside onItemSelected.
	 */
	final Activity activity = ActivityDstDashboardMenu.this;
	
	/**
	 * List ids compared in onItemSelected and refreshPage. Each id picks both the fragment shown
	 * in two-pane mode and the activity started in single-pane mode; for example, b1.2 maps to the
	 * QuickStats fragment and activity.
	 */
	static final String FRAGMENT_DST_PROFILE = "b1.0";
	static final String FRAGMENT_DST_PRINCIPAL_INFO = "b1.1";
	static final String FRAGMENT_DST_QUICK_STATS = "b1.2";
	static final String FRAGMENT_DST_SELL_OUT_SALES = "b1.3";
	static final String FRAGMENT_DST_SELL_THRU_SALES = "b1.4";
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	String selectedItem = "";
	
	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById and findFragmentById lookups below, which
		// search the views and fragments it declares.
		setContentView(R.layout.activity_dst_dashboard_list);

		ab.setTitle(R.string.title_item_dashboard);

		// Two-pane mode needs both the detail container in the inflated layout and the
		// twopane_enable flag. If either is missing, mTwoPane stays false and every selection
		// opens a new activity.
		if (findViewById(R.id.item_detail_container) != null) {
			if (r.getBoolean(R.bool.twopane_enable)){
				// showMenuRefresh is set only in two-pane mode, the case in which refreshPage
				// finds a dashboard fragment in this activity's own detail container.
				showMenuRefresh = true;
				
				// If the detail container view is present and two-pane is
				// enabled, the activity should be in two-pane mode.
				mTwoPane = true;
	
				// In two-pane mode, list items should be given the
				// 'activated' state when touched.
				((FragmentDstDashboardList) getSupportFragmentManager()
						.findFragmentById(R.id.item_list))
						.setActivateOnItemClick(true);
				// Preselects the profile entry: selectedItem is set, onItemSelected fills the
				// detail pane with the profile fragment, and list row 0 is then marked checked.
				selectedItem = FRAGMENT_DST_PROFILE;
				onItemSelected(FRAGMENT_DST_PROFILE);
				((FragmentDstDashboardList) getSupportFragmentManager()
						.findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
			}
		}
	}

	/**
	 * Callback method from {@link FragmentDstDashboardList.Callbacks} indicating that the item
	 * with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		// Stored before the id is matched, so selectedItem also keeps ids that match none of the
		// five constants; refreshPage then only logs a warning.
		selectedItem = id;
		
		Log.v(TAG, "call onItemSelected: " + id);
		
		// Each branch follows one pattern. In two-pane mode a new fragment gets the id under
		// item_id and replaces whatever is in item_detail_container. In single-pane mode the id
		// travels as the item_id extra of an Intent for the matching activity. For example, id
		// b1.3 with mTwoPane true puts a FragmentDstDashboardSellOutSales in the container.
		if (id.equals(FRAGMENT_DST_PROFILE)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_PROFILE in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDstDashboardProfile fragment = new FragmentDstDashboardProfile();
				fragment.setArguments(arguments);
				// replace rather than add, so repeated selections leave only the newest fragment
				// in the container for refreshPage to find.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show FRAGMENT_DST_PROFILE in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDstDashboardProfile.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DST_PRINCIPAL_INFO)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_PRINCIPAL_INFO in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDstDashboardPrincipalInfo fragment = new FragmentDstDashboardPrincipalInfo();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show FRAGMENT_DST_PRINCIPAL_INFO in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDstDashboardPrincipalInfo.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DST_QUICK_STATS)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_QUICK_STATS in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDstDashboardQuickStats fragment = new FragmentDstDashboardQuickStats();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show FRAGMENT_DST_QUICK_STATS in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDstDashboardQuickStats.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DST_SELL_OUT_SALES)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_SELL_OUT_SALES in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDstDashboardSellOutSales fragment = new FragmentDstDashboardSellOutSales();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show FRAGMENT_DST_SELL_OUT_SALES in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDstDashboardSellOutSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DST_SELL_THRU_SALES)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_SELL_THRU_SALES in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentDstDashboardSellThruSales fragment = new FragmentDstDashboardSellThruSales();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show FRAGMENT_DST_SELL_THRU_SALES in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDstDashboardSellThruSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else {
			// Any id outside b1.0 to b1.4, such as b1.9, falls back to the generic
			// FragmentItemDetail or ActivityDetail.
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show detail page in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only logs the menu item id; all handling is left to the superclass.
		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		
	    return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void refreshPage()
	{
		// Takes the fragment now in the detail container and casts it according to selectedItem.
		// The cast matches because onItemSelected placed the fragment for that same id there.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		if (FRAGMENT_DST_PROFILE.equals(selectedItem)){
			FragmentDstDashboardProfile f = (FragmentDstDashboardProfile)frag;
			// Each branch passes the inherited httpClient and true to getData, the same call the
			// standalone dashboard activities make in their refreshPage.
			f.getData(httpClient, true);
		} else if (FRAGMENT_DST_PRINCIPAL_INFO.equals(selectedItem)){
			FragmentDstDashboardPrincipalInfo f = (FragmentDstDashboardPrincipalInfo)frag;
			f.getData(httpClient, true);
		} else if (FRAGMENT_DST_QUICK_STATS.equals(selectedItem)){
			FragmentDstDashboardQuickStats f = (FragmentDstDashboardQuickStats)frag;
			f.getData(httpClient, true);
		} else if (FRAGMENT_DST_SELL_OUT_SALES.equals(selectedItem)){
			FragmentDstDashboardSellOutSales f = (FragmentDstDashboardSellOutSales)frag;
			f.getData(httpClient, true);
		} else if (FRAGMENT_DST_SELL_THRU_SALES.equals(selectedItem)){
			FragmentDstDashboardSellThruSales f = (FragmentDstDashboardSellThruSales)frag;
			f.getData(httpClient, true);
		} else {
			// Reached when selectedItem holds none of the five ids, for example before any
			// selection has been made.
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
	}

}
