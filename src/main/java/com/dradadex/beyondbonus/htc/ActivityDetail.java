/*
 * Adds one detail fragment to item_detail_container on first creation, passes the intent's
 * "item_id" to it as an argument, and titles the action bar with that Content item's name, or an
 * empty title for an unknown id. Subclasses swap the fragment by overriding newFragment.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows one detail fragment for the "item_id" given, titled with that menu item's name.
 */
public class ActivityDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		// After a restore the fragment manager brings back its own fragment, so adding here again
		// would stack a second copy.
		if (savedInstanceState == null) {
			String id = getIntent().getStringExtra("item_id");
			Bundle arguments = new Bundle();
			arguments.putString("item_id", id);
			Fragment fragment = newFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
			Content.Item item = Content.ITEM_MAP.get(id);
			ab.setTitle(item != null ? item.name : "");
		}
	}

	protected Fragment newFragment() {
		return new FragmentItemDetail();
	}
}
