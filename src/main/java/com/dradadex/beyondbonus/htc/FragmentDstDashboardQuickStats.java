/*
 * Shows two distributor counts, registered dealers and registered salespersons, as a two-row table
 * for the content item named in the fragment arguments. onCreate resolves mItem from the
 * arguments. onCreateView builds an empty boxed table and calls getData only when an item was
 * found. getData either renders a cached reply for the same URL and user id, or fetches it with
 * the shared async HTTP client, caches the success reply and then renders it. renderData2Screen
 * parses the JSON, clears the table and adds one label/value row per count, so repeated renders
 * replace the rows rather than append to them.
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

import org.json.JSONObject;

/**
 * Fragment showing the distributor's quick statistics.
 */
public class FragmentDstDashboardQuickStats extends SherlockFragment {

    /**
     * ACTION_QSTAT is passed to BaseActivity.composeApiUrl, and the resulting URL is the key for
     * both the cache lookup and the cache write in getData.
     */
    static final String TAG = "FragmentDstDashboardQuickStats";
    static final String ACTION_QSTAT = "distQuickStat";

    /**
     * renderData2Screen renders a reply only when its JSON_STATUS field equals JSON_SUCCESS, and
     * reads both counts from the object under JSON_DATA.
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
     * Both are set in onCreateView, but the table exists only when mItem was found;
     * renderData2Screen writes into that table, so rendering depends on onCreateView having run
     * with an item.
     */
    private LinearLayout linearLayoutDstQuickStats;
    private TableLayout tableLayoutDstQuickStats;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentDstDashboardQuickStats() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle; without ARG_ITEM_ID, mItem stays null and onCreateView skips loading.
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

        linearLayoutDstQuickStats = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
        // With no item, the inflated layout is returned empty: no table is added and no request is
        // made.
        if (mItem != null) {
            // table for quick stats
            tableLayoutDstQuickStats = new TableLayout(getActivity());
            tableLayoutDstQuickStats.setBackgroundResource(R.drawable.box1);
            // MATCH_PARENT width and WRAP_CONTENT height make the table span the container and
            // grow only as tall as its rows.
            linearLayoutDstQuickStats.addView(tableLayoutDstQuickStats, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Passing forceRefresh as false lets a valid cached reply be shown instead of a
            // network request when caching is enabled.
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

        String api = BaseActivity.composeApiUrl(ACTION_QSTAT);
        String result;

        // The cache is read only when the caller did not force a refresh and the cacheEnabled
        // preference is true, with true passed as the fallback value; a cached result that fails
        // isValidJson falls through to a network request.
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            result = BaseActivity.getFromAPICache(getActivity(), api, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(result)) {
                // On a cache hit, the toast, the render and the early return skip the HTTP call,
                // so no loading dialog appears.
                BaseActivity.showToastReadFromCacheAgo(getActivity(), api, BaseActivity.thisUserId);
                renderData2Screen(result);
                return;
            }
        }

        // The URL is copied into a final local so the anonymous handler below can capture it for
        // the cache write.
        final String apiUrl = api;

        httpClient.get(api, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The dialog is stored in the shared static BaseActivity.loadingDialog, so
                // onFinish dismisses whatever dialog that field holds when the request ends.
                BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
            }

            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String errorContent) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                // getActivity() returns null once the fragment is detached; in that case the toast
                // is skipped and the failure is only logged.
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
        // Only the rows are removed; the table itself stays attached to the linear layout.
        tableLayoutDstQuickStats.removeAllViews();
    }

    private void renderData2Screen(String content)
    {
        TableRow tableRowTmp2;
        TextView textViewTmp2a;
        TextView textViewTmp2b;

        TableRow tableRowTmp3;
        TextView textViewTmp3a;
        TextView textViewTmp3b;

        try{
            JSONObject json = new JSONObject(content);
            // A reply whose status is anything other than JSON_SUCCESS is ignored, and the
            // previous rows stay on screen.
            if(json.getString(JSON_STATUS).equals(JSON_SUCCESS)) {

                // clear previously rendered rows
                resetScreen();

                // getJSONObject and getString throw JSONException on a missing key. The catch
                // below logs it, and rows added before the failure stay visible. For example, a
                // reply lacking total_registered_sales_person shows only the dealers row.
                JSONObject data = json.getJSONObject(JSON_DATA);

                tableRowTmp2 = new TableRow(getActivity());
                textViewTmp2a = new TextView(getActivity());
                textViewTmp2a.setText("Total Registered Dealers");
                textViewTmp2a.setGravity(Gravity.LEFT);
                textViewTmp2b = new TextView(getActivity());
                textViewTmp2b.setText(data.getString(JSON_REG_DEALERS));
                textViewTmp2b.setGravity(Gravity.RIGHT);
                // Each cell gets weight 0.5, so the label and the value split the row width
                // equally, with the label left-aligned and the value right-aligned.
                tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp2.addView(textViewTmp2b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstQuickStats.addView(tableRowTmp2, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                tableRowTmp3 = new TableRow(getActivity());
                textViewTmp3a = new TextView(getActivity());
                textViewTmp3a.setText("Total Registered Salesperson");
                textViewTmp3a.setGravity(Gravity.LEFT);
                textViewTmp3b = new TextView(getActivity());
                textViewTmp3b.setText(data.getString(JSON_REG_SALESPERSONS));
                textViewTmp3b.setGravity(Gravity.RIGHT);
                tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableRowTmp3.addView(textViewTmp3b, new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 0.5F));
                tableLayoutDstQuickStats.addView(tableRowTmp3, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        catch(Exception e)
        {
            // Any parse or view error, including a body that is not JSON, is only logged; the user
            // sees nothing.
            Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
