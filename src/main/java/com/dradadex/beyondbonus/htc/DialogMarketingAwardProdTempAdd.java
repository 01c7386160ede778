/*
 * Shows a dialog where the user picks a product from a spinner, enters a quantity and an amount,
 * and sends them to the API under a process reference. onCreateDialog reads the "pid" argument,
 * inflates the layout and binds the spinner adapter. It then fills the adapter and listProduct
 * from the product JSON passed in the arguments. The Add button maps the chosen product name back
 * to its id and checks the fields. submitData then issues a GET through the shared
 * BaseActivity.httpClient, showing BaseActivity.loadingDialog while it runs.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to add items to product temp
 *
 */
public class DialogMarketingAwardProdTempAdd extends SherlockDialogFragment {
	
	static final String TAG = "DialogMarketingAwardProdTempAdd";
	/**
	 * Argument key for the product list JSON, which renderData2ProductList expects to have a
	 * top-level "data" array.
	 */
	static final String ARGS_ITEM_JSON_PRODSPINNER = "jsonProduct";
	static final String ARGS_ITEM_PID = "pid";
	static final String ACTION_GET_PRODUCTLIST = "getProductList";
	static final String ACTION_ADD_PROD = "pcpEditAddProdTemp";
	/**
	 * The pid argument is sent to the API under this query parameter name.
	 */
	static final String PARAM_PID = "processReference";
	static final String PARAM_AMOUNT = "amount";
	static final String PARAM_PRODUCTID = "productId";
	static final String PARAM_QUANTITY = "quantity";
	
	/**
	 * Set in onAttach and used as the context for toasts and the progress dialog inside the HTTP
	 * callbacks.
	 */
	Activity mActivity;
	Spinner spProductId;
	EditText etQuantity;
	EditText etAmount;
	ArrayAdapter<String> arrayAdapterProductId;
	String jsonProductList;
	String pid;
	/**
	 * Kept index-aligned with the spinner entries, so the name shown at a position belongs to the
	 * Product at the same index.
	 */
	List<Product> listProduct = new ArrayList<Product>();
	/**
	 * Backing list of the spinner adapter, so clear and add on the adapter also change this list.
	 */
	List<String> listProductIdString = new ArrayList<String>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// After super.onAttach, getActivity() returns the same activity that was passed in.
		mActivity = getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// get process reference from bundle
		pid = getArguments().getString(ARGS_ITEM_PID);

	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // instantiate layout
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_marketing_add_temp, null);
		builder.setView(rootView);
		
		// get UI Widgets
		spProductId = (Spinner)rootView.findViewById(R.id.sp_product_id);
		etQuantity = (EditText)rootView.findViewById(R.id.et_quantity);
		etAmount = (EditText)rootView.findViewById(R.id.et_amount);
		// The adapter must exist before renderData2ProductList runs, because that method clears it
		// and adds to it.
		arrayAdapterProductId = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listProductIdString);	
		arrayAdapterProductId.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProductId.setAdapter(arrayAdapterProductId);
		// map product list strings to spinner
		try {
			renderData2ProductList(getArguments().getString(ARGS_ITEM_JSON_PRODSPINNER));
		} catch (JSONException e) {
			// On a parse error the spinner keeps any items added before the bad element; with none
			// added, Add reports "Invalid product code".
			Log.e(TAG, "Exception in product list JSON: " + e.toString());
		}
		
		// Set title and add/cancel buttons
		builder.setTitle("Product To Tag Support To");
	               
		// Add action buttons
	    builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	    		String quantity = etQuantity.getText().toString();
	    		String amount = etAmount.getText().toString();
	    		Object selectedItem = spProductId.getSelectedItem();
	    		// With an empty spinner getSelectedItem returns null, so it is mapped to a string
	    		// to keep the name lookup from throwing.
	    		String productItem = selectedItem != null ? selectedItem.toString() : "";
	    		String productId = "";
	    		int tmpLoop = listProduct.size();
	    		// Linear search by display name, and the first match wins: two products both named
	    		// "X" with ids "7" then "9" always submit "7".
	    		for (int i = 0; i < tmpLoop; i++)
	    		{
	    			Product item = listProduct.get(i);
	    			if (item.productName.equals(productItem))
	    			{
	    				productId = item.id;
	    				break;
	    			}
	    		}
	    		// Checks run in this order and only the first failure is reported; a request is
	    		// sent only when all three pass.
	    		if (productId.equals(""))
	    		{
	    			Toast.makeText(mActivity, "Invalid product code", Toast.LENGTH_SHORT).show();
	    			Log.w(TAG, ("ProductId not found"));
	    		}
	    		else if (quantity.equals(""))
	    		{
	    			Toast.makeText(mActivity, "Please fill in sales unit", Toast.LENGTH_SHORT).show();
	    			Log.v(TAG, "quantity detected as empty");
	    		}
	    		else if (amount.equals(""))
	    		{
	    			Toast.makeText(mActivity, "Please fill in sales amount", Toast.LENGTH_SHORT).show();
	    			Log.v(TAG, "amount detected as empty");
	    		}
	    		else
	    		{
	    			// Quantity and amount are sent as typed, with no numeric check.
	    			submitData(BaseActivity.httpClient, pid, amount, productId, quantity);
	    		}
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.dismiss();
	        }
	    });
		
		return builder.create();
	}
	
	private void renderData2ProductList(String result) throws JSONException
	{
		JSONObject json = new JSONObject(result);
		JSONArray data = json.getJSONArray("data");
		int itemsLen = data.length();
		// Both lists are cleared together so a reload cannot leave stale names out of step with
		// listProduct.
		arrayAdapterProductId.clear();
		listProduct.clear();
		
		// Loop through and extract data
		for (int i = 0; i < itemsLen; i++) {
			JSONObject eachItem = data.getJSONObject(i);
			// copy data to product object then to listview 
			Product prod = new Product();
			// getString throws if a field is missing, which stops the loop and leaves only the
			// earlier items loaded.
			prod.id =  eachItem.getString("id");
			prod.productName = eachItem.getString("product_name");
			prod.skuCode = eachItem.getString("sku_code");
			listProduct.add(prod);
			Log.v(TAG, "Product: " + prod.skuCode);
			
			// copy product name to spinner
			arrayAdapterProductId.add(prod.productName);
		}			
		// Refreshes the spinner after the batch of adds.
		arrayAdapterProductId.notifyDataSetChanged();

	}
	
	protected class Product
	{
		String id;
		String productName;
		String skuCode;
	}
	
	private void submitData(AsyncHttpClient httpClient, String paramPid, String paramAmount, 
			String paramProdId, String paramQuantity)
	{
		Log.v(TAG, "call getProcessReference");
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAM_PID, paramPid);
		apiUrlParams.put(PARAM_AMOUNT, paramAmount);
		apiUrlParams.put(PARAM_PRODUCTID, paramProdId);
		apiUrlParams.put(PARAM_QUANTITY, paramQuantity);
		String apiUrl = BaseActivity.composeApiUrl(ACTION_ADD_PROD, "", apiUrlParams);
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		    	// Stores the progress dialog in a shared static field, and onFinish dismisses
		    	// whatever that field holds at the time.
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
	            Log.v(TAG, "failed to get process reference number: " + error.getMessage());
	            Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onSuccess(String response) {
	        	Log.v(TAG, "response: " + response);
	        	try {
		        	JSONObject json = new JSONObject(response.toString());
		        	// A missing "status" or "msg" throws a JSONException, which is caught below
		        	// and only logged.
		        	if(json.getString("status").equals("success"))
		        	{
		        		// On success the handler only logs; it shows no toast and does not close
		        		// or refresh any dialog.
		        		Log.v(TAG, "Successfully submitted new addition.");
		        	}
		        	else
		        	{
		        		String errorMsg = json.getString("msg");
		        		// Shows the server's error text as returned.
		        		Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		        	}
	        	} catch (Exception e) {
	        		Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
	        	}	        	
	        	
	        }
		});    	
	}
	

}
