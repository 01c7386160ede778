package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportReportTopBottomDealers extends BaseActivity{
	
	static final String TAG = "ActivityPcpMarketingSupportReportTopBottomDealers";
	
	/**
	 * Set when the activity starts without saved state. After a restore it is looked up from the
	 * fragment manager.
	 */
	FragmentPcpMarketingSupportReportTopBottomDealers fragment;
    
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
        	Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id") );
        	// Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Passes on the item_id from the menu unchanged; it is null if the intent carried
            // none.
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            fragment = new FragmentPcpMarketingSupportReportTopBottomDealers();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();

            // commit() is asynchronous, so getTitle runs before the fragment is attached and must
            // not depend on that.
            ab.setTitle(fragment.getTitle());
       
        } else {
            fragment = (FragmentPcpMarketingSupportReportTopBottomDealers) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
            if (fragment != null) {
                ab.setTitle(fragment.getTitle());
            }
        }
        
    }

	@Override
	protected void refreshPage() {
		// fragment refresh page
		if (fragment != null) {
			fragment.getData(httpClient, true);  
		}
	}
}
