/*
 * Shows the sales report JSON passed in the INTENT_JSON argument as an HTML table inside a
 * WebView. onCreateView configures the WebView and a Tabular renderer with a stylesheet, then
 * hands the JSON to renderData2Screen. renderData2Screen parses the JSON, builds one 13-column
 * table and calls reloadWebview to load the generated HTML. The shared zero-item dialog appears
 * instead when the argument is absent, the status is not success, listCount is not positive or
 * parsing fails.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dradadex.ui.tabular.Table;
import com.dradadex.ui.tabular.TableHeader;
import com.dradadex.ui.tabular.TableRow;
import com.dradadex.ui.tabular.Tabular;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDlrSalesReportByDealerTable extends SherlockFragment{

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";	
	static final String TAG = "FragmentDlrSalesReportByDealerTable";
	
	/**
	 * Argument key whose value is the complete report response body, the same string the search
	 * fragment delivers.
	 */
	static final String INTENT_JSON = "json_table";
	
// declaration ------------------------------------------------------
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;
	
	/**
	 * Holds the generated tables; resetScreen clears it before each rebuild so older tables don't
	 * appear again.
	 */
	Tabular tabular; 
	protected WebView webView;
	static final String MESSAGE_NO_DATA = "No records are found."; 
// Event ---- EVENT onCreate     ------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}
// Event ---- EVENT onCreateView ------------------------------------
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_common_tabular, container, false);
		
		// View "Details" GUI
		webView = (WebView) rootView.findViewById(R.id.webViewTabular);

		// prepare the webview display for json
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setBackgroundColor(Color.parseColor("#777777"));
		
		// The preference defaults to true; when on, the page opens zoomed out to its full width,
		// which suits the wide table.
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true); 
		}
		webView.getSettings().setSupportZoom(true);
		// Built-in zoom controls need API level 11 or higher; the on-screen buttons are hidden so
		// only pinch zoom remains.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		} 
		
		tabular = new Tabular("");
		tabular.setResponsiveView(false); 
		tabular.addCssFilePath("master/style.css");
		 
		// render data given by argument 
		if (getArguments().containsKey(INTENT_JSON)) {
			String jsonFromCache = getArguments().getString(INTENT_JSON);
			Log.v(TAG, "Given response: " + jsonFromCache);
			
			renderData2Screen(jsonFromCache);
		}
		else {
			Log.e(TAG, "No given URL");
			
			BaseActivity.zeroItemFoundDialog.show();
		}

		return rootView;
	}
// Event ---- EVENT getTitle     ------------------------------------
	public String getTitle () {
		Log.v(TAG, "call getTitle");
 
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		if (mItem != null) {
			String strTitle = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + strTitle);
			return strTitle;
		}
		
		return "";
	}

	
	private void resetScreen() {
		tabular.clearAllTable();		
		// Loading an empty page clears whatever table was shown before.
		webView.loadDataWithBaseURL("file:///android_asset/","", "text/html", "UTF-8", null);
	}

	private void renderData2Screen(String jsonString) {
		// update the table on screen; show the no-data dialog when nothing was rendered
		try {
			// Expected shape: status, then data with total, meta.listCount and list. data.total
			// must exist even though its value isn't read here, because getJSONObject throws when
			// it is missing, which leads to the no-data dialog.
			JSONObject obj = new JSONObject(jsonString);

			if (obj.getString("status").equals("success")) {
				// The reset happens before the row count is checked, so a listCount of 0 leaves a
				// blank page behind the no-data dialog.
				resetScreen();
				
				JSONObject grandNodeTotal;
				
				JSONObject grandNodeData = obj.getJSONObject("data"); 
				grandNodeTotal = grandNodeData.getJSONObject("total"); 
				
				JSONObject grandNode = grandNodeData.getJSONObject("meta"); 
				
				// listCount is read as a string and parsed, so "12" gives 12. A non-numeric value
				// throws NumberFormatException, which the catch below handles.
				int maxRows = Integer.parseInt(grandNode.getString("listCount")); 
				if (maxRows > 0) {
					JSONArray list = grandNodeData.getJSONArray("list");

					int listSize = list.length(); 
					Table table = new Table(); 
					
					// generate table 
					table.addHeader(new TableHeader("Ordered Date", 1)); 
					table.addHeader(new TableHeader("Principal", 2));
					table.addHeader(new TableHeader("Product Category", 3));
					table.addHeader(new TableHeader("Product Code", 4));
					table.addHeader(new TableHeader("Campaign Code", 5));
					table.addHeader(new TableHeader("QTY", 5));
					table.addHeader(new TableHeader("Unit Price", 5)); 
					table.addHeader(new TableHeader("Purchased Amount", 5)); 
					table.addHeader(new TableHeader("Ordered Outlet", 5)); 
					table.addHeader(new TableHeader("Standard Points", 6));
					table.addHeader(new TableHeader("Standard Cash Incentive Earned", 6));
					table.addHeader(new TableHeader("Bonus Point", 6)); 
					table.addHeader(new TableHeader("Bonus Cash Incentive Earned", 6)); 
					
					for (int i = 0; i < listSize; i++) {
						JSONObject e = list.getJSONObject(i);
			  			
						
						// Each value is HTML-escaped because it goes into page markup, e.g. "A&B"
						// becomes "A&amp;B".
						table.addRow(new TableRow(TextUtils.htmlEncode(e.getString("ordered_date")),		
								TextUtils.htmlEncode(e.getString("merchant_name")),
								TextUtils.htmlEncode(e.getString("product_category")),								
								TextUtils.htmlEncode(e.getString("product_code")),
								TextUtils.htmlEncode(e.getString("campaign_code")) , 								
								TextUtils.htmlEncode(e.getString("quantity")),
								TextUtils.htmlEncode(e.getString("unit_price")),
								TextUtils.htmlEncode(e.getString("sales_amount")),
								TextUtils.htmlEncode(e.getString("outlet_name")),								
								TextUtils.htmlEncode(e.getString("standard_points")),
								TextUtils.htmlEncode(e.getString("standard_cash")) ,
								TextUtils.htmlEncode(e.getString("bonus_points")),
								TextUtils.htmlEncode(e.getString("bonus_cash"))
								));
						
					}
					
					tabular.addTable(table);
					reloadWebview();
					// Returning here skips the no-data dialog, which only the failure paths reach.
					return;
				}
			} 
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage() );
			e.printStackTrace();			
		}
		// Reached on a non-success status, a non-positive listCount or any parse error.
		BaseActivity.zeroItemFoundDialog.show();
	}

	/**
	 * The base URL lets relative resource paths in the generated HTML resolve against the app's
	 * assets folder. The full HTML is logged at verbose level.
	 */
	public void reloadWebview() {
		// Load the data
		String htmlBuffer = tabular.toHtml();
		Log.v(TAG, "html: " + htmlBuffer);
		webView.loadDataWithBaseURL("file:///android_asset/",htmlBuffer, "text/html", "UTF-8", null);					 
	}
}
