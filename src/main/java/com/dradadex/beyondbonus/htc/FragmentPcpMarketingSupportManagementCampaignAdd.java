/*
 * Shows a form for adding a marketing campaign and sends it to the server as one GET request.
 * onCreateView binds the fields and fills the product-category spinner, either from the per-user
 * API cache or from a fresh getProductCategory call. Both paths end in renderData2Spinner. The
 * submit button reads every field, formats both dates as zero-padded year-month-day strings and
 * passes them to getData. getData shows the shared BaseActivity loading dialog during the request
 * and closes the host activity when the server replies with status "success".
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
import android.widget.DatePicker;
import android.widget.EditText;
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

public class FragmentPcpMarketingSupportManagementCampaignAdd extends SherlockFragment {

	static final String TAG = "FragmentPcpMarketingSupportManagementCampaignAdd";
	
	/**
	 * The ACTION_ constants are action names passed to BaseActivity.composeApiUrl, and the PARAM_
	 * constants are the request keys that getData fills from the form.
	 */
	static final String ACTION_ADD_CAMPAIGN  = "pcpMarketingCampaignAdd";
	static final String PARAM_CATEGORY       = "productCategory";
	static final String PARAM_CODE           = "marketingCode";
	static final String PARAM_DESC           = "marketingDescription";
	static final String PARAM_ENDDATE        = "salesEndDate";
	static final String PARAM_STARTDATE      = "salesStartDate";
	static final String PARAM_NAME           = "marketingName";
	static final String ACTION_CATEGORY      = "getProductCategory";
	
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;

    protected EditText editTextMarketingCampaignAddCode;
	protected EditText editTextMarketingCampaignAddName;
	protected Spinner  spinnerMarketingCampaignAddProductCategory;
	protected ArrayAdapter<String> arrayAdapterProductCategory;
	/**
	 * Backing list for the spinner adapter; the adapter's clear and add calls in
	 * renderData2Spinner change this same list.
	 */
	protected List<String>  arrayListProductCategory = new ArrayList<String>(); 
	protected EditText editTextMarketingCampaignAddDescription;
	protected DatePicker datePickerMarketingCampaignAddStartDate;
	protected DatePicker datePickerMarketingCampaignAddEndDate;
	protected Button buttonMarketingCampaignAddSubmit;
	
	/**
	 * Context used for the adapter, toasts, the loading dialog, the cache calls and finishing the
	 * screen; it is set in onAttach, so it is available before onCreateView builds the adapter.
	 */
	private Activity mActivity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpMarketingSupportManagementCampaignAdd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looks up the displayed content item by the id passed in the fragment arguments; if the
        // key is absent, mItem stays null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Choosing XML layout file
        View rootView = inflater.inflate(
			 R.layout.fragment_pcp_marketingsupportmanagement_campaignadd, container, false);
      
		editTextMarketingCampaignAddCode = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddCode);
		editTextMarketingCampaignAddName = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddName);
		spinnerMarketingCampaignAddProductCategory = (Spinner) rootView.findViewById(R.id.spinnerMarketingCampaignAddProductCategory);

  		// The adapter is created empty and bound before any data arrives; categories appear later
  		// through renderData2Spinner, whether they come from the cache or from the network.
  		arrayAdapterProductCategory = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, arrayListProductCategory);
		arrayAdapterProductCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMarketingCampaignAddProductCategory.setAdapter(arrayAdapterProductCategory);
		
		editTextMarketingCampaignAddDescription = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddDescription);
		datePickerMarketingCampaignAddStartDate = (DatePicker) rootView.findViewById(R.id.datePickerMarketingCampaignAddStartDate);
		datePickerMarketingCampaignAddEndDate   = (DatePicker) rootView.findViewById(R.id.datePickerMarketingCampaignAddEndDate);
	
		buttonMarketingCampaignAddSubmit = (Button) rootView.findViewById(R.id.buttonMarketingCampaignAddSubmit);
		
		 buttonMarketingCampaignAddSubmit.setOnClickListener(new View.OnClickListener() {
			 @Override 
			 public void onClick(View v) {						
				String paramCategory  = "";
				String paramCode      = "";
				String paramDesc      = "";
				String paramStartDate = "";
				String paramEndDate   = "";
				String paramName      = "";
				
				// Get Category
				Object selectedCategory = spinnerMarketingCampaignAddProductCategory.getSelectedItem();
				// Before categories are rendered the spinner has no entries and no selection, so a
				// tap at that point sends nothing and gives no feedback.
				if (selectedCategory == null) {
					return;
				}
				paramCategory = selectedCategory.toString();
				// Get Code
				paramCode = editTextMarketingCampaignAddCode.getText().toString();
				// Get Name
				paramName = editTextMarketingCampaignAddName.getText().toString();
				// Get Description
				paramDesc = editTextMarketingCampaignAddDescription.getText().toString();
				// Get Start Date
				paramStartDate  = String.format("%04d", datePickerMarketingCampaignAddStartDate.getYear())  + "-";
				// DatePicker months are zero-based, so index 0 becomes "01" and index 11 becomes
				// "12"; the year is padded to four digits and the day to two, giving the
				// yyyy-MM-dd shape.
				paramStartDate += String.format("%02d", datePickerMarketingCampaignAddStartDate.getMonth()+1) + "-";
				paramStartDate += String.format("%02d", datePickerMarketingCampaignAddStartDate.getDayOfMonth());
				// End Date
				paramEndDate  = String.format("%04d", datePickerMarketingCampaignAddEndDate.getYear())  + "-";
				paramEndDate += String.format("%02d", datePickerMarketingCampaignAddEndDate.getMonth()+1) + "-";
				paramEndDate += String.format("%02d", datePickerMarketingCampaignAddEndDate.getDayOfMonth());

				// The form values go through the shared client without any checks here, so an
				// empty code, name or description, or an end date before the start date, is sent
				// as it is.
				getData(BaseActivity.httpClient, paramCategory, paramCode, paramDesc, paramStartDate, paramEndDate, paramName);
			 }
		});

		// Passing false lets a valid cached category list be used instead of a network call.
		getSpinners(BaseActivity.httpClient, false);
		return rootView;
    }

    /**
     * Looks up the item again on every call rather than relying on onCreate having run, and
     * returns an empty string when no matching item exists.
     */
    public String getTitle() {
        Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }

        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            return mItem.name;
        }

        return "";
    }

	/**
	 * Puts the six form values into the parameter map and sends them as a GET request built by
	 * composeApiUrl; the result is reported only through toasts, and the activity is finished on
	 * success.
	 */
	private void getData(AsyncHttpClient httpClient, String paramCategory, String paramCode, String paramDesc, String paramStartDate, String paramEndDate, String paramName)	{
		Log.v(TAG, "call getData");
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
			
		apiUrlParams.put(PARAM_CATEGORY , 	paramCategory);
		apiUrlParams.put(PARAM_CODE	, 		paramCode);
		apiUrlParams.put(PARAM_DESC	, 		paramDesc);
		apiUrlParams.put(PARAM_ENDDATE , 	paramEndDate);		
		apiUrlParams.put(PARAM_STARTDATE, 	paramStartDate);		
		apiUrlParams.put(PARAM_NAME , 		paramName);		
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_ADD_CAMPAIGN, "", apiUrlParams);
		
			httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() { 
				 // Reuses the shared dialog while it is already showing and creates a new
				 // indeterminate one only otherwise, so overlapping requests do not stack several
				 // dialogs.
				 if (!BaseActivity.loadingDialog.isShowing()) {
	                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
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
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
    		}	

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);

                // try to convert response string into JSON
                JSONObject json;
                try {
                    json  = new JSONObject(response);
                    String valStatus = json.getString("status");
                    
                    // A "success" status closes the whole host activity, not only this fragment,
                    // which returns the user to the previous screen.
                    if ( valStatus.equals("success") ) {
                    	Toast.makeText(mActivity, "Successfully added " + paramName, Toast.LENGTH_SHORT).show();
                    	
                    	mActivity.finish();
                    }
                    else {
                    	// Any status other than "success" is expected to carry a "msg" field; a
                    	// missing field falls through to the catch, which shows a generic error.
                    	String errorMsg = json.getString("msg");
                    	
                        // Show error message
                    	Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    
                } catch (Exception e) {
                    // This covers a body that is not JSON, a missing "status" field, or a missing
                    // "msg" field on a non-success reply; each ends in the same generic toast.
                    Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
                    Toast.makeText(mActivity, "Failed to add campaign", Toast.LENGTH_SHORT).show();
                }
                
            }
            
		});
	}
	
	
	/**
	 * Fetches the category list from the network, renders it, and only then stores the raw
	 * response in the per-user cache.
	 */
	private void getProductCategoryData(AsyncHttpClient httpClient)	{
		Log.v(TAG, "call getProductCategoryData");
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_CATEGORY);
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			// No dialog is shown for this request, but onFinish still dismisses the shared loading
			// dialog, so it also closes any dialog opened by another request.
			@Override
			public void onStart() {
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
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);

                // try to convert response string into JSON
                JSONObject json;
                try {
                    json  = new JSONObject(response);
                    String valStatus = json.getString("status");
                    
                    // A reply with any other status is dropped silently; the spinner stays as it
                    // was and the cache is not updated.
                    if ( valStatus.equals("success") ) {
						// Show results in the spinner
                        renderData2Spinner(response);
                        
                        // update cache
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                    }
                } catch (final Exception e) {
                    Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
                
            }
            
		});
	}
	
	/*
	 * Spinner method section	
	 */
	public void getSpinners(AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getSpinners");
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_CATEGORY);
		String resultFromCache;
		
		// The cache is read only when no refresh is forced and the "cacheEnabled" preference is
		// on; the preference counts as on when it has never been set.
		if( ! forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true) ) {
			resultFromCache = BaseActivity.getFromAPICache(mActivity, apiUrl, BaseActivity.thisUserId);// check cache
		
			if ( BaseActivity.isValidJson(resultFromCache) ) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl, BaseActivity.thisUserId);
				
				try {
					renderData2Spinner(resultFromCache);
                } catch (final JSONException e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                    // When cached text is valid JSON but lacks the expected "data" array, the
                    // method returns here without falling back to the API, so the spinner stays
                    // empty until a forced refresh.
                    return;
                }
				return;
			} 
		}
	
		// No usable data from cache, get from API
		getProductCategoryData(httpClient); 
	}
	
	/**
	 * Rebuilds the category list from a JSON object whose "data" array holds objects with a
	 * "product_category" string, and puts "ALL" first.
	 */
	private void renderData2Spinner(String response) throws JSONException {	
		Log.v(TAG, "Rendering: " + response);
		
		JSONObject json = new JSONObject(response);
		JSONArray list  = json.getJSONArray("data");
		int     length  = list.length(); 
		
		arrayAdapterProductCategory.clear();
		// Because "ALL" is always added, every successful render leaves at least one entry, so a
		// submit can go through even when the server returns an empty list.
		arrayAdapterProductCategory.add("ALL");// default value

        for (int i = 0; i < length; i++) {
        	JSONObject e = list.getJSONObject(i);
			Log.v(TAG, "Product Category: " + e.getString("product_category"));
			// An element without "product_category" throws a JSONException partway through the
			// loop, leaving "ALL" and only the categories read before it.
			arrayAdapterProductCategory.add(e.getString("product_category"));
		}
        
		arrayAdapterProductCategory.notifyDataSetChanged();
	}

}
