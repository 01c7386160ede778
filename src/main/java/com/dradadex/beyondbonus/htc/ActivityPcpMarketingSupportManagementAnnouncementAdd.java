/*
 * Opens the add-announcement form. On first creation it builds the fragment, passes it the
 * intent's "item_id" as its only argument, adds it to item_detail_container and sets the action
 * bar title from the fragment.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Hosts the add-announcement form.
 */
public class ActivityPcpMarketingSupportManagementAnnouncementAdd extends BaseActivity {

	static final String TAG = "ActivityPcpMarketingSupportManagementAnnouncementAdd";
	FragmentPcpMarketingSupportManagementAnnouncementAdd fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item_detail);

		// Skipped after a restore, when the fragment manager re-adds its own fragment and this
		// field stays null.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));

			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			this.fragment = new FragmentPcpMarketingSupportManagementAnnouncementAdd();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();

			ab.setTitle(fragment.getTitle());
		}
	}
}
