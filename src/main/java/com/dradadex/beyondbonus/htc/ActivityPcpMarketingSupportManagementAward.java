/*
 * Hosts the award-management fragment and serves two dialog listener interfaces for it. A request
 * to view an award is forwarded to the fragment with its process reference, a delete reloads the
 * page at once, and any other CRUD result sets restartPage on the fragment. openAddDialog does
 * nothing here.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportManagementAward extends BaseActivity implements DialogCRUD.DialogCRUDListener,
																						DialogMarketingAwardProdTempView.DialogProdTempListener {

	static final String TAG = "ActivityPcpMarketingSupportManagementAward"; 
	FragmentPcpMarketingSupportManagementAward fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		
		showMenuRefresh = true;
		
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();			
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpMarketingSupportManagementAward();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add( R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());		} else {
			fragment = (FragmentPcpMarketingSupportManagementAward) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		if(fragment != null){
			// The refresh action and post-delete reloads share this call, which runs only when a
			// fragment is held.
			fragment.getData(httpClient, 1, true);
		}
	}

	@Override
	public void openAddDialog() {
		// not used in this activity
	}
	
	@Override
	public void openViewMarketingAwardDialog(String processReference) {
		// The reference is passed through unchanged, and the fragment handles showing the view.
		fragment.showDialogViewProdTemp(processReference);
	}
	
	@Override
    public void crudDataChanged(String fragmentStatus) {
        Log.v(TAG, "on crudDataChanged ("+fragmentStatus+")");
        
        // Status matching is exact and case-sensitive; anything other than DialogDelete only sets
        // the flag.
        if(fragmentStatus.equals("DialogDelete")){
            // refresh page after delete
        	refreshPage();
        } else {
            // flag the fragment to restart its page
            fragment.restartPage = true;
        }        
    }
			
}
