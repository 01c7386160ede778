package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Single-pane host for the distributor summary fragment. The refresh menu is shown, and
 * refreshPage reloads the fragment's data.
 */
public class ActivityPcpSalesReportByDistributorSummary extends BaseActivity {
	static final String TAG = "ActivityPcpSalesReportByDistributorSummary";
	FragmentPcpSalesReportByDistributorSummary fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;
        
        setContentView(R.layout.activity_item_detail);

        // savedInstanceState is non-null when there is fragment state
    	// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
    	// In this case, the fragment will automatically be re-added
    	// to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
            Bundle arguments = new Bundle();
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            
            fragment = new FragmentPcpSalesReportByDistributorSummary();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
            
            ab.setTitle(fragment.getTitle());
        } else {
            fragment = (FragmentPcpSalesReportByDistributorSummary) getSupportFragmentManager()
                    .findFragmentById(R.id.item_detail_container);
        }
	}
	
	@Override
	protected void refreshPage() {
		// fragment is assigned in onCreate, either newly created or looked up from the fragment
		// manager after a recreation such as a rotation.
		if (fragment != null) {
        	fragment.getData(httpClient, true);
        }
	}
}
