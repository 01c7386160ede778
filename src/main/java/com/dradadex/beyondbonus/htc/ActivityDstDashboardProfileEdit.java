/*
 * Single-screen host that, on first creation only, puts a FragmentDstDashboardProfileEdit into
 * item_detail_container, passing the caller's item_id, first name and business extras as its
 * arguments.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityDstDashboardProfileEdit extends BaseActivity {

	// ===========================================================
	// Constants
	// ===========================================================
	
	static final String TAG = "ActivityDstDashboardProfileEdit";
	/**
	 * Extra keys a caller uses to pass the current first name and business into this screen.
	 */
	static final String INTENT_FIRSTNAME = "intent_firstname";
	static final String INTENT_BUSINESS = "intent_business";
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item_detail);

		// After recreation the fragment manager restores the fragment, so nothing is added again.
		if (savedInstanceState == null) {
			
			Log.v(TAG, "ITEM ID: "+getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();
			String firstName = getIntent().getStringExtra(INTENT_FIRSTNAME);
			String business = getIntent().getStringExtra(INTENT_BUSINESS);
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			// Extras are renamed here: INTENT_FIRSTNAME becomes arg_name and INTENT_BUSINESS
			// becomes arg_business in the fragment's arguments.
			arguments.putString("arg_name", firstName);
			arguments.putString("arg_business", business);
			FragmentDstDashboardProfileEdit fragment = new FragmentDstDashboardProfileEdit();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());
			
		}

	}
	
}
