/*
 * Fetches a report listing every product of the dealer held in BaseActivity, from the API cache or
 * over HTTP, and shows it as a single HTML table in a WebView. onCreate resolves the content item
 * from the arguments, and onCreateView configures the WebView and the Tabular builder before
 * calling getData, but only for a resolved item. getData picks the endpoint by user role and
 * renders valid cached JSON directly. Otherwise it fetches asynchronously and, while the fragment
 * is still attached, caches the body and renders it. renderData2Screen turns each list entry into
 * one row and loads the HTML, or shows the shared zero-item dialog on failure.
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
 * A fragment showing the product performance of all products of the current
 * dealer in a single table.
 */
public class FragmentDlrDashboardPrincipalProductPerformanceAll extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	static final String TAG = "FragmentDlrDashboardPrincipalProductPerformanceAll";
	/**
	 * Created in onCreateView and cleared before each render, so it only ever holds the one table
	 * of the latest response.
	 */
	Tabular tabular;
	protected WebView webView;

	/**
	 * The content item this fragment represents.
	 */
	private Content.Item mItem;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardPrincipalProductPerformanceAll() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the id is missing or unknown, mItem stays null and no data is requested.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP
					.get(getArguments()
							.getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_common_tabular, container,
				false);
		webView = (WebView) rootView.findViewById(R.id.webViewTabular);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#777777"));
		// Defaults to true, so pages open zoomed out to fit the table's width unless the
		// preference is turned off.
		if(BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		// enable zooming feature
		webView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls needs API 11, hence the guard and the NewApi suppression.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB){
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");
		
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}
		return rootView;
	}
	/**
	 * Returns "name (merchant name)", or an empty string when no item resolves.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		
		// re-read the item, it may not be set yet
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP
					.get(getArguments()
							.getString(ARG_ITEM_ID));
		}
		
		String ret = "";
		if(mItem!=null) {
			ret = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return "+ ret);
		}
		return ret;
	}	
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		// Both endpoints get the same query; only the endpoint name depends on whether the role is
		// ASSOCIATE.
		String requestUrl = BaseActivity.thisUserRole2 == BaseActivity.UserRoles.ASSOCIATE ? 
				BaseActivity.composeApiUrl("ascProductPerformance", "reportType=3&productCategory=ALL&merchantId=" + BaseActivity.thisDealerMarchantId) : 
				BaseActivity.composeApiUrl("dlrProductPerformance", "reportType=3&productCategory=ALL&merchantId=" + BaseActivity.thisDealerMarchantId);
		
		// forceRefresh or a false cacheEnabled preference bypasses the cache; an invalid cached
		// body also falls through to the request.
		if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			// try and read API from cache
			String s = BaseActivity.getFromAPICache(getActivity(), requestUrl, BaseActivity.thisUserId);
			if(BaseActivity.isValidJson(s)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), requestUrl, BaseActivity.thisUserId);
				renderData2Screen(s);
				return;
			}
		}

		// Final copy of the URL so the anonymous handler can use it as the cache key.
		final String s = requestUrl;
		httpClient.get(requestUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Stored in the static BaseActivity.loadingDialog so onFinish can dismiss it.
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.msg_loading), true);
			}
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: "
						+ error.getMessage());
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), error.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);
				// A detached fragment has no activity, so the response is neither cached nor
				// rendered.
				if (getActivity() == null) {
					return;
				}
				BaseActivity.writeDynamicAPICache(getActivity(), s, BaseActivity.thisUserId, content);
				renderData2Screen(content);
			}
		});
	}
	private void resetScreen() {
		tabular.clearAllTable();
		webView.loadDataWithBaseURL(
				"file:///android_asset/", "", "text/html", "UTF-8", null);
	}
	private void renderData2Screen(String rawContent) {
		try {
			JSONObject json = new JSONObject(rawContent);
			if(json.getString("status").equals("success")) {
				// Clears earlier tables and blanks the WebView before the new table is built.
				resetScreen();
				
				// Unlike the per-category view, this table has no title, and its rows carry no CSS
				// class.
				Table table = new Table();
				table.addHeader(new TableHeader("Product", 1));
				table.addHeader(new TableHeader("Total Sales (RM)", 2));
				table.addHeader(new TableHeader("Total Points Earned", 3));
				table.addHeader(new TableHeader("Total Cash Incentive (RM)", 4));
				
				JSONArray ja = json.getJSONObject("data").getJSONArray("list");
				// One row per entry in list order; an empty list still renders a table with
				// headers and no rows.
				for(int i=0; i<ja.length(); ++i) {
					JSONObject o = ja.getJSONObject(i);
					table.addRow(new TableRow(
							o.getString("product_name"),
							o.getString("sales_amount"),
							o.getString("total_point_earned"),
							o.getString("total_cash_earned")
							));
				}
				tabular.addTable(table);
				// Returning here skips the zero-item dialog, which is reached only on an exception
				// or a status other than success.
				reloadWebview();
				return;
			} 
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
		BaseActivity.zeroItemFoundDialog.show();
	}
	public void reloadWebview() {
		String html = tabular.toHtml();
		Log.v(TAG, "html: " + html);
		// The asset folder is the base URL, so relative references in the generated HTML resolve
		// against the app's assets.
		webView.loadDataWithBaseURL(
				"file:///android_asset/", html, "text/html", "UTF-8", null);		
	}
}
