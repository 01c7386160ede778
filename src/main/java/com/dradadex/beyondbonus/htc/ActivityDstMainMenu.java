/*
 * Acts as the Dst home menu, turning each list id into an action. Dashboard, sales report and
 * settings ids start their own activities, three ids open web pages whose URLs come from string
 * resources, and About and Terms show inline or as activities depending on two-pane mode. The
 * logout id asks for confirmation first. Two-pane mode is chosen in onCreate with the same test as
 * the dashboard menu and starts with an intro fragment in the detail pane. onStart calls
 * verifySession each time the activity becomes visible, including on return from the screens it
 * starts.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * An activity representing the Dst main menu. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a separate activity
 * representing item details. On tablets, the activity presents the list of
 * items and item details side-by-side using two vertical panes.
 * <p>
 * The list of items is a {@link FragmentDstMainList}.
 * <p>
 * This activity also implements the required {@link FragmentDstMainList.Callbacks} interface
 * to listen for item selections.
 */
public class ActivityDstMainMenu extends BaseActivity implements FragmentDstMainList.Callbacks {
	
	// ===========================================================
	// Final Fields
	// ===========================================================
	
	static final String TAG = "ActivityDstMainMenu";
	
	/**
	 * Outer-instance Context for the Intents built in onItemSelected.
	 */
	final Activity activity = ActivityDstMainMenu.this;
	
	/**
	 * Item ids matched in onItemSelected. For example, b1 starts the dashboard menu activity,
	 * while b88.1 and b88.2 open web pages instead of in-app screens.
	 */
	final String FRAGMENT_DST_DASHBOARD = "b1";
	final String FRAGMENT_DST_SALES_REPORT = "b2";
	final String FRAGMENT_DST_SETTING = "b88";
	final String FRAGMENT_DST_VENDOR_APP_PORTAL = "b88.1";
	final String FRAGMENT_DST_REDEMPTION = "b88.2";
	final String FRAGMENT_DST_ABOUT = "b89";
	final String FRAGMENT_DST_TERMS = "b90";
	final String FRAGMENT_DST_TNC = "b91";
	final String FRAGMENT_DST_LOGOUT = "b99";
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	Bundle arguments = new Bundle();
	
	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean mTwoPane;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dst_main_list);

		// Home-as-up is turned off here, and onOptionsItemSelected also consumes android.R.id.home
		// should it arrive.
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setTitle(R.string.title_item_dst_main);
		
		Log.v(TAG, "thisUserRole: "+thisUserRole);

		// Same two-pane test as the dashboard menu: the detail container must exist and
		// twopane_enable must be true.
		if (findViewById(R.id.item_detail_container) != null) {
			if (r.getBoolean(R.bool.twopane_enable)){
				// If the detail container view is present and two-pane is
				// enabled, the activity should be in two-pane mode.
				mTwoPane = true;
	
				// In two-pane mode, list items should be given the
				// 'activated' state when touched.
				((FragmentDstMainList) getSupportFragmentManager()
						.findFragmentById(R.id.item_list))
						.setActivateOnItemClick(true);
				
				// Unlike the dashboard menu, no item is preselected; an intro fragment fills the
				// detail pane until the user picks one.
				FragmentIntro fragment = new FragmentIntro();
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			}
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // Runs on every start, not just on creation, so the session is checked again when the user
        // comes back from any activity this menu launched.
        verifySession();
        
    }

	/**
	 * Callback method from {@link FragmentDstMainList.Callbacks} indicating that the item
	 * with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		
		// Branches are tested in order with equals, so each id reaches exactly one branch. Ids not
		// listed fall through to the generic detail screen at the end.
		if (id.equals(FRAGMENT_DST_DASHBOARD)) {
			Log.v(TAG, "show 'FRAGMENT_DST_DASHBOARD'");
			
			Intent detailIntent = new Intent(activity, ActivityDstDashboardMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals(FRAGMENT_DST_SALES_REPORT)){
			Log.v(TAG, "show 'FRAGMENT_DST_SALES_REPORT'");
			
			Intent detailIntent = new Intent(activity, ActivityDstSalesReportMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals(FRAGMENT_DST_SETTING)){
			Log.v(TAG, "show 'FRAGMENT_DST_SETTING'");
			
			Intent detailIntent = new Intent(activity, ActivitySetting.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
		
		} else if (id.equals(FRAGMENT_DST_VENDOR_APP_PORTAL)){
			Log.v(TAG, "show 'FRAGMENT_DST_VENDOR_APP_PORTAL'");
			
			// ACTION_VIEW with a URL read from string resources hands the page to whatever app
			// handles that URL; no item_id extra is added.
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.smp_website_url)));
			startActivity(detailIntent);
			
		} else if (id.equals(FRAGMENT_DST_REDEMPTION)){
			Log.v(TAG, "show 'FRAGMENT_DST_REDEMPTION'");
			
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.redemption_website_url)));
			startActivity(detailIntent);
			
		} else if (id.equals(FRAGMENT_DST_ABOUT)){
			// About and Terms are the only entries that differ by mode. Two-pane mode shows an
			// inline fragment and sets its action bar title; single-pane mode starts a separate
			// activity.
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_ABOUT in 2 pane mode");
				
				// Writes into the activity-wide arguments Bundle, so the About and Terms fragments
				// receive the same Bundle instance with item_id overwritten on each selection.
				arguments.putString("item_id", FRAGMENT_DST_ABOUT);
				FragmentAbout fragment = new FragmentAbout();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
				ab.setTitle(fragment.getTitle());
				
			} else {
				Log.v(TAG, "show FRAGMENT_DST_ABOUT single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityAbout.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if (id.equals(FRAGMENT_DST_TNC)){
			// b91 (FRAGMENT_DST_TNC) opens the tnc_website_url page, whereas b90 shows
			// FragmentTerms or ActivityTerms.
			Log.v(TAG, "show 'FRAGMENT_DST_TNC'");
			
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.tnc_website_url)));
			startActivity(detailIntent);
			
		} else if (id.equals(FRAGMENT_DST_TERMS)){
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_DST_TERMS in 2 pane mode");
				
				arguments.putString("item_id", FRAGMENT_DST_TERMS);
				FragmentTerms fragment = new FragmentTerms();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
				ab.setTitle(fragment.getTitle());
			} else {
				Log.v(TAG, "show FRAGMENT_DST_TERMS single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityTerms.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} else if (id.equals(FRAGMENT_DST_LOGOUT)){
			Log.v(TAG, "show 'FRAGMENT_DST_LOGOUT'");
			
			// Logout goes through a confirmation dialog: OK calls the inherited logout and then
			// dismisses the dialog, while Cancel only dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle("Are you sure?");
 			builder.setMessage("Logout now will discard your unsaved data. Click ok to confirm.");
 			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
					dialog.dismiss();
				}
			});
 			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
 			// The dialog is stored in the inherited alertDialog field before it is shown.
 			alertDialog = builder.create();
 			alertDialog.show();
 			
		} else {
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				
				// This local Bundle shadows the arguments field, so the generic detail fragment
				// gets a fresh Bundle each time.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			
			} else {
				Log.v(TAG, "show detail page in single pane mode");
				
				Intent detailIntent = new Intent(activity, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		
		switch (item.getItemId()) {
			case android.R.id.home:{
	            // Returning true marks the home event as handled, so it never reaches the
	            // superclass handler.
	            return true;
			}
	            
			default:
	            return super.onOptionsItemSelected(item);
		}
	    
    }

}
