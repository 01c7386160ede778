package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * Hosts the add-product fragment for one buy-in process.
 */
public class ActivityDlrDealerBuyinAddProduct extends BaseActivity {
	final static String TAG = "ActivityDlrDealerBuyinAddProduct";
	final static String INTENT_PID = "processId";
	
	FragmentDlrDealerBuyinAddProduct fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenuRefresh = true;

		setContentView(R.layout.activity_item_detail);
		
		// On recreation the system re-adds the saved fragment, so a new one is built only on first
		// start. The fragment field is then looked up from the fragment manager.
		if (savedInstanceState == null) {
			Log.v(TAG, "ITEM ID: "
					+ getIntent().getStringExtra("item_id"));

			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString("item_id", getIntent().getStringExtra("item_id"));
			// The process id arrives under the processId extra and is passed on as pid.
			arguments.putString("pid", getIntent().getExtras().getString(INTENT_PID));
			fragment = new FragmentDlrDealerBuyinAddProduct();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.item_detail_container, fragment).commit();

			ab.setTitle(fragment.getTitle());
		} else {
			fragment = (FragmentDlrDealerBuyinAddProduct) getSupportFragmentManager()
					.findFragmentById(R.id.item_detail_container);
		}
	}
	
	@Override
	protected void refreshPage() {
		if (fragment != null) {
			fragment.getSpinners(true);
		}
	}
}
