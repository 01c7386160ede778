/*
 * Hosts a single FragmentPcpMarketingSupportReportChart in the detail container, forwarding the
 * item_id extra, and lets refreshPage tell it to reload its data.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

public class ActivityPcpMarketingSupportReportChart extends BaseActivity {
	static final String TAG = "ActivityPcpMarketingSupportReportChart";
	
	/**
	 * Assigned in both onCreate branches so refreshPage can reach the fragment. It stays null if
	 * recreation finds no fragment in the container.
	 */
	FragmentPcpMarketingSupportReportChart fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;

		setContentView(R.layout.activity_item_detail);

		// Only on first creation. On recreation the restored fragment is looked up and
		// reassigned to the field, and the title is set from it.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: "
					+ getIntent().getStringExtra("item_id"));
			Bundle arguments = new Bundle();
			arguments.putString(
					"item_id",
					getIntent().getStringExtra("item_id"));
			fragment = new FragmentPcpMarketingSupportReportChart();
			fragment.setArguments(arguments);
			// On first creation the container is empty, so add is used. After recreation the
			// fragment manager has already restored the fragment.
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());
		} else {
			fragment = (FragmentPcpMarketingSupportReportChart) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
			if (fragment != null) {
				ab.setTitle(fragment.getTitle());
			}
		}
	}
	

	protected void refreshPage() {
		if (fragment != null) {
			fragment.getData(BaseActivity.httpClient, true);
		}
	}
}
