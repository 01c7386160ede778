package com.dradadex.beyondbonus.htc;

import android.os.Bundle;

/**
 * Shows one FragmentItemDetail for the "item_id" given.
 */
public class ActivityDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			FragmentItemDetail fragment = new FragmentItemDetail();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			ab.setTitle(fragment.getTitle());
		}
	}
}
