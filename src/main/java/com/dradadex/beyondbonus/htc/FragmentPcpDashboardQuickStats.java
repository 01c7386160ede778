/*
 * Fetches four totals from the "pcpQuickStat" API action and shows them as a two-column table of
 * label and value rows. onCreate resolves mItem from the fragment arguments. onCreateView puts an
 * empty TableLayout into the inflated linear layout and, only when an item was resolved, calls
 * getData. getData uses the cached response for this URL and user when caching is enabled and the
 * cache holds valid JSON; otherwise it fetches over HTTP, caches the reply and passes it to
 * renderData2Screen. Rendering clears the table and adds one row per JSON key; any parse failure
 * is only logged.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * A fragment showing the PCP dashboard quick statistics as a table.
 */
public class FragmentPcpDashboardQuickStats extends SherlockFragment {
	static final String TAG = "FragmentPcpQuickStats";
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Stays null when the arguments lack ARG_ITEM_ID, and then onCreateView neither builds the
     * table nor loads data.
     */
    private Content.Item mItem;

	private LinearLayout linearLayoutPcpQuickStats;
	/**
	 * Built in code rather than taken from the layout, and only when mItem is set, so it can be
	 * null when renderData2Screen runs.
	 */
	private TableLayout tableLayoutPcpQuickStats;

	// define here what keys must be read from the JSON
	static final String JSON_REG_DISTRIBUTORS			= "total_registered_distributor";
	static final String JSON_REG_DEALERS				= "total_registered_dealer";
	static final String JSON_REG_SALESPERSONS			= "total_registered_sales_person";
	static final String JSON_TOTAL_SKU					= "total_product_sku";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpDashboardQuickStats() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created with an arguments bundle, because getArguments()
        // returns null when none was set.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the content specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_linearlayout,
                container, false);

		linearLayoutPcpQuickStats	= (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);

        if (mItem != null) {
        	// The table gets the box1 background and fills the parent's width, with its height
        	// wrapping its rows.
        	tableLayoutPcpQuickStats = new TableLayout(getActivity());
        	tableLayoutPcpQuickStats.setBackgroundResource(R.drawable.box1);
        	linearLayoutPcpQuickStats.addView(tableLayoutPcpQuickStats, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        	// Passing false lets a valid cached response be shown instead of starting a network
        	// request.
        	getData(BaseActivity.httpClient, false);
        }

        return rootView;
    }

    public String getTitle() {
    	Log.v(TAG, "call getTitle");
        // Resolves the item again so that a title can be produced even if onCreate has not run
        // yet; with no matching item the title is the empty string.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the content specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }

    	String _title = "";
    	
        if (mItem != null) {
        	Log.v(TAG, "getTitle return " + mItem.name);
        	_title = mItem.name;
        }
    	
    	return _title;
    }

	/**
	 * With forceRefresh true, or when the "cacheEnabled" preference is off (it defaults to on),
	 * the cache is skipped and the network is always used.
	 */
	protected void getData(AsyncHttpClient httpClient, Boolean forceRefresh) {
		Log.v(TAG, "call getData");
		String apiUrl = BaseActivity.composeApiUrl("pcpQuickStat");
		
		// check cache
		if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			// Cache entries are keyed by both the API URL and the current user id, so one user
			// never sees another user's cached totals.
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			// A missing or invalid cache entry falls through to the HTTP request below.
			if(BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		    	// The progress dialog is held in a static field on BaseActivity, so onFinish can
		    	// dismiss it after either success or failure.
		    	BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", 
		    	getString(R.string.msg_loading), true);
		    }

		    @Override
		    public void onFinish() {
		    	// Guarded because the dialog may not have been created if onStart did not run.
		    	if(BaseActivity.loadingDialog!=null) BaseActivity.loadingDialog.dismiss();
		    }

		    @Override
		    public void onSuccess(String response) {
				Log.v("FragmentPcpQuickStats", "response: " + response);
			    
				//write into cache with current URL, and current user ID for key
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				
				// The raw response is cached before rendering, so even a response whose status is
				// not "success" is stored and later served from the cache.
				renderData2Screen(response);
		    }

		    @Override
		    public void onFailure(Throwable error, String content) {
		    	Log.v("FragmentPcpQuickStats", "failed to login: " + error.getMessage());
		    	// The fragment may already be detached when the request fails, and then
		    	// getActivity() returns null, so no toast is shown.
		    	if (getActivity() != null) {
		    		Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
		    	}
		    }

		});
	}

	/**
	 * Called before each render, so showing a cached response and later fresh data replaces the
	 * rows instead of stacking them.
	 */
	private void resetScreen() {
		tableLayoutPcpQuickStats.removeAllViews();
	}

	private void renderData2Screen(String response) {
		try {
			final JSONObject json = new JSONObject(response);
			// getString throws when "status" is absent; the catch below turns that into a log
			// entry.
			String status = json.getString("status");

			// A status other than "success" leaves the current rows untouched.
			if (status.equals("success") && tableLayoutPcpQuickStats != null) {
				resetScreen();

				// All four values come from the nested "data" object, read with getString, so
				// numbers are shown exactly as the server formats them.
				org.json.JSONObject data = json.getJSONObject("data");

				// Each row follows the same pattern: a left-aligned caption and a right-aligned
				// value.
				TableRow tableRowTmp1 = new TableRow(getActivity());

				TextView textViewTmp1a = new TextView(getActivity());
				textViewTmp1a.setText("Total Registered Distributor");
				textViewTmp1a.setGravity(Gravity.LEFT);
				TextView textViewTmp1b = new TextView(getActivity());
				textViewTmp1b.setText(data.getString(JSON_REG_DISTRIBUTORS));
				textViewTmp1b.setGravity(Gravity.RIGHT);

				// Both cells get weight 0.5, so the caption and the value split the row width
				// evenly.
				tableRowTmp1.addView(textViewTmp1a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp1.addView(textViewTmp1b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));

				tableLayoutPcpQuickStats.addView(tableRowTmp1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				TableRow tableRowTmp2 = new TableRow(getActivity());

				TextView textViewTmp2a = new TextView(getActivity());
				textViewTmp2a.setText("Total Registered Dealers");
				textViewTmp2a.setGravity(Gravity.LEFT);
				TextView textViewTmp2b = new TextView(getActivity());
				textViewTmp2b.setText(data.getString(JSON_REG_DEALERS));
				textViewTmp2b.setGravity(Gravity.RIGHT);

				tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp2.addView(textViewTmp2b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));

				tableLayoutPcpQuickStats.addView(tableRowTmp2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				TableRow tableRowTmp3 = new TableRow(getActivity());

				TextView textViewTmp3a = new TextView(getActivity());
				textViewTmp3a.setText("Total Registered Salesperson");
				textViewTmp3a.setGravity(Gravity.LEFT);
				TextView textViewTmp3b = new TextView(getActivity());
				textViewTmp3b.setText(data.getString(JSON_REG_SALESPERSONS));
				textViewTmp3b.setGravity(Gravity.RIGHT);

				tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp3.addView(textViewTmp3b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));

				tableLayoutPcpQuickStats.addView(tableRowTmp3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				TableRow tableRowTmp4 = new TableRow(getActivity());

				TextView textViewTmp4a = new TextView(getActivity());
				textViewTmp4a.setText("Total Product SKU");
				textViewTmp4a.setGravity(Gravity.LEFT);
				TextView textViewTmp4b = new TextView(getActivity());
				textViewTmp4b.setText(data.getString(JSON_TOTAL_SKU));
				textViewTmp4b.setGravity(Gravity.RIGHT);

				tableRowTmp4.addView(textViewTmp4a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp4.addView(textViewTmp4b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));

				tableLayoutPcpQuickStats.addView(tableRowTmp4, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		} catch (Exception e) {
			// A missing key in "data" throws after resetScreen has already run, so any rows added
			// before the failing key stay on screen.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());    
			e.printStackTrace();
		}
	}

}
