/*
 * Shows the dealer's outlets as a list and lets the user open or edit one. onResume calls getData,
 * which either renders a cached JSON reply or fetches one from the server, caches it, and passes
 * it to renderData2Screen to refill outletList. ItemAdapter draws its rows from that same list
 * object. Tapping a row opens a DialogCRUD with the outlet's details, and the long-press Edit
 * entry starts the edit activity with the chosen OutletItem. Both actions set restartPage, so
 * every later onResume skips the cache and reloads from the server.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class FragmentDlrDashboardOutlets extends SherlockFragment {
	static final String TAG = "FragmentDlrDashboardOutlets";
	    
	public static final String ARG_ITEM_ID = "item_id";
	static final String ACTION_DELETE_ANNOUNCEMENT = "pcpAnnouncementDelete";
	
	static final String MENU_ADD = "Add";
	static final String MENU_EDIT = "Edit";
	static final String MENU_DELETE = "Delete";
	
	protected ListView listViewOutlet;
	protected ItemAdapter outletAdapter;
	/**
	 * The adapter is given this exact list object, so the list must be changed in place (clear,
	 * then add) and never replaced; assigning a new list here would leave the adapter drawing the
	 * old one.
	 */
	protected List<OutletItem> outletList = new ArrayList<OutletItem>();
    
    /**
     * Passed to getData as forceRefresh on each onResume. It starts false so the first load may
     * come from the cache; the row tap and editOutlet set it to true, and nothing in this class
     * sets it back.
     */
    boolean restartPage = false;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardOutlets() {
	}
	
	private Activity mActivity;
    private Content.Item mItem;
    
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the attached activity; it is kept as the
        // context for toasts, the progress dialog and the cache calls.
        mActivity = getActivity();
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires non-null arguments, so creating this fragment without a Bundle fails here; an
		// unknown id leaves mItem null.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_dlr_dashboard_outlet,
				container, false);
		
		listViewOutlet = (ListView)rootView.findViewById(R.id.listViewOutlet);
		// Shares outletList with the adapter, so renderData2Screen only needs notifyDataSetChanged
		// to update the screen.
		outletAdapter = new ItemAdapter(this.outletList, inflater);
		listViewOutlet.setAdapter(outletAdapter);
		// Long-press on a row now goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listViewOutlet);
		listViewOutlet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v(TAG, "list tapped, no: " + position);
				// The click position indexes outletList directly, which matches the adapter
				// because getItem and getItemId both work by position on the same list.
				OutletItem selectedItem = outletList.get(position);
				
				String message = "Name: " + selectedItem.title;
				message += "\nCode: " + selectedItem.code;
				message += "\nTel: " + selectedItem.tel;
				message += "\nFax: " + selectedItem.fax;
				message += "\nAddress: " + selectedItem.address;
				
                DialogCRUD popup = new DialogCRUD();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Removing any dialog already shown under this tag, in the same transaction, keeps
                // at most one detail dialog on screen.
                Fragment prev = getFragmentManager().findFragmentByTag("DialogItemDetail");
                if (prev != null) {
                    ft.remove(prev);
                }
                Bundle args = new Bundle();
                args.putString("title", selectedItem.title);
                args.putString("message", message);
                args.putBoolean("updateable", true);
                args.putBoolean("deleteable", false);
                args.putParcelable("DOutItem", selectedItem);
                args.putInt("itemtype", 5);
                popup.setArguments(args);
                ft.addToBackStack(null);
                popup.show(ft, "DialogItemDetail");
				
				// Forces the next onResume to fetch fresh data instead of reading the cache.
				restartPage = true;
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreateView, so the list is
		// reloaded each time the screen comes back.
		getData(BaseActivity.httpClient, restartPage);
	}
	
	/**
     * Returns the title of the item this fragment is presenting.
     */
    public String getTitle() {
    	Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(
                    ARG_ITEM_ID));
        }
        String title = "";
        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            title = mItem.name;
        }
        return title;
    }

	/**
	 * Reads from the cache when refresh is not forced and caching is on. A cached value is used
	 * only if it is valid JSON. Otherwise it fetches from the API and caches a success response.
	 */
	protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		
		// The same URL is both the request and, together with thisUserId, the cache key.
		final String apiUrl = BaseActivity.composeApiUrl(
				"dlrOutlet",
				"reportType=2");
		
		// load from cache first
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(mActivity, apiUrl, BaseActivity.thisUserId);
			// A missing or malformed cache entry fails this check and falls through to the network
			// request below.
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}
		
		// if the data is not available, get it from the API server
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Kept in the shared BaseActivity.loadingDialog so onFinish can find and dismiss
				// it.
				BaseActivity.loadingDialog = ProgressDialog
						.show(mActivity,
								"",
								getString(R.string.msg_loading),
								true);
			}

			@Override
			public void onFinish() {
				// Hide progress dialog
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A network failure only shows the exception message; outletList and the screen
				// keep their previous rows.
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// Only a success reply is cached, so a non-success reply is never read back.
				BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
				renderData2Screen(response);
			}
		});
	}
	
	private void resetScreen() {
		outletList.clear();
	}
	
	/**
	 * Rebuilds the list only when status is "success". Any other status leaves the old rows in
	 * place. A missing field throws inside the loop: rows added before it stay in outletList, and
	 * notifyDataSetChanged still runs.
	 */
	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");

			if (status.equals("success")) {
			    resetScreen();
				
			    // Expected shape, for example
			    // {"status":"success","data":{"list":[{"id":"7","outlet_name":"A","outlet_code":"A1","contact_tel":"1","fax":"2","address":"X"}]}},
			    // which yields one row titled A.
			    JSONArray list = json.getJSONObject("data").getJSONArray("list");
				for (int i = 0, count = list.length(); i < count; i++) {
					JSONObject entry = list.getJSONObject(i);
					OutletItem outletItem = new OutletItem();
					outletItem.id = entry.getString("id");
					outletItem.title = entry.getString("outlet_name");
					outletItem.code = entry.getString("outlet_code");
					outletItem.tel = entry.getString("contact_tel");
					outletItem.fax = entry.getString("fax");
					outletItem.address = entry.getString("address");

					Log.v(TAG, "outletItem: " + outletItem.title);
					outletList.add(outletItem);
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on success, on a non-success status and after a parse error, so the ListView
			// always matches whatever outletList holds now.
			outletAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
        // The menu info carries the long-pressed row's position, used as an index into outletList.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = acmi.position;
        String selectedTitle = outletList.get(pos).title;
        
        boolean editEnabled = true;
        
        menu.setHeaderTitle(selectedTitle);
        // Group 0, item id set to the ListView's id, order 0; onContextItemSelected identifies the
        // choice by its title, not this id.
        if (editEnabled) menu.add(0, v.getId(), 0, MENU_EDIT);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean success = false;
		
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = acmi.position;
        
		// Matched by title text, so MENU_EDIT must be used both here and when the item is added.
		// Returning false for other items lets other handlers process them.
		if (item.getTitle().equals(MENU_EDIT)) {
			editOutlet(pos);
			success = true;
		}
		
		return success;
	}
	
	void editOutlet(int position) {
		restartPage = true;
		
		Intent detailIntent = new Intent(mActivity, ActivityDlrDashboardOutletsEdit.class);
		// The edit fragment reads ARG_ITEM_ID to look up its title in Content.ITEM_MAP and
		// INTENT_ITEM for the outlet to edit.
		detailIntent.putExtra(FragmentDlrDashboardOutletsEdit.ARG_ITEM_ID, "c1.2");
		detailIntent.putExtra(FragmentDlrDashboardOutletsEdit.INTENT_ITEM, outletList.get(position));
		startActivity(detailIntent);
	}
    
    //item adapter
	class ItemAdapter extends BaseAdapter {
		private List<OutletItem> innerList;
		private LayoutInflater layoutInflater;
		
		/**
		 * ListView Item
		 */
		private class ViewHolder {
			public TextView textViewOutletTitle;
			public TextView textViewOutletPhone;
			public TextView textViewOutletFax;
			public TextView textViewOutletAddress;
		}
		
		public ItemAdapter(List<OutletItem> paramList, LayoutInflater paramLayoutInflater){
			Log.v(TAG, "call ItemAdapter::ItemAdapter");
			innerList = paramList;
			layoutInflater = paramLayoutInflater;
		}
		
		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount:" + outletList.size());
			// Reads the outer outletList while getItem and getView read innerList; these are the
			// same object as built in onCreateView.
			return outletList.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem:" + position);
			return innerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId:" + position);
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "call ItemAdapter::getView");
			ViewHolder viewHolder = null;
			
			// a new row view is inflated every time, recycled views are not reused
			convertView = layoutInflater.inflate(R.layout.item_outlet, null);
			viewHolder = new ViewHolder();
			
			viewHolder.textViewOutletTitle = (TextView)convertView.findViewById(R.id.textViewOutletTitle);
			viewHolder.textViewOutletPhone = (TextView)convertView.findViewById(R.id.textViewOutletPhone);
			viewHolder.textViewOutletFax = (TextView)convertView.findViewById(R.id.textViewOutletFax);
			viewHolder.textViewOutletAddress = (TextView)convertView.findViewById(R.id.textViewOutletAddress);
			
			convertView.setTag(viewHolder);
			
			OutletItem rowItem = innerList.get(position);
			viewHolder.textViewOutletTitle.setText(rowItem.title);
			// Rows show title, tel, fax and address; the outlet code appears only in the detail
			// dialog.
			viewHolder.textViewOutletPhone.setText("TEL: " + rowItem.tel);
			viewHolder.textViewOutletFax.setText("FAX: " + rowItem.fax);
			viewHolder.textViewOutletAddress.setText(rowItem.address);
			
			return convertView;
		}
	}
}
