/*
 * Opens the outlet edit form. On first creation it hands the fragment the intent's "item_id" and
 * the OutletItem parcelled under "intent_item" as arguments, adds it to item_detail_container and
 * sets the action bar title from the fragment.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Hosts the edit form for the outlet given as "intent_item".
 */
public class ActivityDlrDashboardOutletsEdit extends BaseActivity {

	static final String TAG = "ActivityDlrDashboardOutletsEdit";
	static final String INTENT_ITEM = "intent_item";
	FragmentDlrDashboardOutletsEdit fragment = new FragmentDlrDashboardOutletsEdit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);

		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));

			Bundle arguments = new Bundle();

			// to populate data on existing outlet item
			OutletItem oi = (OutletItem) getIntent().getParcelableExtra(INTENT_ITEM);

			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			arguments.putParcelable(INTENT_ITEM, oi);
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();

			// commit only schedules the transaction, so getTitle runs on a fragment that is not
			// yet attached.
			ab.setTitle(fragment.getTitle());
		}
	}
}
