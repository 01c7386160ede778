/*
 * Hosts the fragment for adding a marketing award and routes two triggers to it. Refresh reloads
 * its spinners through the activity's httpClient, and the product-template listener's
 * openAddDialog asks it for the product list from cache. A missing fragment on refresh only logs a
 * warning.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementAwardAdd extends BaseActivity implements DialogMarketingAwardProdTempView.DialogProdTempListener{

	static final String TAG = "ActivityPcpMarketingSupportManagementAwardAdd"; 
	FragmentPcpMarketingSupportManagementAwardAdd fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_item_detail);
		
		showMenuRefresh = true;
		
		// On first creation the item_id extra is handed to a new fragment; otherwise the fragment
		// the manager restored into the container is used.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpMarketingSupportManagementAwardAdd();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpMarketingSupportManagementAwardAdd) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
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

	@Override
	public void openAddDialog() {
		// Needs the fragment set or restored in onCreate.
		fragment.getProductListFromCache(httpClient, true);
	}
		
}
