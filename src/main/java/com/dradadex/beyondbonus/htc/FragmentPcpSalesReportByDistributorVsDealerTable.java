/*
 * Takes a JSON sales report passed in the fragment arguments, builds one HTML table from it with
 * Tabular, and shows that table in a WebView. onCreate looks up the content item used for the
 * title. onCreateView sets up the WebView, creates the Tabular, and then parses and renders the
 * JSON. renderData2Screen fills the table and hands it to reloadWebview. Because tabular and
 * webView are only assigned in onCreateView, the rendering methods depend on that having run
 * first.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the PCP sales report of distributors versus dealers as a
 * table rendered in a WebView.
 */
public class FragmentPcpSalesReportByDistributorVsDealerTable extends SherlockFragment {
	/**
	 * Argument key holding the raw JSON response. If it is absent, the shared empty-result dialog
	 * is shown instead of a table.
	 */
	static final String INTENT_JSON_TABLE = "jsonTable";
	static final String TAG = "FragmentPcpSalesReportByDistributorVsDealerTable";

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
	 * Created anew in each onCreateView call, so a recreated view starts with no tables. It
	 * collects the tables and produces the page HTML.
	 */
	Tabular tabular;

	protected WebView webView;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDistributorVsDealerTable() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() returns null for a fragment created without arguments, so this line needs
		// arguments to have been set.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item specified by the fragment arguments.
			mItem = Content.ITEM_MAP
					.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_tabular,
				container, false);
		webView = (WebView) rootView.findViewById(R.id.webViewTabular);

		webView.setVerticalFadingEdgeEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#777777"));
		// Overview mode with a wide viewport lets the page open zoomed out to fit the wide table.
		// The preference counts as on when it has never been set.
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.getSettings().setSupportZoom(true);
		// Honeycomb and higher
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");
		

		if (getArguments().containsKey(INTENT_JSON_TABLE)) {
			String response = getArguments().getString(INTENT_JSON_TABLE);
			Log.v(TAG, "Given response: " + response);
			renderData2Screen(response);
		} else {
			Log.e(TAG, "No given URL");
			BaseActivity.zeroItemFoundDialog.show();
		}

		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		// Looks the item up again so the title is still found when this is called before onCreate
		// has set mItem.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item specified by the fragment arguments.
			mItem = Content.ITEM_MAP
					.get(getArguments().getString(ARG_ITEM_ID));
		}
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			return mItem.name;
		} else {
			return "";
		}
	}

	/**
	 * Clears the collected tables and loads an empty page so that rows from an earlier render are
	 * not shown again.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
		webView.loadDataWithBaseURL("file:///android_asset/", "",
				"text/html", "UTF-8", null);
	}

	private void renderData2Screen(String response) {
		try {

			JSONObject json = new JSONObject(response);
			// Expects
			// {"status":"success","data":{"total":{...},"meta":{"listCount":"N"},"list":[...]}}. A
			// missing key throws JSONException and a non-numeric listCount throws
			// NumberFormatException, and the catch below handles both.
			if (json.getString("status").equals("success")) {
				resetScreen();
				JSONObject data = json.getJSONObject("data");
				JSONObject total = data.getJSONObject("total");
				int listCount = Integer.parseInt(data.getJSONObject("meta")
						.getString("listCount"));
				if (listCount > 0) {
					JSONArray list = data.getJSONArray("list");
					int len = list.length();
					Table table1 = new Table("");
					
					table1.addHeader(new TableHeader("Distributor", 1));
					table1.addHeader(new TableHeader("Product Category", 2));
					table1.addHeader(new TableHeader("Product Model", 3));
					table1.addHeader(new TableHeader("Period", 2));
					table1.addHeader(new TableHeader("Distributor Sell-In (RM)", 4));
					table1.addHeader(new TableHeader("Distributor Sell-In Unit", 5));
					table1.addHeader(new TableHeader("Dealer Sell-Out (RM)", 6));
					table1.addHeader(new TableHeader("Dealer Sell-Out Unit", 4));
					table1.addHeader(new TableHeader("Dealer Sell-Thru Unit", 5));
					table1.addHeader(new TableHeader(
							"Stock Balance with Distributors", 6));
					table1.addHeader(new TableHeader("Stock Balance with Dealers", 4));

					// Every row must have all eleven keys. One missing key throws, and because
					// resetScreen has already run, the screen stays blank and the dialog is shown.
					for (int i = 0; i < len; i++) {
						JSONObject item = list.getJSONObject(i);
						table1.addRow(new TableRow(
								htmlText(item, "distributor_name"),
								htmlText(item, "product_type"),
								htmlText(item, "product_sku_code"),
								htmlText(item, "period"),
								htmlText(item, "distributor_sales_amount"),
								htmlText(item, "distributor_quantity"),
								htmlText(item, "dealer_sales_amount"),
								htmlText(item, "dealer_quantity"),
								htmlText(item, "monthly_quantity_sell_thru"),
								htmlText(item, "distributor_stock_balance"),
								htmlText(item, "dealer_stock_balance")));
					}
					// The first four cells are left empty so that the totals line up under the
					// seven numeric columns.
					table1.addRow(new TableRow("TOTAL", "", "", "",
							htmlText(total, "distributor_sales_amount"),
							htmlText(total, "distributor_quantity"),
							htmlText(total, "dealer_sales_amount"),
							htmlText(total, "dealer_quantity"),
							htmlText(total, "monthly_quantity_sell_thru"),
							htmlText(total, "distributor_stock_balance"),
							htmlText(total, "dealer_stock_balance")));
					tabular.addTable(table1);
					reloadWebview();
					// Returning here skips the dialog, which is only meant for failures.
					return;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		}
		// No item found, invalid status or the data could not be parsed
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("No item found");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog zeroItemFoundDialog = builder.create();
		zeroItemFoundDialog.show();

	}

	/**
	 * Android's getString turns a number such as 1500 into "1500". htmlEncode then escapes
	 * characters such as & and < so a value cannot break the generated HTML.
	 */
	private static String htmlText(JSONObject obj, String key)
			throws JSONException {
		return TextUtils.htmlEncode(obj.getString(key));
	}

	public void reloadWebview(){
		String htmlBuffer = tabular.toHtml();
		
		Log.v(TAG, "html: " + htmlBuffer);
		webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer,
				"text/html", "UTF-8", null);
	}

}
