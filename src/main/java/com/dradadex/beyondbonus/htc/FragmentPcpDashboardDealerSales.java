/*
 * Shows a table of top dealers, with their sales, share of sales, points and cash incentive, as
 * HTML in a WebView. onCreateView sets up the WebView and a Tabular model and calls getData when
 * an item was found for ARG_ITEM_ID. getData serves a cached response if caching is allowed and
 * the cached text is valid JSON. Otherwise it fetches the same API URL asynchronously, caches the
 * reply and renders it. renderData2Screen clears the model, builds one table and reloads the
 * WebView, falling back to the shared no-items dialog on a non-success status or a parse failure.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.dradadex.ui.tabular.TableHeader;
import com.dradadex.ui.tabular.TableRow;
import com.dradadex.ui.tabular.Tabular;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table of top dealers, loaded from the API or the local API cache.
 */
public class FragmentPcpDashboardDealerSales extends SherlockFragment   {

    static final String TAG = "FragmentPcpDashboardDealerSales";
    
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;
    
    /**
     * Holds the tables between renderData2Screen and reloadWebview; resetScreen clears it at the
     * start of each successful render.
     */
    Tabular tabular;
    protected WebView webView;

    public FragmentPcpDashboardDealerSales() {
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
	if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true))    {
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	}
	
	webView.getSettings().setSupportZoom(true);
	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
	}
	
	tabular = new Tabular("");
	tabular.setResponsiveView(false);
	tabular.addCssFilePath("master/style.css");
	
	// Loading starts only when onCreate resolved an item; forceRefresh is false, so the cache is
	// tried first.
	if (mItem != null)	{
		getData(BaseActivity.httpClient, false);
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
     * Cache reads and writes use the API URL and the current user id as the key, so each user's
     * cached reply is kept separate. Passing forceRefresh as true skips the cache lookup, but the
     * network reply is still written to the cache.
     */
    protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		final String apiUrl = BaseActivity.composeApiUrl("pcpTopDealerSales");
		if ( !(forceRefresh) && BaseActivity.prefs.getBoolean("cacheEnabled", true) )	{
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			// An empty or corrupt cache entry fails this check and drops through to the network
			// request.
			if ( BaseActivity.isValidJson(resultFromCache) ) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}
		// make API call
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onStart() {
	    		// The dialog is kept in a shared static field so onFinish can dismiss it; the null
	    		// check there covers the case where no dialog was stored.
	    		BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "",
		    			"Loading... Please wait.", true);
	    	}
	    	
	    	@Override
	    	public void onFinish() {
	    		if (BaseActivity.loadingDialog != null) {
	    			BaseActivity.loadingDialog.dismiss();
	    		}
	    	}

	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		Log.v(TAG, "failed to login: "+error.getMessage());
	    		// The callback can arrive after the fragment has left its activity; getActivity()
	    		// is then null and no toast can be built.
	    		if (getActivity() != null) {
	    			Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
	    		}
	    	}

	    	@Override
			public void onSuccess(String response) {
	    		Log.v(TAG, "response: "+response);
	    		
	    		// cache web server response
    			BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);

	    		renderData2Screen(response);
	    	}
		  });
	}
    
    private void resetScreen()	{
		tabular.clearAllTable();
		
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
    }
    
    /**
     * Expects status "success" and a data array of dealer objects; any other status, a missing key
     * or malformed JSON ends at the no-items dialog.
     */
    private void renderData2Screen(String response)    {
    	try {
		    JSONObject json = new JSONObject(response);
		    String status = json.getString("status");
		    
		    if (status.equals("success")) {
		    	// Clearing first means a repeated render replaces the Top Dealers table instead of
		    	// adding a second one below it.
		    	resetScreen();
		    	{
			    	Table table1 = new Table("Top Dealers");
			    	table1.addHeader(new TableHeader("Dealer", 1));
			    	table1.addHeader(new TableHeader("Total Sales To Date (RM)", 2));
			    	table1.addHeader(new TableHeader("Total Sales Unit", 2));
			    	table1.addHeader(new TableHeader("% of Sales", 3));
			    	table1.addHeader(new TableHeader("Total Points Earned", 4));
			    	table1.addHeader(new TableHeader("Total Cash Incentive (RM)", 5));
			    	
			    	JSONArray jList = json.getJSONArray("data");
			    	for (int i = 0; i < jList.length(); i++) {
					    JSONObject j = jList.getJSONObject(i);
	    				// Six cells in header order, from dealer name through cash earned; an
	    				// empty data array still yields a table with headers only.
	    				TableRow tr = new TableRow(
	    						j.getString("dealer_name"), 
    							j.getString("total_sales_amount_to_date"), 
	    				    	j.getString("total_sales_unit_to_date"), 
	    				    	j.getString("sales_amount_percentage"), 
	    						j.getString("total_point_earned"),
	    				    	j.getString("total_cash_earned"));
					    table1.addRow(tr);
	    	    	}		     
			    	tabular.addTable(table1);
				}
				
		    	reloadWebview();	
		    	
		    	return;
		    }
		} catch (Exception e) {
		    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		    e.printStackTrace();
		}
    	BaseActivity.zeroItemFoundDialog.show();
    }
    
	/**
	 * Uses the same asset base URL as resetScreen, so the stylesheet path added in onCreateView
	 * resolves inside the app's assets.
	 */
	public void reloadWebview()	{
		String htmlBuffer = tabular.toHtml();
		Log.v(TAG, "html: " + htmlBuffer);
		webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
	}
}
