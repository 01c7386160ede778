package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to an activity
 * representing item details. On tablets, item details
 * are presented side-by-side with a list of items.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link FragmentDlrDashboardList} and the item details (if present) are
 * shown in a detail fragment.
 * <p>
 * This activity also implements the required
 * {@link FragmentDlrDashboardList.Callbacks} interface to listen for item
 * selections.
 */
public class ActivityDlrDashboardMenu extends BaseActivity implements
        FragmentDlrDashboardList.Callbacks, DialogCRUD.DialogCRUDListener {

	static final String TAG = "ActivityDlrDashboardMenu";
	
	/**
	 * Each id must match what the list passes to onItemSelected(). Unknown ids fall through to the
	 * generic detail page.
	 */
	final String FRAGMENT_DLR_PROFILE = "c1.0";
	final String FRAGMENT_DLR_ASSOCIATE_MEMBER = "c1.1";
	final String FRAGMENT_DLR_OUTLETS = "c1.2";
	final String FRAGMENT_DLR_INCENTIVE_SUMMARY	= "c1.3";
	final String FRAGMENT_DLR_MARKETING_INFO = "c1.4";

    final Activity activity = this;
	
    /**
     * Starts empty so the equals() checks in refreshPage() never see null.
     */
    String selectedItem = "";
    
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dlr_dashboard_list);

        // customize title
        ab.setTitle(R.string.title_item_dashboard);
        
        // Two-pane needs both the detail container in this layout and the twopane_enable resource.
        // Otherwise each selection starts its own activity.
        if (findViewById(R.id.item_detail_container) != null && r.getBoolean(R.bool.twopane_enable)) {
            showMenuRefresh = true;
            
            // The activity is in two-pane mode when the detail container
            // view is present and two-pane mode is enabled.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FragmentDlrDashboardList) getSupportFragmentManager().findFragmentById(
                    R.id.item_list)).setActivateOnItemClick(true);

            // This runs on every creation, rotation included, so the detail pane is replaced by a
            // fresh profile page rather than restored. Row 0 is checked afterwards to match, which
            // holds only while the profile is the list's first entry.
            selectedItem = FRAGMENT_DLR_PROFILE;
            onItemSelected(FRAGMENT_DLR_PROFILE);

            // check default item            
            ((FragmentDlrDashboardList) getSupportFragmentManager().findFragmentById(
                    R.id.item_list)).getListView().setItemChecked(0, true);

        }
    }

    /**
     * Callback method from {@link FragmentDlrDashboardList.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {

		Log.v(TAG, "call onItemSelected: " + id);
		
		// Set before the fragment is swapped, and in single-pane mode too. refreshPage() casts the
		// container's fragment by this value.
		selectedItem = id;
        
        if (id.equals(FRAGMENT_DLR_PROFILE)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_PROFILE in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            
	            FragmentDlrDashboardProfile fragment = new FragmentDlrDashboardProfile();
	            fragment.setArguments(arguments);
	            // replace() drops whichever detail fragment was shown, so each selection gets a
	            // new instance, except outlets.
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
        	} else {
	        	Log.v(TAG, "show FRAGMENT_DLR_PROFILE in single pane mode");
	        	
	            // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrDashboardProfile.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
        	}
        	
        } else if (id.equals(FRAGMENT_DLR_ASSOCIATE_MEMBER)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_ASSOCIATE_MEMBER in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            
	            FragmentDlrDashboardAssociateMember fragment = new FragmentDlrDashboardAssociateMember();
	            fragment.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
        	} else {
	        	Log.v(TAG, "show FRAGMENT_DLR_ASSOCIATE_MEMBER in single pane mode");
	        	
	            // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrDashboardAssociateMember.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
        	}
        	
        } else if (id.equals(FRAGMENT_DLR_OUTLETS)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_OUTLETS in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            
	            // Unlike the other entries, this reuses the single fragmentOutlets instance, so
	            // crudDataChanged() flags the same fragment that is on screen.
	            fragmentOutlets.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragmentOutlets).commit();
        	} else {
	        	Log.v(TAG, "show FRAGMENT_DLR_OUTLETS in single pane mode");
	        	
	            // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrDashboardOutlets.class);
	            // In single-pane mode outlets run in ActivityDlrDashboardOutlets, which handles
	            // its own crudDataChanged(). fragmentOutlets is not shown then.
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
        	}
        	
        } else if (id.equals(FRAGMENT_DLR_INCENTIVE_SUMMARY)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_INCENTIVE_SUMMARY in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            
	            FragmentDlrDashboardIncentiveSummary fragment = new FragmentDlrDashboardIncentiveSummary();
	            fragment.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
        	} else {
	        	Log.v(TAG, "show FRAGMENT_DLR_INCENTIVE_SUMMARY in single pane mode");
	        	
	            // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrDashboardIncentiveSummary.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
        	}
        	
        } else if (id.equals(FRAGMENT_DLR_MARKETING_INFO)) {
        	if (mTwoPane) {
        		Log.v(TAG, "show FRAGMENT_DLR_MARKETING_INFO in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            
	            FragmentDlrDashboardMarketingInfo fragment = new FragmentDlrDashboardMarketingInfo();
	            fragment.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
	            
	        } else {
	        	Log.v(TAG, "show FRAGMENT_DLR_MARKETING_INFO in single pane mode");
	        	
	            // In single-pane mode, simply start the detail activity
	            // for the selected item ID.
	            Intent detailIntent = new Intent(this, ActivityDlrDashboardMarketingInfo.class);
	            detailIntent.putExtra("item_id", id);
	            startActivity(detailIntent);
	        }
        	
        } else {
	        // Ids not listed above get FragmentItemDetail, which refreshPage() does not handle.
	        if (mTwoPane) {
	        	Log.v(TAG, "show detail page in 2 pane mode");
	        	
	            // In two-pane mode, show the detail view in this activity by
	            // adding or replacing the detail fragment using a
	            // fragment transaction.
	            Bundle arguments = new Bundle();
	            arguments.putString("item_id", id);
	            FragmentItemDetail fragment = new FragmentItemDetail();
	            fragment.setArguments(arguments);
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.item_detail_container, fragment).commit();
	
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
	protected void refreshPage() {
        // Each branch expects the container to hold the fragment type matching selectedItem. In
        // two-pane mode onItemSelected() installs them together.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
        
        if (selectedItem.equals(FRAGMENT_DLR_PROFILE)) {
        	FragmentDlrDashboardProfile fragment = (FragmentDlrDashboardProfile) frag;
			fragment.getData(httpClient, true);
			
        } else if (selectedItem.equals(FRAGMENT_DLR_ASSOCIATE_MEMBER)) {
        	FragmentDlrDashboardAssociateMember fragment = (FragmentDlrDashboardAssociateMember) frag;
			fragment.getData(httpClient, true);
			
        } else if (selectedItem.equals(FRAGMENT_DLR_INCENTIVE_SUMMARY)) {
        	FragmentDlrDashboardIncentiveSummary fragment = (FragmentDlrDashboardIncentiveSummary) frag;
			fragment.getData(httpClient, true);
			
        } else if (selectedItem.equals(FRAGMENT_DLR_MARKETING_INFO)) {
        	FragmentDlrDashboardMarketingInfo fragment = (FragmentDlrDashboardMarketingInfo) frag;
			fragment.getData(httpClient, true);
			
        } else if (selectedItem.equals(FRAGMENT_DLR_OUTLETS)) {
        	// In two-pane mode this is the shared fragmentOutlets instance.
        	FragmentDlrDashboardOutlets fragment = (FragmentDlrDashboardOutlets) frag;
			fragment.getData(httpClient, true);
			
        } else {
        	// Also reached for ids shown through FragmentItemDetail.
        	Log.w(TAG, "Unknown selectedItem: " + selectedItem);
        }
	}

	/**
	 * Required by DialogCRUD.DialogCRUDListener. This activity takes no action for it.
	 */
	@Override
	public void openViewMarketingAwardDialog(String processReference) {
	}

	/**
	 * One instance for the life of this activity, created with it. The outlets branch of
	 * onItemSelected() and crudDataChanged() share it.
	 */
	FragmentDlrDashboardOutlets fragmentOutlets = new FragmentDlrDashboardOutlets();
	@Override
	public void crudDataChanged(String tag) {
		Log.v(TAG, "on crudDataChanged (" + tag + ")");
		// Only sets the flag, and the fragment decides what to do with it. If outlets is not the
		// current page, the flag stays on this instance until it is shown again.
		fragmentOutlets.restartPage = true;
	}
}
