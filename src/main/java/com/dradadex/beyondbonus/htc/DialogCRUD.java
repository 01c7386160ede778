/*
 * Builds an alert dialog that shows one item's title and message, with optional Edit and Delete
 * buttons and an always-present Close button, all configured from the fragment arguments. onAttach
 * must run before onCreateDialog: it stores the host activity and casts it to DialogCRUDListener,
 * which the click handlers rely on. Edit notifies the listener and then starts an edit activity
 * chosen by the item type, passing it the matching parcelable item. Delete hands the id and type
 * to a DialogDelete confirmation. Award items also get an inflated button that asks the listener
 * to open that award's dialog.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class DialogCRUD extends SherlockDialogFragment {
	
	/**
	 * Labels for the positive (Edit), neutral (Delete) and negative (Close) buttons.
	 */
	final static String NAME_BUTTONEDIT   = "Edit";
	final static String NAME_BUTTONDELETE = "Delete";
	final static String NAME_BUTTONCLOSE  = "Close";
	final static String TAG = "DialogItemDetail";
	final static String ARGS_ID = "id"; //type string
	final static String ARGS_TITLE = "title"; //type string
	final static String ARGS_MESSAGE = "message"; //type string
	final static String ARGS_UPDATE_FLAG = "updateable"; //type boolean
	final static String ARGS_DELETE_FLAG = "deleteable"; //type boolean
	final static String ARGS_ITEM_TYPE = "itemtype";    //type integer
	final static String ARGS_MARKETING_CAMPAIGN_ITEM = "McItem"; //type MarketingCampaignItem parcelable
	final static String ARGS_MARKETING_ANNOUNCEMENT_ITEM = "ManItem"; //type MarketingAnnouncementItem parcelable
	final static String ARGS_MARKETING_AWARD_ITEM = "MawardItem"; //type MarketingAwardItem parcelable
	final static String ARGS_DEALER_OUTLETS = "DOutItem"; //type OutletItem parcelable
	/**
	 * Item type codes read from ARGS_ITEM_TYPE; 2 to 4 equal DialogDelete's codes, so the delete
	 * path can forward them unchanged, while TYPE_OUTLET has no counterpart there.
	 */
	final static int TYPE_CAMPAIGN = 2;
	final static int TYPE_ANNOUNCEMENT = 3;
	final static int TYPE_AWARD = 4;
	final static int TYPE_OUTLET = 5;
	
	/**
	 * Set in onAttach to the host activity; every button handler calls through it.
	 */
	DialogCRUDListener crudListener;
	Activity mActivity;


	/**
	 * Contract the host activity must implement, or onAttach throws.
	 */
	public interface DialogCRUDListener {
		public void crudDataChanged(String tag);
		public void openViewMarketingAwardDialog(String id);
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Handlers and the builder use this stored activity rather than the parameter; after
		// super.onAttach, getActivity() returns the attached host.
		mActivity = getActivity();
		
		// Make sure that the hosting activity has implemented
        // the listener interface; if not, it throws an exception
	    try { crudListener = (DialogCRUDListener) mActivity; } 
	    catch (ClassCastException e) {throw new ClassCastException(mActivity.toString() + " must implement DialogCRUDListener");};
		
	}
	
	
	@Override
 	public Dialog onCreateDialog(Bundle savedInstanceState) {
		        
		// ARGS_TITLE must be supplied, because length() is called on its value; an empty title
		// becomes two spaces.
		final String title = getArguments().getString(ARGS_TITLE).length() < 1 ? "  " : getArguments().getString(ARGS_TITLE);
		// A missing message yields null, so the dialog has no message body.
		final String message = getArguments().containsKey(ARGS_MESSAGE) ? getArguments().getString(ARGS_MESSAGE) : null;
		// Both flags default to true, so Edit and Delete appear unless the caller explicitly
		// passes false.
		final boolean updateFlag = getArguments().containsKey(ARGS_UPDATE_FLAG) ? getArguments().getBoolean(ARGS_UPDATE_FLAG) : true;
		final boolean deleteFlag = getArguments().containsKey(ARGS_DELETE_FLAG) ? getArguments().getBoolean(ARGS_DELETE_FLAG) : true;
		final String id;
		final MarketingCampaignItem mcItem;
		final MarketingAnnouncementItem mAnnItem;
		final MarketingAwardItem mAwardItem;
		final OutletItem outletItem;
		final Integer type;

		// The id defaults to an empty string; each item parcel defaults to null when its key is
		// absent.
		id = getArguments().containsKey(ARGS_ID) ? getArguments().getString(ARGS_ID) : "";
		mcItem = getArguments().containsKey(ARGS_MARKETING_CAMPAIGN_ITEM) ? (MarketingCampaignItem) getArguments().getParcelable(ARGS_MARKETING_CAMPAIGN_ITEM) : null;
		mAnnItem = getArguments().containsKey(ARGS_MARKETING_ANNOUNCEMENT_ITEM) ? (MarketingAnnouncementItem) getArguments().getParcelable(ARGS_MARKETING_ANNOUNCEMENT_ITEM) : null;
		mAwardItem = getArguments().containsKey(ARGS_MARKETING_AWARD_ITEM) ? (MarketingAwardItem) getArguments().getParcelable(ARGS_MARKETING_AWARD_ITEM) : null;
		outletItem = getArguments().containsKey(ARGS_DEALER_OUTLETS) ? (OutletItem) getArguments().getParcelable(ARGS_DEALER_OUTLETS) : null;
		// The type is boxed and becomes null when absent; the comparison below and both switch
		// statements unbox it, so callers must pass ARGS_ITEM_TYPE.
		type = getArguments().containsKey(ARGS_ITEM_TYPE) ? (Integer) getArguments().getInt(ARGS_ITEM_TYPE) : null;
        
		
		Log.v(TAG, "dialog: " + title + ", updateFlag = " + updateFlag + ", deleteFlag = " + deleteFlag);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		
		// Only awards get the extra layout; its button needs the award parcel, because it reads
		// mAwardItem.id.
		if (type == TYPE_AWARD) {
		
			View rootView = mActivity.getLayoutInflater().inflate(R.layout.dialog_item_button, null);
			builder.setView(rootView);
			
			Button showDialog = (Button) rootView.findViewById(R.id.bt_show_products);
			showDialog.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					crudListener.openViewMarketingAwardDialog(mAwardItem.id);
					
				}});
			
		}
		
		if (updateFlag) {
		
			builder.setPositiveButton(NAME_BUTTONEDIT, new DialogInterface.OnClickListener() {
		    	
		    	public void onClick(DialogInterface dialog, int id) {
		    		
		    		// The listener is told about the change before any activity starts, and this
		    		// happens even for types that no case handles.
		    		crudListener.crudDataChanged(TAG);
		    		
		    		 // Each case sends its item under "intent_item" with a fixed code under
		    		 // "item_id", then dismisses the dialog; an unlisted type launches nothing.
		    		 switch(type) {
		    			 
			    	     case TYPE_CAMPAIGN:
			    	    	 
			    	    	 Intent detailIntent = new Intent(mActivity, ActivityPcpMarketingSupportManagementCampaignEdit.class);
					          detailIntent.putExtra("item_id", "a4.1");
					          detailIntent.putExtra("intent_item", mcItem);
					          startActivity(detailIntent);
					          dialog.dismiss();
					          
			    	         break;
			    	         
			    	     case TYPE_ANNOUNCEMENT:
			    	    	 
			    	    	 Intent detailIntent2 = new Intent(mActivity, ActivityPcpMarketingSupportManagementAnnouncementEdit.class);
					          detailIntent2.putExtra("item_id", "a4.3");
					          detailIntent2.putExtra("intent_item", mAnnItem);
					          startActivity(detailIntent2);
					          dialog.dismiss();
			    	         break;
			    	         
			    	     case TYPE_AWARD:
			    	    	 
			    	    	 Intent detailIntent3 = new Intent(mActivity, ActivityPcpMarketingSupportManagementAwardEdit.class);
					          detailIntent3.putExtra("item_id", "a4.2");
					          detailIntent3.putExtra("intent_item", mAwardItem);
					          startActivity(detailIntent3);
					          dialog.dismiss();
			    	         break;
			    	         
			    	     case TYPE_OUTLET:
				    	    	 
				    	    	 Intent detailIntent4 = new Intent(mActivity, ActivityDlrDashboardOutletsEdit.class);
						          detailIntent4.putExtra("item_id", "c1.2");
						          detailIntent4.putExtra("intent_item", outletItem);
						          startActivity(detailIntent4);
						          dialog.dismiss();
				    	         break;
		    	     }
		    		 
		    	         
		    	       }
		    	   });
		
		}
		
		if (deleteFlag) {
			// Copied out because the onClick parameter named id shadows the outer id inside the
			// handler.
			final String itemId = id;
			builder.setNeutralButton(NAME_BUTTONDELETE, new DialogInterface.OnClickListener() {
		    	
		    	public void onClick(DialogInterface dialog, int id) {
		    		
		    		DialogDelete confirmDialog = new DialogDelete();
		            FragmentTransaction ft = getFragmentManager().beginTransaction();
		    		Bundle args = new Bundle();
		        	// ARGS_ID has the same value as DialogDelete.ARGS_ITEM_ID, so the confirmation
		        	// dialog reads this id.
		        	args.putString(ARGS_ID, itemId);
		    		// Outlets and unknown types fall to default, which only closes the dialog, so
		    		// they have no delete request.
		    		switch(type) {
		    			 
			    	     case TYPE_CAMPAIGN:
			    	    	 
			    	    	 args.putInt(DialogDelete.ARGS_ITEM_TYPE, TYPE_CAMPAIGN);
			    	    	 confirmDialog.setArguments(args);
			    	    	 // The confirmation is shown under this class's TAG through a new
			    	    	 // fragment transaction, and then this dialog is dismissed.
			    	    	 confirmDialog.show(ft, TAG);
					          dialog.dismiss();
			    	         break;
			    	         
			    	     case TYPE_ANNOUNCEMENT:
			    	    	 
			    	    	 args.putInt(DialogDelete.ARGS_ITEM_TYPE, TYPE_ANNOUNCEMENT);
			    	    	 confirmDialog.setArguments(args);
			    	    	 confirmDialog.show(ft, TAG);
					          dialog.dismiss();
			    	         break;
			    	         
			    	     case TYPE_AWARD:
			    	    	 
			    	    	 args.putInt(DialogDelete.ARGS_ITEM_TYPE, TYPE_AWARD);
			    	    	 confirmDialog.setArguments(args);
			    	    	 confirmDialog.show(ft, TAG);
					          dialog.dismiss();
			    	         break;
	    	         
	    	         default:
	    	        	 dialog.dismiss();
	    	        	 break;
		    		 }
		    		
		    	     
		    	       }
		    	   });
			
		}

		builder.setNegativeButton(NAME_BUTTONCLOSE, new DialogInterface.OnClickListener() {
	    	
	    	public void onClick(DialogInterface dialog, int id) {
	    		
	    		   dialog.dismiss();
	    	       
	    	       }

	    	   });  
		
		return builder.create();

	}


}
