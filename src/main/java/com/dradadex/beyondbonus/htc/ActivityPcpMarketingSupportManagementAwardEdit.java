/*
 * Hosts the award edit fragment and passes it both the item_id and the MarketingAwardItem
 * parcelable from the launching intent, so it can show an existing award. Refresh reloads the
 * fragment's spinners and openAddDialog loads the product list from cache, both through the
 * activity's httpClient.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementAwardEdit extends BaseActivity implements DialogMarketingAwardProdTempView.DialogProdTempListener {

	static final String TAG = "ActivityPcpMarketingSupportManagementAwardEdit"; 
	/**
	 * This is the key under which the award is read from the intent and then stored again in the
	 * fragment arguments.
	 */
	static final String INTENT_ITEM = "intent_item"; 
	FragmentPcpMarketingSupportManagementAwardEdit fragment;
	
	public ActivityPcpMarketingSupportManagementAwardEdit(){
		// The fragment exists from construction, so the field is never null; onCreate either
		// attaches this instance or swaps in the restored one.
		fragment = new FragmentPcpMarketingSupportManagementAwardEdit();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		showMenuRefresh = true;
		
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();
			
			// to populate data on existing marketingAward item
			MarketingAwardItem mai = (MarketingAwardItem) getIntent().getParcelableExtra(INTENT_ITEM);
			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			arguments.putParcelable(INTENT_ITEM, mai);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			FragmentPcpMarketingSupportManagementAwardEdit restored = (FragmentPcpMarketingSupportManagementAwardEdit) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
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

	@Override
	public void openAddDialog() {
		fragment.getProductListFromCache(httpClient, true);
	}	
		
}
