package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * {@link FragmentDlrDashboardOutlets}.
 * 
 * {@link FragmentDlrDashboardList}.
 */
public class ActivityDlrDashboardOutlets extends BaseActivity implements DialogCRUD.DialogCRUDListener  {

	static final String TAG = "ActivityDlrDashboardOutlets";
    
    /**
     * Assigned on first creation, or looked up from the container after a restore from saved state.
     */
    FragmentDlrDashboardOutlets fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenuRefresh = true;
		
		// savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
		setContentView(R.layout.activity_item_detail);
        
        fragment = (FragmentDlrDashboardOutlets) getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
        if (savedInstanceState == null) {
        	Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id")); 
        	
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            fragment = new FragmentDlrDashboardOutlets();
            fragment.setArguments(arguments);

            // commit() only schedules the add, so getTitle() below runs before the fragment is
            // attached.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment).commit();
            
            // update custom title
            ab.setTitle(fragment.getTitle());
            
        }
	}
	
	@Override
	protected void refreshPage() {
		if (fragment != null) {
			fragment.getData(httpClient, true);
		}
	}

	@Override
	public void openViewMarketingAwardDialog(String processReference) {
	}

	/**
	 * Called when a DialogCRUD reports a change. The null check covers the case where no
	 * fragment is present. Setting restartPage leaves it to the fragment to act on.
	 */
	@Override
	public void crudDataChanged(String tag) {
		Log.v(TAG, "on crudDataChanged (" + tag + ")");
		if (fragment != null) {
			fragment.restartPage = true;
		}
	}
}
