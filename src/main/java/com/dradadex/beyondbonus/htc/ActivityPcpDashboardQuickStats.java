/*
 * Hosts one quick-stats fragment in the item-detail container for the item_id from the launching
 * intent, and forwards page refreshes to it along with the activity's httpClient.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpDashboardQuickStats extends BaseActivity {

	static final String TAG = "ActivityPcpQuickStats"; 
	FragmentPcpDashboardQuickStats fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;
		
		setContentView(R.layout.activity_item_detail);
		// On restore the system re-adds the old fragment, so this field is looked up from the
		// fragment manager.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			// The id is copied into the fragment arguments so the framework keeps it when the
			// fragment is recreated; a missing extra is stored as null.
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpDashboardQuickStats();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpDashboardQuickStats) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		if(fragment != null){
			fragment.getData(httpClient, true);
		}
	}
		
}
