/*
 * Builds an alert dialog titled "Supported Products" that lists buy-in product rows parsed from a
 * JSON string argument. onAttach does all the work: it creates the shared builder, calls
 * renderData to add the rows, then adds Add and Close. onCreateDialog just returns
 * builder.create(), so it needs onAttach to have run first. Boolean arguments control whether Add
 * and the per-row remove buttons appear.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDealerBuyinView extends SherlockDialogFragment {
	
	final static String TAG = "DialogDealerBuyinView";
	/**
	 * Argument keys; a missing disable flag reads as false, which leaves that button visible.
	 */
	final static String ARGS_ITEM_JSON  		    = "json";
	final static String ARGS_DISABLE_DEL  		    = "disable_del";
	final static String ARGS_DISABLE_ADD  		    = "disable_add";
	/**
	 * Keys expected in every object of the "data" array.
	 */
	final static String JSON_CAMPAIGN     		    = "marketing_code";
	final static String JSON_CODE_PROD    		    = "product_code";
	final static String JSON_CATEGORY     		    = "product_category";
	final static String JSON_NUMBER       		    = "serial_number";
	final static String JSON_AMOUNT       		    = "sales_amount";
	final static String PARAM_PROCESSREF  		    = "processReference";
	final static String PARAM_DEL_PRODID  		    = "productId";
	final static String ACTION_DEL_PROD   		    = "pcpEditDelProdTemp";
	final static String ACTION_VIEW_PROD  		    = "pcpViewProdTemp";
	final static String ACTION_GET_PRODUCTLIST      = "getProductList";
	
	/**
	 * Shared between onAttach, which configures it, and onCreateDialog, which creates the dialog
	 * from it.
	 */
	AlertDialog.Builder builder;
	/**
	 * Invoked when Add is pressed.
	 */
	DialogProdTempListener mListener;
	Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mActivity = getActivity();
		builder = new AlertDialog.Builder(getActivity());
		
		try {

			String jsonString = getArguments().getString(ARGS_ITEM_JSON);
			Log.v(TAG, "recieved json file: " + jsonString);
			
			
			
			// Parse errors are logged and swallowed; because setView is the last step of
			// renderData, a failure leaves the dialog without its list, but the title and buttons
			// still follow.
			renderData(jsonString);
			
		} catch (JSONException e) {
			
			Log.e(TAG, "JSON Error: " + e.toString());
		
		}
		
		builder.setTitle("Supported Products");
		
		// Add is omitted only when ARGS_DISABLE_ADD is true.
		if (!getArguments().getBoolean(ARGS_DISABLE_ADD)) {
			builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
		    	
		    	public void onClick(DialogInterface dialog, int id) {
		    		
		    		mListener.openAddDialog();
		    		
		    	}
			});
		}
		
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
	    	
	    	public void onClick(DialogInterface dialog, int id) {
	    		
	    		dialog.dismiss();
	    	       
	    	}
		});
		
	}
	
	
	@Override
 	public Dialog onCreateDialog(Bundle savedInstanceState) {
					
		return builder.create();

	}
	
	/**
	 * Parses {"data":[...]} and builds one boxed row per element; a missing field in any element
	 * makes getString throw and ends rendering. With an empty array, only the empty container is
	 * set as the view.
	 */
	void renderData(String response) throws JSONException {

		//Initialize the layout which holds the item view group
		JSONObject json = new JSONObject(response);
		JSONArray data  = json.getJSONArray("data");
		int jSize = data.length();
		Log.v(TAG, "jsize: " + jSize);

		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Container inflated without a parent; it becomes the dialog's custom view at the end.
		final View rootView = inflater.inflate(R.layout.fragment_common_linearlayout, null);
		final LinearLayout llRoot = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
		

		//looping all the data to the items
		for (int i = 0 ; i < jSize; i++) {
			
			Log.v(TAG, "loop " + i);
			final JSONObject jo = data.getJSONObject(i);
			View buyinView = inflater.inflate(R.layout.item_buyin_view, null);
			
			//Set background
			buyinView.setBackgroundResource(R.drawable.box1);

			//Extract json data
			TextView tvCategory = (TextView) buyinView.findViewById(R.id.tv_product_category);
			TextView tvCode     = (TextView) buyinView.findViewById(R.id.tv_product_code);
			TextView tvNumber   = (TextView) buyinView.findViewById(R.id.tv_number);
			TextView tvCampaign = (TextView) buyinView.findViewById(R.id.tv_campaign);
			TextView tvAmount   = (TextView) buyinView.findViewById(R.id.tv_amount);
			Button btRemove     = (Button)   buyinView.findViewById(R.id.bt_remove);
		
			// Amount text is the raw string after "RM".
			tvAmount.setText("Amount: RM" + jo.getString(JSON_AMOUNT));
			tvCampaign.setText("Campaign: " + jo.getString(JSON_CAMPAIGN));
			tvCategory.setText("Category: " + jo.getString(JSON_CATEGORY));
			tvCode.setText("Code: " + jo.getString(JSON_CODE_PROD));
			tvNumber.setText("Serial number: " + jo.getString(JSON_NUMBER));	
			
			
			// With ARGS_DISABLE_DEL true, the remove button is set to GONE instead of getting a
			// listener.
			if (!getArguments().getBoolean(ARGS_DISABLE_DEL)) {
			
				btRemove.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
					}});
					
			}
			else btRemove.setVisibility(View.GONE);
			
			// Adding the row first gives it LinearLayout.LayoutParams; a row inflated with a null
			// parent has none, so the cast below relies on this order.
			llRoot.addView(buyinView);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buyinView.getLayoutParams();
			// The paddingMedium dimension becomes a bottom margin between rows.
			params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.paddingMedium));
			buyinView.setLayoutParams(params);

		}
		
		// Set after the loop, so the view exists only if every element parsed.
		builder.setView(rootView);
		
	}
	
	public interface DialogProdTempListener {
		
		public void openAddDialog();

	}

}
