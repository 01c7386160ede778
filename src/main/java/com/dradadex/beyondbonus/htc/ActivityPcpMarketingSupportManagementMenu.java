/*
 * Hosts a marketing-support management menu: a list fragment whose selections are routed by string
 * ids to campaign, award and announcement screens. When the layout has a detail container and the
 * twopane_enable resource is true, onCreate gives each prebuilt detail fragment its item_id
 * argument and selects the campaign entry. In that mode onItemSelected swaps fragments into the
 * container, while in single-pane mode it starts a separate activity for each id. The last
 * selected id is kept in selectedItem, which refreshPage and crudDataChanged both read to decide
 * how to cast and reload the fragment in the container, so the id and the container must stay in
 * step.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

/**
 * A list activity representing a list of MarketingSupportManagement. This
 * activity has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ActivityDetail} representing item details. On tablets,
 * the activity presents the list of items and item details side-by-side
 * using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FragmentPcpMarketingSupportManagementList} and the item details (if present) is a
 * {@link FragmentItemDetail}.
 * <p>
 * This activity also implements the required {@link FragmentPcpMarketingSupportManagementList.Callbacks}
 * interface to listen for item selections.
 */
public class ActivityPcpMarketingSupportManagementMenu extends BaseActivity
	implements FragmentPcpMarketingSupportManagementList.Callbacks, 
				DialogMarketingAwardProdTempView.DialogProdTempListener,
				DialogCRUD.DialogCRUDListener
	{
	
	final Activity activity = this;
	static final String TAG = "ActivityMarketingSupportManagementMenu";
	/**
	 * Id of the last selection. It starts empty, which matches no branch in refreshPage, so a
	 * refresh or delete before any selection only logs a warning.
	 */
	String selectedItem = "";
	
	/**
	 * These ids are sent as the item_id argument or extra and matched in onItemSelected. The EDIT
	 * ids are never routed there, but refreshPage still recognises all three of them.
	 */
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN = "a4.1";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD = "a4.1.1";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_EDIT = "a4.1.2";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT = "a4.2";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD = "a4.2.1";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_EDIT = "a4.2.2";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT = "a4.3";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD = "a4.3.1";
	final String FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_EDIT = "a4.3.2";
	
	/**
	 * Detail fragments are built once with the activity and reused on every two-pane selection, so
	 * their fields persist across switches. openAddDialog and openViewMarketingAwardDialog call
	 * into two of them directly.
	 */
	FragmentPcpMarketingSupportManagementCampaign fragmentCampaign = new FragmentPcpMarketingSupportManagementCampaign();
	FragmentPcpMarketingSupportManagementCampaignAdd fragmentCampaignAdd = new FragmentPcpMarketingSupportManagementCampaignAdd();
	FragmentPcpMarketingSupportManagementAward fragmentAward  = new FragmentPcpMarketingSupportManagementAward();
	FragmentPcpMarketingSupportManagementAwardAdd fragmentAwardAdd = new FragmentPcpMarketingSupportManagementAwardAdd();
	FragmentPcpMarketingSupportManagementAnnouncement fragmentAnnouncement = new FragmentPcpMarketingSupportManagementAnnouncement();
	FragmentPcpMarketingSupportManagementAnnouncementAdd fragmentAnnouncementAdd = new FragmentPcpMarketingSupportManagementAnnouncementAdd();
	
	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pcp_marketingsupportmanagement_list);
		ab.setTitle(R.string.title_item_marketingsupportmanagement);
		
		// Two-pane mode needs both the container in the inflated layout and the twopane_enable
		// flag. If either is missing, mTwoPane stays false and no fragment arguments are set,
		// because the single-pane path passes ids through Intent extras instead.
		if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
			// if two pane mode is enable, just show the 2pane detail
			showMenuRefresh = true;
			
			// The detail container view is present and two-pane mode is
			// enabled, so the activity runs in two-pane mode.
			mTwoPane = true;

			Bundle arguments;
			
			// Arguments must be set before any transaction adds these fragments, which is why this
			// runs ahead of the first onItemSelected call below.
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN);
			fragmentCampaign.setArguments(arguments);
			
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD);
			fragmentCampaignAdd.setArguments(arguments);
			
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT);
			fragmentAward.setArguments(arguments);
			
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD);
			fragmentAwardAdd.setArguments(arguments);
			
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT);
			fragmentAnnouncement.setArguments(arguments);
			
			arguments = new Bundle();
			arguments.putString("item_id", FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD);
			fragmentAnnouncementAdd.setArguments(arguments);
			
			((FragmentPcpMarketingSupportManagementList) getSupportFragmentManager().findFragmentById(
					R.id.item_list)).setActivateOnItemClick(true);
			
			// Preselects the campaign view and checks list row 0, so a two-pane screen opens with
			// campaign detail instead of an empty pane.
			selectedItem = FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN;
			onItemSelected(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN);
			((FragmentPcpMarketingSupportManagementList) getSupportFragmentManager().findFragmentById(
					R.id.item_list)).getListView().setItemChecked(0, true); // highlight selected itemid
		}
		
	}

	/**
	 * Callback method from {@link FragmentPcpMarketingSupportManagementList.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	public void onItemSelected(String id) {
		// id must be non-null because equals is called on it. It is stored even in single-pane
		// mode, where the detail is shown in another activity.
		selectedItem = id;
		Log.v(TAG, "call onItemSelected: " + id);
		// Refresh is shown by default, and only the two-pane announcement-add branch turns it off.
		showMenuRefresh = true;
		if (id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN)) {
			// campaign
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN in 2 pane mode");
				// replace removes whatever fragment the container holds, so only one detail
				// fragment is attached at a time.
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentCampaign).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN in single pane mode");
				// Single-pane mode forwards the same id as the item_id extra to a dedicated
				// activity.
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementCampaign.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if(id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD)){
			// campaign add
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD in 2 pane mode");
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentCampaignAdd).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementCampaignAdd.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if(id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT)){
			// award
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT in 2 pane mode");
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentAward).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementAward.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if(id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD)) {
			// award add
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD in 2 pane mode");
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentAwardAdd).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementAwardAdd.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		} else if(id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT)) {
			// announcement
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT in 2 pane mode");
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentAnnouncement).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementAnnouncement.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
		else if(id.equals(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD)){
			// announcement add
			if (mTwoPane) {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD in 2 pane mode");
				// Refresh is hidden only here; the single-pane branch below leaves it true.
				showMenuRefresh = false;
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragmentAnnouncementAdd).commit();
			} else {
				Log.v(TAG, "show FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD in single pane mode");
				Intent detailIntent = new Intent(this, ActivityPcpMarketingSupportManagementAnnouncementAdd.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
		else {
			// Any other id, for example a4.1.2, falls through to a generic detail fragment. That
			// fragment is built afresh for each selection, with the id as its argument.
			if (mTwoPane) {
				Log.v(TAG, "show detail page in 2 pane mode");
				// In two-pane mode, show the detail view in this activity by
				// adding or replacing the detail fragment using a
				// fragment transaction.
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
			} else {
				Log.v(TAG, "show detail page in single pane mode");
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only logs the id; the item itself is handled by BaseActivity.
		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		
		return super.onOptionsItemSelected(item);
	}
	
	public void openAddDialog() {
		// Uses the fragmentAwardAdd field directly rather than looking the fragment up in the
		// fragment manager.
		fragmentAwardAdd.getProductListFromCache(httpClient, true);
	}
	
	public void openViewMarketingAwardDialog(String processReference) {
		// Calls the prebuilt fragmentAward instance regardless of what the detail container
		// currently holds.
		fragmentAward.showDialogViewProdTemp(processReference);
	}

	// this menu need custom implementation for each view
	protected void refreshPage() {
		
		Fragment frag;
		// The container's current fragment is cast according to selectedItem. selectedItem must
		// therefore name the fragment last placed there, or the cast throws ClassCastException.
		frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		
		// List screens reload page 1 through getData, and add and edit forms reload their
		// spinners. Announcement add and edit are skipped.
		if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT.equals(selectedItem)) {
			FragmentPcpMarketingSupportManagementAnnouncement fragment = (FragmentPcpMarketingSupportManagementAnnouncement) frag; 
			fragment.getData(httpClient, 1, true);
		} else if(FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_ADD.equals(selectedItem) || FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT_EDIT.equals(selectedItem)){
			// do nothing
		} else
		{
			if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementCampaign fragment = (FragmentPcpMarketingSupportManagementCampaign) frag; 
				fragment.getData(httpClient, 1, true);
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_ADD.equals(selectedItem)) { 
				FragmentPcpMarketingSupportManagementCampaignAdd fragment = (FragmentPcpMarketingSupportManagementCampaignAdd) frag;
				fragment.getSpinners(httpClient, true);
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN_EDIT.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementCampaignEdit fragment = (FragmentPcpMarketingSupportManagementCampaignEdit) frag;
				fragment.getSpinners(httpClient, true);
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT.equals(selectedItem)) {
				// For example, with selectedItem a4.2 the container holds fragmentAward, so this
				// reloads its first page with the true flag.
				FragmentPcpMarketingSupportManagementAward fragment = (FragmentPcpMarketingSupportManagementAward) frag; 
				fragment.getData(httpClient, 1, true);
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_ADD.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementAwardAdd fragment = (FragmentPcpMarketingSupportManagementAwardAdd) frag; 
				fragment.getSpinners(httpClient, true);
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT_EDIT.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementAwardEdit fragment = (FragmentPcpMarketingSupportManagementAwardEdit) frag; 
				fragment.getSpinners(httpClient, true);
			}
			else {
				Log.w(TAG, "Unknown selectedItem: " + selectedItem);
			}
		}
	}

	@Override
	public void crudDataChanged(String tag) {
		Log.v(TAG, "on crudDataChanged (" + tag + ")");
		
		// A delete reloads the current screen at once. Any other tag only sets restartPage on the
		// announcement, campaign or award list fragment, and add or edit selections reach the
		// warning. tag must be non-null.
		if (tag.equals("DialogDelete")) {
			refreshPage();
		} else {
			Fragment frag;
			frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);

			if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_ANNOUNCEMENT.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementAnnouncement fragment = (FragmentPcpMarketingSupportManagementAnnouncement) frag; 
				fragment.restartPage = true;
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_CAMPAIGN.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementCampaign fragment = (FragmentPcpMarketingSupportManagementCampaign) frag; 
				fragment.restartPage = true;
			} else if (FRAGMENT_MARKETING_SUPPORT_MANAGEMENT_SUPPORT.equals(selectedItem)) {
				FragmentPcpMarketingSupportManagementAward fragment = (FragmentPcpMarketingSupportManagementAward) frag; 
				fragment.restartPage = true;
			}
			else {
				Log.w(TAG, "Unknown selectedItem: " + selectedItem);
			}
		}
	}
}
