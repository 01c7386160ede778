package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Single-pane host for FragmentDstDashboardPrincipalInfo. The dashboard menu starts it with an
 * item_id extra, which is passed on to the fragment.
 */
public class ActivityDstDashboardPrincipalInfo extends BaseActivity {

	// ===========================================================
	// Constants
	// ===========================================================
	
	static final String TAG = "ActivityDstDashboardPrincipalInfo";
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	FragmentDstDashboardPrincipalInfo fragment;
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showMenuRefresh = true;
		
		setContentView(R.layout.activity_item_detail);

		// Only on first creation. After recreation the fragment manager restores the fragment, so
		// this field and the title are taken from the restored fragment instead.
		if (savedInstanceState == null) {
			
			Log.v(TAG, "ITEM ID: "+getIntent().getStringExtra("item_id"));
			
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			fragment = new FragmentDstDashboardPrincipalInfo();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			
			ab.setTitle(fragment.getTitle());
			
		} else {
			fragment = (FragmentDstDashboardPrincipalInfo) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
			if (fragment != null)
				ab.setTitle(fragment.getTitle());
		}

	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	protected void refreshPage()
	{
		// Null only if no fragment is attached, so refresh then does nothing.
		if (fragment != null)
			fragment.getData(httpClient, true);
	}
	
}
