package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * {@link FragmentDlrCustomerSalesAdd}.
 */
public class ActivityDlrCustomerSalesAdd extends BaseActivity {

    static final String TAG = "ActivityDlrCustomerSalesAdd";

	/**
	 * Set when this activity creates the fragment. After a restore from saved state it is looked
	 * up from the fragment manager.
	 */
	FragmentDlrCustomerSalesAdd fragment;
	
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
        
        if (savedInstanceState == null) {
            Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));
            
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            fragment = new FragmentDlrCustomerSalesAdd();
            fragment.setArguments(arguments);

            // commit() only schedules the add, so getTitle() below runs before the fragment is
            // attached. The title is set on first creation only.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment).commit();

            // update custom title
            ab.setTitle(fragment.getTitle());            
        } else {
            fragment = (FragmentDlrCustomerSalesAdd) getSupportFragmentManager()
                    .findFragmentById(R.id.item_detail_container);
        }
	}
	
	@Override
	protected void refreshPage() {
		if (fragment != null) {
			fragment.loadPage(httpClient, fragment.processReference, true);
		}
	}

	/**
	 * Reloads the page each time the user comes back to this stopped activity.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
    	refreshPage();
	}
}
