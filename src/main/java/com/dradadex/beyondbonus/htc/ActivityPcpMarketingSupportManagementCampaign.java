/*
 * Hosts the campaign-management fragment and handles results from CRUD dialogs. A DialogDelete
 * status reloads the list through refreshPage, and other statuses only set restartPage on the
 * fragment. The award-view callback from the listener interface is empty.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementCampaign extends BaseActivity implements DialogCRUD.DialogCRUDListener {

	static final String TAG = "ActivityPcpMarketingSupportManagementCampaign"; 
	/**
	 * Set on first creation, or looked up from the container after a restore.
	 */
	FragmentPcpMarketingSupportManagementCampaign fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_item_detail);
		
		showMenuRefresh = true;
				
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpMarketingSupportManagementCampaign();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpMarketingSupportManagementCampaign) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		// Null if no fragment is hosted, so refresh and DialogDelete then do nothing.
		if(fragment != null){
			// The reload uses the activity's httpClient with the arguments 1 and true, the same
			// call the announcement and award screens make.
			fragment.getData(httpClient, 1, true);
		}
	}

	@Override
	public void openViewMarketingAwardDialog(String processReference) {
		// not used in this activity
	}
		
	@Override
    public void crudDataChanged(String fragmentStatus) {
        Log.v(TAG, "on crudDataChanged ("+fragmentStatus+")");
        
        // The status must match DialogDelete exactly to reload now; anything else leaves the
        // fragment to act on its restartPage flag.
        if(fragmentStatus.equals("DialogDelete")){
            // refresh page after delete
        	refreshPage();
        } else {
            // flag the fragment to restart its page
            fragment.restartPage = true;
        }        
    }
			
}
