/*
 * Lets the user pick a report period and year, then downloads a dealer sell-out report and a
 * summary report for that choice and hands both JSON bodies to the host activity through
 * FragmentCallbackListener. Period codes come from a cached or fetched list that populateSpinner
 * loads into the period spinner; years are generated locally. doSearch either serves both reports
 * from cache together or starts a chain. In that chain, getMainJson fetches the dealer report, and
 * only when it has records does getSecondJson fetch the summary and call onDataDownload.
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

public class FragmentDstSalesReportByDealer extends SherlockFragment {

	/**
	 * Action names for composeApiUrl: the summary report, the dealer report and the list of
	 * selectable period codes.
	 */
	static final String ACTION_SUMMARY = "distSellOutSummary";
	static final String ACTION_DEALER = "distSellOutByDealer";
	static final String ACTION_PERIODS = "getReportPeriods";
	static final String PARAM_PERIOD = "periodCode";
	static final String PARAM_YEAR = "year";
	static final String PARAM_REPORT = "reportType";

	// arrays for data
	protected List<String> arrayListPeriod = new ArrayList<String>();
	/**
	 * Backing lists for the spinner adapters; ArrayAdapter works on the list it is given, so the
	 * adapter's clear and add calls change these lists too.
	 */
	protected List<String> arrayListYear = new ArrayList<String>();
	protected HashMap<String, String> hashMapDistributor = new HashMap<String, String>();

	/**
	 * The fragment argument representing the item ID of this fragment.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	private Content.Item mItem;
	/**
	 * Taken in onAttach and used for every view, toast and dialog, including inside response
	 * callbacks.
	 */
	Activity mActivity;

	// Containers Spinners
	protected Spinner spinnerPeriod;
	protected Spinner spinnerYear;
	
	// adapters for spinners
	protected ArrayAdapter<String> arrayAdapterPeriod;
	protected ArrayAdapter<String> arrayAdapterYear;
	
	// buttons
	protected Button buttonSearch;	
	
	// downloaded json & url
	String jsonPeriod;
	/**
	 * Raw responses kept between steps: jsonPeriod feeds populateSpinner, and jsonDealer is held
	 * by getMainJson until getSecondJson has the summary to pass alongside it.
	 */
	String jsonSummary;
	String jsonDealer;
	/**
	 * Serves both as the request URL and as the cache key for the period list.
	 */
	String urlPeriod;
	
	static final String TAG = "FragmentDstSalesReportByDealer";
	
	// listener
	FragmentCallbackListener callbackListener;

	// report type
	static final String TYPE_DDEALER_TOP = "1";	
	/**
	 * Values for the reportType parameter; doSearch sends TYPE_DDEALER_TOP with the dealer request
	 * and TYPE_SUMMARY_DETAIL_REPORT with the summary request.
	 */
	static final String TYPE_DDEALER_BOTTOM = "2";	
	static final String TYPE_DDEALER_TOP_ALL = "3";	
	static final String TYPE_DDEALER_BOTTOM_ALL = "4";	
	static final String TYPE_DDEALER_TOP_GT = "10";	
	static final String TYPE_DDEALER_BOTTOM_GT = "20";	
	static final String TYPE_DDEALER_TOP_ALL_GT = "30";	
	static final String TYPE_DDEALER_BOTTOM_ALL_GT = "40";	
	
	static final String TYPE_SUMMARY_DETAIL_REPORT = "2";	
	static final String TYPE_SUMMARY_DETAILGT_REPORT = "20";	
	
	/**
	 * Must be implemented by the host activity. noDataFound is called when the dealer report has
	 * no records or cannot be parsed. onDataDownload receives the summary body first and the
	 * dealer body second.
	 */
	public interface FragmentCallbackListener {
		public void noDataFound();
		public void onDataDownload(String summary, String dealer);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = getActivity();
		try {
			// The cast fails at attach time, so a host without the listener never reaches a
			// search.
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
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		// The period URL has no parameters, so it is computed once and reused for both the request
		// and the cache lookup.
		urlPeriod = BaseActivity.composeApiUrl(ACTION_PERIODS);
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_dst_salesreport_bydealer,
						container, false);

		// set up spinners
		spinnerPeriod = (Spinner) rootView.findViewById(R.id.spinnerPeriod); 
		arrayAdapterPeriod = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, arrayListPeriod);
		arrayAdapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(arrayAdapterPeriod);		
		
		spinnerYear = (Spinner) rootView.findViewById(R.id.spinnerYear); 
		arrayAdapterYear = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, arrayListYear);
		arrayAdapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(arrayAdapterYear);
		
		Calendar calendar = Calendar.getInstance(); 
		int currentYear = calendar.get(Calendar.YEAR);
		arrayListYear.clear();
		// Years run from the current one down to 2000, newest first, so selecting position 0 below
		// picks the current year. The list has (current year − 1999) entries.
		for (int i=currentYear; i>=2000; i--){
			arrayListYear.add(Integer.toString(i));
		}
		
		spinnerYear.setSelection(0);
		arrayAdapterYear.notifyDataSetChanged();
		
		// button 'search'
		buttonSearch = (Button) rootView.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {					
				// false lets a cached pair of responses answer the search without a network
				// request.
				doSearch(false);
			}
		});	
		
		// Runs after the adapters exist, because populateSpinner may be called synchronously here
		// when the period list is cached.
		getSpinnerData(false);

		return rootView;
	}
	
	public String getTitle(){
		Log.v(TAG, "call getTitle");
		// Re-reads the item from the arguments so a title is available even before onCreate;
		// returns an empty string and logs a warning when nothing matches.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		String name = ""; 
		if (mItem !=null){
			Log.v(TAG, "getTitle return " + mItem.name);
			name = mItem.name;
		}else{
			Log.w(TAG, "No mItem found");
		}
		return name;
	}
	
	private void getPeriodsData(AsyncHttpClient httpClient){
		
		Log.v(TAG, "call getPeriodsData");

		// response handle
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				// show progress dialog
				if ( (BaseActivity.loadingDialog != null) && !(BaseActivity.loadingDialog.isShowing()) )
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
			}
			
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				// refresh adapter content after data loaded
				Log.v(TAG, "response: " + response);
				// The field is set before populateSpinner runs, because populateSpinner reads
				// jsonPeriod rather than taking a parameter.
				jsonPeriod = response;
				BaseActivity.writeDynamicAPICache(mActivity, urlPeriod, BaseActivity.thisUserId, response);
				populateSpinner();
			}
			
		};

		httpClient.get(urlPeriod, responseHandler);		
		
	}	
	
	private void getMainJson(AsyncHttpClient httpClient, final String urlSummary, final String urlDealer){
		
		Log.v(TAG, "call getMainJson");
		
		// response handle
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				// show progress dialog
				if ( (BaseActivity.loadingDialog != null) && !(BaseActivity.loadingDialog.isShowing()) )
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
			}
			
			// onFinish does nothing in this chain. Each success, failure and parse branch
			// dismisses the shared dialog itself before handing off to the next request or to the
			// listener.
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				if (BaseActivity.loadingDialog != null){
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				// keep dealer data and go on with the summary when there are records
				int totalRecords = 0;
				try{
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("data");
					JSONObject meta = data.getJSONObject("meta");
					// The record count comes from data.meta.listCount. For example, listCount 0
					// goes to noDataFound without caching, while any positive value caches the
					// body and starts the summary request.
					totalRecords = meta.getInt("listCount");
					if (totalRecords > 0){
						jsonDealer = response;
						BaseActivity.writeDynamicAPICache(mActivity, urlDealer, BaseActivity.thisUserId, response);
						if (BaseActivity.loadingDialog != null){
							BaseActivity.loadingDialog.dismiss();
						}
						getSecondJson(BaseActivity.httpClient, urlSummary);
					}else{
						if (BaseActivity.loadingDialog != null){
							BaseActivity.loadingDialog.dismiss();
						}
						callbackListener.noDataFound();
					}
				}catch(JSONException e){
					// A body missing data, meta or listCount is handled the same way as an empty
					// report.
					Log.e(TAG, "json exception in " + urlDealer + ": " + e.toString());
					if (BaseActivity.loadingDialog != null){
						BaseActivity.loadingDialog.dismiss();
					}
					callbackListener.noDataFound();
				}
			}
			
		};

		httpClient.get(urlDealer, responseHandler);		
		
	}

	void getSecondJson(AsyncHttpClient httpClient, final String urlSummary){
		
		// response handle
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				// show progress dialog
				if ( (BaseActivity.loadingDialog != null) && !(BaseActivity.loadingDialog.isShowing()) )
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				if (BaseActivity.loadingDialog != null){
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				// hand summary and dealer data to the listener after data loaded
				jsonSummary = response;
				// The summary is cached before the listener runs, so a later non-forced search
				// with the same period and year can be read from cache.
				BaseActivity.writeDynamicAPICache(mActivity, urlSummary, BaseActivity.thisUserId, response);
				callbackListener.onDataDownload(jsonSummary, jsonDealer);
				if (BaseActivity.loadingDialog != null){
					BaseActivity.loadingDialog.dismiss();
				}
			}

		};

		httpClient.get(urlSummary, responseHandler);
		
	}
	
	void populateSpinner(){
		Log.v(TAG, "on populateSpinner");
		
		try{
			// Expects {"status":"success","data":[{"period_code":...}]}. A non-success status
			// leaves the spinner entries unchanged, and a parse failure is only logged.
			JSONObject json = new JSONObject(jsonPeriod);
			if (json.getString("status").equals("success")){
				// Clearing through the adapter replaces entries from an earlier load instead of
				// appending to them.
				arrayAdapterPeriod.clear();
				JSONArray list = json.getJSONArray("data");
				int arraySize = list.length();
				for (int i=0; i < arraySize; i++){
					JSONObject item = list.getJSONObject(i);
					Log.v(TAG, "period: " + item.getString("period_code"));
					arrayAdapterPeriod.add(item.getString("period_code"));
				}
			}
			
		}catch(Exception e){
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		}
	} 
	
	void getSpinnerData(boolean forceRefresh){
		Log.v(TAG, "on getSpinnerData");
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
			// see if there is cache file
			jsonPeriod = BaseActivity.getFromAPICache(mActivity, urlPeriod, BaseActivity.thisUserId);
			// An absent or invalid cache entry falls back to the network, the same as a forced
			// refresh.
			if (BaseActivity.isValidJson(jsonPeriod)){
				populateSpinner();
			}else{
				getPeriodsData(BaseActivity.httpClient);
			}
		}else{
			getPeriodsData(BaseActivity.httpClient);
		}
		
	}
	
	void doSearch(boolean forceRefresh){
		
		Log.v(TAG, "on doSearch, fR: " + forceRefresh);
		
		String year;
		String periodCode; 
		String url = "";
		String dealerUrl = "";
		
		// nothing to search for while the periods are not loaded
		if (spinnerPeriod.getSelectedItem() == null || spinnerYear.getSelectedItem() == null){
			return;
		}
		
		// get period & year
		periodCode = spinnerPeriod.getSelectedItem().toString();
		year = spinnerYear.getSelectedItem().toString();
		
		HashMap<String,String> paramsSummary = new HashMap<String, String>();
		HashMap<String,String> paramsDealer = new HashMap<String, String>();
		paramsSummary.put(PARAM_PERIOD, periodCode);
		paramsSummary.put(PARAM_YEAR, year);
		paramsSummary.put(PARAM_REPORT, TYPE_SUMMARY_DETAIL_REPORT);
		paramsDealer.put(PARAM_PERIOD, periodCode);
		paramsDealer.put(PARAM_YEAR, year);
		paramsDealer.put(PARAM_REPORT, TYPE_DDEALER_TOP);

		// Both URLs carry the same period and year and differ only in action and report type, so
		// as cache keys they keep each period and year combination apart.
		url = BaseActivity.composeApiUrl(ACTION_SUMMARY, "", paramsSummary);
		dealerUrl = BaseActivity.composeApiUrl(ACTION_DEALER, "", paramsDealer);
		
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
			// see if there is cache file
			String summaryFromCache = BaseActivity.getFromAPICache(mActivity, url, BaseActivity.thisUserId);
			String dealerFromCache = BaseActivity.getFromAPICache(mActivity, dealerUrl, BaseActivity.thisUserId);
			// Cache is used only when both bodies are valid; if either is missing, both are
			// fetched again through getMainJson.
			if (BaseActivity.isValidJson(summaryFromCache) && BaseActivity.isValidJson(dealerFromCache) ){
				// The cache age shown is that of the summary response.
				BaseActivity.showToastReadFromCacheAgo(mActivity, url, BaseActivity.thisUserId);
				callbackListener.onDataDownload(summaryFromCache, dealerFromCache);
					
			}else{
				getMainJson(BaseActivity.httpClient, url, dealerUrl);
			}
		}else{
			getMainJson(BaseActivity.httpClient, url, dealerUrl);
		}
		
	}
			
}
