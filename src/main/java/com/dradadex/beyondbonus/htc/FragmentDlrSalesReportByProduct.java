/*
 * A fragment that lets a dealer pick a product category and a year, then fetches a sales table and
 * a sales chart as JSON and passes both strings to the host activity. The category list comes from
 * the API cache in getSpinnerData, or from the network in getProductCategoryData, and
 * populateSpinner fills the spinner from it. On search, doSearch builds the table and chart URLs
 * and returns a cached pair when both entries are valid JSON. Otherwise getData fetches the table,
 * checks its listCount, and only then calls getSecondData for the chart, which ends in
 * onDataDownload. The HTTP client, loading dialog, preferences and cache are static state shared
 * through BaseActivity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDlrSalesReportByProduct extends SherlockFragment {
	static final String TAG = "FragmentDlrSalesReportByProduct";
	/**
	 * Query parameter names that doSearch puts into the report URLs.
	 */
	static final String PARAM_REPORT = "reportType";
	static final String PARAM_YEAR = "year";
	static final String PARAM_CATEGORY = "productCategory";
	/**
	 * Report type codes; the table request in doSearch sends TYPE_MONTHLY.
	 */
	static final String TYPE_FULL = "1";
	static final String TYPE_QUARTERLY = "2";
	static final String TYPE_MONTHLY = "3";
	static final String TYPE_MONTHLYGT = "30";

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Backs the year spinner's adapter; onCreateView refills it from the current year down to
	 * 2000.
	 */
	protected List<String> arrayListYear = new ArrayList<String>();
	/**
	 * Backs the category spinner's adapter; populateSpinner changes it through the adapter's clear
	 * and add.
	 */
	protected List<String> arrayListProductCategory = new ArrayList<String>();
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	protected Spinner spinnerProductCategory;
	protected ArrayAdapter<String> arrayAdapterProductCategory;

	protected Spinner spinnerYear;
	protected ArrayAdapter<String> arrayAdapterYear;

	protected Button buttonSearch;

	/**
	 * Raw response bodies. jsonTable is set in getData and read later in getSecondData, so the
	 * table must arrive before the chart.
	 */
	String jsonCategory;
	String jsonTable;
	String jsonChart;
	/**
	 * Built in onCreate; it is both the request URL and the cache key for categories.
	 */
	String urlCategory;

	Activity mActivity;

	/**
	 * noDataFound fires when the table reports a listCount of zero or less. onDataDownload
	 * receives the raw table and chart JSON, from either the network or the cache.
	 */
	public interface FragmentCallbackListener {
		void noDataFound();

		void onDataDownload(String jsonTable, String jsonChart);
	}

	FragmentCallbackListener callbackListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
		try {
			// The host activity must implement FragmentCallbackListener, or attaching fails with a
			// ClassCastException.
			callbackListener = (FragmentCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataDownloadListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		// Depends on BaseActivity.thisDealerMarchantId being set before this fragment is created.
		urlCategory = BaseActivity.composeApiUrl("getProductCategory", "merchantId="
				+ BaseActivity.thisDealerMarchantId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.fragment_dlr_salesreport_byproduct, container, false);

		spinnerProductCategory = (Spinner) rootView
				.findViewById(R.id.spinnerProductCategory);
		// The adapter wraps arrayListProductCategory itself, so changes made through the adapter
		// land in that list.
		arrayAdapterProductCategory = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, arrayListProductCategory);
		arrayAdapterProductCategory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProductCategory.setAdapter(arrayAdapterProductCategory);

		spinnerYear = (Spinner) rootView.findViewById(R.id.spinnerYear);
		arrayAdapterYear = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item,
				arrayListYear);
		arrayAdapterYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(arrayAdapterYear);

		// If the current year is Y, the list becomes Y, Y-1, …, 2000, newest first, so selection 0
		// is the current year.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int minYear = 2000;
		arrayListYear.clear();
		for (int i = thisYear; i >= minYear; i--)
			arrayListYear.add(Integer.toString(i));
		spinnerYear.setSelection(0);
		// The list was changed directly after the adapter was attached, so the adapter must be
		// told to redraw.
		arrayAdapterYear.notifyDataSetChanged();

		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false lets a search be answered from the cache.
				doSearch(false);
			}
		});

		// Categories load as soon as the view exists. Until they arrive the spinner is empty and
		// doSearch returns early.
		getSpinnerData(false);

		return rootView;
	}

	/**
	 * Re-reads the item from the arguments on each call and returns "name (dealer merchant name)",
	 * or an empty string when no item matches.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		String title = "";
		if (mItem != null) {
			title = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + title);
		}
		return title;
	}

	/**
	 * On success the response is cached under urlCategory and the current user id, then shown in
	 * the spinner. On failure only a toast appears and the spinner is left unchanged.
	 */
	private void getProductCategoryData(final AsyncHttpClient httpClient) {
		Log.v(TAG, "call getProductCategoryData");
		httpClient.get(urlCategory,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// A new dialog is shown only when a dialog object already exists and is
						// hidden. If loadingDialog is null, no dialog is shown.
						if (BaseActivity.loadingDialog != null && !BaseActivity.loadingDialog.isShowing()) {
							BaseActivity.loadingDialog = ProgressDialog
									.show(mActivity, "",
											mActivity
													.getString(R.string.msg_loading),
											true);
						}
					}


					@Override
					public void onFinish() {
						// Runs after both success and failure, so the dialog is closed either way.
						if (BaseActivity.loadingDialog != null)
							BaseActivity.loadingDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.v(TAG,
								"failed to login: " + error.getMessage());

						Toast.makeText(mActivity, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String response) {
						Log.v(TAG, "response: " + response);
						jsonCategory = response;
						BaseActivity.writeDynamicAPICache(mActivity,
								urlCategory, BaseActivity.thisUserId, response);
						populateSpinner();
					}
				});
	}

	/**
	 * Requests the table first. The chart is requested only when data.meta.listCount is above
	 * zero. Otherwise the dialog is dismissed and noDataFound is called. The dialog is
	 * dismissed in each branch rather than in onFinish.
	 */
	private void getData(final AsyncHttpClient httpClient, final String urlTable,
			final String urlChart) {
		Log.v(TAG, "call getData");
		httpClient.get(urlTable, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (BaseActivity.loadingDialog != null && !BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog
							.show(mActivity, "",
									"Loading... Please wait.",
									true);
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());

				Toast.makeText(mActivity, error.getMessage(),
						Toast.LENGTH_SHORT).show();

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response for jsonTable: " + response);
				try {
					JSONObject json = new JSONObject(response);

					// check number of list count
					int listCount = json.getJSONObject("data")
							.getJSONObject("meta")
							.getInt("listCount");
					if (listCount > 0) {
						// Only non-empty results are cached, so an empty result is requested again
						// on the next search.
						jsonTable = response;
						BaseActivity.writeDynamicAPICache(mActivity, urlTable,
								BaseActivity.thisUserId, response);

						// Closed before the chart request; getSecondData's onStart then shows a
						// fresh dialog because this one is no longer showing.
						if (BaseActivity.loadingDialog != null) {
							BaseActivity.loadingDialog.dismiss();
						}

						getSecondData(BaseActivity.httpClient, urlChart);
					} else {
						if (BaseActivity.loadingDialog != null) {
							BaseActivity.loadingDialog.dismiss();
						}
						callbackListener.noDataFound();
					}
				} catch (JSONException ex) {
					// Apart from this log line, a malformed table response only closes the dialog.
					Log.w(TAG, "Exception on " + urlTable + ": " + ex.toString());
					if (BaseActivity.loadingDialog != null) {
						BaseActivity.loadingDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Fetches the chart, stores and caches the response, then hands it to the host together with
	 * the jsonTable stored by getData. The chart body is not parsed here, so whatever text arrives
	 * is forwarded as is.
	 */
	void getSecondData(AsyncHttpClient httpClient, final String urlChart) {
		httpClient.get(urlChart, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog
							.show(mActivity, "",
									mActivity
											.getString(R.string.msg_loading),
									true);
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());

				Toast.makeText(mActivity, error.getMessage(),
						Toast.LENGTH_SHORT).show();

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response for jsonChart: " + response);
				jsonChart = response;
				BaseActivity.writeDynamicAPICache(mActivity, urlChart,
						BaseActivity.thisUserId, response);

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}

				callbackListener.onDataDownload(jsonTable, jsonChart);
			}
		});
	}

	/**
	 * Parses jsonCategory. Only a "success" status replaces the items, with each entry's
	 * product_category; any other status leaves them as they were. An error partway through the
	 * loop keeps the items added so far.
	 */
	void populateSpinner() {
		Log.v(TAG, "call populateSpinner");
		try {
			JSONObject json = new JSONObject(jsonCategory);
			String status = json.getString("status");
			if (status.equals("success")) {
				arrayAdapterProductCategory.clear();
				JSONArray list = json.getJSONArray("data");
				int length = list.length();
				for (int i=0; i<length; i++) {
					JSONObject obj = list.getJSONObject(i);

					Log.v(TAG, "Product Category: " + obj.getString("product_category"));
					arrayAdapterProductCategory.add(obj
							.getString("product_category"));
				}
			}
		} catch (Exception ex) {
			Log.v(TAG, "failed to parse grabbed data: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * The cache is on unless the "cacheEnabled" preference is false, and forceRefresh skips it. A
	 * missing or invalid cache entry falls through to a network fetch.
	 */
	void getSpinnerData(boolean forceRefresh) {
		Log.v(TAG, "call getSpinnerData");
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			jsonCategory = BaseActivity.getFromAPICache(mActivity, urlCategory,
					BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(jsonCategory)) {
				populateSpinner();
				return;
			}
		}

		getProductCategoryData(BaseActivity.httpClient);
	}

	/**
	 * forceRefresh true skips the cache and always fetches from the network.
	 */
	void doSearch(boolean forceRefresh) {
		Object selectedCategoryItem = spinnerProductCategory.getSelectedItem();
		// Nothing is selected while categories are still loading, so the search is ignored.
		if (selectedCategoryItem == null)
			return;
		String selectedProductCategory = selectedCategoryItem.toString();
		String selectedYear = spinnerYear.getSelectedItem().toString();
		HashMap<String, String> paramsTable = new HashMap<String, String>();
		paramsTable.put(PARAM_REPORT, TYPE_MONTHLY);
		paramsTable.put(PARAM_YEAR, selectedYear);
		paramsTable.put(PARAM_CATEGORY, selectedProductCategory);

		// The chart URL carries only the year, so the chart is not filtered by category or report
		// type, while the table is.
		HashMap<String, String> paramsChart = new HashMap<String, String>();
		paramsChart.put(PARAM_YEAR, selectedYear);

		String urlTable = BaseActivity.composeApiUrl("dlrSalesByProductType", "merchantId="
				+ BaseActivity.thisDealerMarchantId, paramsTable);
		String urlChart = BaseActivity.composeApiUrl("dlrSalesByProductType", "merchantId="
				+ BaseActivity.thisDealerMarchantId, paramsChart);

		// The cache is used only when both entries are valid JSON; if either fails, both are
		// fetched again.
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String cacheTable = BaseActivity.getFromAPICache(mActivity, urlTable,
					BaseActivity.thisUserId);
			String cacheChart = BaseActivity.getFromAPICache(mActivity, urlChart,
					BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(cacheTable)
					&& BaseActivity.isValidJson(cacheChart)) {

				// The toast is based on the table's cache entry only.
				BaseActivity.showToastReadFromCacheAgo(mActivity, urlTable,
						BaseActivity.thisUserId);

				// The cached path skips the listCount check that getData applies.
				callbackListener.onDataDownload(cacheTable, cacheChart);

				return;
			}
		}

		getData(BaseActivity.httpClient, urlTable, urlChart);
	}
}
