/*
 * Lists the top and bottom dealers for the selected item as two ranked tables under headings.
 * onCreateView builds the headings and both TableLayouts, and starts getData only when the
 * fragment arguments matched an item, so the tables exist whenever data is rendered. getData
 * prefers a valid cached response unless a refresh is forced or caching is off; otherwise it
 * fetches over HTTP and caches the reply before rendering it. renderData2Screen clears both
 * tables, then adds one row per dealer from the top and bottom arrays of the data object. Requests
 * share BaseActivity.loadingDialog as their progress indicator.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpMarketingSupportReportTopBottomDealers extends SherlockFragment {
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	
	static final String 	TAG = "FragmentPcpMarketingSupportReportTopBottomDealers";
	
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item 	mItem;
	
	/**
	 * Holds the headings and tables; views are added only when an item was found, otherwise the
	 * fragment shows an empty layout.
	 */
	private LinearLayout	linearLayout;
	/**
	 * Created only when mItem is non-null; resetScreen uses both tables, so renderData2Screen
	 * relies on getData being reached through that same branch.
	 */
	private TableLayout		tableLayoutTop;
	private TableLayout		tableLayoutBottom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the content specified by the fragment arguments
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString( ARG_ITEM_ID ));
		}
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate( R.layout.fragment_common_linearlayout, container, false );
		
		linearLayout = ( LinearLayout ) rootView.findViewById( R.id.linearLayoutCommon );
		
		// Add table layout here
		if (mItem != null) {
			// The order of the addView calls fixes the on-screen order: top heading, top table,
			// bottom heading, bottom table.
			TextView textViewTop = new TextView( getActivity() );
			textViewTop.setTextAppearance( getActivity(), R.style.subTitle );
			textViewTop.setText( "TOP 3 DEALERS" );
			linearLayout.addView( textViewTop, BaseActivity.subTitleLayoutParams );
			
			tableLayoutTop = new TableLayout( getActivity() );
			tableLayoutTop.setBackgroundResource( R.drawable.box1 );
			
			linearLayout.addView( tableLayoutTop, BaseActivity.tableLayoutParams );
			
			TextView textViewBottom = new TextView( getActivity() );
			textViewBottom.setTextAppearance( getActivity(), R.style.subTitle );
			textViewBottom.setText( "BOTTOM 3 DEALERS" );
			linearLayout.addView( textViewBottom, BaseActivity.subTitleLayoutParams );
			
			tableLayoutBottom = new TableLayout( getActivity() );
			tableLayoutBottom.setBackgroundResource( R.drawable.box1 );
			
			linearLayout.addView( tableLayoutBottom, BaseActivity.tableLayoutParams );
			
			getData( BaseActivity.httpClient, false );
		}
		
		return rootView;
	}
	
	/**
	 * Re-reads mItem from the arguments on each call and returns an empty string when the id is
	 * absent or maps to no item.
	 */
	public String getTitle() {
		String title = "";
		
		Log.v( TAG, "call getTitle" );
		
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString( ARG_ITEM_ID ));
		}
		
		if (mItem != null) {
			Log.v( TAG, "getTitle return " + mItem.name );
			title = mItem.name;
		}
		
		return title;
	}
	
	protected void getData( AsyncHttpClient httpClient, boolean forceRefresh ) {
		Log.v( TAG, "call getData" );
		
		// Cache entries are keyed by this URL together with the current user id.
		final String apiUrl = BaseActivity.composeApiUrl( "pcpMarketingSupportReportTopBottomDealers" );
		
		// To get cached result or not
		if( ! forceRefresh && BaseActivity.prefs.getBoolean( "cacheEnabled", true ) == true ) {
			String resultFromCache = BaseActivity.getFromAPICache( getActivity(), apiUrl, BaseActivity.thisUserId );
			
			// Only use data in cache if valid
			if( BaseActivity.isValidJson( resultFromCache ) == true ) {
				// Display a message in Toast to indicate where the data is read from
				BaseActivity.showToastReadFromCacheAgo( getActivity(), apiUrl, BaseActivity.thisUserId );
				
				// Render the grabbed data from cache
				renderData2Screen( resultFromCache );
				
				// End here
				return;
			}
		}
		
		httpClient.get( apiUrl, new AsyncHttpResponseHandler() {
			// Calls isShowing on the shared dialog without a null check, so
			// BaseActivity.loadingDialog must already hold a dialog; one still showing from
			// another request is reused rather than a second being opened.
			@Override
			public void onStart() {
				// Show a loading common dialog
				if( BaseActivity.loadingDialog.isShowing() == false )
					BaseActivity.loadingDialog = ProgressDialog.show( getActivity(), "", "Loading... Please wait.", true );
			}
			
			// Dismisses whichever dialog is currently shared, which may have been opened by
			// another request.
			@Override
			public void onFinish() {
				// Dismiss the loading common dialog after success/failure response
				if( BaseActivity.loadingDialog.isShowing() == true )
					BaseActivity.loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure( Throwable error, String content ) {
				Log.v( TAG, "failed to login: " + error.getMessage() );
				// A toast needs an attached activity, so after the fragment is detached the
				// failure is only logged.
				if( getActivity() != null )
					Toast.makeText( getActivity(), error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
			
			@Override
			public void onSuccess( String response ) {
				Log.v( TAG, "response: " + response );
				
				// Write into cache
				BaseActivity.writeDynamicAPICache( getActivity(), apiUrl, BaseActivity.thisUserId, response );
				
				// Do rendering
				renderData2Screen( response );
			}
		} );
	}
	
	/**
	 * Empties both tables, so a second render, for example after a forced refresh, replaces the
	 * rows instead of appending to them.
	 */
	private void resetScreen() {
		tableLayoutTop.removeAllViews();
		tableLayoutBottom.removeAllViews();
	}
	
	private void renderData2Screen( String response ) {
		JSONObject jsonObj = null;
		
		try {
			jsonObj = new JSONObject( response );
			
			// Any other status, or a parse error, is only logged and no dialog is shown, so the
			// tables keep their old rows or, once resetScreen has run, stay empty.
			if( jsonObj.getString( "status" ).equals( "success" ) == true ) {
				// Runs before data, top and bottom are read, so a success reply missing any of
				// them leaves both tables empty.
				resetScreen();
				
				JSONObject obj = jsonObj.getJSONObject( "data" );
				JSONArray topDealers = obj.getJSONArray( "top" );
				JSONArray bottomDealers = obj.getJSONArray( "bottom" );
				
				// Top dealers
				for( int i = 0; i < topDealers.length(); i++ ) {
					JSONObject e = topDealers.getJSONObject( i );
					
					Log.v( TAG, "Top Dealer: " + e.getString( "dealer_name" ) );
					
					TableRow tableRow = new TableRow( getActivity() );
					
					TextView textViewTmp1 = new TextView( getActivity() );
					// The rank is the 1-based array position, so the third element shows 3; the
					// number of rows follows the array length, not the count in the heading.
					textViewTmp1.setText( Integer.toString( i + 1 ) );
					textViewTmp1.setGravity( Gravity.RIGHT );
					
					TextView textViewTmp2 = new TextView( getActivity() );
					textViewTmp2.setText( e.getString( "dealer_name" ) );
					textViewTmp2.setGravity( Gravity.LEFT );
					
					tableRow.addView( textViewTmp1, new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f ) );
					// Weights 0.2, 0.1 and 0.7 split the row into the rank, an empty spacer cell,
					// and the dealer name taking most of the width.
					tableRow.addView( new TextView( getActivity() ), new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f ) );
					tableRow.addView( textViewTmp2, new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f ) );
					
					tableLayoutTop.addView( tableRow, new TableLayout.LayoutParams( TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT ) );
				}
				
				// Bottom dealers
				for( int i = 0; i < bottomDealers.length(); i++ ) {
					JSONObject e = bottomDealers.getJSONObject( i );
					
					Log.v( TAG, "Bottom Dealer: " + e.getString( "dealer_name" ) );
					
					TableRow tableRow = new TableRow( getActivity() );
					
					TextView textViewTmp1 = new TextView( getActivity() );
					// The layout matches the top table; ranks restart at 1 for the bottom list, so
					// its first element shows 1 whatever its overall position.
					textViewTmp1.setText( Integer.toString( i + 1 ) );
					textViewTmp1.setGravity( Gravity.RIGHT );
					
					TextView textViewTmp2 = new TextView( getActivity() );
					textViewTmp2.setText( e.getString( "dealer_name" ) );
					textViewTmp2.setGravity( Gravity.LEFT );
					
					tableRow.addView( textViewTmp1, new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f ) );
					tableRow.addView( new TextView( getActivity() ), new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f ) );
					tableRow.addView( textViewTmp2, new TableRow.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f ) );
					
					tableLayoutBottom.addView( tableRow, new TableLayout.LayoutParams( TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT ) );
				}
				
				return;
			}
		} catch ( Exception e ) {
			// A failure after resetScreen keeps the rows added before the bad element; for
			// example, a top element without dealer_name after two valid ones leaves those two
			// rows and no bottom rows.
			Log.v( TAG, "failed to parse grabbed data: " + e.getMessage() );
			e.printStackTrace();
		}
	}
}
