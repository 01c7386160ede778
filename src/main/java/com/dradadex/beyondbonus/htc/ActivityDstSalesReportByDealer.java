/*
 * Runs a dealer sales report as action bar tabs over a pager: it starts with only a search tab,
 * and when the search fragment reports downloaded data through its callback, Summary and By Dealer
 * tabs are added and Summary is selected. The number of pages always equals the action bar's tab
 * count, and pager paging is switched off, so pages change by tab selection. One shared arguments
 * bundle carries the item id and downloaded JSON into the fragments the adapter creates. A new
 * search, or a search with no data, trims the tabs back to Search and swaps in a fresh adapter.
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

public class ActivityDstSalesReportByDealer extends BaseActivity implements FragmentDstSalesReportByDealer.FragmentCallbackListener, ActionBar.TabListener {

    static final String TAG = "ActivityDstSalesReportByDealer";

    static final String TAG_TAB0 = "search";
    static final String TAG_TAB1 = "summary";
    static final String TAG_TAB2 = "dealer";

    static final String TITLE_TAB0 = "Search";
    static final String TITLE_TAB1 = "Summary";
    static final String TITLE_TAB2 = "By Dealer";

    final static int SEARCH_TAB_POSITION = 0;
    /**
     * The offscreen limit counts pages on each side, and there are at most three pages, so every
     * page created stays alive.
     */
    final static int PAGES_OFF_SCREEN = 3;

    FragmentDstSalesReportByDealer fragmentMain;
    FragmentDstSalesReportByDealerSummary fragmentSummary;
    FragmentDstSalesReportByDealerDealer fragmentDealer;

    public String jsonSalesReportByEtc = "[null]";
    /**
     * Shared by all three fragments built in getItem, the search fragment included; onDataDownload
     * fills it before the result tabs exist, so result pages see the JSON when they are created.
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

        // setup the PagerAdapter which is responsible for managing the Fragments
        mViewPager = (LockableViewPager) findViewById(R.id.pager);
        pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.setOffscreenPageLimit(PAGES_OFF_SCREEN);
        mViewPager.setPagingEnabled(false);

        // With this single tab, getCount reports one page until data arrives.
        ab.addTab(ab.newTab().setText(TITLE_TAB0).setTabListener(this).setTag(TAG_TAB0));
    }

    /**
     * Callback from Fragment once data download is complete
     * @param   jsonSummary String representing the data to be used for Summary fragment
     * @param   jsonDealer  String representing the data to be used for Dealer fragment
     */
    @Override
    public void onDataDownload(String jsonSummary, String jsonDealer) {
        Log.v(TAG, "OnDataDownload");
        // The item id comes from the launching intent, and both JSON strings go under the keys the
        // result fragments receive through setArguments.
        arguments.putString("item_id", getIntent().getStringExtra("item_id"));
        arguments.putString("json_summary", jsonSummary);
        arguments.putString("json_dealer", jsonDealer);

        // Clearing first keeps a repeated search from stacking a second pair of result tabs and
        // rebuilds the pager from the trimmed tab list.
        clearTabs();
        ab.addTab(ab.newTab().setText(TITLE_TAB1).setTabListener(this).setTag(TAG_TAB1));
        ab.addTab(ab.newTab().setText(TITLE_TAB2).setTabListener(this).setTag(TAG_TAB2));

        // Selecting index 1 fires onTabSelected, which moves the pager to the Summary page.
        ab.selectTab(ab.getTabAt(1));
    }

    @Override
    public void noDataFound() {
        Log.v(TAG, "NoDataFound()");
        // The dialog may never have been shown, so it can be null here.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        clearTabs();
        Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        Log.v(TAG, "selected tab: " + tab.getPosition());
        // Skips setCurrentItem when the pager is already on the tab's page.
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
        // fragmentMain stays null until the adapter creates or restores the search page; until
        // then a refresh does nothing.
        if (fragmentMain != null) {
            fragmentMain.doSearch(true);
            fragmentMain.getSpinnerData(true);
        }
    }

    void clearTabs() {
        int i = ab.getTabCount();
        Log.v(TAG, "Detected tabs: " + i);
        // With zero or one tab there is nothing to remove. The loop counts down so each removal
        // leaves lower indices unchanged: with three tabs it removes index 2, then 1, leaving only
        // Search at 0.
        if (i > 1) {
            // remove every tab except the search tab at position 0
            for (i = i - 1; i > SEARCH_TAB_POSITION; i--)
                ab.removeTabAt(i);
        }
        // neat hack to clear the adapter of fragments
        pagerAdapter = new DradadexPagerAdapter(getSupportFragmentManager());
        // Replacing the adapter makes the pager drop its current pages and re-read getCount, which
        // now follows the trimmed tabs.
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
            // Each case keeps the new fragment in its field and shows its title in the action bar;
            // for example, position 2 builds the By Dealer fragment.
            switch (i) {
                case SEARCH_TAB_POSITION:
                    fragmentMain = new FragmentDstSalesReportByDealer();
                    fragmentMain.setArguments(arguments);
                    ab.setTitle(fragmentMain.getTitle());
                    return fragmentMain;
                case 1:
                    // The item id is put again before the shared bundle is handed over.
                    arguments.putString("item_id", getIntent().getStringExtra("item_id"));
                    fragmentSummary = new FragmentDstSalesReportByDealerSummary();
                    fragmentSummary.setArguments(arguments);
                    ab.setTitle(fragmentSummary.getTitle());
                    return fragmentSummary;
                case 2:
                    arguments.putString("item_id", getIntent().getStringExtra("item_id"));
                    fragmentDealer = new FragmentDstSalesReportByDealerDealer();
                    fragmentDealer.setArguments(arguments);
                    ab.setTitle(fragmentDealer.getTitle());
                    return fragmentDealer;
                default:
                    // getCount never exceeds the three tabs this activity adds, so positions above
                    // 2 are not expected.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can return an existing fragment without calling getItem, so
            // fragmentMain is updated here so refreshPage reaches the live search page.
            Object item = super.instantiateItem(container, position);
            if (position == SEARCH_TAB_POSITION && item instanceof FragmentDstSalesReportByDealer)
                fragmentMain = (FragmentDstSalesReportByDealer) item;
            return item;
        }

        @Override
        public int getCount() {
            // The tab list is the only source of the page count.
            return ab.getTabCount();
        }
    }
}
