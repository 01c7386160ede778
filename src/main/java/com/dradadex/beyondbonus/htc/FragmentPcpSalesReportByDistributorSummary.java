/*
 * Shows the sales summary per distributor as an HTML table in a WebView, using the
 * "pcpSalesByDistributor" API or its cached response. onCreateView configures the WebView and
 * Tabular and, if the content item was resolved, calls getData without forcing a refresh. getData
 * either renders valid cached JSON at once, or starts an async GET whose handler shows a shared
 * progress dialog, caches the response and renders it. renderData2Screen builds one titled table
 * with a row per distributor. The HTTP client, preferences and dialogs are static state on
 * BaseActivity.
 */
package com.dradadex.beyondbonus.htc;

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
 * A fragment that loads the sales summary per distributor from the API (or
 * the cache) and renders it as a table in a web view.
 */
public class FragmentPcpSalesReportByDistributorSummary extends SherlockFragment {

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	static final String TAG = "FragmentPcpSalesReportByDistributorSummary";
	
	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Created in onCreateView before getData runs, since both the cache path and the HTTP
	 * callbacks render into it.
	 */
	Tabular tabular;
    protected WebView webView;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDistributorSummary() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// The fragment must be created with an arguments bundle, because getArguments() is
			// dereferenced directly.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_tabular,
				container, false);

		webView = (WebView)rootView.findViewById(R.id.webViewTabular);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#777777"));
		// Unless the "tabularOverviewEnabled" preference is false, a wide table first loads zoomed
		// out to fit the screen width.
		if(BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
	        webView.getSettings().setUseWideViewPort(true);	
		}
		
        webView.getSettings().setSupportZoom(true);
        
        // setDisplayZoomControls exists from API 11; pinch zoom stays on while the on-screen zoom
        // buttons are hidden.
        if(android.os.Build.VERSION.SDK_INT >= 11) {
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.getSettings().setDisplayZoomControls(false);
        }
        
        tabular = new Tabular("");
        tabular.setResponsiveView(false);
        tabular.addCssFilePath("master/style.css");

		// Without a resolved item no request is made, and the page stays blank with no dialog.
		if(mItem != null) {
			// get the json file first before draw
			getData(BaseActivity.httpClient, false);
		}
		
		return rootView;
	}
	
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String result = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			result = mItem.name;
		}
		
		return result;
	}
	
	/**
	 * forceRefresh true always goes to the network. With false, and caching enabled (the default),
	 * a valid cached response for this URL and user is rendered instead.
	 */
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");

		final String apiUrl = BaseActivity.composeApiUrl("pcpSalesByDistributor");
		if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			final String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			// Checks only that the text is JSON; a cached body without status "success" still
			// reaches renderData2Screen, which then shows the zero-item dialog.
			if(BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				// no need to continue
				return;
			}
		}
		
		// The callbacks run after getData has returned, when the fragment may be detached;
		// onFailure checks getActivity() for null before showing a toast.
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// A new progress dialog is created only when none is showing, so overlapping
				// requests share one. isShowing is called on the existing loadingDialog, so it
				// must already be non-null.
				if(!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							FragmentPcpSalesReportByDistributorSummary.this.getActivity(), ""
							, "Loading... Please wait.", true);
				}
			}
			
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog is dismissed either way.
				if(BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "failed to login: " + e.getMessage());
				if(getActivity() != null) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// Only a response whose status is success is cached. A later cache read therefore
				// re-renders the same result.
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				// Rendered after the cache write, so the response stays cached even if parsing
				// then fails.
				renderData2Screen(response);
			}
		});
	}
	
	/**
	 * Empties the Tabular model so a re-render does not append a second table, and blanks the
	 * WebView.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
        webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);		                
	}
	
	/**
	 * Expects {"status":"success","data":[...]}. For example, three distributors give three rows.
	 * An empty array, a non-success status or a missing field falls through to the zero-item
	 * dialog.
	 */
	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if(json.getString("status").equals("success")) {
			 
				resetScreen();
				
				Table table = new Table("Sales Report by Distributor Summary");
				table.addHeader(new TableHeader("Distributor", 1));
				table.addHeader(new TableHeader("Sales To Date (RM)", 2));
				table.addHeader(new TableHeader("Sales Unit To Date", 3));
				table.addHeader(new TableHeader("Ave Unit Price (RM)", 4));

				// Here "data" is itself the array, with no meta count or total row.
				JSONArray jsonList = json.getJSONArray("data");
				int jsonListCount = jsonList.length();
				if(jsonListCount > 0) {

					for(int i = 0; i < jsonListCount; i++) {
						JSONObject listItem = jsonList.getJSONObject(i);
						table.addRow(new TableRow(
								listItem.getString("distributor_name"),
								listItem.getString("sales_amount"),
								listItem.getString("quantity"),
								listItem.getString("average_sales_amount")));
					}

					tabular.addTable(table);
					
					reloadWebview();
					return;
				}
			}
		} catch(Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
		BaseActivity.zeroItemFoundDialog.show();
	}

	/**
	 * Regenerates the HTML from the Tabular model on each call and loads it against the asset base
	 * URL, so the stylesheet path resolves.
	 */
	public void reloadWebview() {
		String htmlBuffer = tabular.toHtml();
		
		Log.v(TAG, "html: " + htmlBuffer);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
	}
	
}
