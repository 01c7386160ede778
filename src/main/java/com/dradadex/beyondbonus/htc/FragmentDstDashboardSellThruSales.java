/*
 * Shows a panel of total sold units per product type for the item named in the fragment arguments.
 * onCreate resolves the item, and onCreateView builds a title and an empty table, then calls
 * getData. getData either replays a cached JSON body or fetches one over HTTP and caches it on
 * success. Both paths end in renderData2Screen, which clears the table and adds one two-column row
 * per entry of the response's data array. The loading dialog is the static field shared through
 * BaseActivity.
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

public class FragmentDstDashboardSellThruSales extends SherlockFragment {

	/**
	 * Action name passed to BaseActivity.composeApiUrl; the resulting URL also serves, per user,
	 * as the key for the cached response.
	 */
	static final String ACTION_SELLTHRU = "distSellThruSales";

	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * Stays null when the item_id argument is absent or not in Content.ITEM_MAP, and then
	 * onCreateView builds no table and fetches nothing.
	 */
	private Content.Item mItem;
	private LinearLayout linearLayoutDstSellThruSales;
	private TableLayout tableLayoutDstSellThruSales;
	
	static final String TAG = "FragmentDstDashboardSellThruSales";

	public FragmentDstDashboardSellThruSales() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is used without a null check, so the fragment must be created with an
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

		linearLayoutDstSellThruSales = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
		
		if (mItem != null) {
			TextView textViewTitle = new TextView(getActivity());
			textViewTitle.setTextAppearance(getActivity(), R.style.subTitle);
			textViewTitle.setText("Total Sales Unit:");
			linearLayoutDstSellThruSales.addView(textViewTitle, BaseActivity.subTitleLayoutParams);

			tableLayoutDstSellThruSales = new TableLayout(getActivity());
			tableLayoutDstSellThruSales.setBackgroundResource(R.drawable.box1);
			linearLayoutDstSellThruSales.addView(tableLayoutDstSellThruSales,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			getData(BaseActivity.httpClient, false);
		}

		return rootView;
	}
	
	public String getTitle(){
		Log.v(TAG, "call getTitle");
		// The item is looked up again so a title is available even if onCreate has not run yet; an
		// empty string is returned when no item matches.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		String name = "";
		if (mItem !=null){
			Log.v(TAG, "getTitle return " + mItem.name);
			name = mItem.name;
		}
		return name;
	}
	
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh){
		Log.v(TAG, "call getData");
		String url = BaseActivity.composeApiUrl(ACTION_SELLTHRU);
		// A forced refresh, or the cacheEnabled preference turned off (it defaults to true), skips
		// the cache and goes to the network.
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
			// see if there is cache file
			String cache = BaseActivity.getFromAPICache(getActivity(), url, BaseActivity.thisUserId);
			// Only a cache entry that passes isValidJson is used; otherwise the request below is
			// made as if there were no cache.
			if (BaseActivity.isValidJson(cache)){
				BaseActivity.showToastReadFromCacheAgo(getActivity(), url, BaseActivity.thisUserId);
				renderData2Screen(cache);
				return;
			}
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
			}
			
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "failed to login: " + e.getMessage());
				// The response may arrive after the fragment is detached, when getActivity()
				// returns null, so the toast is skipped then.
				if (getActivity() != null)
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				// cache and render the data after it is loaded
				Log.v(TAG, "response: " + response);
				// A success body is cached under this URL and user before parsing, so the next
				// non-forced call reads it.
				BaseActivity.writeDynamicAPICache(getActivity(), url, BaseActivity.thisUserId, response);
				renderData2Screen(response);
				
			}
			
		};

		httpClient.get(url, responseHandler);
		
	}
	
	private void resetScreen(){
		tableLayoutDstSellThruSales.removeAllViews();
	}
	
	/**
	 * Expects a body like {"status":"success","data":[{"product_type":"A","quantity":"5"}]}, which
	 * yields one row with A on the left and 5 on the right. A status other than success leaves the
	 * table as it was. A parse error or missing key lands in the catch block.
	 */
	private void renderData2Screen(final String response){
		try{
			JSONObject json = new JSONObject(response);
			if (json.getString("status").equals("success")){
				// Clearing first keeps a re-render, such as after a forced refresh, from appending
				// duplicate rows.
				resetScreen();
				JSONArray list = json.getJSONArray("data");
				int arraySize = list.length();
				for (int i=0; i < arraySize; i++){
					JSONObject item = list.getJSONObject(i);
					TableRow tableRow = new TableRow(getActivity());
					TextView textViewTmp1 = new TextView(getActivity());
					textViewTmp1.setText(item.getString("product_type"));
					textViewTmp1.setGravity(Gravity.LEFT);
					TextView textViewTmp2 = new TextView(getActivity());
					textViewTmp2.setText(item.getString("quantity"));
					textViewTmp2.setGravity(Gravity.RIGHT);
					// Equal weights of 0.5 split each row's width evenly between product type and
					// quantity.
					tableRow.addView(textViewTmp1,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT,
									0.5f));
					tableRow.addView(textViewTmp2,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT,
									0.5f));
					tableLayoutDstSellThruSales.addView(
							tableRow,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
					Log.v(TAG, "item: " + item.getString("product_type"));
				}
			}
			
		}catch(Exception e){
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
			if (getActivity() != null)
				Toast.makeText(getActivity(), "Failed to read sales data", Toast.LENGTH_SHORT).show();
		}
		
	}
		
}
