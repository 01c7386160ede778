/*
 * Hosts the sell-through sales fragment inside the item-detail container for the item_id given by
 * the launching intent. onCreate either creates the fragment or recovers it after a restore, and
 * refreshPage asks it to reload through the activity's httpClient.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpDashboardSellThruSales extends BaseActivity {

	static final String TAG = "ActivityPcpSellThruSales"; 
	FragmentPcpDashboardSellThruSales fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;
		
		setContentView(R.layout.activity_item_detail);
		// The fragment is only created when there is no saved state; after a restore the field
		// is looked up from the container.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpDashboardSellThruSales();
			fragment.setArguments(arguments);
			// add is used rather than replace because the container is empty on first creation;
			// the restore branch relies on the manager having re-added this fragment.
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpDashboardSellThruSales) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		if(fragment != null){
			fragment.getData(httpClient, true);
		}
	}
		
}
