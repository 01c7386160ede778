/*
 * Shows distributor sell-out sales as a titled total-sales table followed by one titled table per
 * product, for the content item named in the fragment arguments. onCreate resolves mItem.
 * onCreateView prepares the shared margin parameters and calls getData only when an item exists.
 * getData renders a cached reply for the same URL and user id when allowed; otherwise it fetches
 * the data with the shared async HTTP client, caches the success reply and renders it.
 * renderData2Screen empties the whole linear layout and rebuilds every title and table from the
 * JSON, so each render replaces the previous one.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fragment showing the distributor's sell-out sales, in total and per product.
 */
public class FragmentDstDashboardSellOutSales extends SherlockFragment {

    /**
     * ACTION_DSALES is passed to BaseActivity.composeApiUrl, and the resulting URL is the key for
     * both the cache lookup and the cache write.
     */
    static final String TAG = "FragmentDstDashboardSellOutSales";
    static final String ACTION_DSALES = "distDistributorSales";

    /**
     * renderData2Screen gates on JSON_STATUS equalling JSON_SUCCESS and reads the payload under
     * JSON_DATA; the nested totalSales and productSales objects and their fields are read with
     * literal key strings.
     */
    static final String JSON_STATUS = "status";
    static final String JSON_SUCCESS = "success";
    static final String JSON_DATA = "data";
    static final String JSON_REFERENCE = "process_reference";
    static final String JSON_REG_DEALERS = "total_registered_dealer";
    static final String JSON_REG_SALESPERSONS = "total_registered_sales_person";

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;

    /**
     * The linear layout holds every title and table. The table field is replaced by a fresh table
     * on each render, so it points at the latest total-sales table.
     */
    private LinearLayout linearLayoutDstSellOutSales;
    private TableLayout tableLayoutDstSellOutSales;

    /**
     * One instance is shared by all titles and one by all tables. Both must be set before
     * renderData2Screen runs, because it passes them to addView.
     */
    private LinearLayout.LayoutParams titleLayoutParams;
    private LinearLayout.LayoutParams tableLayoutParams;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentDstDashboardSellOutSales() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so an arguments Bundle is required;
        // without ARG_ITEM_ID, mItem stays null and onCreateView fetches nothing.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Look up the content item named by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_common_linearlayout, container, false);

        linearLayoutDstSellOutSales = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);

        // Margins are in pixels: titles get 10 above and below, and tables get 10 above and 50
        // below. LinearLayout adds adjacent margins, so a table and the next product title are 60
        // pixels apart (50 + 10).
        titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMargins(0, 10, 0 ,10);

        tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableLayoutParams.setMargins(0, 10, 0, 50);

        // Without an item, the margins are still prepared, but nothing is fetched and the layout
        // stays empty.
        if (mItem != null) {
            getData(BaseActivity.httpClient, false);
        }

        return rootView;
    }

    public String getTitle() {

        Log.v(TAG, "call getTitle");

        String title = "";
        // getTitle repeats the lookup itself instead of relying on onCreate, and the lookup
        // overwrites mItem.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Look up the content item named by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            title = mItem.name;
        }
        // Returns an empty string when there is no ARG_ITEM_ID argument or no matching item.
        return title;
    }

    protected void getData(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getData");

        String api = BaseActivity.composeApiUrl(ACTION_DSALES);
        String result;

        // The cache is read only when no refresh is forced and the cacheEnabled preference is
        // true, with true as the fallback value; a cached result that fails isValidJson falls
        // through to the network request.
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            result = BaseActivity.getFromAPICache(getActivity(), api, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(result)) {
                // On a cache hit, the toast, the render and the early return skip the HTTP call
                // and its loading dialog.
                BaseActivity.showToastReadFromCacheAgo(getActivity(), api, BaseActivity.thisUserId);
                renderData2Screen(result);
                return;
            }
        }

        // A final copy of the URL lets the anonymous handler capture it for the cache write.
        final String apiUrl = api;

        httpClient.get(api, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog goes into the shared static BaseActivity.loadingDialog, which
                // onFinish later dismisses.
                BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
            }

            @Override
            public void onFinish() {
                // The null check covers the case where no dialog has been assigned to the shared
                // field.
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String errorContent) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                // getActivity() returns null after the fragment is detached; in that case the
                // failure is only logged.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String content) {
                Log.v(TAG, "response: " + content);
                // A success reply is cached under the same URL and user id the lookup above uses,
                // before rendering, so the next non-forced call can show it without a request.
                BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, content);
                renderData2Screen(content);
            }
        });
    }

    private void resetScreen()
    {
        // Every render adds new title and table views directly to this layout, so all children are
        // removed, not just table rows.
        linearLayoutDstSellOutSales.removeAllViews();
    }

    private void renderData2Screen(String content)
    {
        JSONObject jsonProductSales;

        TableRow tableRowTmp1;
        TextView textViewTmp1a;
        TextView textViewTmp1b;

        TableRow tableRowTmp2;
        TextView textViewTmp2a;
        TextView textViewTmp2b;

        TableRow tableRowTmp3;
        TextView textViewTmp3a;
        TextView textViewTmp3b;

        TextView textViewTotalSalesTitle;

        TableRow tableRowTmp4;
        TextView textViewTmp4a;
        TextView textViewTmp4b;

        JSONObject productSales;
        JSONObject totalSales;

        try{
            JSONObject json = new JSONObject(content);
            String status = json.getString(JSON_STATUS);
            // A reply with any other status is ignored, and the views already on screen are kept.
            if(status.equals(JSON_SUCCESS)) {

                // clear previously rendered views
                resetScreen();

                // A missing key makes getJSONObject or getString throw JSONException, which the
                // catch logs. Titles and tables already attached to the layout by then stay
                // visible until the next successful render clears them.
                JSONObject data = json.getJSONObject(JSON_DATA);

                totalSales = data.getJSONObject("totalSales");

                // title for total sales
                textViewTotalSalesTitle = new TextView(getActivity());
                textViewTotalSalesTitle.setTextAppearance(getActivity(), R.style.subTitle);
                textViewTotalSalesTitle.setText("TOTAL SALES");
                // Titles go straight into the linear layout, while the total table is attached
                // only after all four of its rows are filled.
                linearLayoutDstSellOutSales.addView(textViewTotalSalesTitle, titleLayoutParams);

                // table for total sales
                tableLayoutDstSellOutSales = new TableLayout(getActivity());
                // A new table is built per render; the previous one was removed together with the
                // layout's other children in resetScreen.
                tableLayoutDstSellOutSales.setBackgroundResource(R.drawable.box1);

                tableRowTmp1 = new TableRow(getActivity());
                textViewTmp1a = new TextView(getActivity());
                textViewTmp1a.setText("Actual Sales To Date");
                textViewTmp1a.setGravity(Gravity.LEFT);
                textViewTmp1b = new TextView(getActivity());
                // Values are inserted as the reply's strings with no numeric formatting. For
                // example, actual_sales_to_date "1500.00" and actual_quantity_to_date "42" give
                // "RM1500.00 (s.u. 42)".
                textViewTmp1b.setText(String.format("RM%s (s.u. %s)", totalSales.getString("actual_sales_to_date"), totalSales.getString("actual_quantity_to_date")));
                textViewTmp1b.setGravity(Gravity.RIGHT);
                // Weight 0.5 on each cell splits the row width equally between the label and the
                // value.
                tableRowTmp1.addView(textViewTmp1a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp1.addView(textViewTmp1b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstSellOutSales.addView(tableRowTmp1, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                tableRowTmp2 = new TableRow(getActivity());
                textViewTmp2a = new TextView(getActivity());
                textViewTmp2a.setText("Sales Growth vs Last Year");
                textViewTmp2a.setGravity(Gravity.LEFT);
                textViewTmp2b = new TextView(getActivity());
                // In String.format, %% produces a literal percent sign, so growth values "12.5"
                // and "8" give "12.5% (s.u. 8% unit)".
                textViewTmp2b.setText(String.format("%s%% (s.u. %s%% unit)", totalSales.getString("sales_amount_growth_percentage"), totalSales.getString("quantity_growth_percentage")));
                textViewTmp2b.setGravity(Gravity.RIGHT);
                tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp2.addView(textViewTmp2b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstSellOutSales.addView(tableRowTmp2, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));


                tableRowTmp3 = new TableRow(getActivity());
                textViewTmp3a = new TextView(getActivity());
                // The label text comes from the reply: a period_code of "P1" gives "% of P1 Target
                // Sales".
                textViewTmp3a.setText(String.format("%% of %s Target Sales", totalSales.getString("period_code")));
                textViewTmp3a.setGravity(Gravity.LEFT);
                textViewTmp3b = new TextView(getActivity());
                textViewTmp3b.setText(String.format("%s%% (s.u. %s%%)", totalSales.getString("percentage_sales_amount_by_period"), totalSales.getString("percentage_quantity_by_period")));
                textViewTmp3b.setGravity(Gravity.RIGHT);
                tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp3.addView(textViewTmp3b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstSellOutSales.addView(tableRowTmp3, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                tableRowTmp4 = new TableRow(getActivity());
                textViewTmp4a = new TextView(getActivity());
                // This is plain setText, not String.format, so the single % is shown as written.
                textViewTmp4a.setText("% of Annual Target Sales");
                textViewTmp4a.setGravity(Gravity.LEFT);
                textViewTmp4b = new TextView(getActivity());
                // Annual percentages "40" and "35" give "40% (s.u. 35%)".
                textViewTmp4b.setText(String.format("%s%% (s.u. %s%%)", totalSales.getString("percentage_sales_amount_annually"), totalSales.getString("percentage_quantity_annually")));
                textViewTmp4b.setGravity(Gravity.RIGHT);
                tableRowTmp4.addView(textViewTmp4a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp4.addView(textViewTmp4b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstSellOutSales.addView(tableRowTmp4, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // table for group
                linearLayoutDstSellOutSales.addView(tableLayoutDstSellOutSales, tableLayoutParams);

                jsonProductSales = data.getJSONObject("productSales");

                TextView textViewProductSalesTitle;

                // one titled table per product entry
                Iterator itr = jsonProductSales.keys();
                while(itr.hasNext()) {
                    // Keys returned by JSONObject.keys() are strings, so the cast from the raw
                    // Iterator holds.
                    String key = (String) itr.next();
                    Log.v(TAG, "key: " + key);
                    if(jsonProductSales.get(key) instanceof JSONObject) {

                        // title for the product
                        textViewProductSalesTitle = new TextView(getActivity());
                        textViewProductSalesTitle.setTextAppearance(getActivity(), R.style.subTitle);
                        textViewProductSalesTitle.setText(key);
                        linearLayoutDstSellOutSales.addView(textViewProductSalesTitle, titleLayoutParams);

                        productSales = (JSONObject) jsonProductSales.get(key);

                        // table for individual sales
                        TableLayout tableLayoutPcpDistributorProductSalesTmp = new TableLayout(getActivity());
                        tableLayoutPcpDistributorProductSalesTmp.setBackgroundResource(R.drawable.box1);

                        TableRow tableRowProductSalesTmp1 = new TableRow(getActivity());
                        TextView textViewProductSalesTmp1a = new TextView(getActivity());
                        textViewProductSalesTmp1a.setText("Actual Sales To Date");
                        textViewProductSalesTmp1a.setGravity(Gravity.LEFT);
                        TextView textViewProductSalesTmp1b = new TextView(getActivity());
                        textViewProductSalesTmp1b.setText(String.format("RM%s (s.u. %s)", productSales.getString("actual_sales_to_date"), productSales.getString("actual_quantity_to_date")));
                        textViewProductSalesTmp1b.setGravity(Gravity.RIGHT);
                        tableRowProductSalesTmp1.addView(textViewProductSalesTmp1a, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableRowProductSalesTmp1.addView(textViewProductSalesTmp1b, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        // Product rows get FILL_PARENT width in their TableLayout.LayoutParams,
                        // where the totals table rows use WRAP_CONTENT.
                        tableLayoutPcpDistributorProductSalesTmp.addView(tableRowProductSalesTmp1, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        TableRow tableRowProductSalesTmp2 = new TableRow(getActivity());
                        TextView textViewProductSalesTmp2a = new TextView(getActivity());
                        textViewProductSalesTmp2a.setText("Sales Growth vs Last Year");
                        textViewProductSalesTmp2a.setGravity(Gravity.LEFT);
                        TextView textViewProductSalesTmp2b = new TextView(getActivity());
                        textViewProductSalesTmp2b.setText(String.format("%s%% (s.u. %s%% unit)", productSales.getString("sales_amount_growth_percentage"), productSales.getString("quantity_growth_percentage")));
                        textViewProductSalesTmp2b.setGravity(Gravity.RIGHT);
                        tableRowProductSalesTmp2.addView(textViewProductSalesTmp2a, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableRowProductSalesTmp2.addView(textViewProductSalesTmp2b, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableLayoutPcpDistributorProductSalesTmp.addView(tableRowProductSalesTmp2, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));


                        TableRow tableRowProductSalesTmp3 = new TableRow(getActivity());
                        TextView textViewProductSalesTmp3a = new TextView(getActivity());
                        textViewProductSalesTmp3a.setText(String.format("%% of %s Target Sales", productSales.getString("period_code")));
                        textViewProductSalesTmp3a.setGravity(Gravity.LEFT);
                        TextView textViewProductSalesTmp3b = new TextView(getActivity());
                        textViewProductSalesTmp3b.setText(String.format("%s%% (s.u. %s%%)", productSales.getString("percentage_sales_amount_by_period"), productSales.getString("percentage_quantity_by_period")));
                        textViewProductSalesTmp3b.setGravity(Gravity.RIGHT);
                        tableRowProductSalesTmp3.addView(textViewProductSalesTmp3a, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableRowProductSalesTmp3.addView(textViewProductSalesTmp3b, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableLayoutPcpDistributorProductSalesTmp.addView(tableRowProductSalesTmp3, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        TableRow tableRowProductSalesTmp4 = new TableRow(getActivity());
                        TextView textViewProductSalesTmp4a = new TextView(getActivity());
                        textViewProductSalesTmp4a.setText("% of Annual Target Sales");
                        textViewProductSalesTmp4a.setGravity(Gravity.LEFT);
                        TextView textViewProductSalesTmp4b = new TextView(getActivity());
                        textViewProductSalesTmp4b.setText(String.format("%s%% (s.u. %s%%)", productSales.getString("percentage_sales_amount_annually"), productSales.getString("percentage_quantity_annually")));
                        textViewProductSalesTmp4b.setGravity(Gravity.RIGHT);
                        tableRowProductSalesTmp4.addView(textViewProductSalesTmp4a, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableRowProductSalesTmp4.addView(textViewProductSalesTmp4b, new TableRow.LayoutParams(
                                TableRow.LayoutParams.FILL_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                        tableLayoutPcpDistributorProductSalesTmp.addView(tableRowProductSalesTmp4, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        // table for group
                        linearLayoutDstSellOutSales.addView(tableLayoutPcpDistributorProductSalesTmp, tableLayoutParams);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any parse or view error is only logged; the user gets no message, and views added
            // before the error remain.
            Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
