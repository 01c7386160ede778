/*
 * Shows one distributor's sales transactions as an HTML table in a WebView, taking the JSON from
 * the "jsonTable" fragment argument instead of fetching it. onCreate resolves the content item
 * from "item_id". onCreateView configures the WebView, builds a Tabular with a stylesheet and
 * hands the JSON to renderData2Screen. renderData2Screen parses it, builds one table with a row
 * per product plus a TOTAL row, and loads the generated HTML. A missing argument, a non-success
 * status, a zero listCount or a parse error ends in the shared zero-item dialog.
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
 * A fragment that renders a distributor's sales transactions, passed in as a
 * JSON argument, as a table in a web view.
 */
public class FragmentPcpSalesReportByDistributorSalesTransactionTable extends SherlockFragment {

	/**
	 * Argument key for the raw JSON response that onCreateView renders; if the key is absent, the
	 * zero-item dialog is shown instead.
	 */
	static final String INTENT_JSON_TABLE = "jsonTable";
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	static final String TAG = "FragmentPcpSalesReportByDistributorSalesTransactionTable";
	
	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Created in onCreateView; renderData2Screen, resetScreen and reloadWebview use it, so they
	 * can only run after the view exists.
	 */
	Tabular tabular;
	protected WebView webView;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDistributorSalesTransactionTable() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced directly.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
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

        if(getArguments().containsKey(INTENT_JSON_TABLE)) {
			String response = getArguments().getString(INTENT_JSON_TABLE);
			
			Log.v(TAG, "Given response: " + response);
			renderData2Screen(response);
        } else {
        	Log.e(TAG, "No given jsonfile");
        	BaseActivity.zeroItemFoundDialog.show();
        }
        
		return rootView;
	}
	
	/**
	 * Re-resolves the item from the arguments on every call, so the title does not depend on
	 * onCreate having run; returns "" when the id is missing or unknown.
	 */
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
	 * Empties the Tabular model so new tables are not appended to earlier ones, and blanks the
	 * WebView.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
        webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
	}
	
	/**
	 * Expects {"status":"success","data":{"total":{...},"meta":{"listCount":"N"},"list":[...]}}.
	 * For example, listCount "2" with two list entries gives 2 product rows plus TOTAL, 3 rows in
	 * all. Only the render path returns early; every other outcome reaches the dialog at the end.
	 */
	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if(json.getString("status").equals("success")) {
			 
				resetScreen();
				
				JSONObject data = json.getJSONObject("data");
				// Read before the count check, so a response without "total" throws and shows the
				// dialog even when the list has entries.
				JSONObject total= data.getJSONObject("total");

				// listCount arrives as a string; non-numeric text throws and is caught below. The
				// loop itself uses the array's real length, not listCount.
				int count = Integer.parseInt(data.getJSONObject("meta").getString("listCount"));
				if( count> 0) {
					JSONArray jsonList = data.getJSONArray("list");
					int jsonListCount = jsonList.length();

					Table table = new Table("");
					table.addHeader(new TableHeader("Product Type", 1));
					table.addHeader(new TableHeader("Product SKU", 2));
					table.addHeader(new TableHeader("Sales (RM)", 4));
					table.addHeader(new TableHeader("Sales Unit", 4));
					table.addHeader(new TableHeader("Ave Unit Price (RM)", 5));

					for(int i = 0; i < jsonListCount; i++) {
						JSONObject listItem = jsonList.getJSONObject(i);
						table.addRow(new TableRow(
								listItem.getString("product_type"),
								listItem.getString("product_sku_code"),
								listItem.getString("sales_amount"),
								listItem.getString("quantity"),
								listItem.getString("average_sales_amount")));
					}

					// The TOTAL row leaves the type and average columns blank and takes its sums
					// from the server's "total" object rather than adding up the rows.
					table.addRow(new TableRow(
							"",
							"TOTAL",
							total.getString("salesAmount"),
							total.getString("quantity"),
							""));
					
					tabular.addTable(table);
					
					reloadWebview();
					return;
				}
			}
		} catch(Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
		// Reached on a non-success status, a zero count or any exception.
		BaseActivity.zeroItemFoundDialog.show();
	}

	/**
	 * Regenerates the whole HTML from the Tabular model on each call, then loads it against the
	 * asset base URL.
	 */
	public void reloadWebview() {
		String htmlBuffer = tabular.toHtml();
		
		Log.v(TAG, "html: " + htmlBuffer);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
	}
		
}
