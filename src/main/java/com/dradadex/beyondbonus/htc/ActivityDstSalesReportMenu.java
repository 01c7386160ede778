/*
 * Hosts the sales report menu list and, on two-pane layouts, a detail pane that shows either a
 * by-dealer or a by-product report through action bar tabs. Choosing a list item sets
 * selectedItem, resets the tabs to a single Search tab and shows that report's search fragment; on
 * single-pane layouts it starts a separate activity instead. When the search fragment hands back
 * downloaded JSON through onDataDownload, the JSON is put into that report's argument Bundle,
 * three tabs are rebuilt and the second is selected. onTabSelected then swaps the detail fragment
 * by tab position. The tab, download, no-data and refresh callbacks all read selectedItem to
 * decide which fragment set to use.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

public class ActivityDstSalesReportMenu extends BaseActivity implements FragmentDstSalesReportList.Callbacks,
		FragmentDstSalesReportByDealer.FragmentCallbackListener, TabListener, FragmentDstSalesReportByProduct.FragmentCallbackListener {
	
	/**
	 * Stays false unless onCreate finds both the detail container and the twopane_enable flag; it
	 * decides between swapping fragments inside this activity and starting separate activities.
	 */
	private boolean mTwoPane;
	final static String TAG = "ActivityDstSalesReportMenu";
	final Activity activity = this;
	
	// Required for displaying tab
	final static String FRAGMENT_DST_SALES_REPORT_BY_DEALER = "b2.1";
	/**
	 * The ids onItemSelected checks for; any other id goes to the generic detail branch.
	 */
	final static String FRAGMENT_DST_SALES_REPORT_BY_PRODUCT= "b2.2";
	/**
	 * Holds the last id passed to onItemSelected. It starts empty, so the tab, download, no-data
	 * and refresh callbacks only log a warning until an item is chosen.
	 */
	String selectedItem = ""; 
	/**
	 * One Bundle instance is given to all three dealer fragments in onCreate and later receives
	 * the downloaded JSON in onDataDownload; argumentsProduct plays the same role for the product
	 * fragments.
	 */
	Bundle argumentsDealer = new Bundle();
	Bundle argumentsProduct = new Bundle();
	
	// Sales Report by Dealer Fragment
	static final String TITLE_TAB0 = "Search";  
	/**
	 * These tags are set on the tabs, but onTabSelected picks fragments by tab position, not by
	 * tag.
	 */
	static final String TAG_TAB0_DEALER = "tab0_dealer"; 
	static final String TITLE_TAB1_DEALER = "Summary";
	static final String TAG_TAB1_DEALER = "tab1_dealer";
	static final String TITLE_TAB2_DEALER = "By Dealer";
	static final String TAG_TAB2_DEALER = "tab2_dealer";

	// Sales Report by Product
	static final String TAG_TAB0_PRODUCT = "tab0_product"; 
	static final String TITLE_TAB1_PRODUCT = "Chart";
	static final String TAG_TAB1_PRODUCT = "tab1_product";
	static final String TITLE_TAB2_PRODUCT = "Table";
	static final String TAG_TAB2_PRODUCT = "tab2_product";

	/**
	 * Created only in two-pane mode and reused on every tab selection, so all six stay null on
	 * single-pane layouts.
	 */
	FragmentDstSalesReportByDealer fragmentByDealer;
	FragmentDstSalesReportByDealerSummary fragmentByDealerSummary;
	FragmentDstSalesReportByDealerDealer fragmentByDealerDealer;
	
	FragmentDstSalesReportByProduct fragmentByProduct;
	FragmentDstSalesReportByProductChart fragmentByProductChart;
	FragmentDstSalesReportByProductTable fragmentByProductTable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dst_salesreport_list);
		ab.setTitle(R.string.title_item_salesreport);
		
		if ((findViewById(R.id.item_detail_container) != null) && (r.getBoolean(R.bool.twopane_enable) == true)) {
			showMenuRefresh = true;
			mTwoPane = true;	
			
			// New fragment for the detail section
			fragmentByDealer = new FragmentDstSalesReportByDealer();	
			fragmentByDealerDealer = new FragmentDstSalesReportByDealerDealer();	
			fragmentByDealerSummary = new FragmentDstSalesReportByDealerSummary();	
			
			// New fragment by Product for the detail section
			fragmentByProduct = new FragmentDstSalesReportByProduct();
			fragmentByProductChart = new FragmentDstSalesReportByProductChart();
			fragmentByProductTable = new FragmentDstSalesReportByProductTable();
			
			// Pass on any arugment from old fragment
			argumentsDealer.putString("item_id", getIntent().getStringExtra("item_id"));
			fragmentByDealer.setArguments(argumentsDealer);
			fragmentByDealerDealer.setArguments(argumentsDealer);				
			fragmentByDealerSummary.setArguments(argumentsDealer);	
			
			// Pass on any arugment from old fragment (By product)
			argumentsProduct.putString("item_id", getIntent().getStringExtra("item_id"));
			fragmentByProduct.setArguments(argumentsProduct);
			fragmentByProductChart.setArguments(argumentsProduct);				
			fragmentByProductTable.setArguments(argumentsProduct);							
			
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentDstSalesReportList) getSupportFragmentManager()
					.findFragmentById(R.id.item_list)).setActivateOnItemClick(true);	
			
			// Default selection 
			selectedItem = FRAGMENT_DST_SALES_REPORT_BY_DEALER;
			// Default selection shows the dealer search; list row 0 is checked to match it.
			onItemSelected(FRAGMENT_DST_SALES_REPORT_BY_DEALER);
			((FragmentDstSalesReportList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);
		}		
	}

	/**
	 * Callback method from {@link FragmentDstSalesReportList.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		selectedItem = id;
		// Clearing first means each selection starts with exactly one Search tab, dropping any
		// result tabs left from an earlier download.
		clearTabs(); // Reset all tab
		
		if (id.equals(FRAGMENT_DST_SALES_REPORT_BY_DEALER)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_SALES_REPORT_BY_DEALER in 2 pane mode");
				
		        // Set Tab mode
		        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);			        
		        // Only the Search tab is added here; the two result tabs appear once
		        // onDataDownload is called.
		        Tab tab1 = ab.newTab()
		        		.setText(TITLE_TAB0)
		        		.setTabListener(this)
		        		.setTag(TAG_TAB0_DEALER);	
		        ab.addTab(tab1);	        
	   	  	
				// Start with just search result
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByDealer).commit();	
				ab.setTitle(fragmentByDealer.getTitle());				
				
			} else {
		    	// Start activity if it is single pane (for handset)
		    	Log.v(TAG, "show 'FRAGMENT_DST_SALES_REPORT_BY_DEALER' in 1 pane");
				Intent detailIntent = new Intent(this, ActivityDstSalesReportByDealer.class);
				// Single-pane mode passes the list item id, while two-pane mode passes the
				// launching intent's item_id through the bundles.
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}	

		} else if (id.equals(FRAGMENT_DST_SALES_REPORT_BY_PRODUCT)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_SALES_REPORT_BY_PRODUCT in 2 pane mode");
				
		        // Set Tab mode
		        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);			        
		        Tab tab1 = ab.newTab()
		        		.setText(TITLE_TAB0)
		        		.setTabListener(this)
		        		.setTag(TAG_TAB0_PRODUCT);	
		        ab.addTab(tab1);	        
	   	  	
				// Start with just search result
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByProduct).commit();	
				ab.setTitle(fragmentByProduct.getTitle());				
				
			} else {
		    	// Start activity if it is single pane (for handset)
		    	Log.v(TAG, "show 'FRAGMENT_DST_SALES_REPORT_BY_PRODUCT' in 1 pane mode");
				Intent detailIntent = new Intent(this, ActivityDstSalesReportByProduct.class);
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
						.replace(R.id.item_detail_container, fragment).commit();
			} else {
		    	// Start activity if it is single pane (for handset)
		    	Log.v(TAG, "show detail page in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}			
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Position 0 shows search, 1 shows summary and 2 shows by dealer, the order in which
		// onDataDownload adds the tabs; any other position does nothing.
		if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_DEALER) {
			Log.v(TAG, "by dealer, tab Position: " + tab.getPosition());
		
			switch (tab.getPosition()) {
			case 0:
				ab.setTitle(fragmentByDealer.getTitle());
				// The passed-in ft is not used; each case commits its own transaction that
				// replaces the detail container.
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByDealer).commit();						
				break;
			case 1:
				ab.setTitle(fragmentByDealerSummary.getTitle());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByDealerSummary).commit();						
				break;
			case 2:
				ab.setTitle(fragmentByDealerDealer.getTitle());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByDealerDealer).commit();						
				break;				
			}
		} else if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_PRODUCT) {
			Log.v(TAG, "by product, tab Position: " + tab.getPosition());
			
			// Position 0 shows search, 1 shows chart and 2 shows table, matching the order of the
			// product tabs.
			switch (tab.getPosition()) {
			case 0:
				ab.setTitle(fragmentByProduct.getTitle());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByProduct).commit();						
				break;
			case 1:
				ab.setTitle(fragmentByProductChart.getTitle());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByProductChart).commit();						
				break;
			case 2:
				ab.setTitle(fragmentByProductTable.getTitle());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.item_detail_container, fragmentByProductTable).commit();						
				break;				
			}	
		} else{
			Log.w(TAG, "Unknown selection for onTabSelected: " + selectedItem);
		}
	}
	
	// Callback for fragment
	@Override	
	public void onDataDownload(String jsonTab1, String jsonTab2) { // tab1 and tab2
		// Example for the dealer report: jsonTab1 becomes json_summary and jsonTab2 becomes
		// json_dealer. The tabs become Search, Summary and By Dealer, and selecting index 1 leads
		// onTabSelected to show fragmentByDealerSummary.
		if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_DEALER) {
			Log.v(TAG, "OnDataDownload of ByDealer");
			
			// Pass on the item id from the menu list item
			argumentsDealer.putString("item_id", getIntent().getStringExtra("item_id"));
			argumentsDealer.putString("json_summary", jsonTab1);	
			argumentsDealer.putString("json_dealer", jsonTab2);	
					
			// Reset tabs
			clearTabs();
			
	        Tab tab0 = ab.newTab()
	        	.setText(TITLE_TAB0)
	        	.setTabListener(this)
	        	.setTag(TAG_TAB0_DEALER);	
	        ab.addTab(tab0);	   
	        
	        Tab tab1 = ab.newTab()
	    	.setText(TITLE_TAB1_DEALER)
	    	.setTabListener(this)
	    	.setTag(TAG_TAB1_DEALER);	
	        ab.addTab(tab1);	   
	        
	        Tab tab2 = ab.newTab()
	    	.setText(TITLE_TAB2_DEALER)
	    	.setTabListener(this)
	    	.setTag(TAG_TAB2_DEALER);	
	        ab.addTab(tab2);
		       
			// Selecting the tab calls this activity's onTabSelected as the tab listener, which
			// performs the fragment swap.
			ab.selectTab(ab.getTabAt(1)); // Default select tab 1
			
		} else if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_PRODUCT) {
			Log.v(TAG, "OnDataDownload of by Product");
			
			// Pass on the item id from the menu list item
			argumentsProduct.putString("item_id", getIntent().getStringExtra("item_id"));
			// For the product report, jsonTab1 goes to json_table and jsonTab2 to json_chart;
			// selecting index 1 opens the Chart tab.
			argumentsProduct.putString("json_table", jsonTab1);	
			argumentsProduct.putString("json_chart", jsonTab2);	
					
			// Reset tabs
			clearTabs();
			
	        Tab tab0 = ab.newTab()
	        	.setText(TITLE_TAB0)
	        	.setTabListener(this)
	        	.setTag(TAG_TAB0_PRODUCT);	
	        ab.addTab(tab0);	   
	        
	        Tab tab1 = ab.newTab()
	    	.setText(TITLE_TAB1_PRODUCT)
	    	.setTabListener(this)
	    	.setTag(TAG_TAB1_PRODUCT);	
	        ab.addTab(tab1);	   
	        
	        Tab tab2 = ab.newTab()
	    	.setText(TITLE_TAB2_PRODUCT)
	    	.setTabListener(this)
	    	.setTag(TAG_TAB2_PRODUCT);	
	        ab.addTab(tab2);
		       
			ab.selectTab(ab.getTabAt(1)); // Default select tab 1
			
		} else{
			Log.w(TAG, "Unknown selection for onDataDownload: " + selectedItem);
		}
	}	
	
	// Callback for no data
	@Override	
	public void noDataFound() {	
        // Dismiss loading dialog
        if (loadingDialog != null) {
        	loadingDialog.dismiss();
        }		
		
		// No tabs are rebuilt here, so only the Search tab added by onItemSelected remains.
		if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_DEALER) {
			Log.v(TAG, "No data found for sales report by dealer");
		} else if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_PRODUCT) {
			Log.v(TAG, "No data found for sales report by product");		
		} else {
			Log.w(TAG, "Unknown selection for noDataFound: " + selectedItem);
		}
	}


	void clearTabs() {
		// Remove any earlier created tab
		int tabs = ab.getTabCount();
		Log.v(TAG, "Detected tabs: " + tabs);
		// Removing from the highest index down keeps each remaining index valid: with 3 tabs it
		// removes positions 2, 1 and 0, whereas counting up would ask for position 2 after only
		// one tab is left.
		for (int position = tabs-1; position >= 0; position--) {
			ab.removeTabAt(position);
		}
	}
	
	/**
	 * Nothing to undo here, because the next onTabSelected replaces the detail container in its
	 * own transaction.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}


	@Override
	protected void refreshPage() {
		// frag is null until some fragment has been placed in the detail container, for example on
		// a single-pane layout.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		
		if (frag != null) {		
			if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_DEALER) {
				Log.v(TAG, "refresh by dealer");
				// Re-running onItemSelected resets to the single Search tab and shows the search
				// fragment before asking it to search again and reload its spinner data; the
				// result tabs return through onDataDownload.
				onItemSelected(FRAGMENT_DST_SALES_REPORT_BY_DEALER);
				fragmentByDealer.doSearch(true);
				fragmentByDealer.getSpinnerData(true);
			} else if (selectedItem == FRAGMENT_DST_SALES_REPORT_BY_PRODUCT) {
				Log.v(TAG, "refresh by product");	
				onItemSelected(FRAGMENT_DST_SALES_REPORT_BY_PRODUCT);
				fragmentByProduct.doSearch(true);	
				fragmentByProduct.getSpinnerData(true);
			} else{
				Log.w(TAG, "Unknown selectedItem: " + selectedItem);
			}
							
		} else {
			Log.w(TAG, "Cannot refresh page; fragment is null");
		}	
	}	
}
