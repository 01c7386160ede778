package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search form with distributor and period spinners; the table JSON it fetches is handed to the
 * host activity through FragmentCallbackListener.
 */
public class FragmentPcpSalesReportByDistributorSalesTransaction extends
		SherlockFragment {
	static final String TAG = "FragmentPcpSalesReportByDistributorSalesTransaction";

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	FragmentCallbackListener callbackListener;
	/**
	 * The host activity must implement this; onDataDownload receives the raw response string, from
	 * cache or network, without its status checked.
	 */
	public interface FragmentCallbackListener {
		void onDataDownload(String jsonString);
		void noDataFound();
	}

	Activity mActivity;

	// json search url
	String urlDistributor;
	String urlPeriod;
	String jsonDistributor;
	String jsonPeriod;
	String jsonTable;

	// get from json
	protected List<String> arrayListDistributor = new ArrayList<String>();
	/**
	 * Maps distributor first_name to id. A repeated name keeps the later id, so doSearch reads
	 * the id by spinner position from listDistributorId instead.
	 */
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();
	private List<String> listDistributorId = new ArrayList<String>();
	protected List<String> arrayListPeriod = new ArrayList<String>();

	// attach spinner
	protected Spinner spinnerDistributor;
	protected ArrayAdapter<String> arrayAdapterDistributor;
	protected Spinner spinnerPeriod;
	protected ArrayAdapter<String> arrayAdapterPeriod;

	// search button
	protected Button buttonSearch;

	// textbox to notify there are no data if the no data returned
	protected TextView textViewResult;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDistributorSalesTransaction() {
	}

	/**
	 * cast the calling activity as FragmentCallbackListener object, to make
	 * sure it's implement the necessary methods
	 * */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

		try {
			// Fails attach with a ClassCastException that names the activity if the host does not
			// implement the listener.
			callbackListener = (FragmentCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentCallbackListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_pcp_salesreport_bydistributorsalestransaction,
				container, false);

		// prepare the spinnerDistributor
		spinnerDistributor = (Spinner) rootView
				.findViewById(R.id.spinnerDistributor);
		arrayAdapterDistributor = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, arrayListDistributor);
		arrayAdapterDistributor
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDistributor.setAdapter(arrayAdapterDistributor);
		spinnerDistributor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The selection is only logged; doSearch reads the current selections when the button
			// is pressed.
			public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) {
		        String selectObj = (String) spinnerDistributor.getItemAtPosition(position);
		        Log.v(TAG, "spinner selected: " + selectObj);
		    }

			public void onNothingSelected(AdapterView<?> parentView) {

		    }
		});
		
		
		
		// prepare the spinnerPeriod
		spinnerPeriod = (Spinner) rootView.findViewById(R.id.spinnerPeriod);
		arrayAdapterPeriod = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, arrayListPeriod);
		arrayAdapterPeriod
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(arrayAdapterPeriod);

		// add listener on button click
		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false means the cached table is tried first.
				doSearch(false);
			}
		});

		textViewResult = (TextView) rootView.findViewById(R.id.textViewResult);

		// With no item resolved, neither list is loaded and both spinners stay empty.
		if (mItem != null) {
			getSearchData(false);

			textViewResult.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	/**
	 * Will return the name of the the current page (it will be used as a title)
	 * */
	public String getTitle() {
		Log.v(TAG, "call getTitle");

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

	/**
	 * - Will get the json data for the search parameter - 2 dropdownlist -
	 * distributor, period
	 * */
	public void getSearchData(boolean isRefreshData) {
		Log.v(TAG, "call getSearchData");

		// get all the api url and init
		urlDistributor = BaseActivity.composeApiUrl("getDistributorList");
		urlPeriod = BaseActivity.composeApiUrl("getReportPeriods");

		// if isRefreshData is false, its mean init call, then will try to get
		// from cache
		if ((isRefreshData == false)
				&& BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			jsonDistributor = BaseActivity.getFromAPICache(mActivity,
					urlDistributor, BaseActivity.thisUserId);
			jsonPeriod = BaseActivity.getFromAPICache(mActivity, urlPeriod,
					BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(jsonDistributor)
					&& BaseActivity.isValidJson(jsonPeriod)) {
				Log.v(TAG, "load from cache");

				renderSearchData2Screen();
			} else {
				Log.v(TAG, "load from fresh");

				getDistributorData(BaseActivity.httpClient);
			}
		} else {
			Log.v(TAG, "load from fresh");

			getDistributorData(BaseActivity.httpClient);
		}
	}

	/**
	 * - will update the UI for all the search argument(distributor, period)
	 * */
	private void renderSearchData2Screen() {
		renderDistributorData2Screen(jsonDistributor);
		renderPeriodsData2Screen(jsonPeriod);
	}

	/**
	 * - get the data from the async process for the distributor
	 * */
	private void getDistributorData(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getDistributorData");

		// The period request starts from onFinish, which runs after success or failure, so periods
		// are still fetched if the distributor call fails.
		httpClient.get(urlDistributor, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}

				// proceed get the periods data after done get the distributors
				getPeriodsData(BaseActivity.httpClient);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());

				Toast.makeText(mActivity, error.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				// Only stored here; rendering waits until the period request has finished.
				jsonDistributor = response;

				// save the cache
				BaseActivity.writeDynamicAPICache(mActivity, urlDistributor,
						BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetDistributorScreen() {
		arrayAdapterDistributor.clear();
		listDistributorId.clear();
	}

	/**
	 * - render the json data to screen for the search distributor arguments...
	 * */
	private void renderDistributorData2Screen(String response) {
		try {
			JSONObject objJSON = new JSONObject(response);
			String status = objJSON.getString("status");

			if (status.equals("success")) {
				// Only the adapter and id list are cleared; hashMapDistributor keeps names from
				// earlier loads.
				resetDistributorScreen();

				JSONArray arrMainData = objJSON.getJSONArray("data");
				int len = arrMainData.length();

				for (int i = 0; i < len; i++) {
					JSONObject obj = arrMainData.getJSONObject(i);

					listDistributorId.add(obj.getString("id"));
					arrayAdapterDistributor.add(obj.getString("first_name"));

					// distributor name : id
					hashMapDistributor.put(obj.getString("first_name"),
							obj.getString("id"));
				}

				return;
			}

		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * - get the data from the async process for the periods
	 * */
	private void getPeriodsData(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getPeriodsData");

		httpClient.get(urlPeriod, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is shown only when one already exists and is not showing; a null
				// loadingDialog means no dialog.
				if (BaseActivity.loadingDialog != null
						&& !BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
							"", mActivity.getString(R.string.msg_loading),
							true);
				}
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}

				// both search lists have been fetched, render them
				renderSearchData2Screen();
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
				Log.v(TAG, "response: " + response);

				jsonPeriod = response;

				// save the cache
				BaseActivity.writeDynamicAPICache(mActivity, urlPeriod,
						BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetPeriodsScreen() {
		arrayAdapterPeriod.clear();
	}

	/**
	 * - render the json data to screen for the search periods arguments...
	 * */
	private void renderPeriodsData2Screen(String response) {
		try {
			JSONObject objJSON = new JSONObject(response);
			String status = objJSON.getString("status");

			if (status.equals("success")) {
				resetPeriodsScreen();

				JSONArray arrMainData = objJSON.getJSONArray("data");
				int len = arrMainData.length();

				for (int i = 0; i < len; i++) {
					JSONObject obj = arrMainData.getJSONObject(i);

					arrayAdapterPeriod.add(obj.getString("period_code"));
				}

				return;
			}

		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Prepare the parameters and run the search, passing the result to the
	 * callback listener
	 * */
	void doSearch(boolean isRefreshData) {
		// Does nothing unless both spinners have a selection; the distributor id is read by
		// spinner position.
		if (spinnerDistributor.getSelectedItem() == null
				|| spinnerPeriod.getSelectedItem() == null) {
			return;
		}
		String objSearchDealerCode = listDistributorId.get(spinnerDistributor
				.getSelectedItemPosition());

		String objSearchPeriod = spinnerPeriod.getSelectedItem().toString();

		HashMap<String, String> tableUrlParams = new HashMap<String, String>();

		tableUrlParams.put("distributorId", objSearchDealerCode);
		tableUrlParams.put("periodCode", objSearchPeriod);

		// The cache is read and written under this full URL, so each distributor and period pair
		// is cached separately.
		String tableUrl = BaseActivity.composeApiUrl(
				"pcpSalesByDistributor", "reportType=2", tableUrlParams);

		// if isRefreshData is false, its mean init call, then will try to get
		// from cache
		if ((isRefreshData == false)
				&& BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String jsonTable = BaseActivity.getFromAPICache(mActivity,
					tableUrl, BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(jsonTable)
					&& BaseActivity.isValidJson(jsonTable)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, tableUrl,
						BaseActivity.thisUserId);

				// A cache hit goes straight to the listener with no network call and no loading
				// dialog.
				callbackListener.onDataDownload(jsonTable);
			} else {
				getData(BaseActivity.httpClient, tableUrl);
			}
		} else {
			getData(BaseActivity.httpClient, tableUrl);
		}
	}

	/**
	 * trigger get Data Table
	 * 
	 * */
	private void getData(AsyncHttpClient httpClient, String tableUrl) {
		Log.v(TAG, "call getData");

		getDataTable(httpClient, tableUrl);
	}

	/**
	 * get Table data from async process
	 * 
	 * */
	private void getDataTable(AsyncHttpClient httpClient, final String apiUrl) {
		Log.v(TAG, "call getDataTable");

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (BaseActivity.loadingDialog != null
						&& !BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
							"", getString(R.string.msg_loading), true);
				}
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

				Toast.makeText(mActivity, error.getMessage(),
						Toast.LENGTH_SHORT).show();

				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}

				// After a failed table request the result text stays hidden.
				textViewResult.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				jsonTable = response;

				// save the cache
				BaseActivity.writeDynamicAPICache(mActivity, apiUrl,
						BaseActivity.thisUserId, response);

				jsonTable = response;
				callbackListener.onDataDownload(jsonTable);
			}
		});
	}
}
