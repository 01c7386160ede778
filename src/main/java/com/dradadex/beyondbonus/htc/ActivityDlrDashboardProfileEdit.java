package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Hosts the profile edit fragment. No refresh action is offered here, since showMenuRefresh is not
 * set.
 */
public class ActivityDlrDashboardProfileEdit extends BaseActivity  {
	final static String TAG = "ActivityDlrDashboardProfileEdit";
	final static String INTENT_FIRSTNAME = "intent_firstname";
	final static String INTENT_BUSINESS = "intent_business";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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

			// A missing extra comes back as null and is passed on as null.
			String name = getIntent().getStringExtra(INTENT_FIRSTNAME);
			String business = getIntent().getStringExtra(INTENT_BUSINESS);

			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			// The intent_firstname and intent_business extras are renamed to arg_name and
			// arg_business for the fragment.
			arguments.putString("arg_name", name);
			arguments.putString("arg_business", business);
			// Kept local because this activity has no refreshPage that needs it.
			FragmentDlrDashboardProfileEdit fragment = new FragmentDlrDashboardProfileEdit();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());
		}
	}
	
}
