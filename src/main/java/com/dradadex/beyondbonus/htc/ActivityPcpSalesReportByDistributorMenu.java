package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Menu of the sales report by distributor items. In two-pane mode the
 * selected item is shown next to the list; in single-pane mode it is
 * opened in its own activity.
 * <p>
 * This activity implements the
 * {@link FragmentPcpSalesReportByDistributorList.Callbacks} interface to
 * listen for item selections.
 */
public class ActivityPcpSalesReportByDistributorMenu extends BaseActivity
        implements FragmentPcpSalesReportByDistributorList.Callbacks, FragmentPcpSalesReportByDistributorSalesTransaction.FragmentCallbackListener, ActionBar.TabListener {
	static final String TAG = "ActivityPcpSalesReportByDistributorMenu";
	
	/**
	 * These ids are compared with the id passed to onItemSelected and with selectedItem. They
	 * choose which fragment or activity is opened.
	 */
	static final String FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY = "a2.1.1";
	static final String FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION = "a2.1.2";

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    
    final Activity activity = this;
    Bundle sharedArguments = new Bundle();
    String selectedItem = "";
    
    /**
     * Created once per activity and reused by onItemSelected and tab 0. Its state therefore
     * survives switching between menu items.
     */
    FragmentPcpSalesReportByDistributorSalesTransaction fragmentST = new FragmentPcpSalesReportByDistributorSalesTransaction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pcp_salesreport_bydistributor_list);
        
        ab.setTitle(R.string.title_item_salesreportbydistributor);

        // Two-pane mode needs both the detail container in the layout and the twopane_enable
        // resource set to true.
        if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
        	// The detail container view will be present only in the
        	// large-screen layouts (res/values-large and
        	// res/values-sw600dp). If this view is present, then the
        	// activity should be in two-pane mode.
        	showMenuRefresh = true;
        	// Must be set before onItemSelected below runs. Otherwise the summary would start a
        	// separate activity instead of filling the container.
        	mTwoPane = true;
        	
        	// In two-pane mode, list items should be given the
        	// 'activated' state when touched.
        	((FragmentPcpSalesReportByDistributorList) getSupportFragmentManager().findFragmentById(R.id.item_list))
                 .setActivateOnItemClick(true);
        	
        	// Show the first item in 2-pane mode
        	selectedItem = FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY;
        	// With mTwoPane already true, the summary fragment replaces the contents of the detail
        	// container.
        	onItemSelected(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY);
        	
        	// Highlight the first item in the list in 2-pane mode
        	((FragmentPcpSalesReportByDistributorList) getSupportFragmentManager().findFragmentById(R.id.item_list))
                 .getListView().setItemChecked(0, true);
        	
        	Bundle arguments = new Bundle();
            arguments.putString("item_id", FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION);
        	
        	// Arguments are set here, before any transaction adds fragmentST. A fragment's
        	// arguments cannot be set once it is attached. In single-pane mode fragmentST gets no
        	// arguments.
        	fragmentST.setArguments(arguments);
        }
    }

    /**
     * Callback method from {@link FragmentPcpSalesReportByDistributorList.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
    	Log.v(TAG, "call onItemSelected: " + id);
    	// Set before anything else, because onTabSelected and onDataDownload only act when
    	// selectedItem is the sales transaction id.
    	selectedItem = id;
    	
    	// clear tab when switching menu items
    	clearTabs();
    	
        if (id.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY in 2 pane mode");
        		
	        	// In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
        		Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            FragmentPcpSalesReportByDistributorSummary fragment = new FragmentPcpSalesReportByDistributorSummary();
	            fragment.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
	    	} else {
	    		Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY in single pane mode");
	    		
	    		// In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	    		Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDistributorSummary.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
	    	}
    	}
    	// the sales transaction item is shown with tabs
        else if (id.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION in 2 pane mode");
	        	// In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
        		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        		// Only the Search tab exists until a download succeeds. Adding the first tab to an
        		// empty bar selects it, which calls onTabSelected with position 0.
        		ab.addTab(ab.newTab().setText("Search").setTabListener(this).setTag("tab0"));
	           
        		getSupportFragmentManager().beginTransaction()
			    		.replace(R.id.item_detail_container, fragmentST)
			    		.commit();
	    	} else {
	    		Log.v(TAG, "show FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION in single pane mode");
	    		// In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	    		Intent detailIntent = new Intent(this, ActivityPcpSalesReportByDistributorSalesTransaction.class);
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
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
    	
    	boolean result = super.onOptionsItemSelected(item);
    	
        return result;
    }

    @Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	// Tab events are ignored unless the sales transaction item is the current selection.
    	if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION.equals(selectedItem)) {
    		Log.v(TAG, "tab Position: " + tab.getPosition());
    		
    		switch (tab.getPosition()) {
	    		case 0:
			    	// The item_id comes from this menu activity's launch intent, not from the
			    	// selected menu item.
			    	sharedArguments.putString("item_id", getIntent().getStringExtra("item_id"));
			
			    	ab.setTitle(fragmentST.getTitle());
			    	getSupportFragmentManager().beginTransaction()
			    		.replace(R.id.item_detail_container, fragmentST)
			    		.commit();
			    	break;
			    	
		    	case 1:
		    		sharedArguments.putString("item_id", getIntent().getStringExtra("item_id"));
					
					// A new table fragment is made on each selection of tab 1. It reads jsonTable
					// from sharedArguments, which onDataDownload fills.
					FragmentPcpSalesReportByDistributorSalesTransactionTable fragmentTable = new FragmentPcpSalesReportByDistributorSalesTransactionTable();
					fragmentTable.setArguments(sharedArguments);
					
			    	ab.setTitle(fragmentTable.getTitle());
			    	getSupportFragmentManager().beginTransaction()
			    		.replace(R.id.item_detail_container, fragmentTable)
			    		.commit();
			    	break;
			    	
    		    default:
    		    	break;
    		}
    	}
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    // call this when Get Data button is clicked from search tab
    @Override
    public void onDataDownload(String jsonTable) {
    	// Downloads are only handled while the sales transaction item is selected.
    	if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION.equals(selectedItem)) {
	    	Log.v(TAG, "OnDataDownload: " + FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION);
	    	// sharedArguments must hold jsonTable before tab 1 is selected below, because that
	    	// selection builds the table fragment from it.
	    	sharedArguments.putString("item_id", getIntent().getStringExtra("item_id"));
	    	Log.d(TAG, "jsonTable: " + jsonTable);
	    	sharedArguments.putString("jsonTable", jsonTable);
	    	
	    	// clear all tab
	    	clearTabs();
	    	
	    	// clearTabs removed every tab including Search, so both tabs are added again in
	    	// position order.
	    	ab.addTab(ab.newTab().setText("Search").setTabListener(this).setTag("tab0"));
	    	ab.addTab(ab.newTab().setText("Table").setTabListener(this).setTag("tab1"));
	    	// Selecting index 1 calls onTabSelected with position 1, which replaces the container
	    	// with the table fragment.
	    	ab.selectTab(ab.getTabAt(1));
    	}
    }
    
    // function to handle the situation when no data returned from search
    @Override
    public void noDataFound() {
    	// The loading dialog is dismissed whatever item is selected.
    	if (loadingDialog != null) loadingDialog.dismiss();
    	
    	if (FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION.equals(selectedItem)) {
    		Log.v(TAG, "No data found for Sales report by distributor sales transaction");
    	} else {
    		Log.w(TAG, "Unknown selection for noDataFound: " + selectedItem);
    	}
    }
    
    /**
     * Removes every tab, from the last index down, so the indices still to be removed stay valid.
     * With zero tabs the loop does not run.
     */
    void clearTabs() {
    	// Clear all tabs
    	int tabs = ab.getTabCount();
    	Log.v(TAG, "Detected tabs: " + tabs);
    	
    	// remove all tabs, last first
    	for (int i = tabs - 1; i >= 0; i--) {
    		ab.removeTabAt(i);
    	}
    }
    
    @Override
    protected void refreshPage() {
    	// get the current fragment being displayed
    	Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
    	
    	// In single-pane mode there is no detail container, so frag is null and only a warning is
    	// logged.
    	if (frag != null) {
	    	// The cast assumes that while the summary is selected, the container holds the summary
	    	// fragment.
	    	if (selectedItem.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SUMMARY)) {
	    		FragmentPcpSalesReportByDistributorSummary fragment = (FragmentPcpSalesReportByDistributorSummary) frag;
	    		fragment.getData(httpClient, true);
	    	} else if (selectedItem.equals(FRAGMENT_SALES_REPORT_BY_DISTRIBUTOR_SALES_TRANSACTION)) {
	    		// Tab 0 is selected first so that fragmentST is back in the container before the
	    		// search and dropdown reload run.
	    		if (fragmentST != null) {
	    			// switch to tab 0
	    			ab.selectTab(ab.getTabAt(0));
	    			
	    			// do "Search"
	    			fragmentST.doSearch(true);
	    			
	    			// download list of dropdown values
	    			fragmentST.getSearchData(true);
	    		}
	    	} else {
	    		Log.w(TAG, "Unknown selectedItem: " + selectedItem);
	    	}
    	} else {
    		Log.w(TAG, "Cannot refresh page; fragment is null");
    	}
    }
}
