package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This dialog shows the list of products tagged to a support award 
 */
public class DialogMarketingAwardProdTempView extends SherlockDialogFragment {
	
	static final String TAG = "DialogMarketingAwardProdTempView";
	static final String ARGS_ITEM_JSON = "json";
	static final String ARGS_ITEM_PID = "pid";
	static final String ARGS_DISABLE_ADD = "disable_add";
	static final String ARGS_DISABLE_DEL = "disable_del";
	static final String JSON_AMOUNT = "amount";
	static final String JSON_ID = "id";
	static final String JSON_QUANTITY = "quantity";
	static final String JSON_PROD_ID = "product_id";
	static final String JSON_PROD_NAME = "product_name";
	static final String ACTION_VIEW_PROD = "pcpViewProdTemp";
	static final String ACTION_DEL_PROD = "pcpEditDelProdTemp";
	static final String ACTION_GET_PRODUCTLIST = "getProductList";
	static final String PARAM_DEL_PRODID = "productId";
	static final String PARAM_PROCESSREF = "processReference";
	
	Activity mActivity;
	AlertDialog.Builder builder;
	String pid;
	String urlProdView;
	DialogProdTempListener mListener;
	
	// container activity must implement this interface
	public interface DialogProdTempListener {
        public void openAddDialog();
    }
	/**
	 * The whole dialog is prepared here, since onCreateDialog only calls builder.create().
	 * Arguments must be set before attaching, and the host activity must implement
	 * DialogProdTempListener or attaching throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
		builder = new AlertDialog.Builder(getActivity());
		pid = getArguments().getString(ARGS_ITEM_PID);
		// Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogProdTempListener so we can send events to the host
            mListener = (DialogProdTempListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DialogProdTempListener");
        }
		// get bundle of json
		try {
			String json = getArguments().getString(ARGS_ITEM_JSON); 
			Log.v(TAG, "recieved json file: " + json);
			// This must run after mActivity and builder are set, because renderData inflates with
			// the activity and calls builder.setView. If the JSON fails, the dialog shows only the
			// title and buttons.
			renderData(json);
		} catch (JSONException e) {
			Log.e(TAG, "JSON Error: " +  e.toString());		
		}
		// set dialog attributes 
		builder.setTitle("Supported Products");
		
		// add button
		if (!getArguments().getBoolean(ARGS_DISABLE_ADD)) {
			builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
		    		// open add dialog fragment
		    		mListener.openAddDialog();
		        }
		    });
		}
		
		// cancel button
	    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.dismiss();
	        }
	    });
		
	}	
	
	/**
	* Builds dialog box from the builder prepared in onAttach
	*/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return builder.create();
	}
	
	/**
	* Render data into dialog box
	* @param result JSON string containing the product list
	*/	
	void renderData(String result) throws JSONException
	{
		// new root JSONObject
    	JSONObject json = new JSONObject(result);
    	// Expects {"data":[...]}, and each row needs "product_id", "id", "product_name",
    	// "quantity" and "amount". A missing key throws and skips the setView call at the end, so
    	// no rows appear.
    	JSONArray data = json.getJSONArray("data"); // essential to use JSONArrays for looping through multiple items
    	final int jSize = data.length(); // check the length of ROOT element in json array, useful for for loops
    	Log.v(TAG, "jsize: " + jSize);
    	int i = 0;
    	
    	// instantiate layout inflater from layout xml
		LayoutInflater inflater = mActivity.getLayoutInflater(); // get LayoutInflater for inflating xml layouts in this activity
        // Rows are added to linearLayoutCommon inside this view, and the whole view becomes the
        // dialog's content.
        final View rootView = inflater.inflate(R.layout.fragment_common_linearlayout, null); // add dummy root because we are inflating an xml without a root
        LinearLayout llRoot = (LinearLayout)rootView.findViewById(R.id.linearLayoutCommon);
    	
		// Loop through and extract data
		for (i = 0; i < jSize; i++) {
			Log.v(TAG, "loop " + i);
			// extract list item data 
			JSONObject jo = data.getJSONObject(i);
			// These are final so each row's remove listener captures its own values. The "id"
			// field is sent to the server as marketingHeaderId.
			final String prodId = jo.getString(JSON_PROD_ID);
			final String markId = jo.getString(JSON_ID);
			final String prodName = jo.getString(JSON_PROD_NAME);
			// Inflate a new subview and extract
			View prodTempView = inflater.inflate(R.layout.item_marketing_support_award_prod_temp, null);
			prodTempView.setBackgroundResource(R.drawable.box1); // set background of each list item
			TextView tvProduct = (TextView)prodTempView.findViewById(R.id.tv_product_code);
			TextView tvUnits = (TextView)prodTempView.findViewById(R.id.tv_units);
			TextView tvSales = (TextView)prodTempView.findViewById(R.id.tv_sales_amount);
			Button btRemove = (Button)prodTempView.findViewById(R.id.bt_remove);
			tvProduct.setText(prodName);
			tvUnits.setText("Committed Units: " + jo.getString(JSON_QUANTITY));
			tvSales.setText("Committed Amount: RM" + jo.getString(JSON_AMOUNT));
			// bind remove button
			if (!getArguments().getBoolean(ARGS_DISABLE_DEL)) {
				btRemove.setOnClickListener(new View.OnClickListener() {
			         @Override
					public void onClick(View v) {
			        	// compose the delete url for this product
						HashMap<String, String> apiUrlParams = new HashMap<String, String>();
						apiUrlParams.put(PARAM_PROCESSREF, pid);
						apiUrlParams.put(PARAM_DEL_PRODID, prodId);
						apiUrlParams.put("marketingHeaderId", markId);
						final String urlDelete = BaseActivity.composeApiUrl(ACTION_DEL_PROD, "", apiUrlParams);
						BaseActivity.httpClient.get(urlDelete, new AsyncHttpResponseHandler() {
						    @Override
						    public void onStart() {
						    	// Show the progress indicator
						        if (BaseActivity.loadingDialog == null || !BaseActivity.loadingDialog.isShowing()) {
						        	BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Deleting, please wait...", true);
						        }
						    }
						    
						    @Override
						    public void onFinish() {
						    	if(BaseActivity.loadingDialog != null) {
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
					        	try {
						        	JSONObject json = new JSONObject(response.toString());
						        	if(json.getString("status").equals("success"))
						        	{
						        		Toast.makeText(mActivity, "Successfully deleted " + prodName, Toast.LENGTH_SHORT).show();
						        		// On success the whole list closes instead of removing
						        		// just the row, so it has to be reopened to show the
						        		// updated list.
						        		dismiss();
						        	}
						        	else
						        	{
						        		Log.e(TAG, "Failure to get data from "+ urlProdView);
						        	}
					        	} catch (Exception e) {
					        		Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					        	}	        	
					        	
					        }
						});
			         }
			   });
			}
			else {
				// when row cannot be selected, remove button
				btRemove.setVisibility(View.GONE);
			}
			// add each row to subview container
			llRoot.addView(prodTempView);
			// add margins to each of the generated layout items
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)prodTempView.getLayoutParams();
		    params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.paddingMedium));
		    prodTempView.setLayoutParams(params);				
		}
		builder.setView(rootView);
	}	
	/**
	* Load product list from cache if available, then download a fresh one from API
	* @param httpClient AsyncHttpClient object
	* @param forceRefresh force refresh from url
	*/
	public void getProductListFromCache(final AsyncHttpClient httpClient, boolean forceRefresh)
	{
		// With a valid cache the add dialog opens from it right away. The fresh download below
		// always runs and reopens it, replacing the cached one by tag. forceRefresh skips the
		// cache read, and caching defaults to enabled.
		Log.v(TAG, "call getSpinners");
		String spProductUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);
        
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
        	// get cache
        	String resultFromCache = BaseActivity.getFromAPICache(mActivity, spProductUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache))
			{
				Log.v(TAG, "Loading products spinner from cache");
				BaseActivity.showToastReadFromCacheAgo(getActivity(), spProductUrl, BaseActivity.thisUserId);
				showDialogAdd(resultFromCache);				
			} else {
				Log.i(TAG, "Some problems loading from cache, getting fresh data");
			}
        }
        
        getProductListData(BaseActivity.httpClient);
	}
	/**
	* Download new product list from API
	* @param httpClient AsyncHttpClient object
	*/
	private void getProductListData(final AsyncHttpClient httpClient)
	{
		Log.v(TAG, "call getProductListData");
		// compose the product list url
		final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);
				
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		    	BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
		    }
		    
		    @Override
		    public void onFinish() {
		    	if(BaseActivity.loadingDialog != null) {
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
	        	// Cache data
				BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
				// show dialog
				showDialogAdd(response);	        	
	        }
		});
	}
	
	/**
	* Launches Dialog Fragment for add 
	* @param jsonData is JSON data from API
	*/	
	void showDialogAdd(String jsonData)
	{
		// The add dialog needs the process reference to submit, so without it only a toast is
		// shown.
		if (pid != null)
		{
			// create and show the product temp add dialog
			DialogMarketingAwardProdTempAdd popup = new DialogMarketingAwardProdTempAdd();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
		    Fragment prev = getFragmentManager().findFragmentByTag(DialogMarketingAwardProdTempAdd.TAG);
		    // Removing any previous add dialog in the same transaction keeps only one on screen.
		    if (prev != null) { // if fragment already exists, destroy it
		    	ft.remove(prev);
		    }
		    // Construct a Bundle object to pass data to fragment
		    Bundle args = new Bundle();
		    // add other data using args
		    args.putString(DialogMarketingAwardProdTempAdd.ARGS_ITEM_JSON_PRODSPINNER, jsonData);
		    args.putString(DialogMarketingAwardProdTempAdd.ARGS_ITEM_PID, pid);
		    popup.setArguments(args);
		    ft.addToBackStack(null);
		    // shows this as a DialogFragment
		    popup.show(ft, DialogMarketingAwardProdTempAdd.TAG); // attach fragment
		}
		else
		{
			Log.w(TAG, "Tried to open dialog before process reference loaded");
			Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}
}
