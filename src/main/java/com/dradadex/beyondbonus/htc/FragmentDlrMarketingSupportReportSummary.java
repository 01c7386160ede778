/*
 * Fetches the dealer's marketing support commitment records, from the API cache or over HTTP, and
 * shows them as one HTML table in a WebView. The table header is split into a Commitment column
 * group and an Actual column group. onCreate looks up mItem from the arguments, and onCreateView
 * sets up the WebView and Tabular, calling getData only when mItem was found. getData hands the
 * JSON to renderData2Screen, which clears the old table, builds the new rows, adds the table to
 * tabular and calls reloadWebview. Login-independent state such as prefs, the loading dialog and
 * the dealer id and name is shared through static BaseActivity fields.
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

/**
 * Shows the dealer's marketing support commitment summary as a table.
 */
public class FragmentDlrMarketingSupportReportSummary extends SherlockFragment {
	static final String TAG = "FragmentDlrMarketingSupportReportSummary";
	/**
	 * Holds the tables rendered by reloadWebview; it must be created before getData runs, because
	 * a cache hit renders synchronously.
	 */
	Tabular tabular;
	protected WebView webView;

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
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrMarketingSupportReportSummary() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mItem stays null when the key is absent or not in Content.ITEM_MAP, and that stops
		// onCreateView from loading any data.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	/**
	 * The lint suppression covers setDisplayZoomControls, which is only called behind the SDK
	 * check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content view holding the table
		View rootView = inflater.inflate(R.layout.fragment_common_tabular, container, false);

		webView = (WebView) rootView.findViewById(R.id.webViewTabular);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// grey background by default
		webView.setBackgroundColor(Color.parseColor("#777777"));
		
		// load the page zoomed out to fit the screen width
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			// Together these load the page zoomed out to fit the screen width; the preference
			// defaults to true.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		// user can zoom the webview
		webView.getSettings().setSupportZoom(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // for Android 3.0 and above
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}

		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");
		
		// This comes after webView and tabular are set up, since renderData2Screen uses both.
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}
		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Loads content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String s = "";
		if (mItem != null) {
			// For example, an item named "Summary" and a merchant named "Acme" give "Summary
			// (Acme)".
			s = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + s);
		}
		
		return s;
	}

	protected void getData(final AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");

		String webMethod = "dlrCommitment";
		String param = "merchantId=" + BaseActivity.thisDealerMarchantId;

		// This is final so the response handler can use the same URL as the cache key.
		final String apiUrl = BaseActivity.composeApiUrl(webMethod, param);

		// first, we check if we have the data cached already
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String result = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(result)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(result);
				return;
			}
		}

		// The request is asynchronous: onStart runs first, then onSuccess or onFailure, then
		// onFinish.
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				BaseActivity.loadingDialog = ProgressDialog.show(
						getActivity(),
						"", getString(R.string.msg_loading), true);
			}
			
			@Override
			public void onFinish() { // when the request succeeds or fails, this block will be triggered
				BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());

				// getActivity() returns null once the fragment is detached, and the toast is
				// skipped in that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				// if we got a success API response, we write to cache
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);

				// The response is written to cache before it is parsed, whatever its status field
				// says.
				renderData2Screen(response);
			}
		});
	}

	private void resetScreen() {
		// Without this clear, each render would add another table to tabular, and the page would
		// show stacked copies.
		tabular.clearAllTable();
		webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
	}

	private void renderData2Screen(String response) {
		try {
			JSONObject o = new JSONObject(response);

			// A table is drawn only for status "success" with at least one row; any other status,
			// an empty data array or a parse exception ends at the zero-item dialog.
			if (o.getString("status").equals("success")) {
				resetScreen();

				JSONArray _data = o.getJSONArray("data");
				int _size = _data.length();
				
				if (_size > 0) {
					Table table1 = new Table("");

					StringBuilder htmlBuffer = new StringBuilder();
					
					htmlBuffer.append("<thead>");
						htmlBuffer.append("<tr>");
							// The colspans 5 and 4 add up to the nine header cells below and the
							// nine cells in each body row.
							htmlBuffer.append("<th colspan=\"5\">Commitment</th>");
							htmlBuffer.append("<th colspan=\"4\" class=\"tableColumnActual\">Actual</th>");
						htmlBuffer.append("</tr>");
						htmlBuffer.append("<tr>");
							htmlBuffer.append("<th>Period</th>");
							htmlBuffer.append("<th>Total Approved Marketing Support Budget (RM)</th>");
							htmlBuffer.append("<th>Additional Product Sales (RM)</th>");
							htmlBuffer.append("<th>Target for This Period (RM)</th>");
							htmlBuffer.append("<th>Expected Incremental Sales Growth</th>");
							htmlBuffer.append("<th class=\"tableColumnActual\">Marketing Support Spend (RM)</th>");
							htmlBuffer.append("<th class=\"tableColumnActual\">Product Sales (RM)</th>");
							htmlBuffer.append("<th class=\"tableColumnActual\">Total (RM)</th>");
							htmlBuffer.append("<th class=\"tableColumnActual\">Incremental Sales Growth</th>");
						htmlBuffer.append("</tr>");
					htmlBuffer.append("</thead>");

					htmlBuffer.append("<tbody>");
					for (int i = 0; i < _size; i++) {
						JSONObject _item = _data.getJSONObject(i);

						htmlBuffer.append("<tr>");
							// Each value is HTML-escaped before it goes into the markup; a missing
							// key makes getString throw, and the whole table is dropped in the
							// catch.
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(_item.getString("period_code"))).append("</td>");
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(_item.getString("budget_sales_amount"))).append("</td>");
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(_item.getString("additional_sales_amount_target"))).append("</td>");
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(_item.getString("sales_amount_target"))).append("</td>");
							// The server value is a bare number, so "12.5" is shown as "12.5%".
							htmlBuffer.append("<td>").append(TextUtils.htmlEncode(_item.getString("target_percentage"))).append("%</td>");
							htmlBuffer.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(_item.getString("marketing_support_spend"))).append("</td>");
							htmlBuffer.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(_item.getString("product_sales_amount"))).append("</td>");
							htmlBuffer.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(_item.getString("total_sales_amount"))).append("</td>");
							htmlBuffer.append("<td class=\"tableColumnActual\">").append(TextUtils.htmlEncode(_item.getString("incremental_sales_growth"))).append("%</td>");
						htmlBuffer.append("</tr>");
					}
					htmlBuffer.append("</tbody>");

					table1.setRawHtml(htmlBuffer.toString());
					this.tabular.addTable(table1);
					
					reloadWebview();
					return;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}

		// This is reached for a non-success status, empty data or any exception raised while
		// parsing.
		BaseActivity.zeroItemFoundDialog.show();
	}

	public void reloadWebview() {
		// toHtml renders every table in tabular; resetScreen ensures there is only the one just
		// added.
		String htmlBuffer = this.tabular.toHtml();

		Log.v(TAG, "html: " + htmlBuffer);

		webView.loadDataWithBaseURL("file:///android_asset/", htmlBuffer, "text/html", "UTF-8", null);
	}
}
