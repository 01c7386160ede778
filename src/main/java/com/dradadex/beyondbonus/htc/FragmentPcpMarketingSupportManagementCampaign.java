/*
 * Shows one page at a time of marketing campaigns from the pcpMarketingCampaignHistory API, with
 * first, go-to and last page buttons, and lets the user view, add, edit and delete campaigns.
 * onResume calls getData with the page typed in the page box. getData either renders a cached
 * response for the same URL and user or makes an async GET; a "success" reply is cached and passed
 * to renderData2Screen, which refills marketingCampaignList in place and notifies the shared
 * adapter. Add and edit open other activities and set restartPage, so the next onResume skips the
 * cache. Delete calls its own API and then reloads the current page with the cache skipped.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class FragmentPcpMarketingSupportManagementCampaign extends SherlockFragment
{	
	/**
	 * Resolved from the ARG_ITEM_ID argument; stays null when the argument is absent or has no
	 * entry in Content.ITEM_MAP.
	 */
	private Content.Item mItem;
	final static String TAG = "FragmentPcpMarketingSupportManagementCampaign";
	
	/**
	 * Filled from data.meta.totalPages on each render; it keeps the int default 0 until a response
	 * has been rendered.
	 */
	int totalPages;
	ImageView btFirst;
	ImageView btGo;
	ImageView btLast;
	EditText etPage;	
	protected ImageView crudAdd;
	
	static final String MENU_EDIT = "Edit";
	static final String MENU_DELETE = "Delete";
	static final String MENU_ADD = "Add";
	static final String ACTION_DELETE_CAMPAIGN = "pcpMarketingCampaignDelete";	
	/**
	 * Set true just before another activity is opened to add or edit. The next onResume passes it
	 * to getData as forceRefresh and then clears it, so the page is re-fetched instead of read
	 * from cache.
	 */
	public boolean restartPage = false;
	
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
	public static final String ARG_ITEM_ID = "item_id";
	
	protected ListView listViewMarketingCampaign;
	
	/**
	 * The single list the adapter reads; renderData2Screen clears and refills this same object
	 * rather than replacing it, which keeps the adapter bound to current data.
	 */
	protected List<MarketingCampaignItem> marketingCampaignList = new ArrayList<MarketingCampaignItem>();
	protected ItemAdapter marketingCampaignAdapter;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        if (getArguments().containsKey(ARG_ITEM_ID))
        {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_common_crud, container, false);		
		
		listViewMarketingCampaign = (ListView) rootView.findViewById(R.id.listViewCRUD);
		// Registering the list is what routes long presses to onCreateContextMenu with an
		// AdapterContextMenuInfo.
		registerForContextMenu(listViewMarketingCampaign);
		
        crudAdd = (ImageView) rootView.findViewById(R.id.buttonCRUDAdd);
        
        btFirst = (ImageView) rootView.findViewById(R.id.buttonFirst);
        btGo = (ImageView) rootView.findViewById(R.id.buttonGo);
        btLast = (ImageView) rootView.findViewById(R.id.buttonLast);
        etPage = (EditText) rootView.findViewById(R.id.editPageNo);
        
        btFirst.setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View v)
			{
				// Uses the cache when allowed, like the go button.
				getData(BaseActivity.httpClient, 1, false);
				etPage.setText("1");
			}
		});
        
        btGo.setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View v)
			{
				// The page is taken from the box as typed. Invalid text resets the box to 1.
				getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), false);
			}
		});
        
        btLast.setOnClickListener(new View.OnClickListener()
        {			
			@Override
			public void onClick(View v)
			{
				// Before any data has been rendered totalPages is 0, so this requests page 0 and
				// writes "0" into the box.
				int jumpToPage = totalPages;
				getData(BaseActivity.httpClient, jumpToPage, false);
				etPage.setText(Integer.toString(jumpToPage));
			}
		});
        
        crudAdd.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				addMarketing();
				// The flag is set after startActivity returns, which happens before this
				// fragment's onResume runs again.
				restartPage = true;
			}
		});
		
		// The adapter gets the same list object that renderData2Screen fills, so a
		// notifyDataSetChanged is enough to refresh the rows.
		marketingCampaignAdapter = new ItemAdapter(marketingCampaignList, inflater);			
		listViewMarketingCampaign.setAdapter(marketingCampaignAdapter);
		
		listViewMarketingCampaign.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.v(TAG, "list tapped, no: " + position);
				
				MarketingCampaignItem selectedItem = marketingCampaignList.get(position);
				
				String message = "Code: " + selectedItem.code;
				message += "\nDescription: " + selectedItem.description;
				message += "\n\nCategory: " + selectedItem.productCategory;
				message += "\nStart Date: " + selectedItem.startDate;
				message += "\nEnd Date: " + selectedItem.endDate;
				
		    	FragmentTransaction ft = getFragmentManager().beginTransaction();
    	        // Any detail dialog still present under this tag is removed in the same
    	        // transaction, so at most one is shown.
    	        Fragment prev = getFragmentManager().findFragmentByTag("DialogItemDetail");
    	        if (prev != null)
    	        {
    	            ft.remove(prev);
    	        }
	        
    	        Bundle args = new Bundle();
    	        args.putString("title", selectedItem.title);
    	        args.putString("message", message);
    	        args.putBoolean("updateable", selectedItem.updateFlag);
    	        args.putBoolean("deleteable", selectedItem.deleteFlag);
    	        args.putString("id", Integer.toString(selectedItem.id));
    	        // Passing the item as a Parcelable requires MarketingCampaignItem to implement
    	        // Parcelable; the dialog also gets its flags to decide on edit and delete actions.
    	        args.putParcelable("McItem", selectedItem);
    	        args.putInt("itemtype", 2);
    	        
    	        Log.v(TAG, "update flag: " + selectedItem.updateFlag + "delete flag: " + selectedItem.deleteFlag);
    	        
    	        DialogCRUD popup = new DialogCRUD();
    	        popup.setArguments(args);
    	        // With the transaction on the back stack, Back removes the dialog instead of
    	        // leaving the screen.
    	        ft.addToBackStack(null);
    	        popup.show(ft, "DialogItemDetail");
			}
		});
		
		return rootView;
	}
	
	protected void addMarketing()
	{
		Intent detailIntent = new Intent(getActivity(), ActivityPcpMarketingSupportManagementCampaignAdd.class);
		detailIntent.putExtra(ARG_ITEM_ID, "a4.1.1");
		startActivity(detailIntent);
	}
	
	/**
	 * Runs on first display and again on return from the add or edit activities, so every return
	 * reloads the page shown in the box.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the page number shown in the page box. Empty or other text resets it to 1.
		getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), restartPage);
		restartPage = false; // reset restartPage after getData called
		Log.v(TAG, "restartPage: " + restartPage);
	}
	
	/**
	 * Reads the arguments again instead of relying on onCreate, and returns an empty string when
	 * no matching Content item exists.
	 */
	public String getTitle()
	{
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID))
		{
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		if (mItem != null)
		{
			Log.v(TAG, "getTitle return " + mItem.name);
			return mItem.name;
		}
		else
			return "";
	}
	
	/**
	 * Builds the API URL from the page number and the crud_rowperpage resource. Without
	 * forceRefresh and with caching enabled, a valid cached reply is rendered at once and no
	 * request is sent; otherwise an async GET runs and its callbacks show or dismiss the loading
	 * dialog, toast failures, and cache and render "success" replies.
	 */
	@SuppressWarnings("deprecation")
	public void getData(AsyncHttpClient httpClient, int pageNo, boolean forceRefresh)
	{
		Log.v(TAG, "call getData");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put("pageNo", Integer.toString(pageNo));
		apiUrlParams.put("rowPerPage", Integer.toString(getResources().getInteger(R.integer.crud_rowperpage)));
    	// The full URL, page and row count included, is the cache key together with the user id,
    	// so each page is cached separately.
    	final String apiUrl = BaseActivity.composeApiUrl("pcpMarketingCampaignHistory", "", apiUrlParams);
    	
		// get from API cache if any
    	if (! forceRefresh)
    	{
    		// When the preference has never been set, caching counts as enabled.
    		if (BaseActivity.prefs.getBoolean("cacheEnabled", true))
    		{
    			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
				// A missing or non-JSON cache entry fails this check and falls through to the
				// network request.
				if ( BaseActivity.isValidJson(resultFromCache) )
				{
					BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
					renderData2Screen(resultFromCache);
					return;
				}
    		}
    	}
    	
		httpClient.get(apiUrl,
				new AsyncHttpResponseHandler()
				{
					@Override
	    			public void onStart()
	    			{
	    	    		// A new progress dialog is shown only when one already exists and is
	    	    		// hidden; a null loadingDialog leaves no dialog shown.
	    	    		if (BaseActivity.loadingDialog != null && ! BaseActivity.loadingDialog.isShowing())
	    	    		{
	    	    			BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.msg_loading), true);
	    				}
	    			}
					
					@Override
	    			public void onFinish()
	    			{
	    	    		if (BaseActivity.loadingDialog != null)
	    	    		{
	    	    			BaseActivity.loadingDialog.dismiss();
	    				}
	    			}
					
					@Override
					public void onFailure(Throwable error, String content)
					{
						Log.v(TAG, "failed to login: " + error.getMessage());
						// The callback can arrive after the fragment has left its activity, so the
						// toast is skipped when there is no activity.
						if (getActivity() != null)
						{
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onSuccess(String response)
					{
						Log.v(TAG, "response: " + response);
						
						// JSON Object
						JSONObject obj;
				        try
				        {
				            // Get Root JSON Object
				            obj = new JSONObject(response);
				            String status = obj.getString("status");
				            
				            // Only "success" replies are cached and rendered; any other status
				            // leaves the list as it was, with no message. A missing status key
				            // throws and is logged below.
				            if (status.equals("success"))
				            {
				            	// write to api cache if any successful calling
				            	BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				            	renderData2Screen(response);
				            }
				        }
				        catch (Exception e)
				        {
				        	Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				        }
					}
				});
	}
	
	void renderData2Screen(String response)
	{
        // JSON Object
        JSONObject obj;
        try
        {
            // Get Root JSON Object
        	obj = new JSONObject(response);            	                
            
            // clear before each refresh
            marketingCampaignList.clear();
            
            // Expected shape is {data:{meta:{totalPages, listCount}, list:[...]}}; a missing key
            // throws JSONException, and the list stays cleared or only partly filled.
            JSONObject objData = obj.getJSONObject("data");
            JSONObject objMeta = objData.getJSONObject("meta");
            totalPages = objMeta.getInt("totalPages");
            
            // listCount arrives as a string and is parsed; a count of 0 leaves the list empty
            // without reading data.list.
            if (Integer.parseInt(objMeta.getString("listCount")) > 0)
            {
            	// Get list JSON Array node
            	JSONArray array = objData.getJSONArray("list");
            	
    			for(int i = 0; i < array.length(); i++)
    			{
    			    JSONObject e = array.getJSONObject(i);
    			    MarketingCampaignItem marketingCampaignItem = new MarketingCampaignItem();
    			    
    			    marketingCampaignItem.title = e.getString("marketing_name");
    			    marketingCampaignItem.period = String.format("From %s to %s", e.getString("start_date"), e.getString("end_date"));
    			    // The id is sent as a string; non-numeric text throws NumberFormatException,
    			    // which ends the loop, and only the rows added before it stay.
    			    marketingCampaignItem.id = Integer.parseInt(e.getString("id"));
    			    
    			    marketingCampaignItem.code = e.getString("marketing_code");
    			    marketingCampaignItem.name = e.getString("marketing_name");
    			    marketingCampaignItem.description = e.getString("marketing_description");
    			    marketingCampaignItem.productCategory = e.getString("marketing_product_category");
    			    marketingCampaignItem.startDate = e.getString("start_date");
    			    marketingCampaignItem.endDate = e.getString("end_date");
    			    marketingCampaignItem.createdDate = e.getString("created_date");
    			    marketingCampaignItem.status = e.getString("status");
    			    // Accepts "true" in any letter case or "1"; for example "1" fails parseBoolean
    			    // but matches equals, giving true, while "0" or "yes" give false. The same
    			    // rule holds for delete_flag.
    			    marketingCampaignItem.updateFlag = Boolean.parseBoolean(e.getString("update_flag")) || e.getString("update_flag").equals("1");
    			    marketingCampaignItem.deleteFlag = Boolean.parseBoolean(e.getString("delete_flag")) || e.getString("delete_flag").equals("1");
    			    marketingCampaignItem.lastUpdatedUser = e.getString("last_updated_user");
    			    
    			    Log.v(TAG, "marketingCampaignItem: " + marketingCampaignItem.title + "updateFlag: " +  marketingCampaignItem.updateFlag);
    			    
    			    marketingCampaignList.add(marketingCampaignItem);
    			}
            }
        }
        catch (Exception e)
        {
        	Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
        }
        finally
        {
            // notify even when the list became empty or parsing failed, the list was cleared above
            marketingCampaignAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Adapts the campaign list to rows showing title and period; position doubles as item id.
     */
    class ItemAdapter extends BaseAdapter
    {
        private List<MarketingCampaignItem> innerList;
        private LayoutInflater layoutInflater;

        public ItemAdapter(List<MarketingCampaignItem> paramList, LayoutInflater paramLayoutInflater)
        {
            Log.v(TAG, "call ItemAdapter::ItemAdapter");            
            innerList = paramList;
            layoutInflater = paramLayoutInflater;
        }
 
        /**
         * marketingCampaignList and innerList refer to the same object, passed in from
         * onCreateView.
         */
        public int getCount()
        {
            Log.v(TAG, "call ItemAdapter::getCount:" + marketingCampaignList.size());
        	return marketingCampaignList.size();
        }
 
        public Object getItem(int paramInt)
        {
            Log.v(TAG, "call ItemAdapter::getItem:" + paramInt);
            return innerList.get(paramInt);
        }
 
        public long getItemId(int paramInt)
        {
            Log.v(TAG, "call ItemAdapter::getItemId:" + paramInt);
            return paramInt;
        }
 
        public View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
        {
            Log.v(TAG, "call ItemAdapter::getView, position: " + paramInt);
            // A new row is inflated on every call and the passed convertView is not reused; the
            // holder is only stored as the view tag.
            convertView = this.layoutInflater.inflate(R.layout.item_marketingcampaign, null);
            ViewHolder holder = new ViewHolder();
            holder.textViewMarketingCampaignTitle = (TextView) convertView.findViewById(R.id.textViewMarketingCampaignTitle);
            holder.textViewMarketingCampaignPeriod = (TextView) convertView.findViewById(R.id.textViewMarketingCampaignPeriod);
            convertView.setTag(holder);
 
            MarketingCampaignItem item = innerList.get(paramInt);
 
            holder.textViewMarketingCampaignTitle.setText(item.title);
            holder.textViewMarketingCampaignPeriod.setText(item.period);
            
            return convertView;
        }
 
        private class ViewHolder
        {
            public TextView textViewMarketingCampaignTitle;
            public TextView textViewMarketingCampaignPeriod;
        }
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the ListView is registered for a context menu.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = acmi.position;
		String selectedTitle = marketingCampaignList.get(pos).title;
		MarketingCampaignItem selectedItem = marketingCampaignList.get(pos);
		boolean editEnabled = selectedItem.updateFlag;
		boolean deleteEnabled = selectedItem.deleteFlag;
		menu.setHeaderTitle(selectedTitle);
		// Add is always offered; Edit and Delete appear only when the server's update and delete
		// flags for that row are true. All three share group, id and order, so they are told apart
		// by title alone.
		menu.add(0, v.getId(), 0, MENU_ADD);
		if (editEnabled) menu.add(0, v.getId(), 0, MENU_EDIT);
		if (deleteEnabled) menu.add(0, v.getId(), 0, MENU_DELETE);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = acmi.position;
		
		// Matching on the title strings works only while these stay equal to the MENU_ constants
		// used to build the menu.
		if (item.getTitle().equals(MENU_EDIT))
		{
			editCampaign(pos);
			restartPage = true;
			handled = true;
		}
		else if (item.getTitle().equals(MENU_DELETE))
		{
			// Delete does not set restartPage because delCampaign itself reloads with the cache
			// skipped once the server confirms.
			delCampaign(pos);
			handled = true;
		}
		else if (item.getTitle().equals(MENU_ADD))
		{
			addMarketing();
			restartPage = true;
			handled = true;
		}
		
		return handled;
	}
	
	void editCampaign(int position)
	{
		MarketingCampaignItem selectedItem = marketingCampaignList.get(position);
		
		Intent detailIntent = new Intent(getActivity(), ActivityPcpMarketingSupportManagementCampaignEdit.class);
		detailIntent.putExtra(ARG_ITEM_ID, "a4.1");
		detailIntent.putExtra("intent_item", selectedItem);
		startActivity(detailIntent);
	}
	
	void delCampaign(int position)
	{
		int id = marketingCampaignList.get(position).id;
    	// The campaign id goes into the query as "id=<id>", taken from the row at the long-pressed
    	// position.
    	final String apiUrl = BaseActivity.composeApiUrl(ACTION_DELETE_CAMPAIGN, "id=" + id);
    	
    	// The activity is captured before the request so the result toasts use the activity
    	// current at call time.
    	final Activity mActivity = getActivity();
    	
		BaseActivity.httpClient.get(apiUrl,
				new AsyncHttpResponseHandler()
				{
					@Override
	    			public void onStart()
	    			{
	    	    		if (BaseActivity.loadingDialog != null && ! BaseActivity.loadingDialog.isShowing())
	    	    		{
	    	    			BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", "Deleting", true);
	    				}
	    			}
					
					@Override
	    			public void onFinish()
	    			{
	    	    		if (BaseActivity.loadingDialog != null)
	    	    		{
	    	    			BaseActivity.loadingDialog.dismiss();
	    				}
	    			}
					
					@Override
					public void onFailure(Throwable error, String content)
					{
						Log.v(TAG, "failed to connect to server: " + error.getMessage());
						if (getActivity() != null)
						{
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onSuccess(String response)
					{
						Log.v(TAG, "response: " + response);
						
						// JSON Object
						JSONObject obj;
				        try
				        {
				            // Get Root JSON Object
				            obj = new JSONObject(response);           
				            String status = obj.getString("status");
				            // After a confirmed delete, the current page is fetched again with
				            // forceRefresh true, so the cached copy still holding the deleted row
				            // is bypassed and then overwritten by getData's new success reply.
				            if (status.equals("success"))
				            {
				            	Toast.makeText(mActivity, "Successfully deleted", Toast.LENGTH_SHORT).show();
				            	// reload data again after delete
				            	getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), true);
				            }
				            else
				            	Toast.makeText(mActivity, "failed to delete: " + obj.getString("msg"), Toast.LENGTH_SHORT).show();
				        }
				        catch (Exception e)
				        {
				        	Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				        }
					}
				});
	}
}
