package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;

/**
 * {@link FragmentDlrCustomerSalesAll}.
 */
public class ActivityDlrCustomerSalesAll extends BaseActivity {
    
    static final String TAG = "ActivityDlrCustomerSalesAll";
    
    /**
     * Assigned on first creation. After a restore it is looked up from the fragment manager.
     */
    FragmentDlrCustomerSalesAll fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuRefresh = true;

        // savedInstanceState is non-null when there is fragment state saved from
        // previous configurations of this activity (e.g. when rotating the
        // screen from portrait to landscape). In this case, the fragment will
        // automatically be re-added to its container so we don't need to
        // manually add it.
        setContentView(R.layout.activity_item_detail);

        if (savedInstanceState == null) {
            Log.v(TAG, "ITEM ID: " + getIntent().getStringExtra("item_id"));

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            fragment = new FragmentDlrCustomerSalesAll();
            fragment.setArguments(arguments);

            // commit() is asynchronous, so getTitle() below is called before the fragment is
            // attached.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment).commit();

            // update custom title
            ab.setTitle(fragment.getTitle());
        } else {
            fragment = (FragmentDlrCustomerSalesAll) getSupportFragmentManager()
                    .findFragmentById(R.id.item_detail_container);
        }
    }

    @Override
    protected void refreshPage() {
        if (fragment != null) {
            fragment.getData(httpClient, 1, true);
        }
    }
}
