/*
 * Shows a sell-through sales table for the content item named in the fragment arguments.
 * onCreateView builds a title and an empty table, then getData fills it either from the per-user
 * API cache or from an asynchronous GET. Both paths hand the JSON body to renderData2Screen, which
 * rebuilds the table rows. The table exists only when an item was found, so rendering depends on
 * onCreateView having created it first.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpDashboardSellThruSales extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Log tag
	 */
	static final String TAG = "FragmentPcpSellThruSales";

	/**
	 * Root container from the shared linear layout; the title and the table are added to it in
	 * that order.
	 */
	private LinearLayout linearLayoutPcpSellThruSales;

	/**
	 * The content related to this fragment
	 */
	private Content.Item mItem;

	/**
	 * Null unless mItem was resolved in onCreateView; resetScreen and renderData2Screen write to
	 * it without a null check.
	 */
	private TableLayout tableLayoutPcpSellThruSales;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpDashboardSellThruSales() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_linearlayout,
				container, false);

		linearLayoutPcpSellThruSales = ((LinearLayout) rootView
				.findViewById(R.id.linearLayoutCommon));

		// With no matching item the view stays empty and no fetch starts.
		if (mItem != null) {
			TextView textViewTitle = new TextView(getActivity());
			textViewTitle.setTextAppearance(getActivity(), R.style.subTitle);
			textViewTitle.setText("TOTAL SALES UNIT");
			linearLayoutPcpSellThruSales.addView(textViewTitle,
					BaseActivity.subTitleLayoutParams);

			tableLayoutPcpSellThruSales = new TableLayout(getActivity());
			tableLayoutPcpSellThruSales.setBackgroundResource(R.drawable.box1);
			linearLayoutPcpSellThruSales.addView(tableLayoutPcpSellThruSales,
					BaseActivity.tableLayoutParams);

			// Passing false lets a valid cached body be used before any network request.
			getData(BaseActivity.httpClient, false);
		}

		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		// mItem is re-read from the arguments so the title does not depend on onCreate having run;
		// an unknown or missing id returns "".
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String strRet = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			strRet = mItem.name;
		}
		return strRet;
	}

	/**
	 * Fetch data from cache or server
	 */
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		final String apiUrl = BaseActivity.composeApiUrl("pcpSellThruSales");
		// The cache is consulted unless forceRefresh is set or the "cacheEnabled" preference is
		// false; that preference defaults to true when unset.
		if (!forceRefresh
				&& BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			// get from cache first
			String resultFromCache = BaseActivity.getFromAPICache(
					getActivity(), apiUrl, BaseActivity.thisUserId);
			// A cache hit renders and returns, so no request is sent and no loading dialog is
			// shown.
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl,
						BaseActivity.thisUserId);
				// render
				renderData2Screen(resultFromCache);

				// skip fetching from server
				return;
			}
		}
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is kept in a static field on BaseActivity so onFinish can dismiss it
				// after either success or failure.
				BaseActivity.loadingDialog = ProgressDialog.show(
						getActivity(), "", "Loading... Please wait.",
						true);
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
				// The callback can arrive after the fragment is detached, when getActivity() is
				// null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				// Only a success body is cached. renderData2Screen leaves the table unchanged for
				// any other.
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl,
						BaseActivity.thisUserId, response);

				renderData2Screen(response);
			}
		});
	}

	private void resetScreen() {
		tableLayoutPcpSellThruSales.removeAllViews();
	}

	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any status other than "success" leaves the current rows in place; a missing "status"
			// key throws and falls into the catch.
			if (json.getString("status").equals("success")) {
				// Old rows are removed only after the status check, so the table is never cleared
				// for a failed response.
				resetScreen();
				JSONArray list = json.getJSONArray("data");
				final int length = list.length();
				// For example, data [{"product_type":"A","quantity":"3"}] yields one row showing
				// "A" on the left and "3" on the right.
				for (int i = 0; i < length; i++) {
					final JSONObject e = list.getJSONObject(i);

					// add into screen
					final TableRow tableRow = new TableRow(getActivity());
					TextView textViewTmp1 = new TextView(getActivity());
					textViewTmp1.setText(e.getString("product_type"));
					textViewTmp1.setGravity(Gravity.LEFT);

					TextView textViewTmp2 = new TextView(getActivity());
					textViewTmp2.setText(e.getString("quantity"));
					textViewTmp2.setGravity(Gravity.RIGHT);

					// Both cells get weight 0.5, so each takes half of the row width.
					tableRow.addView(textViewTmp1, new TableRow.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
					tableRow.addView(textViewTmp2, new TableRow.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));

					this.tableLayoutPcpSellThruSales.addView(tableRow,
							new TableLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					Log.v(TAG, "item: " + e.getString("product_type"));
				}
			}
		} catch (Exception e) {
			// If a key is missing partway through the loop, the rows added before it stay in the
			// table, because it was already cleared.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Failed to read sales data", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
