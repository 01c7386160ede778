/*
 * Acts as the main menu: a list fragment reports the chosen id through the Callbacks interface,
 * and onItemSelected maps each id to a target. Most ids start another activity with the id as its
 * item_id extra, some open website links taken from string resources, and logout asks for
 * confirmation first. In two-pane layouts the about, terms and default detail items are shown as
 * fragments in the detail container instead of separate activities. The session is checked again
 * on each start.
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

public class ActivityPcpMainMenu extends BaseActivity implements FragmentPcpMainList.Callbacks {

	static final String TAG = "ActivityPcpMainMenu";	
	final Activity activity = this;
	/**
	 * A single Bundle is reused by the about and terms branches, and its item_id is overwritten on
	 * each selection; the default branch builds its own local Bundle instead.
	 */
	Bundle arguments = new Bundle();	
	/**
	 * True only when the layout has a detail container and the twopane_enable resource is set; it
	 * decides whether some items open here as fragments or as separate activities.
	 */
	private boolean mTwoPane;	
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "call onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcp_main_list);
		ab.setDisplayHomeAsUpEnabled(false);		
		ab.setTitle(R.string.title_item_pcp_main);
		
		Log.v(TAG, "thisUserRole: " + thisUserRole);
		
		Log.v(TAG, "cacheEnable: "+prefs.getBoolean("cacheEnabled", false));		
				
		// Both conditions are needed: the layout decides whether a detail pane exists, and the
		// boolean resource can still turn two-pane mode off.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			// Only in two-pane mode is the list told to activate items on click, and the detail
			// pane starts with the intro fragment; the cast assumes item_list holds a
			// FragmentPcpMainList.
			mTwoPane = true;
			((FragmentPcpMainList) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
			FragmentIntro fragment = new FragmentIntro();
			getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
		}
	}	
	
	@Override
	 public void onStart() { 
	     super.onStart(); 	     
	     // onStart runs each time the activity becomes visible, so the session is also checked on
	     // return from every screen launched below.
	     verifySession();
	 }
	
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
			
		
		// Ids are matched exactly with equals, so a null id would throw; any id not listed falls
		// through to the generic detail page.
		if (id.equals("a1")) {
			Log.v(TAG,"show 'FRAGMENT_DASHBOARD'");
			Intent detailIntent = new Intent(this, ActivityPcpDashboardMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals("a2")) {
			Log.v(TAG,"show 'FRAGMENT_SALES_REPORT'");
			Intent detailIntent = new Intent(this, ActivityPcpSalesReportMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals("a3")) {
			Log.v(TAG,"show 'FRAGMENT_MARKETING_SUPPORT_REPORT'");
			Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportReportMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals("a4")) {
			Log.v(TAG,"show 'FRAGMENT_MARKETING_SUPPORT_MANAGEMENT'");
			Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals("a88")) {		
			Log.v(TAG,"show 'FRAGMENT_SETTING'");
		    Intent detailIntent = new Intent(this, ActivitySetting.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if (id.equals("a88.1")) {		
			Log.v(TAG,"show 'FRAGMENT_VENDOR_APP_PORTAL'");
		    // The link opens in whatever app handles ACTION_VIEW for the URL stored in resources,
		    // and no item_id is passed.
		    Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.smp_website_url)));
		    startActivity(detailIntent);
			
		} else if (id.equals("a88.2")) {		
			Log.v(TAG,"show 'FRAGMENT_REDEMPTION'");
		    Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.redemption_website_url)));
		    startActivity(detailIntent);
			
		} else if (id.equals("a89")) {		
			// About and terms follow the same pattern: in two-pane mode the fragment replaces the
			// detail pane and sets the bar title, otherwise a dedicated activity is started.
			if (mTwoPane) {
				Log.v(TAG,"show FRAGMENT_ABOUT in 2 pane mode");
				arguments.putString("item_id", "a89");
				FragmentAbout fragment = new FragmentAbout();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();	
				ab.setTitle(fragment.getTitle());
			} else {
				Log.v(TAG,"show FRAGMENT_ABOUT single pane mode");
			    Intent detailIntent = new Intent(this, ActivityAbout.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} else if (id.equals("a90")) {		
			if (mTwoPane) {
				Log.v(TAG,"show FRAGMENT_TERMS in 2 pane mode");
				arguments.putString("item_id", "a90");
				FragmentTerms fragment = new FragmentTerms();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();	
				ab.setTitle(fragment.getTitle());
			} else {
				Log.v(TAG,"show FRAGMENT_TERMS single pane mode");
			    Intent detailIntent = new Intent(this, ActivityTerms.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} else if (id.equals("a91")) {		
			Log.v(TAG,"show 'FRAGMENT_TNC'");
		    Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.tnc_website_url)));
		    startActivity(detailIntent);
			
		} else if (id.equals("a99")) {
			Log.v(TAG,"show 'FRAGMENT_LOGOUT'");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Are you sure?");
		    builder.setMessage("Logout now will discard your unsaved data. Click ok to confirm.");
		    builder.setPositiveButton("OK", 
		        new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int arg1) {
		    		logout();		    		
		    		dialog.dismiss();
		    	}
		    });
		    builder.setNegativeButton("Cancel", 
		        new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int arg1) {
		    	dialog.dismiss();
		    	}
		    });
		    alertDialog  = builder.create();
		    alertDialog.show();
			
		} else {
			if (mTwoPane) {
				Log.v(TAG,"show detail page in 2 pane mode");
				// This local Bundle shadows the shared field, so each detail fragment gets fresh
				// arguments.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();					
			} else {
				Log.v(TAG,"show detail page in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}
	
	/* Handle Overflow-Action Bar Item Selected Event */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "call onOptionsItemSelected: "+item.getItemId());
	    switch (item.getItemId()) {
	        // Home is consumed without navigating, which matches the up button disabled in
	        // onCreate; all other items go to the base handling.
	        case android.R.id.home:
	        	// do nothing
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	 	
}
