/*
 * Shows a dealer sales report, passed in as a JSON string argument, as an HTML table inside a
 * WebView. onCreateView sets up the WebView and a Tabular with a stylesheet, then passes the
 * argument to renderData2Screen. That method parses the JSON, builds one row per list entry plus a
 * TOTAL row, and calls reloadWebview to load the generated HTML. A missing argument, a non-success
 * status, a zero listCount or any parse error ends with the shared zero-item dialog.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
 * A fragment showing the dealer sales report as a table.
 */
public class FragmentDstSalesReportByDealerDealer extends SherlockFragment {
	static final String TAG = "FragmentDstSalesReportByDealerDealer";
	/**
	 * Argument key under which the caller supplies the raw JSON response that onCreateView
	 * renders.
	 */
	static final String INTENT_JSON = "json_dealer";
	static final String MESSAGE_NO_DATA = "No records are found.";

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
	 * Created in onCreateView, so renderData2Screen and reloadWebview only work after the view has
	 * been built.
	 */
	Tabular tabular;

	protected WebView webView;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDstSalesReportByDealerDealer() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments Bundle, since containsKey is called on it
		// without a null check.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item this fragment is presenting.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_common_tabular,
				container, false);

		webView = (WebView) rootView.findViewById(R.id.webViewTabular);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#777777"));

		// zoom mechanism
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			// Overview mode with a wide viewport lays the page out at full width and then zooms
			// out to fit the screen.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls needs API 11, hence the version guard and the NewApi suppression;
		// together these allow pinch zoom without on-screen buttons.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}

		// A fresh Tabular per view creation means tables from an earlier view are not carried
		// over.
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");

		String json_str = "";
		if (getArguments().containsKey(INTENT_JSON)) {
			json_str = getArguments().getString(INTENT_JSON);
			Log.v(TAG, "Given response: " + json_str);
			// Parsing and rendering run synchronously while the view is being created.
			renderData2Screen(json_str);
		} else {
			Log.e(TAG, "No given URL");
			BaseActivity.zeroItemFoundDialog.show();
		}

		return rootView;
	}

	/**
	 * Re-reads the item from the arguments so that it works whether or not onCreate has run;
	 * returns "" when no item matches.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		// Load the content item specified by the fragment arguments.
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
	 * Empties the table list and blanks the WebView.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html",
				"UTF-8", null);
	}

	private void renderData2Screen(String json_str) {
		try {
			JSONObject json = new JSONObject(json_str);

			// A missing "status", "data", "total" or "meta" key throws, which lands in the catch
			// and then the dialog.
			if (json.getString("status").equals("success")) {
				JSONArray jsonArray;
				JSONObject jsonData = json.getJSONObject("data");
				JSONObject totalObject = jsonData.getJSONObject("total");
				JSONObject metaObject = jsonData.getJSONObject("meta");

				// listCount arrives as a string and only gates rendering; the rows actually drawn
				// come from the list length. For example, "0" skips to the dialog.
				if (Integer.parseInt(metaObject.getString("listCount")) > 0) {
					jsonArray = jsonData.getJSONArray("list");
					int rowCount = jsonArray.length();

					Table table = new Table();
					table.addHeader(new TableHeader("Dealer", 1));
					table.addHeader(new TableHeader("Total Sales To Date", 2));
					table.addHeader(new TableHeader("Total Sales Unit", 3));
					table.addHeader(new TableHeader("Total Points Earned", 4));
					table.addHeader(new TableHeader("Total Cash Incentive (RM)", 5));

					for (int i = 0; i < rowCount; i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						// Row cells follow header order; any missing key aborts the whole table
						// through the catch.
						table.addRow(new TableRow(
								jo.getString("dealer_name"),
								jo.getString("sales_amount"),
								jo.getString("quantity"),
								jo.getString("total_point_earned"),
								jo.getString("total_cash_earned")));
					}

					// add total row
					table.addRow(new TableRow("TOTAL",
							totalObject.getString("sales_amount"),
							totalObject.getString("quantity"),
							totalObject.getString("total_point_earned"),
							totalObject.getString("total_cash_earned")));

					tabular.addTable(table);

					reloadWebview();
					
					// Returning here is the only path that skips the zero-item dialog below.
					return;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
			// On a parse failure the WebView is hidden before the dialog is shown.
			webView.setVisibility(View.INVISIBLE);
		}
		BaseActivity.zeroItemFoundDialog.show();
	}

	public void reloadWebview() {
		String html = tabular.toHtml();

		Log.v(TAG, "html: " + html);
		// The asset base URL makes the relative "master/style.css" resolve inside the app's assets
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "UTF-8", null);
	}
}
