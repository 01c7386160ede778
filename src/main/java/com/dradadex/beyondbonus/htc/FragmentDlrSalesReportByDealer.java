/*
 * Lets the user pick a report period and fetch that period's per-merchant sales transaction
 * report, passing the raw JSON up to the host activity. When the view is created, the period
 * spinner is filled from the per-user API cache if caching is on and the cached text is valid
 * JSON; otherwise it is filled from the periods endpoint. Search builds a report URL from the
 * selected period, report type 2 and the merchant id, with the endpoint chosen by user role. It
 * then delivers cached JSON or downloads the report. Results reach the activity through
 * FragmentCallbackListener, which the activity must implement.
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDlrSalesReportByDealer extends SherlockFragment {

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";	
	static final String TAG = "FragmentDlrSalesReportByDealer";

// declaration ------------------------------------------------------
	public interface FragmentCallbackListener {
		public void onDataDownload(String json);
		public void noDataFound();
	}

	/**
	 * Set in onAttach from the host activity; every report result and every no-data outcome goes
	 * through it.
	 */
	FragmentCallbackListener callbackListener;
	
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	protected Spinner spinnerPeriod;
	protected Button buttonSearch;

	Activity mActivity;

	/**
	 * Backing list of the spinner adapter; populateSpinner changes it only through
	 * arrayAdapterPeriod so the spinner redraws.
	 */
	protected List<String> arrayListPeriod = new ArrayList<String>();
	protected ArrayAdapter<String> arrayAdapterPeriod;
	
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();

	/**
	 * jsonPeriod holds the latest period list from cache or network; jsonTable holds the last
	 * downloaded report whose listCount was positive.
	 */
	String jsonPeriod, jsonTable;
	/**
	 * Becomes true only when a downloaded report has rows; checkDownload delivers nothing until
	 * then.
	 */
	boolean jsonTableDone = false;

	String urlPeriod;
	
// Event ---- EVENT              ------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = getActivity();
		// =================
		// parent-fragment upstream callback
		// =================
		try {
			// A failed cast is rethrown with the activity's name so the missing interface shows in
			// the error.
			callbackListener = (FragmentCallbackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataDownloadListener");
		}
	}
// Event ---- EVENT onCreate     ------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
				
		// Used both as the request URL and as the cache key, so cache writes and reads for periods
		// match.
		urlPeriod = BaseActivity.composeApiUrl("getReportPeriods");
	}
// Event ---- EVENT onCreateView ------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dlr_salesreport_bydealer, container,
				false);

		spinnerPeriod = (Spinner) rootView.findViewById(R.id.spinnerPeriod);
		// The adapter wraps arrayListPeriod, so the clear and add calls in populateSpinner change
		// what the spinner shows.
		arrayAdapterPeriod = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_spinner_item , arrayListPeriod);
		arrayAdapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(arrayAdapterPeriod);
			
		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false so a valid cached report is used before any network request.
				doSearch(false);
			}
		});
		
		// Runs on every view creation; with forceRefresh false, a valid cached period list avoids
		// the network call.
		getSpinnerData(false);
			
		return rootView;
	}
// Event ---- EVENT getTitle     ------------------------------------
	public String getTitle () {
		Log.v(TAG, "call getTitle");
 
		// Reloads mItem from the arguments on each call; for an item named "Sales" and merchant
		// name "Shop 1" it returns "Sales (Shop 1)", and it returns an empty string when no item
		// matches.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		if (mItem != null) {
			String strTitle = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + strTitle);
			return strTitle;
		}
		
		return "";
	}

	private void getPeriodData(AsyncHttpClient client) {
		Log.v(TAG, "call getPeriodData");
		String  url = urlPeriod;
		client.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// A new dialog is shown only if none is showing, so overlapping requests
						// share one dialog.
						if (!BaseActivity.loadingDialog.isShowing())
							BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the period request always closes
						// the dialog.
						if (BaseActivity.loadingDialog != null) 
							BaseActivity.loadingDialog.dismiss();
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
						// Stored before populateSpinner runs, because populateSpinner parses the
						// field rather than a parameter.
						jsonPeriod = response;
						
						// A success response is cached under urlPeriod plus the user id, the same key
						// that getSpinnerData reads.
						BaseActivity.writeDynamicAPICache(mActivity, urlPeriod,
								BaseActivity.thisUserId, response);
						
						populateSpinner();
					}
				});

	}
	
	/**
	 * The loading dialog is not closed in onFinish. It is dismissed on failure, on an empty
	 * or unparsable result, or by checkDownload after the table is delivered.
	 */
	private void getMainJson(AsyncHttpClient client, String url) { 
		Log.v(TAG, "call getData");

		client.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						if (!BaseActivity.loadingDialog.isShowing())
							BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
									"Loading... Please wait.", true);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.v(TAG, "failed to login: " + error.getMessage());
						Toast.makeText(mActivity, error.getMessage(),
								Toast.LENGTH_SHORT).show();
						
						if (BaseActivity.loadingDialog != null) 
							BaseActivity.loadingDialog.dismiss();	
					}

					@Override
					public void onSuccess(String response) {
						Log.v(TAG, "response for jsonTable: " +response);

						JSONObject o;
						try {
							o = new JSONObject(response);
							// A missing data, meta or listCount key throws JSONException and takes
							// the catch path. For example, listCount 0 leads to noDataFound, and
							// listCount 5 stores, caches and delivers the report.
							int listCount = o.getJSONObject("data")
									.getJSONObject("meta").getInt("listCount");
							// data found
							if (listCount>0) {
								jsonTable = response;
								jsonTableDone = true; 
								// The key is the full request URL, including period and merchant,
								// plus the user id, which is the same key doSearch looks up.
								BaseActivity.writeDynamicAPICache(mActivity, url,
										BaseActivity.thisUserId, response);
								checkDownload();
							} else {
								if (BaseActivity.loadingDialog != null) 
									BaseActivity.loadingDialog.dismiss();
								
								// no DATA found
								callbackListener.noDataFound();
								return;
							}
						} catch (JSONException e) {
							Log.w(TAG, "Exception on " + url + ": " + e.toString());
							if (BaseActivity.loadingDialog != null) 
								BaseActivity.loadingDialog.dismiss();
							callbackListener.noDataFound();
						}
						
					}// END OF onsuccess
				});
	}

	/**
	 * Delivers jsonTable only after a download with rows has set jsonTableDone. The dialog is
	 * dismissed after the listener has received the data.
	 */
	void checkDownload () {
		if (jsonTableDone) {
			callbackListener.onDataDownload(jsonTable);
			if (BaseActivity.loadingDialog != null) 
				BaseActivity.loadingDialog.dismiss();
		}
	}
	
	/**
	 * Expects {"status":"success","data":[{"period_code":...},...]}. The adapter is cleared first
	 * so repeated calls don't duplicate periods. Any other status leaves the list as it was. If
	 * parsing fails partway through, the periods added before the error stay listed.
	 */
	void populateSpinner() {

		try {
			JSONObject obj = new JSONObject(jsonPeriod);
			
			if (obj.getString("status").equals("success")) { 
				arrayAdapterPeriod.clear();
				
				JSONArray list = obj.getJSONArray("data");
				int listSize = list.length(); 
				
				for (int i = 0; i < listSize; i++) {
					JSONObject e = list.getJSONObject(i);
					
					arrayAdapterPeriod.add(e.getString("period_code"));

				}

			} 
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: "	+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * forceRefresh true skips the cache read. The cache preference defaults to true. A missing or
	 * invalid cached text falls through to the network request.
	 */
	void getSpinnerData(boolean forceRefresh) {
		// if true means NOT USE CACHE and NOT STORE IN CACHE
		if (!forceRefresh) {
			// check the cache settings
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
				jsonPeriod = BaseActivity.getFromAPICache(
						mActivity, urlPeriod, BaseActivity.thisUserId);
				if (BaseActivity.isValidJson(jsonPeriod)) {
					populateSpinner(); 
					return;
				}
			}			
		}
		// grab data from web
		getPeriodData(BaseActivity.httpClient);
	}
	
	/**
	 * Returns without any request while the spinner is empty, for example before the periods have
	 * loaded.
	 */
	void doSearch(boolean forceRefresh) {
		if (spinnerPeriod.getSelectedItem() == null)
			return;
		String periodCode = spinnerPeriod.getSelectedItem().toString();  
		
		String apiUrlTable = null;
		
		HashMap<String,String> paramsTable = new HashMap<String,String>();
		paramsTable.put("periodCode", periodCode);
		paramsTable.put("reportType", "2");
		paramsTable.put("merchantId", BaseActivity.thisDealerMarchantId);
		  
		// Associates use the associate endpoint; every other role uses the dealer endpoint with
		// the same parameters.
		if (BaseActivity.thisUserRole2 == BaseActivity.UserRoles.ASSOCIATE)
			apiUrlTable = BaseActivity.composeApiUrl("ascSalesTransaction", "", paramsTable);
		else 
			apiUrlTable = BaseActivity.composeApiUrl("dlrSalesTransaction", "", paramsTable);		
		
		// if true means NOT USE CACHE and NOT STORE IN CACHE
		if (!forceRefresh) {
			// check the cache settings
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
				String strCachedTable = BaseActivity.getFromAPICache(
						mActivity, apiUrlTable, BaseActivity.thisUserId);
				// On a cache hit, a toast shows how old the cached data is and the JSON goes
				// straight to the listener, with no dialog and no listCount check.
				if (BaseActivity.isValidJson(strCachedTable)) { 
					BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrlTable,
							BaseActivity.thisUserId);
					
					callbackListener.onDataDownload(strCachedTable);
					
					return;
				}
			}
		}

		// grab data from web
		getMainJson(BaseActivity.httpClient, apiUrlTable);
	}
	
}
