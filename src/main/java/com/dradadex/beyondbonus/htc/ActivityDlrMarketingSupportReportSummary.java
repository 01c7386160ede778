package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * An activity representing the marketing support summary screen. This
 * activity is used on handset devices. On tablet-size devices, the summary is
 * presented side-by-side with the list in
 * {@link ActivityDlrMarketingSupportReportMenu}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link FragmentDlrMarketingSupportReportSummary}.
 */
public class ActivityDlrMarketingSupportReportSummary extends BaseActivity {
	static final String TAG = "ActivityDlrMarketingSupportReportSummary";
	/**
	 * Assigned when this instance creates the fragment; after a configuration change it is looked up
	 * from the fragment manager.
	 */
	FragmentDlrMarketingSupportReportSummary fragment;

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
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));

			Bundle arguments = new Bundle();
			// Passes the launcher's item_id on unchanged; it is null if the intent carried none.
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));

			fragment = new FragmentDlrMarketingSupportReportSummary();
			fragment.setArguments(arguments);
			// add rather than replace, because the container is empty on a first creation.
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			ab.setTitle(fragment.getTitle());

		} else {
			fragment = (FragmentDlrMarketingSupportReportSummary) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		}

	}

	@Override
	protected void refreshPage() {
		if (fragment != null) {
			fragment.getData(httpClient, true);

		}
	}
}
