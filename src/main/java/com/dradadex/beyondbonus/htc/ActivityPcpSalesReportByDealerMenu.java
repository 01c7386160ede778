package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Report menu for sales by dealer. In two-pane mode the chosen report replaces the fragment in
 * item_detail_container; otherwise each choice starts its own detail activity.
 */
public class ActivityPcpSalesReportByDealerMenu extends BaseActivity
implements FragmentPcpSalesReportByDealerList.Callbacks {
	
	static final String TAG = "ActivityPcpSalesReportByDealerMenu";
		
	final Activity activity = this;
    
    /**
     * Id of the last chosen row, which refreshPage uses to decide which fragment type to reload.
     * It stays empty until a row is chosen, and a refresh before that only logs a warning.
     */
    String selectedItem = "";
    
	private boolean mTwoPane;
	/**
	 * These ids are compared with the ids the list fragment passes to onItemSelected, so they must
	 * match the list entries exactly.
	 */
	final String FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES = "a2.2.1";
	final String FRAGMENT_SALES_REPORT_BY_DEALER_TOP_DEALER = "a2.2.2";
	final String FRAGMENT_SALES_REPORT_BY_DEALER_BOTTOM_DEALER = "a2.2.3";
	final String FRAGMENT_SALES_REPORT_BY_DEALER_ALL_DEALER = "a2.2.4";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pcp_salesreport_bydealer_list);

		ab.setTitle(R.string.title_item_salesreportbydealer);

		// Two-pane mode needs both the container in the loaded layout and the twopane_enable
		// resource; if either is missing, the activity runs single-pane.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			
			// Refresh is offered only in two-pane mode, where this activity hosts the report; in
			// single-pane mode the started detail activity turns it on instead.
			showMenuRefresh = true;
			
			// If the detail container view is present and two-pane
			// mode is enabled, the activity is in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentPcpSalesReportByDealerList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);	

			// Opens the total sales report so the detail pane is not empty at start. List row 0 is
			// then checked, so total sales must stay the first list entry for the highlight to
			// match.
			selectedItem = FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES;
			onItemSelected(selectedItem);
			
			((FragmentPcpSalesReportByDealerList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		}
		
	}
		
	@Override
	public void onItemSelected(String id) {
		selectedItem = id;
		Log.v(TAG, "call onItemSelected: " + id);
		
		// A null id throws NullPointerException here. Ids outside the four constants fall through
		// to the generic detail view.
		if (id.equals(FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpSalesReportByDealerTotalSales fragment = new FragmentPcpSalesReportByDealerTotalSales();
				fragment.setArguments(arguments);
				// replace rather than add keeps a single report fragment in the container when the
				// user switches rows.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDealerTotalSales.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_SALES_REPORT_BY_DEALER_TOP_DEALER)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_TOP_DEALER in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpSalesReportByDealerTopDealer fragment = new FragmentPcpSalesReportByDealerTopDealer();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_TOP_DEALER in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDealerTopDealer.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_SALES_REPORT_BY_DEALER_BOTTOM_DEALER)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_BOTTOM_DEALER in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpSalesReportByDealerBottomDealer fragment = new FragmentPcpSalesReportByDealerBottomDealer();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_BOTTOM_DEALER in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDealerBottomDealer.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_SALES_REPORT_BY_DEALER_ALL_DEALER)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_ALL_DEALER in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpSalesReportByDealerAllDealer fragment = new FragmentPcpSalesReportByDealerAllDealer();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DEALER_ALL_DEALER in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDealerAllDealer.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else {
			// Unknown ids open the generic detail screen, and selectedItem then holds that id, so
			// refreshPage only logs a warning.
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
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show detail page in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}

		}
	}

	@Override
	protected void refreshPage() {
		
		FragmentPcpSalesReportByDealerAllDealer fragmentPcpSalesReportByDealerAllDealer;
		FragmentPcpSalesReportByDealerBottomDealer fragmentPcpSalesReportByDealerBottomDealer;
		FragmentPcpSalesReportByDealerTopDealer fragmentPcpSalesReportByDealerTopDealer;
		FragmentPcpSalesReportByDealerTotalSales fragmentPcpSalesReportByDealerTotalSales;
		
		// Each cast below requires the fragment in the container to be the type onItemSelected
		// chose for selectedItem.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		
		if(FRAGMENT_SALES_REPORT_BY_DEALER_ALL_DEALER.equals(selectedItem))
		{
			fragmentPcpSalesReportByDealerAllDealer = (FragmentPcpSalesReportByDealerAllDealer) frag;
			fragmentPcpSalesReportByDealerAllDealer.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_SALES_REPORT_BY_DEALER_BOTTOM_DEALER.equals(selectedItem))
		{
			fragmentPcpSalesReportByDealerBottomDealer = (FragmentPcpSalesReportByDealerBottomDealer) frag;
			fragmentPcpSalesReportByDealerBottomDealer.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_SALES_REPORT_BY_DEALER_TOP_DEALER.equals(selectedItem))
		{
			fragmentPcpSalesReportByDealerTopDealer = (FragmentPcpSalesReportByDealerTopDealer) frag;
			fragmentPcpSalesReportByDealerTopDealer.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_SALES_REPORT_BY_DEALER_TOTAL_SALES.equals(selectedItem))
		{
			fragmentPcpSalesReportByDealerTotalSales = (FragmentPcpSalesReportByDealerTotalSales) frag;
			fragmentPcpSalesReportByDealerTotalSales.getData(httpClient, true);
    		
    	}
		else{
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
		
	}
	
}
