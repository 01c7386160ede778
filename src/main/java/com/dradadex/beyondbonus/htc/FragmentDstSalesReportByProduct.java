/*
 * Lets the user pick a product category and a year, then fetches a sales-by-product report as two
 * JSON responses, a monthly table and a full chart, and passes both to the host activity through
 * FragmentCallbackListener. Categories load through getSpinnerData, either from the cache or from
 * getProductCategoryData, and populateSpinner fills the spinner from jsonCategory. The search
 * button calls doSearch, which either serves both responses from the cache or chains getMainJson
 * and getSecondJson; the chart request starts only after the table response reports rows.
 * Responses are cached per URL and user id, and the shared BaseActivity.loadingDialog is shown and
 * dismissed across these requests.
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

public class FragmentDstSalesReportByProduct extends SherlockFragment {

	static final String TAG = "FragmentDstSalesReportByProduct";

	/**
	 * Action names passed to BaseActivity.composeApiUrl to build request URLs.
	 */
	final static String ACTION_PRODUCT_CATEGORY = "getProductCategory";
	final static String ACTION_DIS_PRODUCT = "distSalesByProductType";
	/**
	 * Query parameter keys sent with each report request.
	 */
	final static String PARAM_CATEGORY = "productCategory";
	final static String PARAM_YEAR = "year";
	final static String PARAM_REPORT = "reportType";
	/**
	 * reportType values; doSearch uses TYPE_MONTHLY for the table and TYPE_FULL for the chart.
	 */
	final static String TYPE_FULL = "1";
	final static String TYPE_QUARTERLY = "2";
	final static String TYPE_MONTHLY = "3";
	final static String TYPE_MONTHLYGT = "30";

	protected Spinner spinnerYear;
	protected Spinner spinnerProductCategory;
	protected ArrayAdapter<String> arrayAdapterYear, arrayAdapterProductCategory;
	/**
	 * Backing lists for the two spinner adapters.
	 */
	protected List<String> arrayListYear = new ArrayList<String>();
	protected List<String> arrayListProductCategory = new ArrayList<String>();
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();
	protected Button buttonSearch;

	/**
	 * Set once in onCreate; getSpinnerData and the category request both read it.
	 */
	String urlCategory;
	String jsonCategory;
	String jsonTable;
	String jsonChart;

	/**
	 * Set to true when the table and chart responses arrive from the network.
	 */
	boolean jsonTableDone = false;
	boolean jsonChartDone = false;

	Activity mActivity;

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
	 * The host activity, which receives the downloaded JSON or the no-data signal.
	 */
	FragmentCallbackListener callbackListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the adapters, dialogs, toasts and cache calls have a context.
		mActivity = getActivity();

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			// The host must implement FragmentCallbackListener; otherwise attaching fails at once
			// with a ClassCastException.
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
			// Load the content item this fragment is presenting.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		// Built in onCreate so it already exists when onCreateView calls getSpinnerData.
		urlCategory = BaseActivity.composeApiUrl(ACTION_PRODUCT_CATEGORY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_dst_salesreport_byproduct, container, false);

		spinnerProductCategory = (Spinner) rootView
				.findViewById(R.id.spinnerProductCategory);
		arrayAdapterProductCategory = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, arrayListProductCategory);
		arrayAdapterProductCategory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProductCategory.setAdapter(arrayAdapterProductCategory);

		spinnerYear = (Spinner) rootView.findViewById(R.id.spinnerYear);
		arrayAdapterYear = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, arrayListYear);
		arrayAdapterYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(arrayAdapterYear);
		arrayListYear.clear();
		// Lists years from the current year down to 2000 inclusive, newest first; a current year N
		// gives N-1999 entries.
		for (int y = Calendar.getInstance().get(Calendar.YEAR); y >= 2000; y--) {
			arrayListYear.add(Integer.toString(y));
		}
		// Index 0 is the current year.
		spinnerYear.setSelection(0);
		arrayAdapterYear.notifyDataSetChanged();

		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSearch(false);
			}
		});

		// Categories load each time the view is created, preferring the cache.
		getSpinnerData(false);

		return rootView;
	}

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

	private void getProductCategoryData(AsyncHttpClient client) {
		Log.v(TAG, "call getProductCategoryData");
		// On success the response is stored, cached and shown in the spinner; on failure a toast
		// shows the error.
		client.get(urlCategory, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initiated the request
				if (!BaseActivity.loadingDialog.isShowing()) {
					// Replaces the shared dialog, so the later isShowing and dismiss calls act on
					// this instance.
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
							"Loading, please wait", true);
				}
			}

			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				if (BaseActivity.loadingDialog != null) {
					// Runs after both success and failure, so the dialog never stays up after the
					// category request.
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Response failed :(
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				// Response successfully received

				Log.v(TAG, "response: " + response);
				// Must be stored before populateSpinner, which reads jsonCategory rather than a
				// parameter.
				jsonCategory = response;

				// A success response is cached under the category URL for the current user.
				BaseActivity.writeDynamicAPICache(mActivity, urlCategory,
						BaseActivity.thisUserId, response);
				populateSpinner();
			}
		});
	}

	/**
	 * Fetches the table data, then the chart data once the table has rows.
	 * 
	 * @param client
	 * @param urlTable
	 * @param urlChart
	 */
	private void getMainJson(AsyncHttpClient client, final String urlTable,
			final String urlChart) {
		Log.v(TAG, "call getMainJson");

		client.get(urlTable, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initiated the request
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
							"Loading... Please wait.", true);
				}

			}

			// Left empty; each success and failure branch below dismisses the dialog itself.
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Response failed :(
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				// Response successfully received

				Log.v(TAG, "response for jsonTable: " + response);
				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("data");
					JSONObject metaObject = data.getJSONObject("meta");
					// getInt accepts a number or a numeric string, so listCount works in either
					// form.
					int listCount = metaObject.getInt("listCount");
					// Only a table with rows is stored and cached and leads on to the chart
					// request; zero rows calls noDataFound and nothing is cached.
					if (listCount > 0) {
						jsonTable = response;
						jsonTableDone = true;
						BaseActivity.writeDynamicAPICache(mActivity, urlTable,
								BaseActivity.thisUserId, response);

						if (BaseActivity.loadingDialog != null) {
							BaseActivity.loadingDialog.dismiss();
						}
						// Uses the shared BaseActivity.httpClient rather than the client passed
						// in.
						getSecondJson(BaseActivity.httpClient, urlChart);
					} else {
						if (BaseActivity.loadingDialog != null) {
							BaseActivity.loadingDialog.dismiss();
						}
						callbackListener.noDataFound();
					}
				} catch (JSONException e) {
					Log.w(TAG, "Exception on " + urlTable + ": " + e.toString());
					if (BaseActivity.loadingDialog != null) {
						BaseActivity.loadingDialog.dismiss();
					}
					callbackListener.noDataFound();
				}
			}
		});
	}

	void getSecondJson(AsyncHttpClient client, final String urlChart) {
		// jsonTable must already hold the table response, because onSuccess sends both to the
		// host.
		client.get(urlChart, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initiated the request
				if (BaseActivity.loadingDialog != null
						&& !BaseActivity.loadingDialog.isShowing()) {
					// The table handler has just dismissed the dialog, so a new one is normally
					// shown here.
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
							"Loading, please wait", true);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Response failed :(
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				// Response successfully received

				Log.v(TAG, "response for jsonChart: " + response);

				// The chart response is not checked for status or rows before it is cached and
				// passed on.
				jsonChart = response;
				jsonChartDone = true;
				BaseActivity.writeDynamicAPICache(mActivity, urlChart,
						BaseActivity.thisUserId, response);

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				// Hands the table from getMainJson and this chart to the host in one call.
				callbackListener.onDataDownload(jsonTable, jsonChart);
			}
		});
	}

	/**
	 * populate data to spinner
	 */
	void populateSpinner() {
		// Reads jsonCategory, clears the adapter, then adds each entry's product_category. A
		// non-success status leaves the old entries, and an error partway through keeps the
		// entries added so far.
		Log.v(TAG, "call populateSpinner");

		try {
			JSONObject json = new JSONObject(jsonCategory);

			if (json.getString("status").equals("success")) {
				arrayAdapterProductCategory.clear();
				JSONArray jsonArray = json.getJSONArray("data");
				int categoryCount = jsonArray.length();
				for (int i = 0; i < categoryCount; i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Log.v(TAG, "Product Category: "
							+ jo.getString("product_category"));
					arrayAdapterProductCategory.add(jo
							.getString("product_category"));
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * force skips the cache; the cached copy is used only when caching is enabled and the stored
	 * text is valid JSON.
	 */
	void getSpinnerData(boolean force) {
		Log.v(TAG, "call getSpinnerData");

		boolean found = false;

		if (!force) {
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
				/**
				 * retrieve from local cache
				 */
				jsonCategory = BaseActivity.getFromAPICache(mActivity, urlCategory,
						BaseActivity.thisUserId);

				if (BaseActivity.isValidJson(jsonCategory)) {
					populateSpinner();
					found = true;
				}
			}
		}

		if (!found) {
			// Reached on a forced refresh, with caching turned off, or on a cache miss or invalid
			// cached data.
			getProductCategoryData(BaseActivity.httpClient);
		}
	}

	void doSearch(boolean force) {
		Log.v(TAG, "call doSearch");

		// There is no selection until categories have loaded, so a search before then does
		// nothing.
		Object categoryItem = spinnerProductCategory.getSelectedItem();
		if (categoryItem == null) {
			return;
		}
		String selectedCategory = categoryItem.toString();
		String selectedYear = spinnerYear.getSelectedItem().toString();
		// Two parameter sets that differ only in reportType, so each report gets its own URL and
		// its own cache entry.
		HashMap<String, String> paramTable = new HashMap<String, String>();
		HashMap<String, String> paramChart = new HashMap<String, String>();

		// for table
		paramTable.put(PARAM_CATEGORY, selectedCategory);
		paramTable.put(PARAM_YEAR, selectedYear);
		paramTable.put(PARAM_REPORT, TYPE_MONTHLY);

		// for chart
		paramChart.put(PARAM_CATEGORY, selectedCategory);
		paramChart.put(PARAM_YEAR, selectedYear);
		paramChart.put(PARAM_REPORT, TYPE_FULL);

		String urlTable = BaseActivity.composeApiUrl(ACTION_DIS_PRODUCT, "", paramTable);
		String urlChart = BaseActivity.composeApiUrl(ACTION_DIS_PRODUCT, "", paramChart);

		if (!force) {
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
				/**
				 * retrieve from local cache
				 */
				String cachedTable = BaseActivity.getFromAPICache(mActivity, urlTable,
						BaseActivity.thisUserId);
				String cachedChart = BaseActivity.getFromAPICache(mActivity, urlChart,
						BaseActivity.thisUserId);

				// Both cached responses must be valid; if either is missing, both are fetched
				// again.
				if (BaseActivity.isValidJson(cachedTable)
						&& BaseActivity.isValidJson(cachedChart)) {
					BaseActivity.showToastReadFromCacheAgo(mActivity, urlTable,
							BaseActivity.thisUserId);

					// A cache hit delivers synchronously and makes no network request.
					callbackListener.onDataDownload(cachedTable, cachedChart);

					return;
				}
			}

		}

		// Starts the table request, which goes on to the chart request only if the table has rows.
		getMainJson(BaseActivity.httpClient, urlTable, urlChart);

	}

	/**
	 * onDataDownload receives the table and chart JSON strings; noDataFound fires when the table
	 * response has no rows or cannot be parsed.
	 */
	public interface FragmentCallbackListener {
		public void onDataDownload(String table, String chart);

		public void noDataFound();
	}

}
