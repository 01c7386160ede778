/*
 * Runs a product sales report as action bar tabs over a pager: a lone search tab comes first, and
 * when the search fragment passes back table and chart JSON through its callback, Chart and Table
 * tabs are added and Chart is selected. The page count always follows the action bar's tab count,
 * and pager paging is switched off, so only tab selection changes pages. The result fragments read
 * the item id and JSON from a shared bundle, while the search fragment gets its own bundle holding
 * only the item id. Clearing trims tabs back to Search and installs a fresh adapter.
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
import com.dradadex.LockableViewPager;

public class ActivityDstSalesReportByProduct extends BaseActivity implements FragmentDstSalesReportByProduct.FragmentCallbackListener, ActionBar.TabListener {

    static final String TAG = "ActivityDstSalesReportByProduct";

    static final String TAG_TAB0 = "search";
    static final String TAG_TAB1 = "chart";
    static final String TAG_TAB2 = "table";

    static final String TITLE_TAB0 = "Search";
    static final String TITLE_TAB1 = "Chart";
    static final String TITLE_TAB2 = "Table";

    final static int SEARCH_TAB_POSITION = 0;
    /**
     * Three pages at most and a per-side limit of three keep every created page alive.
     */
    final static int PAGES_OFF_SCREEN = 3;

    FragmentDstSalesReportByProduct fragmentMain;
    FragmentDstSalesReportByProductChart fragmentChart;
    FragmentDstSalesReportByProductTable fragmentTable;

    public String jsonSalesReportByEtc = "[null]";
    /**
     * Filled by onDataDownload and handed to the Chart and Table fragments; the search page does
     * not use it.
     */
    Bundle arguments = new Bundle();

    LockableViewPager mViewPager;
    DradadexPagerAdapter pagerAdapter;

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
        mViewPager.setPagingEnabled(false);

        // Only Search exists at first, so the pager has one page.
        ab.addTab(ab.newTab().setText(TITLE_TAB0).setTabListener(this).setTag(TAG_TAB0));
    }

    /**
     * Callback from Fragment once data download is complete
     * @param   jsonTable  String representing the data to be used for Table fragment
     * @param   jsonChart String representing the data to be used for Chart fragment
     */
    @Override
    public void onDataDownload(String jsonTable, String jsonChart) {
        Log.v(TAG, "OnDataDownload");
        // Stores the table and chart JSON with the intent's item id under the keys the result
        // fragments get via setArguments.
        arguments.putString("item_id", getIntent().getStringExtra("item_id"));
        arguments.putString("json_table", jsonTable);
        arguments.putString("json_chart", jsonChart);

        // Clearing before adding keeps repeated searches from piling up result tabs.
        clearTabs();
        ab.addTab(ab.newTab().setText(TITLE_TAB1).setTabListener(this).setTag(TAG_TAB1));
        ab.addTab(ab.newTab().setText(TITLE_TAB2).setTabListener(this).setTag(TAG_TAB2));

        // Index 1 is the Chart tab; selecting it fires onTabSelected, which moves the pager there.
        ab.selectTab(ab.getTabAt(1));
    }

    @Override
    public void noDataFound() {
        Log.v(TAG, "NoDataFound()");
        // No loading dialog may exist, hence the null check.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        clearTabs();
        Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        // Only moves the pager when it is not already on the selected tab's page.
        if (mViewPager.getCurrentItem() != tab.getPosition())
            mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    protected void refreshPage() {
        // Null until the search page is created or restored by the adapter, so an early refresh is
        // ignored.
        if (fragmentMain != null) {
            fragmentMain.doSearch(true);
            fragmentMain.getSpinnerData(true);
        }
    }

    void clearTabs() {
        int i = ab.getTabCount();
        Log.v(TAG, "Detected tabs: " + i);
        // Tabs are removed from the end toward index 1; with three tabs, index 2 goes first, then
        // 1, so the indices still to remove never shift.
        if (i > 1) {
            // remove every tab except the search tab at position 0
            for (i = i - 1; i > SEARCH_TAB_POSITION; i--)
                ab.removeTabAt(i);
        }
        // neat hack to clear the adapter of fragments
        pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
        // The new adapter makes the pager discard its pages and take the count from the trimmed
        // tab list.
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Custom PagerAdapter class implementing getItem API to return the appropriate Fragments
     */
    public class DradadexPagerAdapter extends FragmentPagerAdapter {
        public DradadexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.v(TAG, "FragmentAdapter getItem " + i);
            switch (i) {
                case SEARCH_TAB_POSITION:
                    // A separate bundle keeps the search fragment from seeing the json_table and
                    // json_chart entries that the shared bundle gets.
                    Bundle argumentsMain = new Bundle();
                    argumentsMain.putString("item_id", getIntent().getStringExtra("item_id"));
                    fragmentMain = new FragmentDstSalesReportByProduct();
                    fragmentMain.setArguments(argumentsMain);
                    ab.setTitle(fragmentMain.getTitle());
                    return fragmentMain;
                case 1:
                    // Position 1 builds the Chart fragment and position 2 the Table fragment,
                    // matching the order of the tabs added in onDataDownload.
                    arguments.putString("item_id", getIntent().getStringExtra("item_id"));
                    fragmentChart = new FragmentDstSalesReportByProductChart();
                    fragmentChart.setArguments(arguments);
                    ab.setTitle(fragmentChart.getTitle());
                    return fragmentChart;
                case 2:
                    arguments.putString("item_id", getIntent().getStringExtra("item_id"));
                    fragmentTable = new FragmentDstSalesReportByProductTable();
                    fragmentTable.setArguments(arguments);
                    ab.setTitle(fragmentTable.getTitle());
                    return fragmentTable;
                default:
                    // Only three tabs are ever added, so getCount keeps positions from passing 2.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment can come back from the superclass without getItem running, so the search
            // page is re-captured here for refreshPage.
            Object item = super.instantiateItem(container, position);
            if (position == SEARCH_TAB_POSITION && item instanceof FragmentDstSalesReportByProduct)
                fragmentMain = (FragmentDstSalesReportByProduct) item;
            return item;
        }

        @Override
        public int getCount() {
            // Adding or removing tabs is what changes the number of pages.
            return ab.getTabCount();
        }
    }
}
