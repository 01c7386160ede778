package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Hosts the profile fragment and passes the intent's item_id to it.
 */
public class ActivityDlrDashboardProfile extends BaseActivity {
	final static String TAG = "ActivityDlrDashboardProfile";
	
	/**
	 * Assigned when onCreate builds the fragment. After the activity is recreated it is looked
	 * up from the fragment manager.
	 */
	FragmentDlrDashboardProfile fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenuRefresh = true;
		setContentView(R.layout.activity_item_detail);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: "
					+ getIntent().getStringExtra("item_id"));

			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent()
					.getStringExtra("item_id"));
			
			fragment = new FragmentDlrDashboardProfile();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();

			// The title comes from the new fragment and is set only on a fresh start.
			ab.setTitle(fragment.getTitle());
		} else {
			fragment = (FragmentDlrDashboardProfile) getSupportFragmentManager()
					.findFragmentById(R.id.item_detail_container);
		}
	}

	@Override
	protected void refreshPage() {
		if (fragment != null) {
			fragment.getData(httpClient, true);
		}
	}
}
