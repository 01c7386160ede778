/*
 * Fetches the bottom-dealers sales report (reportType=2) from a per-user API cache or over HTTP
 * and shows it as an HTML table in a WebView. onCreate finds the Content item, and onCreateView
 * configures the WebView and Tabular and then calls getData when the item exists. getData either
 * renders cached JSON synchronously or sends an asynchronous GET whose success handler caches the
 * body and renders it, with BaseActivity.loadingDialog shown and dismissed around the request.
 * renderData2Screen returns early only after it has drawn a table; every other outcome ends by
 * showing BaseActivity.zeroItemFoundDialog.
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
 * Fragment showing the PCP sales report by dealer (bottom dealers) as a table.
 */
public class FragmentPcpSalesReportByDealerBottomDealer extends SherlockFragment {
    static final String TAG = "FragmentPcpSalesReportByDealerBottomDealer";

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
     * Set in onCreateView and reused by resetScreen and reloadWebview.
     */
    protected WebView webView;
    /**
     * Collects the tables rendered into the page; cleared by resetScreen on each successful
     * response.
     */
    Tabular tabular;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpSalesReportByDealerBottomDealer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unknown id leaves mItem null, which stops onCreateView from requesting
        // data.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the item specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));

        }
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_common_tabular, container, false);

        webView = (WebView) rootView.findViewById(R.id.webViewTabular);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#777777"));

        // Defaults to true, so wide-viewport overview mode applies unless the preference was
        // turned off.
        if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
        	// to enable Overview mode
        	webView.getSettings().setLoadWithOverviewMode(true);
        	webView.getSettings().setUseWideViewPort(true);
        }
        
        webView.getSettings().setSupportZoom(true);
        
        // The display-zoom-controls setter needs Honeycomb or later, which is why the method
        // carries NewApi suppression.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        
        tabular = new Tabular("");
        tabular.setResponsiveView(false);
        tabular.addCssFilePath("master/style.css");

        // Ordering matters: a cached result is rendered before getData returns, so webView and
        // tabular have to exist already.
        if (mItem != null) {
        	getData(BaseActivity.httpClient, false);
        }

        return rootView;
    }

    public String getTitle() {
        Log.v(TAG, "call getTitle");
        
        // Resolves the item again so the title is available even when called before onCreate.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        
        if (mItem != null) {
        	Log.v(TAG, "getTitle return " + mItem.name);
        	return mItem.name;
        }
        
        return "";
    }

    protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
    	Log.v(TAG, "call getData");
    	
    	final String apiUrl = BaseActivity.composeApiUrl("pcpSalesByDealer", "reportType=2");
    	
    	// Passing forceRefresh=true, or setting cacheEnabled to false, bypasses the cache
    	// entirely.
    	if (forceRefresh || BaseActivity.prefs.getBoolean("cacheEnabled", true) == false) {
    		// API caching is disabled
    		
    	} else {
    		// check if there is local cache available
    		final String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
    		// Invalid or absent cached JSON falls through to a network request.
    		if (BaseActivity.isValidJson(resultFromCache)) {
    			BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
    			renderData2Screen(resultFromCache);
    			return;
    		}
    	}

    	// Asynchronous; the callbacks may arrive after the user has left the fragment.
    	httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
    		@Override
    		public void onStart() {
    			// called before request is started
    			if (!BaseActivity.loadingDialog.isShowing()) {
    				// The static loadingDialog is shared with other screens, so a new one is
    				// created only if none is currently showing.
    				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
    			}
    		}

    		@Override
    		public void onFinish(){
    			// called when request is finished
    			if (BaseActivity.loadingDialog.isShowing()) {
    				BaseActivity.loadingDialog.dismiss();
    			}
    		}

    		@Override
    		public void onFailure(Throwable error, String content) {
    			Log.v(TAG, "failed to login: " + error.getMessage());

    			// Guards against a detached fragment, which has no context for the Toast.
    			if (getActivity() != null) {
    				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    			}
    		}

    		@Override
    		public void onSuccess(String response) {
    			Log.v(TAG, "response: " + response);
    			
    			// The raw response is cached before it is parsed, only when its status is success,
    			// so a later cache read replays it as received.
   				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response); 
    			// Every body is written to the cache above, and renderData2Screen then decides
    			// whether anything is drawn.
    			renderData2Screen(response);
    		}
    	});
    }

    private void resetScreen() {
    	tabular.clearAllTable();
    	
    	// An empty page replaces the previous table before the new one is built.
    	webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
    }

    private void renderData2Screen(String response) {
		// parse json string
    	JSONObject json;
		try {
			json = new JSONObject(response);
			
			if (json.getString("status").equals("success")) {
				// Only a "success" status clears the screen; any other status keeps the old
				// content and ends in the zero-item dialog.
				resetScreen();
				
				JSONObject data = json.getJSONObject("data");
				JSONObject total = data.getJSONObject("total");
				
		    	// The count is a string in meta, e.g. "0" parses to 0 and skips the table, which
		    	// leads to the zero-item dialog.
		    	int listCount = Integer.parseInt(data.getJSONObject("meta").getString("listCount"));
		    	
		    	if (listCount > 0) {
			    	JSONArray list = data.getJSONArray("list");
			    	// Rows are driven by the array's own length; listCount only gates whether the
			    	// table is drawn.
			    	int length = list.length();
			    	
			    	Table table = new Table("");
			    	table.addHeader(new TableHeader("Dealer Name",1));
			    	table.addHeader(new TableHeader("Category",2));
			    	table.addHeader(new TableHeader("Actual Sales To Date (RM)",3));
			    	table.addHeader(new TableHeader("Actual Sales Unit To Date",4));
			    	table.addHeader(new TableHeader("Target",3));
			    	table.addHeader(new TableHeader("% of Target",2));
			    	
				    for (int i=0; i < length; i++) {
				    	JSONObject each = list.getJSONObject(i);
				    	
				    	// getString throws on any missing key, which abandons the table and
				    	// reaches the dialog via the catch; "92" is shown as "92%".
				    	table.addRow(new TableRow(
				    			each.getString("dealer_name"),
				    			each.getString("customer_category"),
				    			each.getString("actual_sales_to_date"),
				    			each.getString("actual_unit_to_date"),
				    			each.getString("target"),
				    			each.getString("target_percentage")+"%"
				    		));
				    }
				    
				    // The final row carries data.total, with an empty dealer cell and TOTAL in the
				    // Category column.
				    table.addRow(new TableRow(
					    			"",
					    			"TOTAL",
					    			total.getString("actual_sales_to_date"),
					    			total.getString("actual_unit_to_date"),
					    			total.getString("target"),
					    			total.getString("target_percentage")+"%" 
				    		));
				    
				    tabular.addTable(table);

				    reloadWebview();
				    // Skips the zero-item dialog below, which is reached only when no table was
				    // drawn.
				    return;
		    	}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			
			e.printStackTrace();
		}
		
		// Shown for a non-success status, a listCount of 0 or less, or any parse or number error.
		BaseActivity.zeroItemFoundDialog.show();
    }
    
    /**
     * Serialises all tables in tabular to HTML and loads it with the asset base URL so the
     * stylesheet path resolves.
     */
    public void reloadWebview(){
    	String htmlBuffer = tabular.toHtml();
        Log.v(TAG, "html: " + htmlBuffer);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
    }
}
