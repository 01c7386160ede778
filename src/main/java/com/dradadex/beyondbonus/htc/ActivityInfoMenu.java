/*
 * Shows the information menu list and routes each selection by id. Settings starts
 * ActivitySetting, and vendor, redemption and terms-and-conditions open web addresses from string
 * resources through ACTION_VIEW. About and terms of use appear in the detail pane on two-pane
 * layouts and in their own activities otherwise. Two-pane mode needs both the detail container in
 * the layout and the twopane_enable flag; in it, About is shown first.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ActivityInfoMenu extends BaseActivity implements FragmentInfoList.Callbacks {
	
	private boolean mTwoPane;
	final static String TAG = "ActivityInfoMenu";
	final Activity activity = this;
	
	// Required for displaying tab
	String selectedItem = ""; 
	/**
	 * onItemSelected matches these ids with equals; any other id falls through to the generic
	 * detail branch.
	 */
	final String FRAGMENT_SETTING = "g88";
	final String FRAGMENT_VENDOR = "g88.1";
	final String FRAGMENT_REDEMPTION = "g88.2";
	final String FRAGMENT_ABOUT = "g89";
	final String FRAGMENT_TERMS_OF_USE = "g90";
	final String FRAGMENT_TERMS_CONDITIONS = "g91";
	/**
	 * One Bundle instance is reused for every About and Terms fragment, with item_id overwritten
	 * before each use.
	 */
	Bundle arguments = new Bundle();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showInfoIcon = false;
		
		setContentView(R.layout.activity_info_list);
		ab.setTitle(r.getString(R.string.title_information));
		
		if ((findViewById(R.id.item_detail_container) != null) && (r.getBoolean(R.bool.twopane_enable) == true)) {
			mTwoPane = true;	
			
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((FragmentInfoList) getSupportFragmentManager()
					.findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
			
			// Default selection 
			onItemSelected(FRAGMENT_ABOUT);
			((FragmentInfoList) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().setItemChecked(3, true);
		}		
	}

	/**
	 * Callback method from {@link FragmentInfoList.Callbacks} indicating that
	 * the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {	
		selectedItem = id;
		Log.v(TAG, "call onItemSelected: " + id);
		
		// Settings, vendor, redemption and terms-and-conditions ignore mTwoPane: they always leave
		// this screen, so the detail pane keeps what it showed before.
		if (id.equals(FRAGMENT_SETTING)) {
			Log.v(TAG, "show 'FRAGMENT_SETTING'");
			
			Intent detailIntent = new Intent(this, ActivitySetting.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if (id.equals(FRAGMENT_VENDOR)) {
			Log.v(TAG, "show 'FRAGMENT_VENDOR'");					  
			// The URL comes from a string resource, and the system chooses which app handles the
			// view intent.
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.smp_website_url)));
			startActivity(detailIntent);					
			
		} else if (id.equals(FRAGMENT_REDEMPTION)) {
			Log.v(TAG, "show 'FRAGMENT_REDEMPTION'");					  
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.redemption_website_url)));
			startActivity(detailIntent);							
			
		} else if (id.equals(FRAGMENT_ABOUT)) {
			// In two-pane mode the fragment replaces the detail container and its title becomes
			// the action bar title; otherwise ActivityAbout is started with the id.
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_ABOUT in 2 pane mode");
				arguments.putString("item_id", FRAGMENT_ABOUT);
				FragmentAbout fragment = new FragmentAbout();
				fragment.setArguments(arguments);				
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();
				ab.setTitle(fragment.getTitle());
			} else {
				Log.v(TAG, "show FRAGMENT_ABOUT single pane mode");
				Intent detailIntent = new Intent(this, ActivityAbout.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
			
		} else if (id.equals(FRAGMENT_TERMS_OF_USE)) {
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_TERMS_OF_USE in 2 pane mode");
				arguments.putString("item_id", FRAGMENT_TERMS_OF_USE);
				FragmentTerms fragment = new FragmentTerms();
				fragment.setArguments(arguments);				
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();
				ab.setTitle(fragment.getTitle());
			} else {
				Log.v(TAG, "show FRAGMENT_TERMS_OF_USE single pane mode");
				Intent detailIntent = new Intent(this, ActivityTerms.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}			
			
		} else if (id.equals(FRAGMENT_TERMS_CONDITIONS)) {
			Log.v(TAG, "show 'FRAGMENT_TERMS_CONDITIONS'");					  
			Intent detailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.tnc_website_url)));
			startActivity(detailIntent);	
							
		} else {			
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.item_detail_container, fragment).commit();
			} else {
		    	// Start activity if it is single pane (for handset)
		    	Log.v(TAG, "show detail page in single pane mode");
				// Single-pane mode hands any unrecognised id to ActivityDetail in the item_id
				// extra.
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}			
		}
	}
}
