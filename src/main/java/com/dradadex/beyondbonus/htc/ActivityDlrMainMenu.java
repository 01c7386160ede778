package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing the dealer main menu. On handsets, the activity
 * presents a list of items, which when touched, start a separate activity for
 * the selected item. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link FragmentDlrMainList}.
 * <p>
 * This activity also implements the required
 * {@link FragmentDlrMainList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityDlrMainMenu extends BaseActivity implements FragmentDlrMainList.Callbacks {

	static final String TAG = "ActivityDlrMainMenu";
	final Activity activity = this;

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * Shared by the About and Terms branches; each use overwrites item_id before handing this same
	 * Bundle to a new fragment.
	 */
	Bundle arguments = new Bundle();

	/**
	 * These ids must match those the list fragment passes to onItemSelected; the merchant check in
	 * onItemSelected names most of them individually.
	 */
	final String FRAGMENT_DLR_DASHBOARD = "c1";
	final String FRAGMENT_DLR_PRINCIPAL = "c2";

	final String FRAGMENT_DLR_SETTING = "c88";
	final String FRAGMENT_DLR_VENDOR_APP_PORTAL = "c88.1";
	final String FRAGMENT_DLR_REDEMPTION = "c88.2";

	final String FRAGMENT_DLR_ABOUT = "c89";
	final String FRAGMENT_DLR_TERMS = "c90";
	final String FRAGMENT_DLR_TNC = "c91";
	final String FRAGMENT_DLR_LOGOUT = "c99";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlr_main_list);

		// This is the top-level menu, so there is no Up arrow; the home item is also consumed and
		// ignored in onOptionsItemSelected.
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setTitle(r.getString(R.string.title_item_dlr_main));
		Log.v(TAG, "thisUserRole: " + thisUserRole);
		Log.v(TAG, "thisUserRole2: " + thisUserRole2);

		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			// The detail container view will be present only in the
			// large-screen layouts (res/values-large and
			// res/values-sw600dp). If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentDlrMainList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);

			// For tablet-size, set intro as the default screen
			FragmentIntro fragment = new FragmentIntro();
			// The intro fragment is only a default for the pane; no list row is checked for it.
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every return to the foreground, so the title follows the current merchant name.
		// An empty name leaves whatever title is showing, including one set by About or Terms.
		if (thisDealerMarchantName.length() > 0) { 
			ab.setTitle(String.format("%s (%s)", r.getString(R.string.title_item_dlr_main), thisDealerMarchantName));
		}
		
		// check valid session
		verifySession();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(TAG, "call onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Callback method from {@link FragmentDlrMainList.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		
		// Every id not named here needs a merchant: with an empty merchant id the user is sent to
		// merchant selection instead. A new menu item that works without a merchant must be added
		// to this list. Both the merchant id and id must be non-null.
		if (thisDealerMarchantId.length() < 1  && !id.equals(FRAGMENT_DLR_DASHBOARD) && !id.equals(FRAGMENT_DLR_SETTING) && !id.equals(FRAGMENT_DLR_VENDOR_APP_PORTAL) && 
				!id.equals(FRAGMENT_DLR_REDEMPTION) && !id.equals(FRAGMENT_DLR_LOGOUT) && !id.equals(FRAGMENT_DLR_ABOUT) && !id.equals(FRAGMENT_DLR_TNC) &&
				!id.equals(FRAGMENT_DLR_TERMS)){
			// No merchant selected yet: ask the dealer to pick one first.
			Intent detailIntent = new Intent(this, ActivityDlrSelectMerchant.class);
			// The requested id travels with the intent to the merchant selection screen.
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
		
		} else if (id.equals(FRAGMENT_DLR_DASHBOARD)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_DASHBOARD'");
			Intent detailIntent = new Intent(this, ActivityDlrDashboardMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_PRINCIPAL)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_PRINCIPAL'");
			Intent detailIntent = new Intent(this, ActivityDlrPrincipalMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_SETTING)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_SETTING'");
			Intent detailIntent = new Intent(this, ActivitySetting.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_VENDOR_APP_PORTAL)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_VENDOR_APP_PORTAL'");
			// Opens the URL in whatever app handles it; startActivity throws
			// ActivityNotFoundException if no installed app can view it.
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.smp_website_url)));
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_ABOUT)) {
			if (mTwoPane) {
				
				Log.v(TAG, "show FRAGMENT_DLR_ABOUT in 2 pane mode");
				arguments.putString("item_id", FRAGMENT_DLR_ABOUT);
				FragmentAbout fragment = new FragmentAbout();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
				// In two-pane mode the bar title is replaced with the fragment's own title.
				ab.setTitle(fragment.getTitle());
				
			} else {

				Log.v(TAG, "show FRAGMENT_DLR_ABOUT single pane mode");
				Intent detailIntent = new Intent(this, ActivityAbout.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}

		} else if (id.equals(FRAGMENT_DLR_REDEMPTION)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_REDEMPTION'");
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.redemption_website_url)));
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_TNC)) {
			Log.v(TAG, "show 'FRAGMENT_DLR_TNC'");
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.tnc_website_url)));
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_DLR_TERMS)) {
			if (mTwoPane) {
				
				Log.v(TAG, "show FRAGMENT_DLR_TERMS in 2 pane mode");
				arguments.putString("item_id", FRAGMENT_DLR_TERMS);
				FragmentTerms fragment = new FragmentTerms();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
				ab.setTitle(fragment.getTitle());
				
			} else {

				Log.v(TAG, "show FRAGMENT_DLR_TERMS single pane mode");
				Intent detailIntent = new Intent(this, ActivityTerms.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}

		} else if (id.equals(FRAGMENT_DLR_LOGOUT)) {

			Log.v(TAG, "show 'FRAGMENT_DLR_LOGOUT'");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Are you sure?");
			builder.setMessage("Logout now will discard your unsaved data. Click ok to confirm.");


			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {

					// Logs out before dismissing the dialog; Cancel only dismisses it.
					logout();

					dialog.dismiss();
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			alertDialog = builder.create();
			alertDialog.show();
			


		} else {
			
			if (mTwoPane) {
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Log.v(TAG, "show detail page in 2 pane mode");
				// A local Bundle here, so the shared field used by About and Terms is left
				// untouched.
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
		// Consumed and ignored, matching the Up arrow disabled in onCreate.
		case android.R.id.home:

			// do nothing
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
