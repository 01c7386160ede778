/*
 * Asks the user to confirm a deletion and, on Yes, sends an HTTP GET through the shared
 * BaseActivity client to a delete action chosen by the item type. onAttach stores the host
 * activity and casts it to DialogCRUD.DialogCRUDListener. The success handler calls that listener
 * after the server replies with status "success". Progress is shown through the static
 * BaseActivity.loadingDialog, and results are reported as toasts.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class DialogDelete extends SherlockDialogFragment {

	final static String TAG = "DialogDelete";
	/**
	 * The "id" key matches DialogCRUD.ARGS_ID, and the type codes equal DialogCRUD's, so arguments
	 * built there are read here unchanged.
	 */
	final static String ARGS_ITEM_ID = "id";
	final static String ARGS_ITEM_TYPE = "type";
	/**
	 * Server action names, one per deletable type.
	 */
	final static String ACTION_DELETE_CAMPAIGN = "pcpMarketingCampaignDelete";
	final static String ACTION_DELETE_ANNOUNCEMENT = "pcpAnnouncementDelete";
	final static String ACTION_DELETE_AWARD = "pcpMarketingSupportDelete";
	final static int TYPE_CAMPAIGN = 2;
	final static int TYPE_ANNOUNCEMENT = 3;
	final static int TYPE_AWARD = 4;
	
	Activity mActivity;
	/**
	 * Assigned in onAttach; it receives crudDataChanged only after a successful delete.
	 */
	DialogCRUD.DialogCRUDListener crudListener;
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mActivity = getActivity();
	    
		// Make sure that the hosting activity has implemented
        // the listener interface; if not, it throws an exception
		try { crudListener = (DialogCRUD.DialogCRUDListener)mActivity; } 
		catch (ClassCastException e) { throw new ClassCastException(mActivity.toString() + " must implement DialogCRUDListener"); }

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final String id;
		final int itemType;
		
		// A missing id becomes the literal string "null"; a missing type becomes -1, which matches
		// no case, so Yes sends nothing.
		id = getArguments().containsKey(ARGS_ITEM_ID) ? getArguments().getString(ARGS_ITEM_ID) : "null";
		itemType = getArguments().containsKey(ARGS_ITEM_TYPE) ? getArguments().getInt(ARGS_ITEM_TYPE) : -1;
		
		builder.setMessage("Confirm deletion?");
		
		final int type = itemType;
		final String itemId = id;

		// Yes maps the type to its action and starts the request; the dialog itself closes through
		// AlertDialog's normal button behaviour.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   
		            	   switch(type) {
		   	    			 
			    	     case TYPE_CAMPAIGN:
			    	    	 
			    	    	 delete(itemId, ACTION_DELETE_CAMPAIGN);
					         break;
			    	         
			    	     case TYPE_ANNOUNCEMENT:
			    	    	 
			    	    	 delete(itemId, ACTION_DELETE_ANNOUNCEMENT);
					         break;
			    	         
			    	     case TYPE_AWARD:
			    	    	 
			    	    	 delete(itemId, ACTION_DELETE_AWARD);
					         break;
		            	   }
		               }
		           });
		           builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   dialog.dismiss();
		               }
		           });
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
    /**
     * Awards send the id as processReference and the other types send it as id; for example
     * delete("7", ACTION_DELETE_CAMPAIGN) builds composeApiUrl("pcpMarketingCampaignDelete",
     * "id=7").
     */
    public void delete(final String id, final String urlAction) {
        
        String apiUrl = "";
        if(!urlAction.equals(ACTION_DELETE_AWARD)){
            apiUrl = BaseActivity.composeApiUrl(urlAction, "id=" + id);
        }
        else{
            apiUrl = BaseActivity.composeApiUrl(urlAction, "processReference=" + id);
        }

        // The request is asynchronous; the callbacks below report its progress and outcome.
        BaseActivity.httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The shared loading dialog is replaced with a new "Deleting" progress dialog only
                // when one already exists and is not showing.
                if ((BaseActivity.loadingDialog != null) && (!BaseActivity.loadingDialog.isShowing())) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Deleting", true);
                }
               
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the progress dialog is always dismissed.
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to connect to server: " + error.getMessage());
                // A connection failure shows the error's message and does not notify the listener.
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.v(TAG, "response: " + content);
                try {
                    // The reply must be a JSON object with "status"; any other status shows its
                    // "msg" field, and parse errors or missing keys are caught and only logged.
                    JSONObject jsonresponse = new JSONObject(content);
                    String status = jsonresponse.getString("status");
                    if(status.equals("success")){
                        Toast.makeText(mActivity, "Successfully deleted", Toast.LENGTH_SHORT).show();
                        // The listener receives DialogDelete's TAG, so the host can tell this
                        // change apart from the one DialogCRUD reports.
                        crudListener.crudDataChanged(TAG);
                    }
                    else{
                        Toast.makeText(mActivity, "failed to delete: "+jsonresponse.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }

}
