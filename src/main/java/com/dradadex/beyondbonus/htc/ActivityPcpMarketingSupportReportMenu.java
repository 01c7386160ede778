package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Report menu for marketing support. In two-pane mode the chosen report replaces the fragment in
 * item_detail_container; otherwise each choice starts its own detail activity.
 */
public class ActivityPcpMarketingSupportReportMenu extends BaseActivity
implements FragmentPcpMarketingSupportReportList.Callbacks {
	
	static final String TAG = "ActivityPcpMarketingSupportReportMenu";
		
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
	final String FRAGMENT_MARKETING_SUPPORT_REPORT_CHART = "a3.1";
	final String FRAGMENT_MARKETING_SUPPORT_REPORT_SUMMARY = "a3.2";
	final String FRAGMENT_MARKETING_SUPPORT_REPORT_TOPBOTTOM_DEALERS = "a3.3";
	final String FRAGMENT_MARKETING_SUPPORT_REPORT_ALL_DEALERS = "a3.4";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pcp_marketingsupportreport_list);

		ab.setTitle(R.string.title_item_marketingsupportreport);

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
			((FragmentPcpMarketingSupportReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);	

			// Opens the chart report so the detail pane is not empty at start. List row 0 is then
			// checked, so the chart must stay the first list entry for the highlight to match.
			selectedItem = FRAGMENT_MARKETING_SUPPORT_REPORT_CHART;
			onItemSelected(selectedItem);
			
			((FragmentPcpMarketingSupportReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		}
		
	}
		
	@Override
	public void onItemSelected(String id) {
		selectedItem = id;
		Log.v(TAG, "call onItemSelected: " + id);
		
		// A null id throws NullPointerException here. Ids outside the four constants fall through
		// to the generic detail view.
		if (id.equals(FRAGMENT_MARKETING_SUPPORT_REPORT_CHART)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_CHART in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpMarketingSupportReportChart fragment = new FragmentPcpMarketingSupportReportChart();
				fragment.setArguments(arguments);
				// replace rather than add keeps a single report fragment in the container when the
				// user switches rows.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_CHART in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportReportChart.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_MARKETING_SUPPORT_REPORT_SUMMARY)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_SUMMARY in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpMarketingSupportReportSummary fragment = new FragmentPcpMarketingSupportReportSummary();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_SUMMARY in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportReportSummary.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_MARKETING_SUPPORT_REPORT_TOPBOTTOM_DEALERS)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_TOPBOTTOM_DEALERS in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpMarketingSupportReportTopBottomDealers fragment = new FragmentPcpMarketingSupportReportTopBottomDealers();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_TOPBOTTOM_DEALERS in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportReportTopBottomDealers.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} 
		else if (id.equals(FRAGMENT_MARKETING_SUPPORT_REPORT_ALL_DEALERS)) {
			
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_ALL_DEALERS in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentPcpMarketingSupportReportAllDealers fragment = new FragmentPcpMarketingSupportReportAllDealers();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.

				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_REPORT_ALL_DEALERS in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportReportAllDealers.class);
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
		
		FragmentPcpMarketingSupportReportAllDealers fragmentPcpMarketingSupportReportAllDealers;
		FragmentPcpMarketingSupportReportChart fragmentPcpMarketingSupportReportChart;
		FragmentPcpMarketingSupportReportSummary fragmentPcpMarketingSupportReportSummary;
		FragmentPcpMarketingSupportReportTopBottomDealers fragmentPcpMarketingSupportReportTopBottomDealers;
		
		// Each cast below requires the fragment in the container to be the type onItemSelected
		// chose for selectedItem.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		
		if(FRAGMENT_MARKETING_SUPPORT_REPORT_ALL_DEALERS.equals(selectedItem))
		{
			fragmentPcpMarketingSupportReportAllDealers = (FragmentPcpMarketingSupportReportAllDealers) frag;
			fragmentPcpMarketingSupportReportAllDealers.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_MARKETING_SUPPORT_REPORT_CHART.equals(selectedItem))
		{
			fragmentPcpMarketingSupportReportChart = (FragmentPcpMarketingSupportReportChart) frag;
			fragmentPcpMarketingSupportReportChart.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_MARKETING_SUPPORT_REPORT_SUMMARY.equals(selectedItem))
		{
			fragmentPcpMarketingSupportReportSummary = (FragmentPcpMarketingSupportReportSummary) frag;
			fragmentPcpMarketingSupportReportSummary.getData(httpClient, true);
    		
    	}
		else if(FRAGMENT_MARKETING_SUPPORT_REPORT_TOPBOTTOM_DEALERS.equals(selectedItem))
		{
			fragmentPcpMarketingSupportReportTopBottomDealers = (FragmentPcpMarketingSupportReportTopBottomDealers) frag;
			fragmentPcpMarketingSupportReportTopBottomDealers.getData(httpClient, true);
    		
    	}
		else{
			Log.w(TAG, "Unknown selectedItem: " + selectedItem);
		}
		
	}
	
}
