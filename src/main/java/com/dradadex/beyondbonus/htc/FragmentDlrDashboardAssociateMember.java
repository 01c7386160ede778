/*
 * Lists the dealer's associate members in a two-column table, with a row number and a name, built
 * in code. onCreateView adds an empty table and, only when the argument item was found, calls
 * getData. getData renders a valid cached reply unless it is forced or caching is off; otherwise
 * it fetches over HTTP, caches the reply and renders it. renderData2Screen handles both cached and
 * fresh replies: it clears the table and adds one row per list entry, but only when the status is
 * "success".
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

/**
 * A fragment showing the dealer's associate members in a numbered table.
 */

public class FragmentDlrDashboardAssociateMember extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;
	static final String TAG = "FragmentDlrDashboardAssociateMember";

	/**
	 * UI elements
	 */
	private LinearLayout linearLayoutMaster;
	/**
	 * Created only when mItem is non-null. resetScreen relies on it existing, which holds because
	 * getData is called only in that same branch.
	 */
	private TableLayout tableLayoutMaster;
	private TableLayout.LayoutParams tableLayoutParams;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardAssociateMember() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the content item specified by the fragment arguments.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_linearlayout,
				container, false);

		linearLayoutMaster = ((LinearLayout) rootView.findViewById(R.id.linearLayoutCommon));

		// With no matching item, no table is added and no request is made, so the view stays
		// empty.
		if (mItem != null) {
			tableLayoutMaster = new TableLayout(getActivity());
			tableLayoutMaster.setBackgroundResource(R.drawable.box1);
			linearLayoutMaster.addView(tableLayoutMaster,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			getData(BaseActivity.httpClient, false);
		}

		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));			
		}

		String tmpTitle = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);

			tmpTitle = mItem.name;
		}

		return tmpTitle;
	}
	
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		final String apiUrl = BaseActivity.composeApiUrl("dlrGetAssociate");
		
		// The cache is used unless forceRefresh is true or the cacheEnabled preference (default
		// true) is off. A valid cached JSON reply is rendered, and the method returns before any
		// request.
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);

				renderData2Screen(resultFromCache); 
				
				return;
			}		
		} 
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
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
	         public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				// The reply can arrive after the fragment has been detached, when getActivity()
				// returns null, so the toast is skipped in that case.
				if (getActivity() != null)
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
	         }

	         @Override
	         public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
								
				// Only replies whose status is "success" are cached here. renderData2Screen ignores any
				// reply whose status is not "success", including cached ones.
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				
				renderData2Screen(response);
	         }
	     });
    }
	
	private void resetScreen() {
		tableLayoutMaster.removeAllViews();		
	}
	
	private void renderData2Screen(String response) {
		try {
			JSONObject jObject = new JSONObject(response);
			
			String statusTmp = jObject.getString("status");
			// Any other status leaves the table as it was, because the reset happens only inside
			// this branch.
			if (statusTmp.equals("success")) {
				resetScreen();
				
				JSONArray list = jObject.getJSONObject("data").getJSONArray("list");
				for (int i = 0; i < list.length(); ++i) {
					JSONObject e = list.getJSONObject(i);
					Log.v(TAG, i + ": " + e.getString("associate_name"));
					
					TableRow tableRowTmp = new TableRow(getActivity());					
					TextView textViewTmp1a = new TextView(getActivity());
					// Numbers are 1-based, so the entry at index 0 is shown as "1".
					textViewTmp1a.setText(Integer.toString(i+1));
					textViewTmp1a.setGravity(Gravity.LEFT);
					TextView textViewTmp1b = new TextView(getActivity());
					textViewTmp1b.setText(e.getString("associate_name"));
					textViewTmp1b.setGravity(Gravity.RIGHT);					

					// The weights 0.3 and 0.7 divide the row between the number and the name.
					tableRowTmp.addView(textViewTmp1a, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
					tableRowTmp.addView(textViewTmp1b, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.7f));
					tableLayoutMaster.addView(tableRowTmp, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				}
			}
		} catch (Exception e) {
			// The table was cleared before the loop, so a parse error partway leaves only the rows
			// added before the bad entry.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());

			e.printStackTrace();
		}
	}
}
