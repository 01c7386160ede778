package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing the dealer buy-in menu. On handsets, the activity
 * presents a list of items, which when touched, start a separate activity for
 * the selected item. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link FragmentDlrDealerBuyinList}.
 * <p>
 * This activity also implements the required
 * {@link FragmentDlrDealerBuyinList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityDlrDealerBuyinMenu extends BaseActivity implements FragmentDlrDealerBuyinList.Callbacks, FragmentDlrDealerBuyinAll.FragmentBuyinAllListener {

	static final String TAG = "ActivityDlrDealerBuyinMenu";
	final Activity activity = this;

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * Starts empty rather than null so the equals checks in refreshPage work before any item is
	 * chosen; an empty value falls through to the warning branch.
	 */
	String selectedItem = "";
	/**
	 * These ids must match the ids the list fragment passes to onItemSelected. refreshPage also
	 * uses them to pick the fragment class to cast to.
	 */
	final String FRAGMENT_DLR_DEALER_BUYIN_ALL = "c2.5.1";
	final String FRAGMENT_DLR_DEALER_BUYIN_ADD = "c2.5.2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dlr_dealerbuyin_list);

		// The merchant name must be non-null here; when it is empty the title is shown without the
		// bracketed name.
		if (thisDealerMarchantName.length() > 0) {
			ab.setTitle(String.format("%s (%s)", r.getString(R.string.title_item_dealerbuyin), thisDealerMarchantName));
		} else {
			ab.setTitle(r.getString(R.string.title_item_dealerbuyin));
		}

		// Both checks are needed: the layout must provide the detail container and the resource
		// flag must allow two panes, so a large layout can still run single-pane.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			// The detail container view will be present only in the
			// large-screen layouts (res/values-large and
			// res/values-sw600dp). If this view is present, then the
			// activity should be in two-pane mode.
			showMenuRefresh = true;

			// mTwoPane must be set before the default onItemSelected call below, otherwise that
			// call would start a separate activity instead of filling the detail pane.
			mTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentDlrDealerBuyinList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);

			// show buyin all tabs as default page
			onItemSelected(FRAGMENT_DLR_DEALER_BUYIN_ALL);
			((FragmentDlrDealerBuyinList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(0, true);

		}
	}

	/**
	 * Callback method from {@link FragmentDlrDealerBuyinList.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		// Recorded in both modes before branching; refreshPage uses it to decide which fragment
		// class the detail container holds.
		selectedItem = id;
		Log.v(TAG, "call onItemSelected: " + id);
		// id must be non-null, since equals is called on it.
		if (id.equals(FRAGMENT_DLR_DEALER_BUYIN_ALL)) {
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_DLR_DEALER_BUYIN_ALL in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				arguments.putBoolean("twopane_enabled", true);
				FragmentDlrDealerBuyinAll fragment = new FragmentDlrDealerBuyinAll();
				fragment.setArguments(arguments);
				// replace without a back stack entry, so each selection swaps the pane's content
				// and Back does not step through earlier selections.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show FRAGMENT_DLR_DEALER_BUYIN_ALL in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDealerBuyinAll.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DLR_DEALER_BUYIN_ADD)) {
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show FRAGMENT_DLR_DEALER_BUYIN_ADD in 2 pane mode");
				Bundle arguments = new Bundle();
				FragmentDlrDealerBuyinAdd fragment = new FragmentDlrDealerBuyinAdd();
				arguments.putString("item_id", id);
				if (fragment.getArguments() != arguments) {
					fragment.setArguments(arguments);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show FRAGMENT_DLR_DEALER_BUYIN_ADD in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDlrDealerBuyinAdd.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}

		} else {

			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show detail page in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

			} else {

				Log.v(TAG, "show detail page in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		// Handle item selection
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void refreshPage() {
		
		// Null in single-pane mode, where the layout has no detail container, so a refresh does
		// nothing there.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		if (frag != null) {

			// The cast holds only while selectedItem matches the fragment in the container;
			// onItemSelected keeps them in step by setting both in one call.
			if (selectedItem.equals(FRAGMENT_DLR_DEALER_BUYIN_ADD)) {
				FragmentDlrDealerBuyinAdd fragment = (FragmentDlrDealerBuyinAdd) frag;
				fragment.loadPage(httpClient, fragment.processReference, true);
				
			} else if (selectedItem.equals(FRAGMENT_DLR_DEALER_BUYIN_ALL)) {
				FragmentDlrDealerBuyinAll fragment = (FragmentDlrDealerBuyinAll) frag;
				fragment.getData(httpClient, 1, true);

			} else {
				Log.w(TAG, "Unknown selectedItem: " + selectedItem);
			}
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads the detail pane each time the user comes back from another activity, such as one
		// started by a selection in single-pane mode.
		refreshPage();
	}

	@Override
	public void openAddFragment() {
		// Goes through onItemSelected so selectedItem is updated and the current pane mode decides
		// between a fragment and a separate activity.
		onItemSelected(FRAGMENT_DLR_DEALER_BUYIN_ADD);
	}
}
