/*
 * Shows one sales report on a handset as action-bar tabs over a view pager that cannot be swiped,
 * so selecting a tab is the only way to change pages. It starts with a Search tab alone. When the
 * search fragment calls onDataDownload, the JSON is stored in the shared arguments bundle, Chart
 * and Table tabs are rebuilt and Chart is selected. The pager adapter takes its page count from
 * the tab count, so tabs are changed together with a fresh adapter through clearTabs.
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

/**
 * An activity representing a single Pcp Sales Report detail screen. This
 * activity is only used on handset devices. On tablet-size devices, peer items
 * are presented side-by-side with a list of items in a {@link ActivityPcpSalesReportMenu}.
 * <p>
 * It pages between a {@link FragmentPcpSalesReportByProductRegionEtc} search
 * tab and, once data is downloaded, chart and table tabs.
 */
public class ActivityPcpSalesReportByProductRegionEtc extends BaseActivity
	implements FragmentPcpSalesReportByProductRegionEtc.FragmentCallbackListener,
	ActionBar.TabListener
{
	static final String TAG = "ActivityPcpSalesReportByProductRegionEtc";
	static final int SEARCH_TAB_POSITION = 0;
	/**
	 * Search, Chart and Table make at most three pages, so a limit of 3 keeps every created page
	 * fragment alive while the user switches tabs.
	 */
	static final int PAGES_OFF_SCREEN = 3;
	static final String TAG_TAB0 = "tab0";
	static final String TAG_TAB1 = "tab1";
	static final String TAG_TAB2 = "tab2";
	LockableViewPager mViewPager;
	DradadexPagerAdapter pagerAdapter;
	FragmentPcpSalesReportByProductRegionEtc fragmentMain;
	FragmentPcpSalesReportByProductRegionEtcChart fragmentChart;
	FragmentPcpSalesReportByProductRegionEtcTable fragmentTable;
	/**
	 * The Chart and Table pages both receive this same Bundle object in getItem, and
	 * onDataDownload fills it with both JSON strings.
	 */
	Bundle arguments = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showMenuRefresh = true;
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		setContentView(R.layout.fragment_tabs_pager);
		mViewPager = (LockableViewPager) findViewById(R.id.pager);
		pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOffscreenPageLimit(PAGES_OFF_SCREEN);
		mViewPager.setPagingEnabled(false); // prevent user from scrolling views
											// manually, programmatically is fine

		ab.addTab(ab.newTab()
			.setText("Search")
			.setTabListener(this)
			.setTag(TAG_TAB0));
	}

	// -----------------------------------------------------------------------------------------------------
	// --- Callbacks start ---
	@Override
	public void onDataDownload(String jsonChart, String jsonTable)
	{
		Log.v(TAG, "OnDataDownload");

		// The data is stored before the tabs are rebuilt, so when the pager builds pages 1 and 2
		// through getItem, the bundle already holds the JSON.
		arguments.putString("item_id",
			getIntent().getStringExtra("item_id"));
		arguments.putString("json", jsonChart);
		arguments.putString("jsonTable", jsonTable);

		// Drops the Chart and Table tabs from an earlier download, so a second download gives
		// Search, Chart and Table again rather than five tabs.
		clearTabs();
		ab.addTab(ab.newTab().setText("Chart").setTabListener(this).setTag(TAG_TAB1));
		ab.addTab(ab.newTab().setText("Table").setTabListener(this).setTag(TAG_TAB2));
		ab.selectTab(ab.getTabAt(1));
	}

	@Override
	public void noDataFound()
	{
		Log.v(TAG, "NoDataFound()");
		if (loadingDialog != null)
			loadingDialog.dismiss();

		clearTabs();

		Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();

	}

	// --- Callbacks end ---
	// -----------------------------------------------------------------------------------------------------

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Tab position equals pager page; the check skips a redundant page change.
		if (mViewPager.getCurrentItem() != tab.getPosition())
			mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{}

	@Override
	protected void refreshPage()
	{
		if (fragmentMain != null)
		{
			// Nothing happens until the adapter has created or restored the search fragment.
			ab.selectTab(ab.getTabAt(SEARCH_TAB_POSITION));
			fragmentMain.doSearch(true);
			fragmentMain.getSearchData(true);
		}
	}

	// -----------------------------------------------------------------------------------------------------
	void clearTabs()
	{
		int tabs = ab.getTabCount();
		Log.v(TAG, "Detected tabs: " + tabs);
		// Removes tabs from the last index down to 1, so the indices still to be removed stay
		// valid and Search at 0 is kept. With one tab or none the loop is skipped.
		if (tabs > 1)
			for (int i = tabs - 1; i > SEARCH_TAB_POSITION; i--)
				ab.removeTabAt(i);

		// this is to reset the viewPager
		pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
		// getCount reads the tab count, so a new adapter makes the pager drop its old pages and
		// ask for the count and the fragments again.
		mViewPager.setAdapter(pagerAdapter);
	}

	public class DradadexPagerAdapter extends FragmentPagerAdapter
	{
		public DradadexPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			Log.v(TAG, "FragmentAdapter getItem " + i);
			SherlockFragment f = null;
			// Each call builds a new fragment, stores it in the activity's field and sets the
			// action-bar title from it, so the title follows the page built last.
			switch (i)
			{
				case SEARCH_TAB_POSITION: // search tab
					// The search page gets its own bundle holding only item_id, never the
					// downloaded JSON.
					Bundle argumentsMain = new Bundle();
					argumentsMain.putString("item_id",
						getIntent().getStringExtra("item_id"));
					fragmentMain = new FragmentPcpSalesReportByProductRegionEtc();
					fragmentMain.setArguments(argumentsMain);
					ab.setTitle(fragmentMain.getTitle());
					f = fragmentMain;
					break;

				case 1: // chart tab
					arguments.putString("item_id",
						getIntent().getStringExtra("item_id"));
					fragmentChart = new FragmentPcpSalesReportByProductRegionEtcChart();
					fragmentChart.setArguments(arguments);
					ab.setTitle(fragmentChart.getTitle());
					f = fragmentChart;
					break;

				case 2: // table tab
					arguments.putString("item_id",
						getIntent().getStringExtra("item_id"));
					fragmentTable = new FragmentPcpSalesReportByProductRegionEtcTable();
					fragmentTable.setArguments(arguments);
					ab.setTitle(fragmentTable.getTitle());
					f = fragmentTable;
					break;
			}

			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The fragment manager may return an existing fragment, for example after the activity
			// is recreated, without calling getItem. Capturing it here keeps fragmentMain pointing
			// at the live search fragment that refreshPage uses.
			Object item = super.instantiateItem(container, position);
			if (position == SEARCH_TAB_POSITION && item instanceof FragmentPcpSalesReportByProductRegionEtc)
				fragmentMain = (FragmentPcpSalesReportByProductRegionEtc) item;
			return item;
		}

		@Override
		public int getCount()
		{
			return ab.getTabCount();
		}
	}

}
