package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * {@link FragmentDlrCustomerSalesAddProduct}.
 *
 */
public class ActivityDlrCustomerSalesAddProduct extends BaseActivity {

    static final String TAG = "ActivityDlrCustomerSalesAddProduct";

    /**
     * Assigned on first creation. After a restore it is looked up from the fragment manager.
     */
    FragmentDlrCustomerSalesAddProduct fragment;
    static final String INTENT_PID = "processId";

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
            // The launching intent must carry extras, because getExtras() returns null without any
            // and this line would throw. The "processId" extra is passed on to the fragment as
            // "pid".
            arguments.putString("pid",
                    getIntent().getExtras().getString(INTENT_PID));
            fragment = new FragmentDlrCustomerSalesAddProduct();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment).commit();

            // update custom title
            ab.setTitle(fragment.getTitle());            
        } else {
            fragment = (FragmentDlrCustomerSalesAddProduct) getSupportFragmentManager()
                    .findFragmentById(R.id.item_detail_container);
        }
	}
	
	@Override
	protected void refreshPage() {
		// Unlike the other detail activities, refresh goes through getSpinners() instead of a page
		// or data load.
		if (fragment != null) {
			fragment.getSpinners(true);
		}
	}
}
