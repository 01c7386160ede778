/*
 * Renders a table of target versus actual sales units and amounts per period, plus a total row, as
 * HTML in a WebView. onCreateView configures the WebView and a Tabular model with a stylesheet,
 * then passes the JSON from the INTENT_JSON argument to renderData2Screen. That method adds one
 * Table to the model, and reloadWebview turns the model into HTML and loads it. A missing
 * argument, a non-success status, a list count of zero or a parse error each lead to the shared
 * no-items dialog.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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

/**
 * Table of target and actual sales per period, built from JSON passed in the fragment arguments.
 */
public class FragmentDstSalesReportByProductTable extends SherlockFragment   {

    static final String TAG = "FragmentDstSalesReportByProductTable";
    
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;
    
    Tabular tabular;
    
    /**
     * Argument key for the raw JSON response; if it is absent, the no-items dialog is shown at
     * once and the WebView stays empty.
     */
    static final String INTENT_JSON = "json_table";
    
    protected WebView webView;

    public FragmentDstSalesReportByProductTable() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (getArguments().containsKey(ARG_ITEM_ID)) {
	    mItem = Content.ITEM_MAP
		    .get(getArguments().getString(ARG_ITEM_ID));
	}
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_common_tabular, container,
		false);

	webView = (WebView) rootView.findViewById(R.id.webViewTabular);
	webView.setVerticalFadingEdgeEnabled(true);
	webView.getSettings().setJavaScriptEnabled(true);
	webView.setBackgroundColor( Color.parseColor("#777777") );
	// Overview mode and wide viewport are applied only when this preference is on, which is also
	// its default, so a wide table first appears zoomed out to the screen width.
	if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true))    {
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	}
	
	webView.getSettings().setSupportZoom(true);
	// setDisplayZoomControls exists only from Honeycomb on, so older devices skip both calls; on
	// newer ones pinch zoom works with the on-screen buttons hidden.
	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
	}
	
	tabular = new Tabular("");
	tabular.setResponsiveView(false);
	tabular.addCssFilePath("master/style.css");
	
	if (getArguments().containsKey(INTENT_JSON)) {
	    String response = getArguments().getString(INTENT_JSON);
	    Log.v(TAG, "Given response: " + response);
	    renderData2Screen(response);
	} else   {
	    Log.e(TAG, "No given URL");
	    BaseActivity.zeroItemFoundDialog.show();
	}

	return rootView;
    }
    
    public String getTitle()    {
	Log.v(TAG, "call getTitle");
	if (getArguments().containsKey(ARG_ITEM_ID)) {
	    mItem = Content.ITEM_MAP
		    .get(getArguments().getString(ARG_ITEM_ID));
	}

	if (mItem != null) {
	    Log.v(TAG, "getTitle return " + mItem.name);
	    return mItem.name;
	} else   {
	    return "";
	}
    }
    
    /**
     * Empties the Tabular model and loads a blank page with the same asset base URL.
     */
    private void resetScreen()	{
		tabular.clearAllTable();
		
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
    }
    
    /**
     * Expects status "success" and a data object with total, meta and list members. Another
     * status, a count of zero, or any exception (bad JSON, missing key, non-numeric count) ends at
     * the no-items dialog; exceptions also hide the WebView.
     */
    private void renderData2Screen(String response)    {
    	try {
		    JSONObject json = new JSONObject(response);
		    String status = json.getString("status");
		    
		    if (status.equals("success")) {
		    	JSONObject jData = json.getJSONObject("data");
		    	JSONObject jTotal = jData.getJSONObject("total");
		    	JSONObject jMeta = jData.getJSONObject("meta");
		    	// listCount arrives as a string. Example: "3" parses to 3 and the table is built;
		    	// "0" skips to the dialog; "abc" throws NumberFormatException and lands in the
		    	// catch block.
		    	if (Integer.parseInt( jMeta.getString("listCount") ) > 0)	{
			    	JSONArray jList = jData.getJSONArray("list");
			    	int jLength = jList.length();
			    	// create table from JSON data
			    	{
				    	Table table1 = new Table();
				    	table1.addHeader(new TableHeader("Time", 1));
				    	table1.addHeader(new TableHeader("Target Sales Unit", 2));
				    	table1.addHeader(new TableHeader("Target Sales (RM)", 3));
				    	table1.addHeader(new TableHeader("Actual Sales Unit", 4));
				    	table1.addHeader(new TableHeader("Actual Sales (RM)", 5));
				    	
				    	// Each list entry gives one row whose five cells follow the header order;
				    	// values are read as strings, so they appear exactly as sent.
				    	for (int i = 0; i < jLength; i++) {
						    JSONObject j = jList.getJSONObject(i);
		    				TableRow tr = new TableRow(
		    						j.getString("period_code"), 
		    						j.getString("quantity_target"), 
									j.getString("sales_amount_target"), 
									j.getString("quantity"), 
		    	    				j.getString("sales_amount"));
						    table1.addRow(tr);
		    	    		
		    	    	}	
				    	// The total row comes from the separate total object, not from summing the
				    	// rows, so it shows whatever the response reports.
				    	table1.addRow(new TableRow("TOTAL", 
		    					jTotal.getString("quantity_target"), 
		    					jTotal.getString("sales_amount_target"), 
		    					jTotal.getString("quantity"), 
		    					jTotal.getString("sales_amount")) );
				    	tabular.addTable(table1);
					}
					
					// Until this runs the table exists only in the model; reloadWebview renders it
					// to HTML and loads it.
					reloadWebview();
		    		return;
		    	}
		    }
		} catch (Exception e) {
		    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		    e.printStackTrace();
		    webView.setVisibility(View.INVISIBLE);
		}
    	BaseActivity.zeroItemFoundDialog.show();
    }

    /**
     * The asset base URL lets the generated HTML reference style.css and other assets by relative
     * path.
     */
    public void reloadWebview()	{
		String htmlBuffer = tabular.toHtml();
		Log.v(TAG, "html: " + htmlBuffer);
		webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
	}
}
