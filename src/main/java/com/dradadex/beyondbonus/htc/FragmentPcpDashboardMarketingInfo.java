/*
 * Lists marketing info entries, and tapping an entry opens a popup with its title and description.
 * onCreateView calls getData first, then binds the ListView to an ItemAdapter backed by the shared
 * marketingInfoList. getData loads the JSON reply from the cache or over HTTP, and
 * renderData2Screen refills the list in place and notifies the adapter. Any path that does not
 * produce at least one item shows BaseActivity.zeroItemFoundDialog. On a cache hit the list is
 * filled before setAdapter runs, so the new adapter reads the filled list the first time it is
 * asked for rows.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPcpDashboardMarketingInfo extends SherlockFragment {

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;

    protected ListView listViewMarketingInfo;
    protected ItemAdapter marketingInfoAdapter;
    /**
     * Shared by reference with the adapter and changed only in place (cleared and appended to), so
     * it must never be replaced by a new list object.
     */
    protected List<MarketingInfoItem> marketingInfoList = new ArrayList<MarketingInfoItem>();

    final static String TAG = "FragmentPcpMarketingInfo";
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpDashboardMarketingInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments()
                    .getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pcp_dashboard_marketinginfo,
                container, false);

        listViewMarketingInfo = (ListView) rootView.findViewById(R.id.listViewMarketingInfo);
        
        // Without a resolved item, no data is loaded and the list gets no adapter or click
        // listener.
        if (mItem != null) {
            getData(BaseActivity.httpClient, false);
            // Set Marketing Info Adapter to listView
            marketingInfoAdapter = new ItemAdapter(marketingInfoList, inflater);
            listViewMarketingInfo.setAdapter(marketingInfoAdapter);
    		listViewMarketingInfo.setOnItemClickListener(
    				new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> l, View v, int position,
    					long id) {
    				Log.v(TAG, "list tapped, no: " + position);
    				// Take tapped item
    				MarketingInfoItem selectedItem = marketingInfoList.get(position);
    				
    				// FragmentDialogPopup receives the entry as the "title" and "content" string
    				// arguments.
    				FragmentDialogPopup popup = new FragmentDialogPopup();
					FragmentManager fm = getFragmentManager();
					Bundle currentArgs = new Bundle();
					currentArgs.putString("title", selectedItem.title);
					currentArgs.putString("content", selectedItem.description);
					popup.setArguments(currentArgs);
					popup.show(fm, "fragment_dialog");
    			}
        	});
        }

        return rootView;
    }
    
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		// Resolves mItem again so a title works before onCreate; returns "" when the id is absent
		// or not in the map.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments()
                    .getString(ARG_ITEM_ID));
        }
		
		String title = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			title = mItem.name;
		}
		
		return title;
	}
	
	/**
	 * Uses the same cache-then-network steps as the sales fragment, keyed by the
	 * "pcpMarketingInfo" URL and the user id; force true skips the cache.
	 */
	protected void getData(AsyncHttpClient httpClient, final boolean force) {
		Log.v(TAG, "call getData");
		final String apiUrl = BaseActivity.composeApiUrl("pcpMarketingInfo");
		if (!force && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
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
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", "Loading... Please wait.", true);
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
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// write dynamic cache...
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				renderData2Screen(response);
			}
		});
	}

	/**
	 * Clears the list without notifying the adapter; the notification comes when rendering ends.
	 */
	private void resetScreen() {
		// reset list data
		marketingInfoList.clear();
	}
	
    /**
     * Only a "success" reply with a non-empty data array returns early. Every other path notifies
     * the adapter and shows the zero-item dialog. For example, a success reply with [] clears the
     * list and then shows the dialog, while a status of "error" leaves the earlier items in place
     * and still shows it.
     */
    private void renderData2Screen(String response) {
    	Log.v(TAG, "call renderData2Screen");
		try {
			// Take root
			JSONObject jsonRootObject = new JSONObject(response);
			String status = jsonRootObject.getString("status");
			if (status.equals("success")) {
				resetScreen();
				// If data is not an array, getJSONArray throws and control goes to the catch
				// block, and from there to the zero-item dialog.
				JSONArray json_marketinginfoarray = jsonRootObject.getJSONArray("data"); // going JSONObject->JSONArray
				int jsonArrayLength = json_marketinginfoarray.length();
				if (jsonArrayLength > 0) { // make sure data length > 0
					JSONObject json_marketinginfoitem; // prepare for getting item
					MarketingInfoItem marketingInfoItem; // prepare for getting item
					for (int i = 0; i < jsonArrayLength; i++) { // loop through data
						marketingInfoItem = new MarketingInfoItem(); // reallocate
						json_marketinginfoitem = json_marketinginfoarray.getJSONObject(i); // pointer to i-th object in the array
						// All four fields are required. A missing one throws, stopping the loop;
						// items added before it stay in the list.
						marketingInfoItem.title = json_marketinginfoitem.getString("marketing_info_name");
						marketingInfoItem.description = json_marketinginfoitem.getString("marketing_info_description");
						marketingInfoItem.merchant = json_marketinginfoitem.getString("merchant_name");
						marketingInfoItem.period = json_marketinginfoitem.getString("marketing_info_period");
						Log.v(TAG, "marketingInfoItem: " + marketingInfoItem.title);
						marketingInfoList.add(marketingInfoItem);
					}
					// the adapter is not yet created when rendering from cache in onCreateView
					if (marketingInfoAdapter != null) {
						marketingInfoAdapter.notifyDataSetChanged(); // dispose data to screen
					}
					return; // exit method
				}
			} 
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
		if (marketingInfoAdapter != null) {
			marketingInfoAdapter.notifyDataSetChanged();
		}
		BaseActivity.zeroItemFoundDialog.show();
	}
    
	// Class Marketing Info Adapter
	class ItemAdapter extends BaseAdapter {

		private final List<MarketingInfoItem> innerList;
		private final LayoutInflater layoutInflater;

		/**
		 * The adapter keeps the list it is given, which is marketingInfoList itself. getCount
		 * reads the outer field while getItem and getView read innerList, so the two agree only
		 * because they are the same object.
		 */
		public ItemAdapter(List<MarketingInfoItem> paramList,
				LayoutInflater paramLayoutInflater) {
			Log.v(TAG, "call ItemAdapter::ItemAdapter");
			this.innerList = paramList;
			this.layoutInflater = paramLayoutInflater;
		}

		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount" + ":"
					+ marketingInfoList.size());
			return marketingInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem" + ":" + position);
			return innerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId" + ":" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "call ItemAdapter::getView");

			ViewHolder holder;

			View rowView = convertView;
			// A new row inflates item_marketinginfo once and stores its three TextViews in a
			// ViewHolder tag; recycled rows reuse them, so any new field must be added to both the
			// layout and the holder.
			if (rowView == null) {
				rowView = this.layoutInflater.inflate(R.layout.item_marketinginfo, null);

				holder = new ViewHolder();
				holder.textViewMarketingInfoMerchant = (TextView) rowView.findViewById(R.id.textViewMarketingInfoMerchant);
				holder.textViewMarketingInfoTitle = (TextView) rowView.findViewById(R.id.textViewMarketingInfoTitle);
				holder.textViewMarketingInfoPeriod = (TextView) rowView.findViewById(R.id.textViewMarketingInfoPeriod);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// Every recycled row is overwritten with all three fields, so no stale text from an
			// earlier position can remain.
			MarketingInfoItem item = innerList.get(position);

			holder.textViewMarketingInfoMerchant.setText(item.merchant);
			holder.textViewMarketingInfoTitle.setText(item.title);
			holder.textViewMarketingInfoPeriod.setText(item.period);
			return rowView;
		}

		private class ViewHolder {
			public TextView textViewMarketingInfoMerchant;
			public TextView textViewMarketingInfoTitle;
			public TextView textViewMarketingInfoPeriod;
		}
	}
    
}
