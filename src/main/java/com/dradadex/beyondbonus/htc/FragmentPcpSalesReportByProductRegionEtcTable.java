/*
 * Renders a product-by-region sales table into a WebView from a JSON string in the fragment
 * arguments. onCreateView configures the WebView's JavaScript, zoom and optional overview mode,
 * taken from shared preferences, and a Tabular builder with a default stylesheet, then hands the
 * JSON to renderData2Screen. That method clears earlier output and builds one raw HTML table: a
 * product column, a pair of columns per state, a grand-total pair and a closing TOTAL row.
 * reloadWebview then loads the Tabular HTML. Missing JSON, a non-success status, a listCount of
 * zero or any parse error shows the shared no-items dialog.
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
import com.dradadex.ui.tabular.Tabular;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpSalesReportByProductRegionEtcTable extends SherlockFragment {
	static final String TAG = "FragmentPcpSalesReportByProductRegionEtcTable";
	static final String INTENT_JSON_TABLE = "jsonTable";
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * Collects the tables that make up the page; resetScreen empties it before each render.
	 */
	Tabular tabular;
	protected WebView webView;
	
	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	public FragmentPcpSalesReportByProductRegionEtcTable() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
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
		// The preference defaults to true, so overview mode and the wide viewport stay on unless
		// the key is stored as false.
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			// Default scaled out for WebView Tabular
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls exists only from Honeycomb. Enabling built-in zoom while hiding
		// the on-screen buttons leaves pinch zoom only.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Honeycomb control
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css"); // default CSS
		
		if (getArguments().containsKey(INTENT_JSON_TABLE)) {
			String response = getArguments().getString(INTENT_JSON_TABLE);
			Log.v(TAG, "Given response: "+response);
			renderData2Screen(response);
		} else {
			Log.e(TAG, "No given URL");
			BaseActivity.zeroItemFoundDialog.show();
		}
		
		return rootView;
	}
	
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		String title = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return "+mItem.name);
			title = mItem.name;
		}
		
		return title;
	}
	
	private void resetScreen() {
		tabular.clearAllTable();
		// Loading empty HTML blanks the page before the new table is built.
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
	}
	
	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			
			String status = json.getString("status");
			if (status.equals("success")) {
				resetScreen();
				
				// Expects data.total, data.list, and data.meta holding listCount and regionStates.
				// listCount arrives as a string and goes through Integer.parseInt, so a
				// non-numeric value throws and ends in the dialog.
				JSONObject dataJson = json.getJSONObject("data");
				JSONObject totalJson = dataJson.getJSONObject("total");
				JSONObject metaJson = dataJson.getJSONObject("meta");
				
				int size = Integer.parseInt(metaJson.getString("listCount"));
				// The row count comes from listCount, not from the list itself. A listCount of 0
				// shows the dialog even if list has entries, while the rows drawn follow the
				// list's length.
				if (size > 0) {
					JSONArray data = dataJson.getJSONArray("list");
					JSONArray states = metaJson.getJSONArray("regionStates");
					int dataLength = data.length();
					int statesLength = states.length();
					
					Table table1 = new Table();
					StringBuilder htmlBuffer = new StringBuilder();
					// Two header rows: "Product Model" spans both, and each state and "Grand
					// Total" spans two columns over an SO/ST pair. With states ["A","B"], the
					// table has 1 + 2×2 + 2 = 7 columns.
					htmlBuffer.append("<thead>");
					htmlBuffer.append("<tr>");
					htmlBuffer.append("<th rowspan=\"2\">Product Model</th>");
					for (int j = 0; j < statesLength; j++) {
						// Every JSON value is HTML-encoded before insertion, so markup characters
						// in names or amounts show as text.
						htmlBuffer.append("<th colspan=\"2\">"+TextUtils.htmlEncode(states.getString(j))+"</th>");
					}
					htmlBuffer.append("<th colspan=\"2\">Grand Total</th>");
					htmlBuffer.append("</tr>");
					htmlBuffer.append("<tr>");
					for (int j = 0; j < statesLength; j++) {
						htmlBuffer.append("<th>SO</th>");
						htmlBuffer.append("<th>ST</th>");
					}
					htmlBuffer.append("<th>SO</th>");
					htmlBuffer.append("<th>ST</th>");
					htmlBuffer.append("</tr>");
					htmlBuffer.append("</thead>");
					for (int i = 0; i < dataLength; i++) {
						JSONObject e = data.getJSONObject(i);
						
						htmlBuffer.append("<tr>");
						htmlBuffer.append("<td>").append(TextUtils.htmlEncode(e.getString("product_name"))).append("</td>");
						for (int j = 0; j < statesLength; j++) {
							// Per-state keys are the state name plus "_si" or "_st", shown under
							// SO and ST. For state "A" the keys are "A_si" and "A_st". A missing
							// key throws and abandons the whole table.
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(e.getString(states.getString(j)+"_si"))).append("</td>");
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(e.getString(states.getString(j)+"_st"))).append("</td>");
						}
						htmlBuffer.append("<td>").append(TextUtils.htmlEncode(e.getString("total_si"))).append("</td>");
						htmlBuffer.append("<td>").append(TextUtils.htmlEncode(e.getString("total_st"))).append("</td>");
						htmlBuffer.append("</tr>");
					}
					
					htmlBuffer.append("<tr>");
					htmlBuffer.append("<td>TOTAL</td>");
					for (int j = 0; j < statesLength; j++) {
						htmlBuffer.append("<td>").append(TextUtils.htmlEncode(totalJson.getString(states.getString(j)+"_si"))).append("</td>");
						htmlBuffer.append("<td>").append(TextUtils.htmlEncode(totalJson.getString(states.getString(j)+"_st"))).append("</td>");
					}
					// The totals row gives no grand-total values; one empty cell spans both
					// columns.
					htmlBuffer.append("<td colspan=\"2\"></td>");
					htmlBuffer.append("</tr>");
					htmlBuffer.append("</tbody>");
					
					table1.setRawHtml(htmlBuffer.toString());
					// After resetScreen this is the only table in the builder.
					tabular.addTable(table1);
					
					reloadWebview();
					// Returning here skips the no-items dialog below.
					return;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: "+e.getMessage());
			e.printStackTrace();
		}
		
		BaseActivity.zeroItemFoundDialog.show();
	}
	
	/**
	 * The asset folder is given as the base URL, so relative paths in the generated page, such as
	 * the stylesheet added in onCreateView, are looked up under the app's assets.
	 */
	public void reloadWebview() {
		String html = tabular.toHtml();
		Log.v(TAG, "html: "+html);
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}
}
