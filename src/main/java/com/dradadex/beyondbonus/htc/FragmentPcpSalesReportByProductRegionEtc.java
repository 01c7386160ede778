/*
 * Lets the user choose a product category, period, year and region, then fetches a chart report
 * and a table report for that choice and hands both raw JSON strings to the host activity. The
 * year list is built locally. The other three option lists come from the API cache or from three
 * HTTP requests that run one after another, each started from the previous one's onFinish, with
 * the last one filling the spinners. A search makes two more requests in a row, chart then table,
 * and passes the results through FragmentCallbackListener. Cache reads and writes are keyed by
 * request URL and BaseActivity.thisUserId, and shared state such as the HTTP client, the loading
 * dialog and the preferences lives in static fields of BaseActivity.
 */
package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpSalesReportByProductRegionEtc extends SherlockFragment {

	/**
	 * Set in onAttach and used with no null check by doSearch and getDataTable, so searches must
	 * only run while the fragment is attached.
	 */
	FragmentCallbackListener callbackListener;

	public interface FragmentCallbackListener {
		/**
		 * Receives the chart and table JSON strings exactly as the server or cache returned them;
		 * after a failed chart request jsonChart is null.
		 */
		public void onDataDownload(String jsonChart, String jsonTable);
		public void noDataFound();
	}

	static final String TAG = "FragmentPcpSalesReportByProductRegionEtc";

	protected TextView textViewResult;
	protected Spinner spinnerProductCategory;
	protected Spinner spinnerPeriod;
	protected Spinner spinnerYear;
	protected Spinner spinnerRegion;
	protected Button buttonSearch;
	protected List<String> arrayListProductCategory = new ArrayList<String>();
	protected List<String> arrayListPeriod = new ArrayList<String>();
	protected List<String> arrayListYear = new ArrayList<String>();
	protected List<String> arrayListRegion = new ArrayList<String>();
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();

	protected ArrayAdapter<String> arrayAdapterProductCategory;
	protected ArrayAdapter<String> arrayAdapterPeriod;
	protected ArrayAdapter<String> arrayAdapterYear;
	protected ArrayAdapter<String> arrayAdapterRegion;

	/**
	 * URLs and raw responses shared between a request's callbacks and the render step that runs
	 * after the whole request chain ends; a failed request leaves its json field at its previous
	 * value.
	 */
	String urlProductCategory;
	String jsonProductCategory;
	String urlPeriod;
	String jsonPeriod;
	String urlRegion;
	String jsonRegion;
	/**
	 * Filled by the search requests; getData resets jsonChart to null before each network search.
	 */
	String jsonChart;
	String jsonTable;

	public static final String ARG_ITEM_ID = "item_id";
	private Content.Item mItem;
	
	/**
	 * Fails fast with a ClassCastException if the host activity does not implement
	 * FragmentCallbackListener, because later callbacks cast nothing and call the listener
	 * directly.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			callbackListener = (FragmentCallbackListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentCallbackListener");
		}
	}

	public FragmentPcpSalesReportByProductRegionEtc() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle; if the id has no match in Content.ITEM_MAP, mItem stays null.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds each spinner to an ArrayAdapter backed by one of the list fields, so the render
		// methods change the spinner contents by adding to or clearing those adapters.
		View rootView = inflater.inflate(
				R.layout.fragment_pcp_salesreport_byproductregionetc,
				container, false);

		spinnerProductCategory = (Spinner) rootView.findViewById(R.id.spinnerProductCategory);
		arrayAdapterProductCategory = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				arrayListProductCategory);
		arrayAdapterProductCategory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProductCategory.setAdapter(arrayAdapterProductCategory);

		spinnerPeriod = (Spinner) rootView.findViewById(R.id.spinnerPeriod);
		arrayAdapterPeriod = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				arrayListPeriod);
		arrayAdapterPeriod
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(arrayAdapterPeriod);

		spinnerYear = (Spinner) rootView.findViewById(R.id.spinnerYear);
		arrayAdapterYear = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				arrayListYear);
		arrayAdapterYear
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(arrayAdapterYear);
		// With current year Y, the loop adds Y, Y-1, … down to 2000, which gives Y-1999 entries,
		// newest first. Index 0 is therefore the current year, and the year spinner is never
		// empty, which is why doSearch does not null-check it.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		arrayListYear.clear();
		for (int a=currentYear; a>=2000;a--) {
			arrayListYear.add(Integer.toString(a));
		}
		spinnerYear.setSelection(0);
		arrayAdapterYear.notifyDataSetChanged();

		spinnerRegion = (Spinner) rootView.findViewById(R.id.spinnerRegion);
		arrayAdapterRegion = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				arrayListRegion);
		arrayAdapterRegion
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRegion.setAdapter(arrayAdapterRegion);

		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Normal searches pass false, so a valid cached report is shown before any network
				// request.
				doSearch(false);
			}
		});

		textViewResult = (TextView) rootView.findViewById(R.id.textViewResult);

		// download & render data
		if (mItem != null) {
			// Option lists are loaded only when the argument resolved to a Content item, so
			// without it the spinners stay empty and doSearch returns early.
			getSearchData(false);
			textViewResult.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	/**
	 * Re-resolves mItem from the arguments on each call, so it works even before onCreate has run,
	 * and returns an empty string when no item matches.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String sTitle = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return "+mItem.name);
			sTitle = mItem.name;
		}
		return sTitle;
	}

	/**
	 * Uses the cache only when forceRefresh is false, the cacheEnabled preference is on (it
	 * defaults to true) and all three cached responses are valid JSON. Otherwise it starts the
	 * request chain: categories, then periods, then regions, then render.
	 */
	public void getSearchData(boolean forceRefresh) {
		Log.v(TAG, "call getSearchData");

		urlProductCategory = BaseActivity
				.composeApiUrl("getProductCategory");
		urlPeriod = BaseActivity
				.composeApiUrl("getReportPeriods");
		urlRegion = BaseActivity
				.composeApiUrl("getRegions");

		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			jsonProductCategory = BaseActivity.getFromAPICache(getActivity(), urlProductCategory, BaseActivity.thisUserId);
			jsonPeriod = BaseActivity.getFromAPICache(getActivity(), urlPeriod, BaseActivity.thisUserId);
			jsonRegion = BaseActivity.getFromAPICache(getActivity(), urlRegion, BaseActivity.thisUserId);

			// If even one of the three cached responses is invalid, all three are fetched again
			// rather than only the missing one.
			if (BaseActivity.isValidJson(jsonProductCategory) && BaseActivity.isValidJson(jsonPeriod) && BaseActivity.isValidJson(jsonRegion)) {
				Log.v(TAG, "load from cache");
				renderSearchData2Screen();
				return;
			}
		}

		Log.v(TAG, "load from fresh");
		getProductCategoryData(BaseActivity.httpClient);
	}

	/**
	 * Each render step parses its own string separately, so one bad response leaves only its own
	 * spinner unchanged.
	 */
	private void renderSearchData2Screen() {
		renderProductCategoryData2Screen(jsonProductCategory);
		renderPeriodsData2Screen(jsonPeriod);
		renderRegionsData2Screen(jsonRegion);
	}

	// get data from remote server
	private void getProductCategoryData(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getProductCategoryData");
		// A response is only stored and cached in onSuccess; the next request in the chain starts
		// from onFinish, which the library calls after success or failure, so one failed request
		// does not stop the rest of the chain.
		httpClient.get(urlProductCategory, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if ((BaseActivity.loadingDialog != null)
						&& !BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(
							getActivity(), "", "Loading... Please wait.",
							true);
			}

			@Override
			public void onFinish() {
				// called when request is finished
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

				// Chains to the periods request; urlPeriod was set earlier by getSearchData.
				getPeriodsData(BaseActivity.httpClient);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonProductCategory = response;
				
				BaseActivity.writeDynamicAPICache(getActivity(), urlProductCategory, BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetProductCategoryScreen() {
		arrayAdapterProductCategory.clear();
	}

	/**
	 * Expects an object with status "success" and a data array of objects, each with a
	 * product_category string. Any other status leaves the spinner as it was. A parse error
	 * partway through the data array leaves the entries added so far, because the adapter was
	 * cleared first.
	 */
	private void renderProductCategoryData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");

			if (status.equals("success")) {

				// Clears before filling, so a second load replaces the entries instead of
				// appending duplicates.
				resetProductCategoryScreen();

				JSONArray list = json.getJSONArray("data");
				int length = list.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = list.getJSONObject(i);

					// fill it into the spinner
					arrayAdapterProductCategory.add(jo.getString("product_category"));
				}
			} // close if status is success
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// get data from remote server
	private void getPeriodsData(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getPeriodsData");
		httpClient.get(urlPeriod, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if (!BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(
							getActivity(), "",
							getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// called when request is finished
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

				// Second link of the chain; the regions request's onFinish then renders all three
				// lists together.
				getRegionsData(BaseActivity.httpClient);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				if (BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonPeriod = response;
				
				BaseActivity.writeDynamicAPICache(getActivity(), urlPeriod, BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetPeriodsScreen() {
		arrayAdapterPeriod.clear();
	}

	/**
	 * Same response shape as the category parser, but each data element supplies period_code.
	 */
	private void renderPeriodsData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");

			if (status.equals("success")) {

				resetPeriodsScreen();

				JSONArray list = json.getJSONArray("data");
				int length = list.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = list.getJSONObject(i);

					// fill it into the spinner
					arrayAdapterPeriod.add(jo.getString("period_code"));
				}
			} // close if status is success
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// get data from remote server
	private void getRegionsData(final AsyncHttpClient httpClient) {
		Log.v(TAG, "call getRegionsData");
		httpClient.get(urlRegion, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if ((BaseActivity.loadingDialog != null)
						&& !BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(
							getActivity(), "",
							getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// called when request is finished
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

				// Renders from the fields even after a failed request, so a failed endpoint shows
				// its old value or makes its parse throw; the catch blocks only log this.
				renderSearchData2Screen();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonRegion = response;
				
				BaseActivity.writeDynamicAPICache(getActivity(), urlRegion, BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetRegionsScreen() {
		arrayAdapterRegion.clear();
	}

	/**
	 * Same response shape as the other parsers, but each data element supplies region_code.
	 */
	private void renderRegionsData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");

			if (status.equals("success")) {

				resetRegionsScreen();

				JSONArray list = json.getJSONArray("data");
				int length = list.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = list.getJSONObject(i);

					// fill it into the spinner
					arrayAdapterRegion.add(jo.getString("region_code"));
				}
			} // close if status is success
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads the four selections as strings, builds the chart and table URLs, and either sends
	 * cached results to the listener at once or starts the chart-then-table network chain.
	 */
	void doSearch(boolean forceRefresh) {
		// Precondition: every spinner has a selection; getSelectedItem returns null on an empty
		// spinner, so a search with an empty list ends here.
		if (spinnerProductCategory.getSelectedItem() == null
				|| spinnerPeriod.getSelectedItem() == null
				|| spinnerRegion.getSelectedItem() == null) {
			return;
		}
		final String productCategory = spinnerProductCategory.getSelectedItem()
				.toString();
		final String periodCode = spinnerPeriod.getSelectedItem().toString();
		final String year = spinnerYear.getSelectedItem().toString();
		final String regionCode = spinnerRegion.getSelectedItem().toString();
		
		// The chart request depends only on the product category, so changing period, region or
		// year still reuses the same cached chart.
		HashMap<String, String> chartUrlParams = new HashMap<String, String>();
		chartUrlParams.put("productCategory", productCategory);
		String urlChart = BaseActivity
				.composeApiUrl("pcpSalesToDateByState", "", chartUrlParams);

		HashMap<String, String> tableUrlParams = new HashMap<String, String>();
		tableUrlParams.put("productCategory", productCategory);
		tableUrlParams.put("periodCode", periodCode);
		tableUrlParams.put("region", regionCode);
		tableUrlParams.put("year", year);
		// The table request carries all four selections plus the fixed reportType=2 query, so each
		// combination gets its own cache entry.
		String urlTable = BaseActivity
				.composeApiUrl("pcpSiStByRegion", "reportType=2", tableUrlParams);

		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String cachedJsonChart = BaseActivity.getFromAPICache(getActivity(), urlChart, BaseActivity.thisUserId);
			String cachedJsonTable = BaseActivity.getFromAPICache(getActivity(), urlTable, BaseActivity.thisUserId);
			
			// Both reports must be cached and valid; if only one is, both are fetched again.
			if (BaseActivity.isValidJson(cachedJsonTable) && BaseActivity.isValidJson(cachedJsonChart)) {
				// The cache-age toast is based on the table URL's entry only, even though the
				// chart may have been cached at a different time.
				BaseActivity.showToastReadFromCacheAgo(getActivity(), urlTable, BaseActivity.thisUserId);

				// In the cache path the listener is called synchronously, before doSearch returns.
				callbackListener.onDataDownload(cachedJsonChart, cachedJsonTable);
			}
			else { // no valid cache available
				getData(BaseActivity.httpClient, urlChart, urlTable); // get chart API
			}
		} 
		else { // reload from fresh
			getData(BaseActivity.httpClient, urlChart, urlTable); // get chart API
		}
	}

	private void getData(AsyncHttpClient httpClient, final String urlChart, final String urlTable) {
		Log.v(TAG, "call getData");
		// Clearing jsonChart means a failed chart request sends null to the listener instead of
		// the chart from an earlier search.
		jsonChart = null;
		getDataChart(httpClient, urlChart, urlTable); 
	}
	
	private void getDataChart(final AsyncHttpClient httpClient, final String apiUrl, final String tableApiUrl) {
		Log.v(TAG, "call getDataChart");
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if (!BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(
							getActivity(), "",
							getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// called when request is finished
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

				// Runs after success or failure, so the table is always requested and the listener
				// can still get a table with a null chart.
				getDataTable(httpClient, tableApiUrl);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				
				// Hides the result text view on a failed request; textViewResult must have been
				// set by onCreateView.
				textViewResult.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonChart = response;
				
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
			}
		});
	}	
	
	/**
	 * Final link of the search chain; only this handler calls the listener, so a failed table
	 * request means no callback at all for that search.
	 */
	private void getDataTable(final AsyncHttpClient httpClient, final String apiUrl) {
		Log.v(TAG, "call getDataTable");
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				if (!BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(
							getActivity(), "",
							getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// called when request is finished
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				
				textViewResult.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonTable = response;
				
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				
				// Sends jsonChart as it was left by the chart request, either its response or
				// null.
				callbackListener.onDataDownload(jsonChart, jsonTable);
			}
		});
	}

}
