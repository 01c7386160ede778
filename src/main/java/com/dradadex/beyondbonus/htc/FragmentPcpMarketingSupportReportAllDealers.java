/*
 * Shows a dealer commitment-versus-actual report as an HTML table inside a WebView. getData
 * fetches the reportType=3 report, from the per-user API cache when allowed and otherwise over the
 * shared HTTP client, and hands the JSON to renderData2Screen. That method clears the previous
 * table, builds a two-row header and one HTML-escaped row per dealer, adds it to the Tabular
 * document and reloads the WebView from that document's HTML. A parse error or non-success status
 * ends in the shared zero-item dialog instead.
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

public class FragmentPcpMarketingSupportReportAllDealers extends SherlockFragment {

	static final String TAG = "FragmentPcpMarketingSupportReportAllDealers";
	
	/**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content this fragment is presenting.
     */
    private Content.Item mItem;
    
    /**
     * Holds the tables rendered into the WebView; resetScreen empties it and reloadWebview turns
     * it into the page.
     */
    Tabular tabular;
    protected WebView  webView;
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpMarketingSupportReportAllDealers() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null; without ARG_ITEM_ID mItem stays null and onCreateView
        // requests nothing.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }
    
    /**
     * The lint suppression covers the zoom calls, which only run behind the SDK 11 check below.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_tabular, container, false);
        
        webView = (WebView) rootView.findViewById(R.id.webViewTabular);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#777777"));
        // tabularOverviewEnabled counts as true when unset; a wide viewport with overview mode
        // starts the page zoomed out to fit its width.
        if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true) == true) {
	        webView.getSettings().setLoadWithOverviewMode(true);
        	webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setSupportZoom(true);
        // On API 11 and later pinch zoom stays available through the built-in controls while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
        	webView.getSettings().setBuiltInZoomControls(true);
        	webView.getSettings().setDisplayZoomControls(false);
        }
        
        // Created once per view and reused across reloads; its stylesheet path is relative and
        // resolves against the base URL given when the page loads.
        tabular = new Tabular("");
        tabular.setResponsiveView(false);
        tabular.addCssFilePath("master/style.css");
        
        if (mItem != null) {
        	getData(BaseActivity.httpClient, false);
        }
        
        return rootView;
    }
    
    public String getTitle() {
    	Log.v(TAG, "call getTitle");
    	
    	// Re-reads mItem from the arguments, so the title works without onCreate; an unresolved id
    	// gives an empty string.
    	if (getArguments().containsKey(ARG_ITEM_ID)) {
        	mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    	String title = "";
    	if (mItem != null) {
    		Log.v(TAG, "getTitle return " + mItem.name);
    		title = mItem.name;
    	}
    	return title;
    }
    
    protected void getData(AsyncHttpClient client, boolean bypassCache) {
    	Log.v(TAG, "call getData");
		
		// The cache is keyed by this exact URL plus the user id, so the report type is part of the
		// key.
		String apiUrl = BaseActivity.composeApiUrl("pcpDealerCommitment", "reportType=3");
		
		if (bypassCache == false) {
			// cacheEnabled counts as true when unset; a cached body failing isValidJson falls
			// through to the network request.
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true) == true) {	
			
				// get from cache
				String apiContentFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
				
				if (BaseActivity.isValidJson(apiContentFromCache)) {
					BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
					renderData2Screen(apiContentFromCache);
					
					return;
				}
			}
		}
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
		    public void onStart() {
		        // Always opens a new dialog and overwrites the shared field, whatever it held
		        // before.
		        BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", "Loading... Please wait.", true);
		    }
			
			@Override
		    public void onFinish() {
		        if (BaseActivity.loadingDialog != null) {
		        	BaseActivity.loadingDialog.dismiss();
		        }
		    }
			
		    @Override
		    public void onFailure(Throwable e, String error) {
		    	Log.v(TAG, "failed to login: " + e.getMessage());
		        // The fragment may be detached when the failure arrives, so the toast is skipped
		        // without an activity.
		        if (getActivity() != null) {
		        	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		        }
		    }

		    @Override
		    public void onSuccess(String content) {
	        	Log.v(TAG, "response: " + content);
		        
	        	// Only a success reply is cached, so a non-success one is fetched again on the next
	        	// call.
        		BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, content);
	        	
	        	// Rendering runs after the cache write above, which stores the body whatever its
	        	// status.
	        	renderData2Screen(content);
		    }
		};
		
		client.get(apiUrl,handler);
    	
    }
    
    /**
     * Clears both the Tabular model and the displayed page before a new table is built.
     */
    private void resetScreen() {
    	tabular.clearAllTable();
    	
    	webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
    }
    
    
    private void renderData2Screen(String content) {
    	
    	try {
    		JSONObject jsonObj = new JSONObject(content);
	        String status = jsonObj.getString("status");
	        // Any other status skips resetScreen and goes to the zero-item dialog, leaving the
	        // previous table on screen.
	        if (status.equals("success")) {
	        	
	        	resetScreen();
	        	
	        	Table table1 = new Table("");
	        	StringBuilder tableHtml = new StringBuilder();
	        	
	        	tableHtml.append("<thead>");
	        	
	        	
	        	// First header row groups the columns, five under Commitment and four under
	        	// Actual, matching the nine cells of the second row and of each dealer row.
	        	tableHtml.append("<tr>");
		        	tableHtml.append("<th colspan=\"5\">Commitment</th>");
		        	tableHtml.append("<th colspan=\"4\" class=\"tableColumnActual\">Actual</th>");
		        tableHtml.append("</tr>");
	        	
	        	tableHtml.append("<tr>");
	        		tableHtml.append("<th>Dealer</th>");
	        		tableHtml.append("<th>Total Approved Marketing Support Budget (RM)</th>");
	        		tableHtml.append("<th>Additional Product Sales (RM)</th>");
	        		tableHtml.append("<th>Target for This Period (RM)</th>");
	        		tableHtml.append("<th>Expected Incremental Sales Growth</th>");
	        		tableHtml.append("<th class=\"tableColumnActual\">Marketing Support Spend (RM)</th>");
	        		tableHtml.append("<th class=\"tableColumnActual\">Product Sales (RM)</th>");
	        		tableHtml.append("<th class=\"tableColumnActual\">Total (RM)</th>");
	        		tableHtml.append("<th class=\"tableColumnActual\">Incremental Sales Growth</th>");
	        	tableHtml.append("</tr>");
	        	tableHtml.append("</thead>");
	        	
	        	tableHtml.append("<tbody>");
	        	
	        	// An empty data array still renders the headers with an empty body and does not
	        	// show the zero-item dialog.
	        	JSONArray dealerArray = jsonObj.getJSONArray("data");
	        	int itemLen = dealerArray.length();
	        	
	        	for (int i = 0; i < itemLen; i++) {
	        		
	        		JSONObject dealerObj = dealerArray.getJSONObject(i);
	        		
	        		tableHtml.append("<tr>");
		        		// Values are HTML-escaped because the table is inserted as raw HTML;
		        		// getString throws on a missing key, which abandons the whole table.
		        		tableHtml.append("<td>").append(TextUtils.htmlEncode(dealerObj.getString("dealer_name"))).append("</td>");
		        		tableHtml.append("<td>").append(TextUtils.htmlEncode(dealerObj.getString("budget_sales_amount"))).append("</td>");
		        		tableHtml.append("<td>").append(TextUtils.htmlEncode(dealerObj.getString("additional_sales_amount_target"))).append("</td>");
		        		tableHtml.append("<td>").append(TextUtils.htmlEncode(dealerObj.getString("sales_amount_target"))).append("</td>");
		        		// Percentage fields are shown with "%" appended after escaping.
		        		tableHtml.append("<td>").append(TextUtils.htmlEncode(dealerObj.getString("target_percentage"))).append("%</td>");
		        		tableHtml.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(dealerObj.getString("marketing_support_spend"))).append("</td>");
		        		tableHtml.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(dealerObj.getString("product_sales_amount"))).append("</td>");
		        		tableHtml.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(dealerObj.getString("total_sales_amount"))).append("</td>");
		        		tableHtml.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(dealerObj.getString("incremental_sales_growth"))).append("%</td>");
	        		tableHtml.append("</tr>");
	        		
	        	}
	        	
	        	tableHtml.append("</tbody>");
	        	
	        	table1.setRawHtml(tableHtml.toString());
	        	
	        	tabular.addTable(table1);
	        	
	        	reloadWebview();
	        	
	        	// Returning here keeps the success path away from the zero-item dialog.
	        	return;
	        	
	        }
    	}catch(Exception e){
    		// Reached on malformed JSON or a missing key; if resetScreen already ran, the page is
    		// blank when the dialog appears.
    		Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
    		e.printStackTrace();
    	}
    	
    	BaseActivity.zeroItemFoundDialog.show();
    	return;
    }

	public void reloadWebview() {
		String html2 = tabular.toHtml();
		
		Log.v(TAG, "html: " + html2);
		
		// The asset base URL lets relative paths in the generated HTML, such as the stylesheet,
		// load from the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", html2, "text/html", "UTF-8", null);
	}
    
}
