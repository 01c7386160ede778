/*
 * Fetches a dealer incentive summary as JSON and shows it as an HTML table inside a WebView.
 * onCreate resolves mItem from the fragment arguments. onCreateView sets up the WebView and a
 * Tabular builder, then calls getData only when an item was found. getData renders a cached reply
 * at once when caching is allowed and the cached text is valid JSON; otherwise it sends an
 * asynchronous GET, caches the body on HTTP success and renders it. renderData2Screen rebuilds the
 * single table on each call and hands the generated HTML to reloadWebview, or shows the shared
 * no-items dialog when the reply cannot be used.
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

public class FragmentDlrDashboardIncentiveSummary extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	static final String TAG = "FragmentDlrDashboardIncentiveSummary";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	protected WebView webView;

	/**
	 * Holds the tables that reloadWebview turns into HTML; renderData2Screen clears and refills
	 * it, so it must be created in onCreateView before any render runs.
	 */
	Tabular tabular;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardIncentiveSummary() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() returns null for a fragment created without a Bundle, so this call
		// expects arguments to have been set.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_common_tabular,
				container, false);

		webView = (WebView) rootView.findViewById(R.id.webViewTabular);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#777777"));

		// The preference defaults to true when unset; overview mode together with a wide viewport
		// lets the table page open zoomed out to the screen width.
		if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}

		webView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls exists only from API 11, hence this check and the NewApi
		// suppression; pinch zoom stays on while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}

		// add tabular code
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");

		// Without a resolved item nothing is fetched and the WebView stays blank.
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}
		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		// Re-reads the item here so a title can be produced even before onCreate has run; an
		// unknown ID gives an empty string.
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

	protected void getData(AsyncHttpClient client, boolean disableCache) {
		Log.v(TAG, "call getData");

		// pick from cache if any
		String apiUrl = BaseActivity.composeApiUrl("dlrIncentiveSummary");
		// The cache is read only when disableCache is false and the cacheEnabled preference, true
		// by default, is on; passing true always goes to the network.
		if ((!disableCache)
				&& (BaseActivity.prefs.getBoolean("cacheEnabled", true))) {
			String dataContent = BaseActivity.getFromAPICache(getActivity(),
					apiUrl, BaseActivity.thisUserId);
			// A missing or malformed cache entry falls through to the network request below.
			if (BaseActivity.isValidJson(dataContent)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl,
						BaseActivity.thisUserId);
				renderData2Screen(dataContent);
				return;
			}
		}

		client.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Kept in a static BaseActivity field so that onFinish, which follows both success
				// and failure, can dismiss it.
				BaseActivity.loadingDialog = ProgressDialog.show(
						getActivity(), "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				// The reply can arrive after the fragment is detached, when getActivity() returns
				// null, so the toast is skipped then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);

				// Only a success body is cached, so a failure reply is never what the next cached
				// read renders.
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl,
						BaseActivity.thisUserId, content);
				renderData2Screen(content);
			}
		});
	}

	/**
	 * Runs before each rebuild so that a later getData call replaces the table instead of adding a
	 * second one beside it.
	 */
	private void resetScreen() {
		// just clean up the single table from tabular
		tabular.clearAllTable();

		// clear the whole tabular html in the webview
		webView.loadDataWithBaseURL("file:///android_asset/",
				"", "text/html", "UTF-8", null);
	}

	private void renderData2Screen(String content) {
		try {
			JSONObject respJson = new JSONObject(content);
			String respStatus = respJson.getString("status");
			// Any other status, and any missing key or malformed body caught below, ends at the
			// no-items dialog.
			if (respStatus.equals("success")) {
				// clean up for reset
				resetScreen();

				// construct tabular rows
				Table tabularTable = new Table();

				// Header order matches the order of the four values passed to each TableRow below.
				TableHeader tabularHeader = new TableHeader("Principal", 1);
				tabularTable.addHeader(tabularHeader);

				tabularHeader = new TableHeader("Total Sales To Date (RM)", 2);
				tabularTable.addHeader(tabularHeader);

				tabularHeader = new TableHeader("Total Points Earned", 3);
				tabularTable.addHeader(tabularHeader);

				tabularHeader = new TableHeader("Total Cash Incentive (RM)", 4);
				tabularTable.addHeader(tabularHeader);

				JSONObject dataJson = respJson.getJSONObject("data");
				JSONArray listJson = dataJson.getJSONArray("list");
				// A missing list or total throws into the catch; because resetScreen has already
				// run, the WebView is then left blank behind the dialog.
				JSONObject totalJson = dataJson.getJSONObject("total");

				// getString turns numbers into text, so a value of 1500.5 shows as 1500.5 with no
				// formatting; an empty list yields a table with only the TOTAL row.
				for (int i = 0, j = listJson.length(); i < j; i++) {
					JSONObject itemJson = listJson.getJSONObject(i);
					TableRow tabularRow = new TableRow(
							itemJson.getString("principal_name"),
							itemJson.getString("total_sales_amount"),
							itemJson.getString("total_point_earned"),
							itemJson.getString("total_cash_earned"));
					tabularTable.addRow(tabularRow);
				}

				// total
				TableRow tabularRow = new TableRow("TOTAL",
						totalJson.getString("total_sales_amount"),
						totalJson.getString("total_point_earned"),
						totalJson.getString("total_cash_earned"));
				tabularTable.addRow(tabularRow);

				// add tabular into webview
				tabular.addTable(tabularTable);
				reloadWebview();
				return;
			}
		} catch (Exception ex) {
			Log.v(TAG, "failed to parse grabbed data: " + ex.getMessage());
			ex.printStackTrace();
		}

		BaseActivity.zeroItemFoundDialog.show();
	}

	public void reloadWebview() {
		// toHtml covers every table added since the last clearAllTable, which here is the single
		// table from renderData2Screen.
		String htmlBuffer = tabular.toHtml();
		Log.v(TAG, "html: " + htmlBuffer);

		webView.loadDataWithBaseURL("file:///android_asset/",
				htmlBuffer, "text/html", "UTF-8", null);
	}

}
