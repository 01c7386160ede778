/*
 * Fetches a top-and-bottom product report for the dealer held in BaseActivity, from the on-disk
 * API cache or over HTTP, and shows it as HTML tables in a WebView. onCreate resolves the content
 * item from the fragment arguments, and onCreateView sets up the WebView and the Tabular builder,
 * then starts getData only if an item was found. getData picks the endpoint by user role and
 * renders cached JSON when it can. Otherwise it requests the data asynchronously, caches the
 * response and hands it to renderData2Screen. That method rebuilds one Table per category and
 * loads the generated HTML; a failed parse or a status other than success shows the shared
 * zero-item dialog.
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
 * A fragment showing the top and bottom product performance of the current
 * dealer, one table per product category.
 */
public class FragmentDlrDashboardPrincipalProductPerformance extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	static final String TAG = "FragmentDlrDashboardPrincipalProductPerformance";
	/**
	 * Filled by renderData2Screen and turned into HTML by reloadWebview; it is created in
	 * onCreateView, which must run before any render.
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
	public FragmentDlrDashboardPrincipalProductPerformance() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mItem stays null if the argument is absent or the id is not in ITEM_MAP, and then
		// onCreateView skips loading data.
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
		// The preference defaults to true, so unless it is turned off, pages open zoomed out to
		// their full width.
		if(BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		// enable zooming feature
		webView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls needs API 11, hence the version guard and the NewApi suppression;
		// on older devices only setSupportZoom applies.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB){
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}
		tabular = new Tabular("");
		tabular.setResponsiveView(false);
		tabular.addCssFilePath("master/style.css");
		
		// Loading here means each new view fetches or re-reads the data, since tabular and webView
		// are recreated with the view.
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}
		return rootView;
	}
	/**
	 * Returns "name (merchant name)", or an empty string when the item cannot be resolved from the
	 * arguments.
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
		// ASSOCIATE users get the asc endpoint and every other role gets the dlr one; both pass
		// the same merchantId query.
		String requestUrl = BaseActivity.thisUserRole2 == BaseActivity.UserRoles.ASSOCIATE ? 
				BaseActivity.composeApiUrl("ascProductPerformanceTopBottom", "merchantId=" + BaseActivity.thisDealerMarchantId) :
				BaseActivity.composeApiUrl("dlrProductPerformanceTopBottom", "merchantId=" + BaseActivity.thisDealerMarchantId);
		
		// The cache is skipped when forceRefresh is set or the cacheEnabled preference (default
		// true) is false; a missing or invalid cached body falls through to the network request.
		if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			// try and read API from cache
			String s = BaseActivity.getFromAPICache(getActivity(), requestUrl, BaseActivity.thisUserId);
			if(BaseActivity.isValidJson(s)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), requestUrl, BaseActivity.thisUserId);
				renderData2Screen(s);
				return;
			}
		}

		// The anonymous handler can only capture a final local, so the URL is copied here for the
		// cache write in onSuccess.
		final String s = requestUrl;
		httpClient.get(requestUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is kept in the static BaseActivity.loadingDialog so onFinish can
				// dismiss it.
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "",
						"Loading... Please wait.", true);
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
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);
				// The body is cached under the same URL and user id that the cache read above
				// uses, before it is rendered.
				BaseActivity.writeDynamicAPICache(getActivity(), s, BaseActivity.thisUserId, content);
				renderData2Screen(content);
			}
		});
	}
	/**
	 * Clearing tabular first stops a second render from adding its tables after those of the
	 * first.
	 */
	private void resetScreen() {
		tabular.clearAllTable();
		webView.loadDataWithBaseURL(
				"file:///android_asset/", "", "text/html", "UTF-8", null);
	}
	private void renderData2Screen(String rawContent) {
		try {
			JSONObject json = new JSONObject(rawContent);
			// A missing status or data key throws and lands in the catch; any other status skips
			// the rendering and falls through to the dialog below.
			if(json.getString("status").equals("success")) {
				resetScreen();				
				JSONArray ja = json.getJSONObject("data").getJSONArray("list");
				// Each list entry becomes one table titled by its productCategory; for example, 3
				// top and 2 bottom entries give 5 rows, the top ones first.
				for(int j=0; j<ja.length(); ++j) {
					JSONObject jo = ja.getJSONObject(j);
					JSONArray jaTop = jo.getJSONArray("top");
					JSONArray jaBottom = jo.getJSONArray("bottom");
					Table table = new Table(jo.getString("productCategory"));
					table.addHeader(new TableHeader("Product", 1));
					table.addHeader(new TableHeader("Total Sales (RM)", 2));
					table.addHeader(new TableHeader("Total Points Earned", 3));
					table.addHeader(new TableHeader("Total Cash Incentive (RM)", 4));

					for(int k=0; k<jaTop.length(); ++k) {
						JSONObject joTop = jaTop.getJSONObject(k);
						TableRow tr = new TableRow();
						// The "top" and "bottom" classes let the stylesheet tell the two groups of
						// rows apart.
						tr.setClasses("top");
						tr.setCells(
								joTop.getString("product_name"),
								joTop.getString("sales_amount"),
								joTop.getString("total_point_earned"),
								joTop.getString("total_cash_earned")
						);
						table.addRow(tr);
					}
					for(int k=0; k<jaBottom.length(); ++k) {
						JSONObject joBottom = jaBottom.getJSONObject(k);
						TableRow tr = new TableRow();
						tr.setClasses("bottom");
						tr.setCells(
								joBottom.getString("product_name"),
								joBottom.getString("sales_amount"),
								joBottom.getString("total_point_earned"),
								joBottom.getString("total_cash_earned")
						);
						table.addRow(tr);
					}
					tabular.addTable(table);
				}
				// Returning here is the only way to skip the zero-item dialog.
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
		// With the asset folder as base URL, relative references in the HTML, such as the
		// stylesheet path, resolve against the app's assets.
		webView.loadDataWithBaseURL(
				"file:///android_asset/", html, "text/html", "UTF-8", null);		
	}
}
