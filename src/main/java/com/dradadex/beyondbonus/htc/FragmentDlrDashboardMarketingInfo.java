/*
 * Loads a list of marketing entries as JSON and shows them in a ListView, opening a popup with an
 * entry's title and description when its row is tapped. onCreateView calls getData before it
 * builds the adapter. Both the adapter and renderData2Screen work on the one marketingInfoList
 * instance, so parsed entries appear once notifyDataSetChanged runs. getData reads a cached reply
 * synchronously when caching is allowed and the text is valid JSON, and otherwise sends an
 * asynchronous GET that caches and then renders the body. The fetch does not depend on mItem,
 * which only feeds getTitle.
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

public class FragmentDlrDashboardMarketingInfo extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	static final String TAG = "FragmentDlrDashboardMarketingInfo";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardMarketingInfo() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws if the fragment was created without an arguments Bundle, since getArguments() is
		// then null.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.fragment_dlr_dashboard_marketinginfo, container, false);

		listViewMarketingInfo = (ListView) rootView
				.findViewById(R.id.listViewMarketingInfo);

		// On a cache hit this fills marketingInfoList before the adapter below exists, and the
		// adapter then starts from the already filled list.
		getData(BaseActivity.httpClient, false);

		// The adapter keeps a reference to marketingInfoList itself, so later clear and add calls
		// in renderData2Screen reach it without rebuilding the adapter.
		marketingInfoAdapter = new ItemAdapter(marketingInfoList, inflater);
		listViewMarketingInfo.setAdapter(marketingInfoAdapter);

		listViewMarketingInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v(TAG, "list tapped, no: " + position);

				// position indexes marketingInfoList directly, which matches the adapter's rows
				// because both read the same list.
				MarketingInfoItem row = marketingInfoList.get(position);

				FragmentManager fm = getFragmentManager();
				FragmentDialogPopup dialogPopup = new FragmentDialogPopup();

				// The popup receives the row's title under the key title and its description under
				// the key content.
				Bundle bundle = new Bundle();
				bundle.putString("title", row.title);
				bundle.putString("content", row.description);
				dialogPopup.setArguments(bundle);

				dialogPopup.show(fm, "fragment_dialog");
			}
		});
		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		// Re-reads the item so a title can be given even before onCreate; an unknown ID returns an
		// empty string.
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

	// ================== listview ==================
	class ItemAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<MarketingInfoItem> innerList;

		/**
		 * Binds each MarketingInfoItem to a row of three TextViews; it is built with
		 * marketingInfoList, so innerList and the outer field name the same list.
		 */
		public ItemAdapter(List<MarketingInfoItem> paramList,
				LayoutInflater inflater) {
			Log.v(TAG, "call ItemAdapter::ItemAdapter");

			this.innerList = paramList;
			this.layoutInflater = inflater;
		}

		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount:" + marketingInfoList.size());

			// Reads the outer field while getItem and getView read innerList; they agree because
			// both point to the list passed in at construction.
			return marketingInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem:" + position);

			return innerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId:" + position);

			// The row position serves as the ID, so IDs shift whenever entries are added or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "call ItemAdapter::getView");

			View vi = convertView;
			ViewHolder holder;

			// Only a fresh row is inflated and has its TextViews looked up; the holder stored as
			// the view tag spares a recycled row the findViewById calls.
			if (convertView == null) {
				vi = layoutInflater.inflate(R.layout.item_marketinginfo, null);

				holder = new ViewHolder();
				holder.textViewMarketingInfoMerchant = (TextView) vi
						.findViewById(R.id.textViewMarketingInfoMerchant);
				holder.textViewMarketingInfoTitle = (TextView) vi
						.findViewById(R.id.textViewMarketingInfoTitle);
				holder.textViewMarketingInfoPeriod = (TextView) vi
						.findViewById(R.id.textViewMarketingInfoPeriod);

				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			// bind the row data also for recycled views
			MarketingInfoItem item = innerList.get(position);
			holder.textViewMarketingInfoMerchant.setText(item.merchant);
			holder.textViewMarketingInfoTitle.setText(item.title);
			holder.textViewMarketingInfoPeriod.setText(item.period);

			return vi;
		}

		/**
		 * Caches the three TextViews of one row layout between getView calls.
		 */
		private class ViewHolder {
			public TextView textViewMarketingInfoMerchant;
			public TextView textViewMarketingInfoTitle;
			public TextView textViewMarketingInfoPeriod;
		}
	}

	protected ListView listViewMarketingInfo;
	/**
	 * Created with the fragment, so it is never null, while the adapter below stays null until
	 * onCreateView assigns it.
	 */
	protected List<MarketingInfoItem> marketingInfoList = new ArrayList<MarketingInfoItem>();
	protected ItemAdapter marketingInfoAdapter;

	protected void getData(AsyncHttpClient client, boolean disableCache) {
		Log.v(TAG, "call getData");

		// pick from cache if any
		String apiUrl = BaseActivity.composeApiUrl("dlrMarketingInfo");
		// Reading from the cache needs disableCache to be false and the cacheEnabled preference,
		// which defaults to true when unset, to be on.
		if ((!disableCache)
				&& (BaseActivity.prefs.getBoolean("cacheEnabled", true))) {
			String dataContent = BaseActivity.getFromAPICache(getActivity(),
					apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(dataContent)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl,
						BaseActivity.thisUserId);
				renderData2Screen(dataContent);
				return;
			}
		}

		client.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Stored in the static BaseActivity field so that onFinish can dismiss it after
				// either outcome.
				BaseActivity.loadingDialog = ProgressDialog.show(
						getActivity(), "",
						getString(R.string.msg_loading), true);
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
				// A reply arriving after the fragment is detached finds getActivity() null, and
				// the toast is skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);

				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl,
						BaseActivity.thisUserId, content);
				renderData2Screen(content);
			}
		});
	}

	/**
	 * Only empties the data; the finally block in renderData2Screen is what tells the ListView to
	 * redraw.
	 */
	private void resetScreen() {
		marketingInfoList.clear();
	}

	private void renderData2Screen(String content) {
		try {
			JSONObject respJson = new JSONObject(content);
			String respStatus = respJson.getString("status");
			// For any other status the list keeps its earlier entries, and the finally block still
			// refreshes the view.
			if (respStatus.equals("success")) {
				// reset screen
				resetScreen();

				// Unlike the incentive summary, data here is the array itself, and each element
				// must carry all four string fields.
				JSONArray dataJson = respJson.getJSONArray("data");
				for (int i = 0, j = dataJson.length(); i < j; i++) {
					JSONObject itemJson = dataJson.getJSONObject(i);

					MarketingInfoItem marketingInfoItem = new MarketingInfoItem();
					marketingInfoItem.title = itemJson
							.getString("marketing_info_name");
					marketingInfoItem.description = itemJson
							.getString("marketing_info_description");
					marketingInfoItem.merchant = itemJson
							.getString("merchant_name");
					marketingInfoItem.period = itemJson
							.getString("marketing_info_period");

					Log.v(TAG, "marketingInfoItem: " + marketingInfoItem.title);

					marketingInfoList.add(marketingInfoItem);
				}
			}
		} catch (Exception ex) {
			// An exception partway through the loop leaves the entries added before it in the
			// list, so the view shows a partial set.
			Log.v(TAG, "failed to parse grabbed data: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// A cached reply can render before onCreateView has built the adapter.
			if (marketingInfoAdapter != null) {
				marketingInfoAdapter.notifyDataSetChanged();
			}
		}
	}
	// ================== listview end ==================
}
