/*
 * Fills three drop-downs (distributors, product categories, report periods) from the reporting API
 * and sends the chosen search to the hosting activity. getSearchData uses the per-user API cache
 * when caching is on and all three cached responses are valid JSON. Otherwise it starts a chain of
 * three GET requests, where each request's onFinish starts the next and the last one renders all
 * three lists. The raw responses sit in the json fields until rendering. The search button calls
 * doSearch, which builds a report URL from the selections, gets the table from the cache or the
 * network, and passes the JSON to the activity's onDataDownload, so the activity must implement
 * FragmentCallbackListener.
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

public class FragmentPcpSalesReportByDistributorVsDealer extends SherlockFragment {
	/**
	 * Argument key whose string value is looked up in Content.ITEM_MAP; only a matching item makes
	 * onCreateView load the drop-down lists.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	static final String TAG = "FragmentPcpSalesReportByDistributorVsDealer";
	
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	protected Spinner spinnerDistributor, spinnerProductCategory, spinnerPeriod;
	protected Button buttonSearch;
	protected TextView textViewResult;
	private Activity mActivity;

	protected ArrayAdapter<String> arrayAdapterDistributor,
			arrayAdapterProductCategory,
			arrayAdapterPeriod;

	/**
	 * Backing lists handed to the three ArrayAdapters in onCreateView; the render methods fill
	 * them through the adapters' add and clear.
	 */
	protected List<String> arrayListDistributor = new ArrayList<String>(),
			arrayListProductCategory = new ArrayList<String>(),
			arrayListPeriod = new ArrayList<String>();

	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();

	/**
	 * Runs in parallel with the distributor adapter: index i holds the id of the name shown at
	 * spinner position i. The two are cleared together and appended together, and doSearch relies
	 * on the matching indexes.
	 */
	private List<String> listDistributorId = new ArrayList<String>();

	/**
	 * URLs are set by getSearchData and read by the fetch handlers; the json fields hold the
	 * latest cached or downloaded response for each list until renderSearchData2Screen parses
	 * them.
	 */
	String urlDistributor, urlProductCategory, urlPeriod;
	String jsonDistributor, jsonProductCategory, jsonPeriod;
	String jsonTable;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the HTTP handlers can show dialogs and toasts and write the cache without
		// calling getActivity at callback time.
		mActivity = getActivity();
		try {
			// Fails the attach at once if the host activity cannot receive search results, instead
			// of failing later in doSearch or getDataTable.
			callbackListener = (FragmentCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentCallbackListener");
		}
	}

	/**
	 * Callback interface that all activities using this fragment must implement
	 * to communicate data or events to their container
	 */
	public interface FragmentCallbackListener {
		/** perform action when the search has finished downloading */
		public void onDataDownload(String json);

		/**
		 * do fallback action when there is no data found with the search
		 * criteria
		 */
		public void noDataFound();
	}

	/**
	 * Set in onAttach; doSearch uses it on a cache hit and getDataTable uses it after a download.
	 */
	FragmentCallbackListener callbackListener;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDistributorVsDealer() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the content specified by the fragment arguments.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// If the key is missing or has no entry in the map, mItem stays null and onCreateView
			// loads nothing.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "OnCreateView");
		View rootView = inflater.inflate(
				R.layout.fragment_pcp_salesreport_distributorvsdealer,
				container, false);
		spinnerDistributor = (Spinner) rootView
				.findViewById(R.id.spinnerDistributor);
		arrayAdapterDistributor = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arrayListDistributor);
		arrayAdapterDistributor
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDistributor.setAdapter(arrayAdapterDistributor);
		spinnerDistributor
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View childView, int position, long id) {

						// The selection is only logged; doSearch reads the spinner position
						// directly when the button is pressed.
						String item = (String) spinnerDistributor
								.getItemAtPosition(position);
						Log.v(TAG, "spinner selected: " + item);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		spinnerProductCategory = (Spinner) rootView
				.findViewById(R.id.spinnerProductCategory);
		arrayAdapterProductCategory = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arrayListProductCategory);
		arrayAdapterProductCategory
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProductCategory.setAdapter(arrayAdapterProductCategory);

		spinnerPeriod = (Spinner) rootView.findViewById(R.id.spinnerPeriod);
		arrayAdapterPeriod = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, arrayListPeriod);
		arrayAdapterPeriod
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(arrayAdapterPeriod);

		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false lets the table come from the cache when caching is enabled.
				doSearch(false);
			}
		});

		textViewResult = (TextView) rootView.findViewById(R.id.textViewResult);

		// Starts filling the drop-downs and hides the result text until a search comes back.
		if (mItem != null) {
			getSearchData(false);
            textViewResult.setVisibility(TextView.INVISIBLE);
		}

		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		// Resolves mItem from the arguments again instead of depending on onCreate having run;
		// returns an empty string when no item matches.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			return mItem.name;
		}

		return "";
	}

	public void getSearchData(boolean forceRefresh) {
		Log.v(TAG, "call getSearchData");

		urlDistributor = BaseActivity
				.composeApiUrl("getDistributorList");
		urlProductCategory = BaseActivity
				.composeApiUrl("getProductCategory");
		urlPeriod = BaseActivity
				.composeApiUrl("getReportPeriods");

		// The cache is skipped when forceRefresh is true or the "cacheEnabled" preference is false
		// (it counts as true when unset). The cache is used only if all three entries are valid
		// JSON; if one is missing, all three are fetched again.
		if (!forceRefresh
				&& BaseActivity.prefs
						.getBoolean("cacheEnabled", true)) {
			jsonDistributor = BaseActivity.getFromAPICache(getActivity(), urlDistributor, BaseActivity.thisUserId);
			jsonProductCategory = BaseActivity.getFromAPICache(getActivity(), urlProductCategory, BaseActivity.thisUserId);
			jsonPeriod = BaseActivity.getFromAPICache(getActivity(), urlPeriod, BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(jsonDistributor)
					&& BaseActivity.isValidJson(jsonProductCategory)
					&& BaseActivity.isValidJson(jsonPeriod)) {
				Log.v(TAG, "load from cache");
				renderSearchData2Screen();
				return;
			}
		}

		Log.v(TAG, "load from fresh");
		// Only the first request starts here; the category and period requests follow from each
		// previous request's onFinish.
		getDistributorData(BaseActivity.httpClient);
	}

	private void renderSearchData2Screen() {
		// Each render parses its own response on its own, so a bad response for one list leaves
		// the other two unaffected.
		renderDistributorData2Screen(jsonDistributor);
		renderProductCategoryData2Screen(jsonProductCategory);
		renderPeriodsData2Screen(jsonPeriod);
	}

	private void getDistributorData(AsyncHttpClient client) {
		Log.v(TAG, "call getDistributorData");

		client.get(urlDistributor, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The loading dialog is a shared static in BaseActivity, so a new one is shown
				// only if none is showing and the fragment still has an activity.
				if (!BaseActivity.loadingDialog.isShowing()
						&& mActivity != null) {
					BaseActivity.loadingDialog = ProgressDialog
							.show(mActivity, "", "Loading... Please wait.", true);
				}
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				// onFinish runs after both success and failure, so the chain continues even if
				// this request fails. In that case jsonDistributor keeps its earlier value, either
				// the cached text or null.
				getProductCategoryData(BaseActivity.httpClient);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				// getActivity is null once the fragment is detached, and then the toast is
				// skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				jsonDistributor = response;
				// Cached under this URL and the current user id so the next getSearchData without
				// forceRefresh can skip the network.
				BaseActivity.writeDynamicAPICache(getActivity(), urlDistributor, BaseActivity.thisUserId, response);
			}
		});
	}

	private void resetDistributorScreen() {
		// Both are cleared so that the names and the ids stay aligned by index.
		arrayAdapterDistributor.clear();
		listDistributorId.clear();
	}

	private void renderDistributorData2Screen(String response) {
		try {
			// Expects {"status":"success","data":[{"id":..,"first_name":..},...]}. For example,
			// data [{"id":"7","first_name":"Ann"},{"id":"9","first_name":"Bob"}] shows Ann and
			// Bob, sets listDistributorId to ["7","9"], and choosing Bob later sends distributorId
			// 9.
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			// Any other status keeps the previous entries, because the reset happens only after
			// this check.
			if (status.equals("success")) {
				resetDistributorScreen();
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				int totalData = jsonArray.length();

				for (int i = 0; i < totalData; i++) {
					JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
					listDistributorId.add(jsonArrayObject.getString("id"));
					arrayAdapterDistributor.add(jsonArrayObject
							.getString("first_name"));
					// Maps the displayed name to its id, because the spinner holds names only.
					// The search reads the id by spinner position from listDistributorId, so rows
					// with duplicate first_name values keep their own ids. resetDistributorScreen
					// does not clear this map, so names from earlier loads keep their ids.
					hashMapDistributor.put(
							jsonArrayObject.getString("first_name"),
							jsonArrayObject.getString("id"));
				}

			}
		} catch (Exception e) {
			// An exception after the reset leaves the rows added so far, so the spinner can be
			// partly filled. A response that fails to parse is only logged.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Second step of the chain, started from the distributor request's onFinish.
	 */
	private void getProductCategoryData(AsyncHttpClient client) {
		Log.v(TAG, "call getProductCategoryData");

		client.get(urlProductCategory, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (!BaseActivity.loadingDialog.isShowing()
						&& mActivity != null) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							mActivity,
							"",
							"Loading... Please wait.",
							true);
				}
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				// Continues to the periods request whatever the outcome of this one.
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
	 * Each "product_category" string is shown as is, and doSearch sends that same text as the
	 * productCategory parameter.
	 */
	private void renderProductCategoryData2Screen(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if (status.equals("success")) {
				resetProductCategoryScreen();
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				int totalData = jsonArray.length();

				for (int i = 0; i < totalData; i++) {
					JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
					arrayAdapterProductCategory.add(jsonArrayObject
							.getString("product_category"));
				}

			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Last step of the chain; its onFinish renders all three lists at once from the json fields.
	 */
	private void getPeriodsData(AsyncHttpClient client) {
		Log.v(TAG, "call getPeriodsData");

		client.get(urlPeriod, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (!BaseActivity.loadingDialog.isShowing()
						&& mActivity != null) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							mActivity, "",
							mActivity.getString(R.string.msg_loading), true);
				}
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
				// Runs after success or failure, so any list whose fetch failed is rendered from
				// its earlier value, or is left unchanged if that value cannot be parsed.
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
				BaseActivity.writeDynamicAPICache(mActivity, urlPeriod, BaseActivity.thisUserId, response);
			}
		});
	}

	
	

	private void resetPeriodsScreen() {
		arrayAdapterPeriod.clear();
	}

	/**
	 * Each "period_code" value becomes a spinner entry, and doSearch sends the selected one
	 * unchanged as periodCode.
	 */
	private void renderPeriodsData2Screen(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if (status.equals("success")) {
				resetPeriodsScreen();
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				int totalData = jsonArray.length();

				for (int i = 0; i < totalData; i++) {
					JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
					arrayAdapterPeriod
							.add(jsonArrayObject.getString("period_code"));
				}

			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/*
	 * Launch the search
	 */
	void doSearch(boolean forceRefresh) {
		// Each guard returns with only a log warning. A spinner with no entries has no selected
		// item, so searching before the lists load does nothing.
		if (hashMapDistributor == null) {
			Log.w(TAG, "hashmapdistributor is null");
			return;
		}
		if (spinnerDistributor == null) {
			Log.w(TAG, "spinnerdistributor is null");
			return;
		}
		if (spinnerDistributor.getSelectedItem() == null) {
			Log.w(TAG, "selected item is null");
			return;
		}
		if (spinnerProductCategory.getSelectedItem() == null
				|| spinnerPeriod.getSelectedItem() == null) {
			Log.w(TAG, "selected item is null");
			return;
		}

		// The distributor id is looked up by the selected position. Category and period are
		// sent as the displayed text itself.
		String selectedDistributor = listDistributorId.get(spinnerDistributor
				.getSelectedItemPosition());
		// The category and period values are the displayed text itself, with no id lookup as for
		// distributors.
		String selectedProductCategory = spinnerProductCategory
				.getSelectedItem().toString();
		String selectedPeriodCode = spinnerPeriod.getSelectedItem().toString();

		// These three values, together with the fixed "reportType=2", become the query of the
		// report URL, which also serves as the cache key.
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put("distributorId", selectedDistributor);
		apiUrlParams.put("productCategory", selectedProductCategory);
		apiUrlParams.put("periodCode", selectedPeriodCode);

		String tableUrl = BaseActivity.composeApiUrl(
				"pcpDistributorVsDealer",
				"reportType=2", apiUrlParams);

		// Same cache rule as getSearchData. On a hit, a toast shows how old the cached copy is and
		// the activity gets the JSON at once, with no request sent.
		if (!forceRefresh
				&& BaseActivity.prefs
						.getBoolean("cacheEnabled", true)) {
			Log.v(TAG, "Loading from cache");	
			String tableFromCache = BaseActivity.getFromAPICache(mActivity,
					tableUrl, BaseActivity.thisUserId);
			
			if (BaseActivity.isValidJson(tableFromCache)) {
			    BaseActivity.showToastReadFromCacheAgo(mActivity,
					tableUrl, BaseActivity.thisUserId);
			    callbackListener.onDataDownload(tableFromCache);
				return;
			}
		}
		
		// Reached on a cache miss, when the cached text is not valid JSON, or when forceRefresh or
		// the preference disables the cache.
		getData(BaseActivity.httpClient,
				tableUrl);
	}

	/*
	 * Get the data using API
	 */
	private void getData(AsyncHttpClient client, String tableUrl) {
		// Only a pass-through; getDataTable does the request, the caching and the callback.
		Log.v(TAG, "call getData");

		// fetch the table and cache the response
		getDataTable(client, tableUrl);
	}

	private void getDataTable(AsyncHttpClient client, final String apiUrl) {
		Log.v(TAG, "call getDataTable");

		client.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							mActivity, "",
							mActivity.getString(R.string.msg_loading), true);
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
				// A failed search hides the result text; the activity's callback is not called.
				textViewResult.setVisibility(TextView.INVISIBLE);
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// The response is written to the cache before the activity gets it, so repeating
				// the same search with caching on is answered from the cache.
				BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
				jsonTable = response;
				// The response is passed on without its status field being checked; reading the
				// table is left to the activity.
				callbackListener.onDataDownload(jsonTable);
			}
		});

	}
}
