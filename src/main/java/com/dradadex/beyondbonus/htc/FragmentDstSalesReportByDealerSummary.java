/*
 * Shows a dealer sales summary by product, passed in as a JSON string argument, as an HTML table
 * in a WebView. onCreateView sets up the WebView and a Tabular with a stylesheet, then calls
 * renderData2Screen. On a success status, that method clears any earlier output, builds one row
 * per list entry plus a total row, and calls reloadWebview. A missing argument, a non-success
 * status, a zero listCount or a parse error shows the shared zero-item dialog instead; the WebView
 * stays visible in that case.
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
 * A fragment showing the dealer sales summary by product as a table.
 */
public class FragmentDstSalesReportByDealerSummary extends SherlockFragment {
	static final String TAG = "FragmentDstSalesReportByDealerSummary";
	/**
	 * Argument key under which the caller supplies the raw JSON response that onCreateView
	 * renders.
	 */
	static final String INTENT_JSON = "json_summary";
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
	 * Created in onCreateView, so resetScreen, renderData2Screen and reloadWebview rely on the
	 * view having been built first.
	 */
	Tabular tabular;

	protected WebView webView;

	/**
	 * Column labels; the header order in renderData2Screen decides where each one appears.
	 */
	final static String LABEL_SKU = "Product SKU";
	final static String LABEL_SALES = "Sales (RM)";
	final static String LABEL_SALES_UNIT = "Sales Unit";
	final static String LABEL_AVERAGE = "Ave Unit Price (RM)";

	final static String LABEL_TYPE = "Product Type";

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDstSalesReportByDealerSummary() {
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
		// setDisplayZoomControls needs API 11, hence the guard and the NewApi suppression;
		// together these allow pinch zoom without on-screen buttons.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}

		// A fresh Tabular per view creation means earlier tables are not carried over.
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");

		String json_str = "";
		if (getArguments().containsKey(INTENT_JSON)) {
			json_str = getArguments().getString(INTENT_JSON);
			Log.v(TAG, "Given response: " + json_str);
			// Parsing and rendering run synchronously during view creation.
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
	 * Clears the tables and loads an empty page, so a render never stacks on stale output.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html",
				"UTF-8", null);
	}

	private void renderData2Screen(String json_str) {
		try {
			JSONObject json = new JSONObject(json_str);

			if (json.getString("status").equals("success")) {
				// The reset happens before the count check, so a success response with zero rows
				// leaves a blank page behind the dialog.
				resetScreen();

				JSONArray jsonArray;
				JSONObject jsonData = json.getJSONObject("data");
				JSONObject totalObject = jsonData.getJSONObject("total");
				JSONObject metaObject = jsonData.getJSONObject("meta");
				// listCount is a string and only gates rendering; the drawn rows come from the
				// list length.
				if (Integer.parseInt(metaObject.getString("listCount")) > 0) {
					jsonArray = jsonData.getJSONArray("list");
					int rowCount = jsonArray.length();

					Table table = new Table();
					table.addHeader(new TableHeader(LABEL_TYPE, 1));
					table.addHeader(new TableHeader(LABEL_SKU, 3));
					table.addHeader(new TableHeader(LABEL_SALES, 2));
					table.addHeader(new TableHeader(LABEL_SALES_UNIT, 4));
					table.addHeader(new TableHeader(LABEL_AVERAGE, 5));

					for (int i = 0; i < rowCount; i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						// Cells follow header order: type, SKU, sales, units, average price. A
						// missing key aborts the table.
						table.addRow(new TableRow(
								jo.getString("product_category"),
								jo.getString("product_sku_code"),
								jo.getString("sales_amount"),
								jo.getString("quantity"),
								jo.getString("average_sales_amount")));
					}

					// add total row
					table.addRow(new TableRow("", "TOTAL",
							totalObject.getString("salesAmount"),
							totalObject.getString("quantity"),
							totalObject.getString("totalAverageSalesAmount")));

					tabular.addTable(table);

					reloadWebview();
					
					// Returning here is the only path that skips the dialog below.
					return;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
		// Reached on a non-success status, a zero count or any exception.
		BaseActivity.zeroItemFoundDialog.show();
	}

	public void reloadWebview() {
		String html = tabular.toHtml();
		// The asset base URL lets the relative stylesheet path resolve inside the app's assets
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "UTF-8", null);
	}
}
