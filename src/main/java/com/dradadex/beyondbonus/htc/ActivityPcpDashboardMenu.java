package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing a list of items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link ActivityDetail} representing item details. On tablets, the activity
 * presents the list of items and item details side-by-side using two vertical
 * panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FragmentPcpDashboardList} and the item details (if present) is a
 * {@link FragmentItemDetail}.
 * <p>
 * This activity also implements the required
 * {@link FragmentPcpDashboardList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityPcpDashboardMenu extends BaseActivity implements
		FragmentPcpDashboardList.Callbacks {
	final static String TAG = "ActivityPcpDashboardMenu";
	
	final Activity activity = this;
	
	final String FRAGMENT_SALES_VS_TARGET = "a1.1";
	final String FRAGMENT_QUICK_STATS = "a1.2";
	final String FRAGMENT_SELL_THRU_SALES = "a1.3";
	final String FRAGMENT_DISTRIBUTOR_SALES = "a1.4";
	final String FRAGMENT_DEALER_SALES = "a1.5";
	final String FRAGMENT_MARKETING_INFO = "a1.6";
	
	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	
	String selectedItem = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pcp_dashboard_list);
		
		ab.setTitle(R.string.title_item_dashboard);

		if (findViewById(R.id.item_detail_container) != null
				&& r.getBoolean(R.bool.twopane_enable)) {
			// If the detail container view is present and two-pane mode
			// is enabled, the activity should be in two-pane mode.
			showMenuRefresh = true;
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentPcpDashboardList) getSupportFragmentManager()
				.findFragmentById(R.id.item_list))
					.setActivateOnItemClick(true);
			
			// show first item
			onItemSelected(FRAGMENT_SALES_VS_TARGET);
			
			// set selected first row
			((FragmentPcpDashboardList) getSupportFragmentManager()
				.findFragmentById(R.id.item_list)).
					getListView().setItemChecked(0, true);
			
			selectedItem = FRAGMENT_SALES_VS_TARGET;
		}
		
	}
	
	
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		
		selectedItem = id;
		
		if (id.equals(FRAGMENT_SALES_VS_TARGET)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_SALES_VS_TARGET in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardSalesVsTarget fragment =
						new FragmentPcpDashboardSalesVsTarget();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_SALES_VS_TARGET in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardSalesVsTarget.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else if (id.equals(FRAGMENT_QUICK_STATS)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_QUICK_STATS in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardQuickStats fragment =
						new FragmentPcpDashboardQuickStats();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_QUICK_STATS in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardQuickStats.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else if (id.equals(FRAGMENT_SELL_THRU_SALES)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_SELL_THRU_SALES in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardSellThruSales fragment =
						new FragmentPcpDashboardSellThruSales();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_SELL_THRU_SALES in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardSellThruSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else if (id.equals(FRAGMENT_DISTRIBUTOR_SALES)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DISTRIBUTOR_SALES in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardDistributorSales fragment =
						new FragmentPcpDashboardDistributorSales();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_DISTRIBUTOR_SALES in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardDistributorSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else if (id.equals(FRAGMENT_DEALER_SALES)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DEALER_SALES in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardDealerSales fragment =
						new FragmentPcpDashboardDealerSales();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_DEALER_SALES in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardDealerSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else if (id.equals(FRAGMENT_MARKETING_INFO)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_INFO in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpDashboardMarketingInfo fragment =
						new FragmentPcpDashboardMarketingInfo();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();
				
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_INFO in single pane mode");
				
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityPcpDashboardMarketingInfo.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
				
			}
		} else {
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment)
						.commit();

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
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void refreshPage() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		if (frag != null) {
			if (selectedItem.equals(FRAGMENT_DEALER_SALES)) {
				FragmentPcpDashboardDealerSales fragment = (FragmentPcpDashboardDealerSales) frag;
				fragment.getData(httpClient, true);
			} else if (selectedItem.equals(FRAGMENT_DISTRIBUTOR_SALES)) {
				FragmentPcpDashboardDistributorSales fragment = (FragmentPcpDashboardDistributorSales) frag;
				fragment.getData(httpClient, true);
			} else if (selectedItem.equals(FRAGMENT_MARKETING_INFO)) {
				FragmentPcpDashboardMarketingInfo fragment = (FragmentPcpDashboardMarketingInfo) frag;
				fragment.getData(httpClient, true);
			} else if (selectedItem.equals(FRAGMENT_QUICK_STATS)) {
				FragmentPcpDashboardQuickStats fragment = (FragmentPcpDashboardQuickStats) frag;
				fragment.getData(httpClient, true);
			} else if (selectedItem.equals(FRAGMENT_SALES_VS_TARGET)) {
				FragmentPcpDashboardSalesVsTarget fragment = (FragmentPcpDashboardSalesVsTarget) frag;
				fragment.getData(true);
			} else if (selectedItem.equals(FRAGMENT_SELL_THRU_SALES)) {
				FragmentPcpDashboardSellThruSales fragment = (FragmentPcpDashboardSellThruSales) frag;
				fragment.getData(httpClient, true);
			} else {
				Log.w(TAG, "Unknown selectedItem: " + selectedItem);
			}
		} else {
			Log.w(TAG, "Cannot refresh page; fragment is null");
		}
	}
	
}
