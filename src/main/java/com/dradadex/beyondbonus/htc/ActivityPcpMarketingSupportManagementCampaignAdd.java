/*
 * Hosts the fragment for adding a marketing campaign, created once with the intent's item_id and
 * recovered from the fragment manager after a restore. Refresh reloads the fragment's spinners
 * using the activity's httpClient.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementCampaignAdd extends BaseActivity {

	static final String TAG = "ActivityPcpMarketingSupportManagementCampaignAdd"; 
	FragmentPcpMarketingSupportManagementCampaignAdd fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_item_detail);
		
		showMenuRefresh = true;
		
		if (savedInstanceState == null) {
			// The item_id extra is logged and then copied into the fragment arguments; a missing
			// extra gives null in both places.
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			this.fragment = new FragmentPcpMarketingSupportManagementCampaignAdd(); 
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpMarketingSupportManagementCampaignAdd) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		// Null only if no fragment is hosted, so refresh then just logs a warning.
		if(fragment != null){
			fragment.getSpinners(httpClient, true);
	    } else {
	    	Log.w(TAG, "Error refreshing, null fragment");
	    }
	}

}
