/*
 * Hosts the campaign edit fragment and preloads it with the MarketingCampaignItem parcelable from
 * the launching intent, along with the item_id. Refresh reloads the fragment's spinners through
 * the activity's httpClient.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementCampaignEdit extends BaseActivity {

	static final String TAG = "ActivityPcpMarketingSupportManagementCampaignEdit"; 
	static final String INTENT_ITEM = "intent_item"; 
	/**
	 * Created together with the activity, so the field is never null; after a restore it is
	 * swapped for the fragment the manager re-added, when one exists.
	 */
	FragmentPcpMarketingSupportManagementCampaignEdit fragment  = new FragmentPcpMarketingSupportManagementCampaignEdit();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_item_detail);		
		showMenuRefresh = true;
		
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();
			
			// to populate data on existing marketing campaign item
			MarketingCampaignItem mci = (MarketingCampaignItem) getIntent().getParcelableExtra(INTENT_ITEM);
			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			// The item is stored under the same INTENT_ITEM key it was read with, and a missing
			// extra stores null.
			arguments.putParcelable(INTENT_ITEM, mci);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			FragmentPcpMarketingSupportManagementCampaignEdit restored = (FragmentPcpMarketingSupportManagementCampaignEdit) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
			if (restored != null) {
				fragment = restored;
			}
		}
	}
	
	@Override
	protected void refreshPage() {
		if(fragment != null){	
			fragment.getSpinners(httpClient, true);
	    } else {
	    	Log.w(TAG, "Error refreshing, null fragment");
	    }
	}	
}
