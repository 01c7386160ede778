/*
 * Shows the sales-versus-target fragment for the item_id in the launching intent and reloads it on
 * request. Unlike the quick-stats and sell-through screens, its refresh calls getData with only
 * the boolean flag, so this activity hands over no HTTP client.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpDashboardSalesVsTarget extends BaseActivity {

	static final String TAG = "ActivityPcpQuickStats"; 
	FragmentPcpDashboardSalesVsTarget fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;
		
		setContentView(R.layout.activity_item_detail);
		// Only on first creation; after a restore the existing fragment is looked up.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpDashboardSalesVsTarget();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			// The title is taken from the newly built fragment right after the add is committed,
			// and only in this first-creation branch.
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpDashboardSalesVsTarget) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		if(fragment != null){
			fragment.getData(true);
		}
	}
		
}
