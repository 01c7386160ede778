/*
 * Runs a two-step sales report: a search page, then a table page that exists only after the search
 * fragment reports downloaded data. Action-bar tabs drive a pager with swiping turned off, and the
 * adapter's page count equals the tab count, so adding or removing tabs decides which pages exist.
 * The search fragment calls back onDataDownload or noDataFound; both drop every tab but the search
 * tab and rebuild the adapter. onDataDownload then adds the table tab and selects it. The shared
 * arguments bundle carries the downloaded JSON to the table fragment built in getItem.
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

public class ActivityDlrSalesReportByDealer extends BaseActivity implements FragmentDlrSalesReportByDealer.FragmentCallbackListener, ActionBar.TabListener {
	final static String TAG = "ActivityDlrSalesReportByDealer";
	final static String TAG_TAB0 = "search";
	final static String TAG_TAB1 = "table";
	final static String TITLE_TAB0 = "Search";
	final static String TITLE_TAB1 = "Table";
	/**
	 * With only two pages, a limit of 2 keeps both alive, so switching tabs does not recreate the
	 * search fragment and lose its state.
	 */
	final static int PAGES_OFF_SCREEN = 2;
	final static int SEARCH_TAB_POSITION = 0;

	public String jsonSalesReportByEtc = "[null]";

	DradadexPagerAdapter pagerAdapter;
	LockableViewPager mViewPager;
	FragmentDlrSalesReportByDealer fragmentMain;
	FragmentDlrSalesReportByDealerTable fragmentTable;
	/**
	 * Shared by onDataDownload and getItem position 1; it is filled before the table tab is added,
	 * so the table fragment always gets the current JSON.
	 */
	Bundle arguments = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenuRefresh = true;

		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setContentView(R.layout.fragment_tabs_pager);
		mViewPager = (LockableViewPager) findViewById(R.id.pager);
		pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOffscreenPageLimit(PAGES_OFF_SCREEN);
		// Swiping is off, so the tabs are the only way to change pages.
		mViewPager.setPagingEnabled(false);

		// Only the search tab is shown until data has been downloaded
		ab.addTab(ab.newTab()
				.setText(TITLE_TAB0)
				.setTabListener(this)
				.setTag(TAG_TAB0));
	}

	@Override
	public void onDataDownload(String jsonTable) {
		Log.v(TAG, "OnDataDownload");
		arguments.putString("item_id", getIntent().getStringExtra("item_id"));
		arguments.putString("json_table", jsonTable);
		// Clearing first means a second download replaces the old table tab instead of adding
		// another.
		clearTabs();
		
		ab.addTab(ab.newTab()
				.setText(TITLE_TAB1)
				.setTabListener(this)
				.setTag(TAG_TAB1));

		// Selecting tab 1 triggers onTabSelected, which moves the pager to page 1; the fresh
		// adapter then builds the table fragment from arguments.
		ab.selectTab(ab.getTabAt(1));
	}

	@Override
	public void noDataFound() {
		Log.v(TAG, "NoDataFound()");
		// Leaves only the search tab, so an earlier result is not shown after a search that found
		// nothing.
		if(loadingDialog!=null) loadingDialog.dismiss();
		clearTabs();
		Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Paging is disabled, so move the pager to the selected tab's page
		if (mViewPager.getCurrentItem() != tab.getPosition()) {
			mViewPager.setCurrentItem(tab.getPosition());
		}		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	protected void refreshPage(){
		// fragmentMain stays null until the adapter has created or restored the search page, so a
		// refresh before that does nothing.
		if( fragmentMain != null ){
			fragmentMain.doSearch(true);
			fragmentMain.getSpinnerData(true);
		}
	}


	/**
	 * Removes tabs from the last index down to 1, so shifting indices never skip one; with 2 tabs
	 * only index 1 is removed. A new adapter is then set so the pager reads getCount again from
	 * the reduced tab count.
	 */
	void clearTabs(){
		int tabs = ab.getTabCount();
		Log.v(TAG, "Detected tabs: " + tabs);
		// Starting from last tab so that TAB0 (home tab) is kept
		if(tabs > 1) {
			for(int i = tabs - 1; i > SEARCH_TAB_POSITION; i--){
				ab.removeTabAt(i);
			}
		}
		
		
		// Must refresh the mViewPager adapters 
		pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
	}

	public class DradadexPagerAdapter extends FragmentPagerAdapter {
		public DradadexPagerAdapter(FragmentManager fm){
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when its FragmentManager has no fragment yet for
		 * that position. Each new fragment also sets the action bar title, and any position other
		 * than 0 or 1 returns the null local.
		 */
		@Override
		public Fragment getItem(int i) {
			Log.v(TAG, "FragmentAdapter getItem " + i);

			SherlockFragment fragmentMain = null;
			switch (i) {
			case SEARCH_TAB_POSITION:
				Bundle argumentsMain = new Bundle();
				argumentsMain.putString("item_id", getIntent().getStringExtra("item_id"));
				ActivityDlrSalesReportByDealer.this.fragmentMain = new FragmentDlrSalesReportByDealer();
				ActivityDlrSalesReportByDealer.this.fragmentMain.setArguments(argumentsMain);
				ab.setTitle(ActivityDlrSalesReportByDealer.this.fragmentMain.getTitle());
				return ActivityDlrSalesReportByDealer.this.fragmentMain;
				
			case 1:
				arguments.putString("item_id", getIntent().getStringExtra("item_id"));
				fragmentTable = new FragmentDlrSalesReportByDealerTable();
				fragmentTable.setArguments(arguments);
				ab.setTitle(fragmentTable.getTitle());
				return fragmentTable;
			
			default:
			}
			return fragmentMain;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == SEARCH_TAB_POSITION && item instanceof FragmentDlrSalesReportByDealer)
				fragmentMain = (FragmentDlrSalesReportByDealer) item;
			return item;
		}

		@Override
		public int getCount() {
			return ab.getTabCount();
		}
	}	
}
