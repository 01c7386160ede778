/*
 * Shows a distributor-versus-dealer search and its result table for the item named by the intent's
 * "item_id" extra. Action-bar tabs drive a ViewPager whose swiping is off, and the pager adapter
 * takes its page count from the number of tabs. When the search fragment calls onDataDownload, the
 * JSON goes into the shared arguments Bundle. The tabs are then cut back to Search and a Table tab
 * is added and selected, so the adapter builds the table fragment from that Bundle. noDataFound
 * cuts the tabs back to Search, and refreshPage returns to Search and fetches again.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.dradadex.LockableViewPager;

public class ActivityPcpSalesReportByDistributorVsDealer extends BaseActivity implements FragmentPcpSalesReportByDistributorVsDealer.FragmentCallbackListener, ActionBar.TabListener {
	static final String TAG = "ActivityPcpSalesReportByDistributorVsDealer";
	
	LockableViewPager mViewPager;
	DradadexPagerAdapter pagerAdapter;
	
	static final String TAG_TAB0 = "tab0";
	static final String TAG_TAB1 = "tab1";
	
	/**
	 * Two pages at most exist, so a limit of 2 keeps both alive as long as the adapter is not
	 * replaced.
	 */
	static final int PAGES_OFF_SCREEN = 2;
	static final int SEARCH_TAB_POSITION = 0;
	
	/**
	 * The search fragment in use by the pager, kept current by getItem and instantiateItem and
	 * read by refreshPage.
	 */
	FragmentPcpSalesReportByDistributorVsDealer fragmentMain;
	FragmentPcpSalesReportByDistributorVsDealerTable fragmentTable;
	
	/**
	 * Handed as-is to the table fragment in getItem; onDataDownload writes jsonTable into it
	 * before the Table tab is selected.
	 */
	Bundle arguments = new Bundle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showMenuRefresh = true;
        
        // Specify that tabs should be displayed in the action bar.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
        setContentView(R.layout.fragment_tabs_pager);
        
        mViewPager = (LockableViewPager) findViewById(R.id.pager);
	    pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
	    mViewPager.setAdapter(pagerAdapter);
	    mViewPager.setOffscreenPageLimit(PAGES_OFF_SCREEN);
	    // Swiping is locked, so onTabSelected is the only way pages change.
	    mViewPager.setPagingEnabled(false);
	    
	    // add tab for Search
	    ab.addTab(ab.newTab().setText("Search").setTabListener(this).setTag(TAG_TAB0));
	}   
	
	public class DradadexPagerAdapter extends FragmentPagerAdapter {
	    public DradadexPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int i) {
	    	Log.v(TAG, "FragmentAdapter getItem " + i);
	    	
	        // Local of the same name as the activity field; the field is written through the
	        // qualified this.
	        SherlockFragment fragmentMain;
	        
	        switch (i) {
	        	case SEARCH_TAB_POSITION:
		        	Bundle argumentsMain = new Bundle();
		            argumentsMain.putString("item_id", getIntent().getStringExtra("item_id"));
		            ActivityPcpSalesReportByDistributorVsDealer.this.fragmentMain = new FragmentPcpSalesReportByDistributorVsDealer();
		            ActivityPcpSalesReportByDistributorVsDealer.this.fragmentMain.setArguments(argumentsMain);
		        	
		        	// The title is set whenever a page's fragment is built, so it reflects the
		        	// latest built page.
		        	ab.setTitle(ActivityPcpSalesReportByDistributorVsDealer.this.fragmentMain.getTitle());
		        	fragmentMain = ActivityPcpSalesReportByDistributorVsDealer.this.fragmentMain;
		        	break;
		        	
	        	// Reached only after onDataDownload has added the Table tab and filled arguments.
	        	case SEARCH_TAB_POSITION + 1:
	        		arguments.putString("item_id", getIntent().getStringExtra("item_id"));
	        			        	
					fragmentTable = new FragmentPcpSalesReportByDistributorVsDealerTable();
					fragmentTable.setArguments(arguments);
					
					ab.setTitle(fragmentTable.getTitle());
					fragmentMain = fragmentTable;
		        	break;
		        	
		        // No fragment for positions beyond 1.
		        default:
		        	fragmentMain = null;
		        	break;
	        }
	
	        return fragmentMain;
	    }
	    
	    /**
	     * FragmentPagerAdapter hands back an existing fragment from the fragment manager without
	     * calling getItem, so the activity's fragmentMain field is rebound here to the search
	     * fragment actually attached.
	     */
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Object item = super.instantiateItem(container, position);
	        if (position == SEARCH_TAB_POSITION && item instanceof FragmentPcpSalesReportByDistributorVsDealer)
	            fragmentMain = (FragmentPcpSalesReportByDistributorVsDealer) item;
	        return item;
	    }
	    
	    /**
	     * One page per tab: 1 before a download, 2 after the Table tab is added.
	     */
	    @Override
	    public int getCount() {
	        return ab.getTabCount();
	    }
	}
	
	/**
	 * Callback method from {@link FragmentPcpSalesReportByDistributorVsDealer.FragmentCallbackListener}
	 * indicating that the search data was downloaded.
	 */
	@Override
	public void onDataDownload(String jsonTable) {
		Log.v(TAG, "OnDataDownload");
		
		arguments.putString("item_id", getIntent().getStringExtra("item_id"));
    	arguments.putString("jsonTable", jsonTable);
    	
    	// clear all tab
    	clearTabs();
        	
    	// After clearTabs only Search remains, so Table becomes index 1; selecting it switches the
    	// pager through onTabSelected.
    	ab.addTab(ab.newTab().setText("Table").setTabListener(this).setTag(TAG_TAB1));
		ab.selectTab(ab.getTabAt(SEARCH_TAB_POSITION + 1));
	}
		
	// function to handle the situation when no data returned from search
	@Override
	public void noDataFound() {
		Log.v(TAG, "NoDataFound()");
			
		// loadingDialog is owned by the base activity and may be null.
		if (loadingDialog != null) loadingDialog.dismiss();
		
		// remove all other tabs besides the search tab
		clearTabs();
					
		Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Avoids moving the pager when it is already on the selected tab's page.
		if (mViewPager.getCurrentItem() != tab.getPosition()) {
	        mViewPager.setCurrentItem(tab.getPosition());
	    }
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	@Override
	protected void refreshPage() {
		// Null until the adapter has created or reattached the search page.
		if (fragmentMain != null) {
			// switch to tab 0
			ab.selectTab(ab.getTabAt(SEARCH_TAB_POSITION));
			
			// Unlike the sales transaction screen, getSearchData runs before doSearch here, after
			// switching to the search tab.
			fragmentMain.getSearchData(true);
        	fragmentMain.doSearch(true);
		}
	}
	
	void clearTabs() {
    	// Clear all tabs
    	int tabs = ab.getTabCount();
    	Log.v(TAG, "Detected tabs: " + tabs);
    	
    	// Example: 2 tabs gives one pass with i = 1, removing Table; 1 tab skips the loop.
    	// Removing from the end keeps lower indices stable.
    	if (tabs > SEARCH_TAB_POSITION + 1) {
    		// remove all tabs starting from index 1
    		for (int i = tabs - 1; i > SEARCH_TAB_POSITION; i--) {
    			ab.removeTabAt(i);
    		}
    	}
    	
		// Replacing the adapter makes the pager rebuild its pages and reread getCount from the
		// tabs that are left.
		pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
	    mViewPager.setAdapter(pagerAdapter);
    }
}
