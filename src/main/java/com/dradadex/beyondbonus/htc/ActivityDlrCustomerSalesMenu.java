package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to an activity
 * representing item details. On tablets, item details
 * are presented side-by-side with a list of items.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FragmentDlrCustomerSalesList} and the item details (if present) are
 * shown in a detail fragment.
 * <p>
 * This activity also implements the required
 * {@link FragmentDlrCustomerSalesList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityDlrCustomerSalesMenu extends BaseActivity implements
        FragmentDlrCustomerSalesList.Callbacks, FragmentDlrCustomerSalesAll.FragmentCustomerSalesAllListener {

	static final String TAG = "ActivityDlrCustomerSalesMenu";
	
    /**
     * These must equal the ids the list hands to onItemSelected(). Any other id opens the generic
     * detail page.
     */
    static final String FRAGMENT_DLR_CUSTOMER_SALES_ALL = "c2.6.1";
    static final String FRAGMENT_DLR_CUSTOMER_SALES_ADD = "c2.6.2";

    final Activity activity = this;
	
    /**
     * Starts empty so refreshPage() never compares against null. It is set on every selection, in
     * either pane mode.
     */
    String selectedItem = "";
    
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After the layout is set, the title gets the dealer name in parentheses only when that
        // name is non-empty, e.g. name X gives "<title> (X)".
        setContentView(R.layout.activity_dlr_customersales_list);

        // customize title
        if (thisDealerMarchantName.length() > 0)
            ab.setTitle(String.format("%s (%s)", r
                    .getString(R.string.title_item_customersales), thisDealerMarchantName));
        else
            ab.setTitle(r.getString(R.string.title_item_customersales));

        // Two-pane needs both the detail container in the inflated layout and the twopane_enable
        // resource. If either is missing, each selection starts a separate activity.
        if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
            // This block runs on every creation, rotation included, so the detail pane always
            // starts on a fresh ALL page instead of a restored one. Row 0 is then checked to
            // match, which holds only while ALL is the list's first entry.
            showMenuRefresh = true;
            
            // The activity is in two-pane mode when the detail container
            // view is present and two-pane mode is enabled.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FragmentDlrCustomerSalesList) getSupportFragmentManager().findFragmentById(
                    R.id.item_list)).setActivateOnItemClick(true);
            
            // by default get summary sales            
            onItemSelected(FRAGMENT_DLR_CUSTOMER_SALES_ALL);
            
            // check default item            
            ((FragmentDlrCustomerSalesList) getSupportFragmentManager().findFragmentById(
                    R.id.item_list)).getListView().setItemChecked(0, true);
        }
    }

    /**
     * Callback method from {@link FragmentDlrCustomerSalesList.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        
        // Recorded before the fragment is swapped, so refreshPage() can cast the container's
        // fragment to the right type.
        selectedItem = id;

		Log.v(TAG, "call onItemSelected: " + id);
        
        if (id.equals(FRAGMENT_DLR_CUSTOMER_SALES_ALL)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_CUSTOMER_SALES_ALL in 2 pane mode");

        		// In two-pane mode, show the detail view in this activity by
        		// adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            // Only the ALL fragment is told it sits in a two-pane layout.
	            arguments.putBoolean("twopane_enabled", true);
	            
	            FragmentDlrCustomerSalesAll fragment = new FragmentDlrCustomerSalesAll();
	            fragment.setArguments(arguments);

	            
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
                        
	            
        	} else {
        		Log.v(TAG, "show FRAGMENT_DLR_CUSTOMER_SALES_ALL in single pane mode");

        		 // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrCustomerSalesAll.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
        	}
        	
        } else if (id.equals(FRAGMENT_DLR_CUSTOMER_SALES_ADD)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_CUSTOMER_SALES_ADD in 2 pane mode");

        		// In two-pane mode, show the detail view in this activity by
        		// adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();	            
	            
	            FragmentDlrCustomerSalesAdd fragment = new FragmentDlrCustomerSalesAdd();
	            arguments.putString("item_id", id);
	            if (fragment.getArguments() != arguments) 
	            	fragment.setArguments(arguments);
                    
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
                        
	            
        	} else {
        		Log.v(TAG, "show FRAGMENT_DLR_CUSTOMER_SALES_ADD in single pane mode");
        		
        		 // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrCustomerSalesAdd.class);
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
        // In single-pane mode there is no detail container, so frag is null and nothing is
        // refreshed.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
        if (frag != null) {
	        // The casts rely on selectedItem naming the fragment currently in the container.
	        // onItemSelected() sets both together.
	        if (selectedItem.equals(FRAGMENT_DLR_CUSTOMER_SALES_ADD)) {
	        	FragmentDlrCustomerSalesAdd fragment = (FragmentDlrCustomerSalesAdd) frag;
	    		fragment.loadPage(httpClient, fragment.processReference, true);
	    		
	        } else if (selectedItem.equals(FRAGMENT_DLR_CUSTOMER_SALES_ALL)) {
	        	FragmentDlrCustomerSalesAll fragment = (FragmentDlrCustomerSalesAll) frag;
	    		// Passes 1 as the second argument, where ActivityDlrCustomerSalesAll passes 0.
	    		fragment.getData(httpClient, 1, true);
	    		
	        } else {
	        	// Reached for ids shown through FragmentItemDetail, which has no refresh here.
	        	Log.w(TAG, "Unknown selectedItem: " + selectedItem);
	        }
        }
	}

	/**
	 * Refreshes the detail pane when the user returns to this activity. In single-pane mode this
	 * does nothing.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
    	refreshPage();
	}
	
	/**
	 * Called from FragmentDlrCustomerSalesAll. Going through onItemSelected() keeps selectedItem
	 * in step with the fragment shown.
	 */
	@Override
	public void openAddFragment() {
		onItemSelected(FRAGMENT_DLR_CUSTOMER_SALES_ADD);
	}
}
