/*
 * Shows a commitment-versus-actual table for the selected item in a WebView, filled from the
 * pcpCommitment API response. onCreate looks up the item from the fragment arguments. onCreateView
 * sets up the WebView and a Tabular page builder, and calls getData only when an item was found.
 * getData renders a valid cached response at once, unless a refresh is forced or caching is off;
 * otherwise it fetches over HTTP, then caches and renders the reply on success. renderData2Screen
 * turns the JSON rows into raw table HTML and hands it to tabular, and reloadWebview loads the
 * page; resetScreen runs first so tables from an earlier render are dropped.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradadex.ui.tabular.Table;
import com.dradadex.ui.tabular.Tabular;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpMarketingSupportReportSummary extends SherlockFragment {
	// Set up the tag name
	static final String 	TAG = "FragmentPcpMarketingSupportReportSummary";
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item 	mItem;
	
	/**
	 * Created in onCreateView; resetScreen and reloadWebview both write to it, so getData must not
	 * be called before onCreateView has run.
	 */
	protected WebView 		webView;
	/**
	 * Holds the tables that reloadWebview turns into one HTML page; renderData2Screen clears it
	 * before adding the new table, so repeated renders don't stack tables.
	 */
	Tabular 				tabular;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the content specified by the fragment arguments
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString( ARG_ITEM_ID ));
		}
	}
	
	/**
	 * NewApi is suppressed because setDisplayZoomControls is only called behind the HONEYCOMB
	 * version check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Inflate the layout.
		View rootView = inflater.inflate( R.layout.fragment_common_tabular, container, false );

		webView = ( WebView ) rootView.findViewById( R.id.webViewTabular );
		webView.setVerticalFadingEdgeEnabled( true );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.setBackgroundColor( Color.parseColor( "#777777" ) );
		// Fit the page to the screen width when overview mode is enabled
		if( BaseActivity.prefs.getBoolean( "tabularOverviewEnabled", true ) == true ) {
			webView.getSettings().setLoadWithOverviewMode( true );
			webView.getSettings().setUseWideViewPort( true );
		}
		webView.getSettings().setSupportZoom( true );
		// On HONEYCOMB and later, pinch zoom works through the built-in controls while the
		// on-screen zoom buttons stay hidden; setDisplayZoomControls does not exist on earlier
		// releases.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			webView.getSettings().setBuiltInZoomControls( true );
			webView.getSettings().setDisplayZoomControls( false );
		}
		
		tabular = new Tabular( "" );
		tabular.setResponsiveView( false );
		tabular.addCssFilePath( "master/style.css" );
		
		// Anything to do?
		if( mItem != null ) {
			// With no matching item the view stays empty and no request is made.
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
		
		// Cache reads and writes below are keyed by this URL together with the current user id.
		final String apiUrl = BaseActivity.composeApiUrl( "pcpCommitment" );
		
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
		
		// Reached when caching is off, a refresh is forced, or the cached text is not valid JSON.
		httpClient.get( apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Show a loading common dialog
				BaseActivity.loadingDialog = ProgressDialog.show( getActivity(), "", "Loading... Please wait.", true );
			}
			
			@Override
			public void onFinish() {
				// Dismiss the loading common dialog after success/failure response
				if( BaseActivity.loadingDialog != null )
					BaseActivity.loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure( Throwable error, String content ) {
				Log.v( TAG, "failed to login: " + error.getMessage() );
				// A toast needs an attached activity, so after the fragment is detached a failure
				// is only logged.
				if( getActivity() == null )
					return;
				Toast.makeText( getActivity(), error.getMessage(), Toast.LENGTH_SHORT ).show();
			}

			@Override
			public void onSuccess( String response ) {
				Log.v( TAG, "response: " + response );
				// A reply that arrives after the fragment is detached is neither cached nor
				// rendered.
				if( getActivity() == null )
					return;
				
				// Write into cache
				BaseActivity.writeDynamicAPICache( getActivity(), apiUrl, BaseActivity.thisUserId, response );
				
				// Do rendering
				renderData2Screen( response );
			}
		} );
	}
	
	/**
	 * Clears tabular's tables and blanks the WebView, so if parsing fails later in
	 * renderData2Screen the page is left empty rather than showing the previous table.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
		
		webView.loadDataWithBaseURL( "file:///android_asset/", "", "text/html", "UTF-8", null );
	}
	
	private void renderData2Screen( String response ) {
		JSONObject json = null;
		
		try {
			json = new JSONObject( response );
			
			// A missing status key throws and, like any status other than success, ends at the
			// zero-item dialog; the screen is reset only once status is success.
			if( json.getString( "status" ).equals( "success" ) == true ) {
				
				resetScreen();
				
				Table table1 = new Table( "" );
				StringBuilder htmlBuffer = new StringBuilder();
				
				htmlBuffer.append( "<thead>" );
				
				htmlBuffer.append( "<tr>" );
				// This row groups the nine columns: 5 under Commitment and 4 under Actual,
				// matching the nine cells written for each data row below, so changing one count
				// means changing the other.
				htmlBuffer.append( "<th colspan=\"5\">Commitment</th>" );
				htmlBuffer.append( "<th colspan=\"4\" class=\"tableColumnActual\">Actual</th>" );
				htmlBuffer.append( "</tr>" );
				
				htmlBuffer.append( "<tr>" );
				htmlBuffer.append( "<th>Period</th>" );
				htmlBuffer.append( "<th>Total Approved Marketing Support Budget (RM)</th>" );
				htmlBuffer.append( "<th>Additional Product Sales (RM)</th>" );
				htmlBuffer.append( "<th>Target for This Period (RM)</th>" );
				htmlBuffer.append( "<th>Expected Incremental Sales Growth</th>" );
				htmlBuffer.append( "<th class=\"tableColumnActual\">Marketing Support Spend (RM)</th>" );
				htmlBuffer.append( "<th class=\"tableColumnActual\">Product Sales (RM)</th>" );
				htmlBuffer.append( "<th class=\"tableColumnActual\">Total (RM)</th>" );
				htmlBuffer.append( "<th class=\"tableColumnActual\">Incremental Sales Growth</th>" );
				htmlBuffer.append( "</tr>" );
				
				htmlBuffer.append( "</thead>" );
				
				htmlBuffer.append( "<tbody>" );
				
				JSONArray list = json.getJSONArray( "data" );
				int listLen = list.length();
				
				for( int i = 0; i < listLen; i++ ) {
					// Every field is read with getString, so a missing key throws and aborts the
					// whole render; for example, a third row lacking incremental_sales_growth
					// leaves the page blank from resetScreen and shows the zero-item dialog.
					JSONObject e = list.getJSONObject( i );
					
					// Each value is HTML-escaped before it is inserted, so characters such as < or
					// & in the data show as text instead of altering the table markup.
					htmlBuffer.append( "<tr>" );
					
					// Period
					htmlBuffer.append( "<td>" ).append( TextUtils.htmlEncode( e.getString( "period_code" ) ) ).append( "</td>" );
					
					// Total Approved Marketing Support Budget (RM)
					htmlBuffer.append( "<td>" ).append( TextUtils.htmlEncode( e.getString( "budget_sales_amount" ) ) ).append( "</td>" );
					
					// Additional Product Sales (RM)
					htmlBuffer.append( "<td>" ).append( TextUtils.htmlEncode( e.getString( "additional_sales_amount_target" ) ) ).append( "</td>" );
					
					// Target for This Period (RM)
					htmlBuffer.append( "<td>" ).append( TextUtils.htmlEncode( e.getString( "sales_amount_target" ) ) ).append( "</td>" );
					
					// Expected Incremental Sales Growth
					htmlBuffer.append( "<td>" ).append( TextUtils.htmlEncode( e.getString( "target_percentage" ) ) ).append( "%</td>" );

					// Marketing Support Spend (RM)
					htmlBuffer.append( "<td class=\"tableColumnActual\">" ).append( TextUtils.htmlEncode( e.getString( "marketing_support_spend" ) ) ).append( "</td>" );
					
					// Product Sales (RM)
					htmlBuffer.append( "<td class=\"tableColumnActual\">" ).append( TextUtils.htmlEncode( e.getString( "product_sales_amount" ) ) ).append( "</td>" );
					
					// Total (RM)
					htmlBuffer.append( "<td class=\"tableColumnActual\">" ).append( TextUtils.htmlEncode( e.getString( "total_sales_amount" ) ) ).append( "</td>" );
					
					// Incremental Sales Growth
					htmlBuffer.append( "<td class=\"tableColumnActual\">" ).append( TextUtils.htmlEncode( e.getString( "incremental_sales_growth" ) ) ).append( "%</td>" );
					
					htmlBuffer.append( "</tr>" );
				}
				
				htmlBuffer.append( "</tbody>" );
				
				// The table is handed to tabular only after every row has parsed, so a partly
				// built table is never shown.
				table1.setRawHtml( htmlBuffer.toString() );
				tabular.addTable( table1 );
				
				// Finally, reload webview to reflect the changes
				reloadWebview();
				
				// Break execution here
				return;
			}
		} catch ( Exception e ) {
			Log.v( TAG, "failed to parse grabbed data: " + e.getMessage() );
			e.printStackTrace();
		}
		
		// Reached on a parse failure or a non-success status
		BaseActivity.zeroItemFoundDialog.show();
	}
	
	/**
	 * Turns every table held by tabular into one page and loads it against the asset base URL,
	 * redrawing without a new fetch.
	 */
	public void reloadWebview() {
		String html = tabular.toHtml();
		
		Log.v( TAG, "html: " + html );
		
		webView.loadDataWithBaseURL( "file:///android_asset/", html, "text/html", "UTF-8", null );
	}
}
