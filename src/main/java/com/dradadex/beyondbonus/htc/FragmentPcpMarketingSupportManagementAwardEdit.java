/*
 * Edits an existing marketing support award. It reads a MarketingAwardItem from the fragment
 * arguments, pre-fills the budget field and two date pickers, and fills the marketing header,
 * dealer and budget type spinners, then sends the edited values as URL parameters to the edit
 * action on submit. The spinners are filled either from the per-user API cache or by a chain of
 * three GET requests: each request's onFinish starts the next, so they run one after another
 * whether each succeeds or fails. Each render method fills a display string list and a parallel
 * object list in the same order, so a spinner position indexes the matching object. Two buttons
 * open product dialogs keyed by processRef, which is taken from the item's id when the view is
 * built.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPcpMarketingSupportManagementAwardEdit extends SherlockFragment {
    static final String TAG="FragmentPcpMarketingSupportManagementAwardEdit";
    /**
     * Argument key of the Parcelable award being edited; onCreate requires it to be present.
     */
    static final String INTENT_ITEM = "intent_item";
    /**
     * The award under edit. Its fields pre-fill the form, pick the initial spinner entries, give
     * processRef, and name the award in the success toast.
     */
    MarketingAwardItem mai;

    /**
     * Action names passed to BaseActivity.composeApiUrl. The three lookups feed the spinners, and
     * ACTION_EDIT_AWARD is the submit call built in getData.
     */
    static final String ACTION_GET_MARKETING = "getMarketingHeaders";
    static final String ACTION_GET_ALL_DEALERS = "getAllDealers";
    static final String ACTION_GET_BUDGETTYPE = "getBudgetTypes";
    static final String ACTION_EDIT_AWARD = "pcpMarketingSupportEdit";

    /**
     * ACTION_VIEW_PROD and ACTION_GET_PRODUCTLIST back the show-products and add-products buttons.
     */
    static final String ACTION_VIEW_PROD = "pcpViewProdTemp";
    static final String ACTION_GET_REFERENCE = "getProcessReference";
    static final String ACTION_GET_PRODUCTLIST = "getProductList";
    static final String ACTION_EDIT_ADD_PROD_TEMP = "pcpEditAddProdTemp";
    static final String ACTION_EDIT_DEL_PROD_TEMP = "pcpEditDelProdTemp";

    /**
     * Query parameter names that getData puts into the edit request's URL.
     */
    static final String PARAM_MARKETINGHEADER = "marketingHeaderId";
    static final String PARAM_DEALER = "dealer";
    static final String PARAM_TOTALBUDGET = "totalSupportBudget";
    static final String PARAM_BUDGETTYPE = "budgetTypeId";
    static final String PARAM_STARTDATE = "startDate";
    static final String PARAM_ENDDATE = "endDate";
    static final String PARAM_STATUS = "status";

    static final String PARAM_DEL_PRODID = "productId";
    /**
     * Carries processRef into the product view URL built by the show-products button.
     */
    static final String PARAM_PROCESSREF = "processReference";
    static final String PARAM_PRODUCT_ID = "productId";
    static final String PARAM_AMOUNT = "amount";
    static final String PARAM_QUANTITY = "quantity";
    static final String ACTION_DEL_PROD = "pcpEditDelProdTemp";
    protected EditText etSupportBudget;
    protected Spinner spMarketingHeader, spDealer, spStatus, spBudgetType;
    protected DatePicker dpStart, dpEnd;
    protected Button btSubmit, btShowProducts, btAddProducts;

    /**
     * Host activity kept from onAttach. It is the context for adapters, toasts, progress dialogs
     * and cache reads and writes, so onAttach must run before onCreateView.
     */
    protected Activity mActivity;

    // Item detail
    private Content.Item mItem;


    /**
     * Optional argument whose value keys Content.ITEM_MAP. It is used only to resolve the title
     * item.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * all input arrives through the arguments bundle.
     */
    public FragmentPcpMarketingSupportManagementAwardEdit() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must exist and hold INTENT_ITEM. If it does not, mai is unusable
        // and onCreateView fails on its first read of mai.
        mai = getArguments().getParcelable(INTENT_ITEM);
        // Without an item id, mItem stays null and getTitle returns an empty string.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the awardadd layout; the code below fills it with the existing award's values.
        View rootView = inflater
                .inflate(
                        R.layout.fragment_pcp_marketingsupportmanagement_awardadd,
                        container, false);
        etSupportBudget = (EditText) rootView.findViewById(R.id.et_support_budget);

        spBudgetType = (Spinner) rootView.findViewById(R.id.sp_budget_type);
        spDealer = (Spinner) rootView.findViewById(R.id.sp_dealer);
        spMarketingHeader = (Spinner) rootView.findViewById(R.id.sp_marketing_header);
        spStatus = (Spinner) rootView.findViewById(R.id.sp_status);
        // Each adapter wraps one of the string lists declared further down. Its add and clear
        // calls change that list, which is how the render methods keep it in step with the object
        // lists.
        arrayAdapterBudgetType = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listBudgetTypeString);
        arrayAdapterDealer = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listDealerString);
        arrayAdapterMarketingHeader = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listMarketingHeaderString);
        arrayAdapterStatus = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listStatusString);
        arrayAdapterBudgetType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterDealer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterMarketingHeader.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The status spinner gets four fixed entries instead of server data.
        arrayAdapterStatus.add("Completed");
        arrayAdapterStatus.add("INACTIVE");
        arrayAdapterStatus.add("Not Started");
        arrayAdapterStatus.add("Active");

        spBudgetType.setAdapter(arrayAdapterBudgetType);
        spDealer.setAdapter(arrayAdapterDealer);
        spMarketingHeader.setAdapter(arrayAdapterMarketingHeader);
        spStatus.setAdapter(arrayAdapterStatus);

        dpStart = (DatePicker) rootView.findViewById(R.id.dp_start_date);
        dpEnd = (DatePicker) rootView.findViewById(R.id.dp_end_date);
        btSubmit = (Button) rootView.findViewById(R.id.bt_submit);

        btShowProducts = (Button) rootView.findViewById(R.id.bt_show_products);
        btAddProducts = (Button) rootView.findViewById(R.id.bt_add_products);

        // processRef is set here, before any network call, so the later null checks on it fail
        // only when mai.id itself is null.
        processRef = mai.id;

        etSupportBudget.setText(mai.totalSupportBudget);

        // Dates come from the award as yyyy-MM-dd. Both parses share one try block, so if the
        // start date fails the end date is not parsed either, and any calendar not set keeps the
        // current time. The picker then shows today.
        SimpleDateFormat sdfAPI = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        try {
            calStart.setTime(sdfAPI.parse(mai.startDate));
            calEnd.setTime(sdfAPI.parse(mai.endDate));
        } catch (ParseException e) {
            Log.w(TAG, "ParseException: " + e.toString());
        }
        // Calendar.MONTH is zero-based, like DatePicker's month argument, so it passes through
        // unchanged. The null listener means no change callbacks are attached.
        dpStart.init(calStart.get(Calendar.YEAR),calStart.get(Calendar.MONTH),calStart.get(Calendar.DAY_OF_MONTH),null);
        dpEnd.init(calEnd.get(Calendar.YEAR),calEnd.get(Calendar.MONTH),calEnd.get(Calendar.DAY_OF_MONTH),null);

        // Passing false lets the spinners come from cache first; the network chain runs only when
        // some cached entry is missing or invalid.
        getSpinners (BaseActivity.httpClient, false);

        btShowProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view URL is rebuilt on each click. forceRefresh is true, so the product view
                // always comes from the network on this path.
                if (processRef != null) {
                    HashMap<String, String> apiUrlParams = new HashMap<String, String>();
                    apiUrlParams.put(PARAM_PROCESSREF, processRef);
                    urlProdView = BaseActivity.composeApiUrl(ACTION_VIEW_PROD, "", apiUrlParams);
                    getViewProd (BaseActivity.httpClient, true);
                } else {
                    Log.w(TAG, "Tried to open dialog before process reference loaded");
                    Toast.makeText(mActivity, "Page not fully loaded yet. " +
                            "Please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btAddProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceRefresh is true here, so the cache branch in getProductListFromCache is
                // skipped and only the network request runs.
                getProductListFromCache(BaseActivity.httpClient, true);

            }
        });


        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinners show display text only, so the header id is recovered by matching
                // that text against the parallel object list (first match wins); dealer and budget
                // type ids are taken by position. When nothing matches, the id stays an empty
                // string and is sent as is. getSelectedItem() needs a selected entry, so the
                // spinners must be filled before submit.
                if (spMarketingHeader.getSelectedItem() == null || spDealer.getSelectedItem() == null
                        || spBudgetType.getSelectedItem() == null) {
                    Toast.makeText(mActivity, "Page not fully loaded yet. " +
                            "Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String txtMHeader = spMarketingHeader.getSelectedItem().toString().trim();
                String dealerStr = spDealer.getSelectedItem().toString();
                String budgetTypeStr = spBudgetType.getSelectedItem().toString();
                String idMHeader = "", idBudgetType = "", idDealer = "";

                int tmpLoop = listMarketingHeader.size();
                for (int i=0;i<tmpLoop;i++) {
                    MarketingHeader item = listMarketingHeader.get(i);
                    // Both sides are trimmed for marketing codes.
                    if (item.marketingCode.trim().equals(txtMHeader)) {
                        idMHeader = item.id;
                        break;
                    }
                }
                // Dealer and budget type ids are taken by position; this works because the render
                // methods add to the string and object lists in the same order. A spinner with no
                // selection reports position -1, which matches no index.
                tmpLoop = listDealer.size();
                for (int i=0;i<tmpLoop;i++) {
                    Dealer item = listDealer.get(i);
                    if (i == spDealer.getSelectedItemPosition()) {
                        idDealer = item.id;
                        break;
                    }
                }
                tmpLoop = listBudgetType.size();
                for (int i=0;i<tmpLoop;i++) {
                    BudgetType item = listBudgetType.get(i);
                    if (i == spBudgetType.getSelectedItemPosition()) {
                        idBudgetType = item.id;
                        break;
                    }
                }
                String txtAmount = etSupportBudget.getText().toString();
                // getMonth is zero-based, so 1 is added back. Padding gives the same yyyy-MM-dd
                // form that onCreateView parses. For example, month index 2 and day 5 become "03"
                // and "05".
                String startYear = String.format("%04d", dpStart.getYear());
                String startMonth = String.format("%02d", dpStart.getMonth() + 1);
                String startDay = String.format("%02d", dpStart.getDayOfMonth());
                String endYear = String.format("%04d", dpEnd.getYear());
                String endMonth = String.format("%02d", dpEnd.getMonth() + 1);
                String endDay = String.format("%02d", dpEnd.getDayOfMonth());

                String dpStartStr = startYear + "-" + startMonth + "-" + startDay;
                String dpEndStr = endYear + "-" + endMonth + "-" + endDay;
                // The status sent is fixed at ACTIVE; spStatus's selection is not read here.
                String spStatusStr = "ACTIVE";

                // processRef comes from mai.id in onCreateView; if it is null no request is made
                // and the user is asked to retry.
                if (processRef != null) {
                    getData (BaseActivity.httpClient, processRef, idMHeader, idDealer, idBudgetType, txtAmount, dpStartStr, dpEndStr, spStatusStr);
                } else {
                    Toast.makeText(mActivity, "Process not loaded yet. " +
                            "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }


    /**
     * Looks up the item again on every call instead of relying on onCreate. It returns an empty
     * string when there is no item id or the map has no entry for it.
     */
    public String getTitle() {
        Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        String gotTitle = "";
        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            gotTitle = mItem.name;
        }
        return gotTitle;
    }

    /**
     * First link of the fresh-load chain. The progress dialog is stored in the shared static
     * BaseActivity.loadingDialog, so each step of the chain replaces the previous reference. The
     * step's own onFinish dismisses it.
     */
    private void getMarketingData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getMarketingData");

        String urlMarketing = BaseActivity.composeApiUrl(ACTION_GET_MARKETING);
        httpClient.get(urlMarketing, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
                // Starts the dealer request whatever the outcome, so a failed or non-success
                // header load still lets the dealer and budget type spinners fill.
                getDealersData(BaseActivity.httpClient);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        renderData2MarketingCampaign(response);
                        // The response is rendered before it is cached, so one that throws while
                        // parsing is never written to the cache that getSpinners later trusts.
                        BaseActivity.writeDynamicAPICache(mActivity, urlMarketing, BaseActivity.thisUserId, response);
                    }
                } catch(Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Second link of the chain; it is started only by the marketing header request's onFinish.
     */
    private void getDealersData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getDealersData");

        String urlDealers = BaseActivity.composeApiUrl(ACTION_GET_ALL_DEALERS);
        httpClient.get(urlDealers, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
                // Passes control to the last link, the budget type request.
                getBudgetTypeData(BaseActivity.httpClient);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        renderData2Dealers(response);
                        BaseActivity.writeDynamicAPICache(mActivity, urlDealers, BaseActivity.thisUserId, response);
                    }
                } catch(Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Last link of the chain; its onFinish starts nothing further.
     */
    private void getBudgetTypeData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getBudgetData");

        String urlBudget = BaseActivity.composeApiUrl(ACTION_GET_BUDGETTYPE);
        httpClient.get(urlBudget, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        renderData2BudgetType(response);
                        BaseActivity.writeDynamicAPICache(mActivity, urlBudget, BaseActivity.thisUserId, response);
                    }
                } catch(Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }


    /**
     * Sends the whole edit as one GET request with every field as a URL parameter. Empty ids from
     * unmatched spinners are sent as empty values.
     */
    private void getData (AsyncHttpClient httpClient, String paramProcessRef, String paramMarketingId, String paramDealer, String paramBudgetType, String paramTotalBudget, String paramStartDate, String paramEndDate, String paramStatus) {
        Log.v(TAG, "call getData");
        HashMap<String, String> apiUrlParams = new HashMap<String, String>();
        apiUrlParams.put(PARAM_PROCESSREF, paramProcessRef);
        apiUrlParams.put(PARAM_MARKETINGHEADER, paramMarketingId);
        apiUrlParams.put(PARAM_DEALER, paramDealer);
        apiUrlParams.put(PARAM_TOTALBUDGET, paramTotalBudget);
        apiUrlParams.put(PARAM_BUDGETTYPE, paramBudgetType);
        apiUrlParams.put(PARAM_STARTDATE, paramStartDate);
        apiUrlParams.put(PARAM_ENDDATE, paramEndDate);
        apiUrlParams.put(PARAM_STATUS, paramStatus);

        String apiUrl = BaseActivity.composeApiUrl(ACTION_EDIT_AWARD, "", apiUrlParams);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // A new progress dialog is opened only when the shared one is not already showing.
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_loading), true);
                }
            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);

                try {
                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        Toast.makeText(mActivity,
                                "Successfully edited " + mai.code,
                                Toast.LENGTH_SHORT).show();
                        // On success, closes the hosting activity instead of just this fragment.
                        mActivity.finish();
                    } else {
                        // A non-success reply must carry "msg". Without it, getString throws and
                        // a generic error is shown.
                        String errorMsg = mainJSONObj.getString("msg");
                        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(mActivity, "Failed to edit award", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holders for one entry of a lookup response's "data" array, filled by the render methods.
     */
    protected class MarketingHeader {
        String id, marketingName, marketingCode;
    }
    protected class Dealer {
        String id, name;
    }
    protected class BudgetType {
        String id, budgetTypeName;
    }

    // array spinner
    protected List <String> listMarketingHeaderString = new ArrayList<String>();
    protected List <String> listDealerString = new ArrayList<String>();
    protected List <String> listBudgetTypeString = new ArrayList<String>();
    protected List <String> listStatusString = new ArrayList<String>();
    protected ArrayAdapter <String> arrayAdapterMarketingHeader, arrayAdapterDealer, arrayAdapterBudgetType, arrayAdapterStatus;

    // list spinner object
    protected List <MarketingHeader> listMarketingHeader = new ArrayList<MarketingHeader>();
    protected List <Dealer> listDealer = new ArrayList<Dealer>();
    protected List <BudgetType> listBudgetType = new ArrayList<BudgetType>();
    /**
     * Raw JSON read from the cache by getSpinners. They are set only on valid cache hits and are
     * not cleared between calls.
     */
    String jsonMarketing;
    String jsonDealers;
    String jsonBudgetType;
    /**
     * When forceRefresh is false and the cacheEnabled preference is on (default true), reads all
     * three cached lookups. Each valid hit shows its own cache-age toast. Only when all three
     * fields hold data does it render from cache and return; otherwise it falls through to the
     * network chain, which refetches all three.
     */
    public void getSpinners (AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getSpinners");
        String spMarketingUrl = BaseActivity.composeApiUrl(ACTION_GET_MARKETING);
        String spBudgetUrl = BaseActivity.composeApiUrl(ACTION_GET_BUDGETTYPE);
        String spDealersUrl = BaseActivity.composeApiUrl(ACTION_GET_ALL_DEALERS);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            // get from cache
            Log.v(TAG, "Getting from cache...");
            String resultFromCache;

            resultFromCache = BaseActivity.getFromAPICache(mActivity, spMarketingUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG, "Loading marketing spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(mActivity, spMarketingUrl, BaseActivity.thisUserId);
                jsonMarketing = resultFromCache;
            }
            resultFromCache = BaseActivity.getFromAPICache(mActivity, spBudgetUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG, "Loading budget spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(mActivity, spBudgetUrl, BaseActivity.thisUserId);
                jsonBudgetType = resultFromCache;
            }
            resultFromCache = BaseActivity.getFromAPICache(mActivity, spDealersUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG, "Loading dealers spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(mActivity, spDealersUrl, BaseActivity.thisUserId);
                jsonDealers = resultFromCache;
            }
            if ((jsonMarketing!=null)&&(jsonBudgetType!=null)&&(jsonDealers!=null)) {
                // Filling spinner from cache
                renderData2Spinner();
                // currently spinner data is not refreshed if there is already cached data
                return;
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }

        // Getting fresh data from server

        getMarketingData(httpClient);
    }

    /**
     * Renders in a fixed order. A JSONException in one list stops the rest, so later spinners keep
     * their previous contents.
     */
    private void renderData2Spinner() {
        try {
            renderData2MarketingCampaign(jsonMarketing);
            renderData2Dealers(jsonDealers);
            renderData2BudgetType(jsonBudgetType);
        } catch (JSONException e) {
            Log.v(TAG, "JSONException failed to parse grabbed data: " + e.getMessage());
        }
    }

    /**
     * Clears both lists first so a reload replaces the entries instead of appending to them. The
     * initial selection is the last entry whose id equals mai.headerId as a string, otherwise
     * index 0. For example, with headerId 7 and ids "3" and "7", index 1 is selected. Any entry
     * missing one of the three keys throws and leaves the lists partly filled.
     */
    private void renderData2MarketingCampaign(String response) throws JSONException {
        JSONObject mainJSONObj = new JSONObject(response);
        JSONArray list = mainJSONObj.getJSONArray("data");
        int length = list.length();
        int selectorId = 0;
        arrayAdapterMarketingHeader.clear();
        listMarketingHeader.clear();

        for (int i = 0; i < length; i++)
        {
            JSONObject e = list.getJSONObject(i);
            MarketingHeader mh = new MarketingHeader();
            mh.id = e.getString("id");
            mh.marketingName = e.getString("marketing_name");
            mh.marketingCode = e.getString("marketing_code");
            listMarketingHeader.add(mh);
            if (Integer.toString(mai.headerId).equals(mh.id)) {
                selectorId = i;
            }

            Log.v(TAG, "Marketing Header: " + mh.marketingCode);
            arrayAdapterMarketingHeader.add(mh.marketingCode);

        }
        arrayAdapterMarketingHeader.notifyDataSetChanged();
        spMarketingHeader.setSelection(selectorId);
    }

    /**
     * The initial dealer selection is the last entry whose "field1" value equals mai.name,
     * otherwise index 0. Matching is exact and case-sensitive.
     */
    private void renderData2Dealers(String response) throws JSONException {
        JSONObject mainJSONObj = new JSONObject(response);
        JSONArray list = mainJSONObj.getJSONArray("data");
        int length = list.length();
        int selectorId = 0;

        arrayAdapterDealer.clear();
        listDealer.clear();

        for (int i = 0; i < length; i++)
        {
            JSONObject e = list.getJSONObject(i);
            Dealer mDealer = new Dealer();
            mDealer.id = e.getString("id");
            mDealer.name = e.getString("field1");
            listDealer.add(mDealer);

            if (mai.name.equals(mDealer.name)) {
                selectorId = i;
            }
            Log.v(TAG, "Dealer: " + mDealer.name);
            arrayAdapterDealer.add(mDealer.name);

        }
        arrayAdapterDealer.notifyDataSetChanged();
        spDealer.setSelection(selectorId);

    }

    /**
     * The initial selection is the last entry whose name equals mai.budgetTypeName, otherwise
     * index 0. A null budgetTypeName on the award throws here, and the caller catches it.
     */
    private void renderData2BudgetType(String response) throws JSONException {
        JSONObject mainJSONObj = new JSONObject(response);
        JSONArray list = mainJSONObj.getJSONArray("data");
        int length = list.length();
        int selectorId = 0;
        arrayAdapterBudgetType.clear();
        listBudgetType.clear();

        for (int i = 0; i < length; i++)
        {
            JSONObject e = list.getJSONObject(i);
            BudgetType bud = new BudgetType();
            bud.id = e.getString("id");
            bud.budgetTypeName = e.getString("budget_type_name");
            listBudgetType.add(bud);

            if (mai.budgetTypeName.equals(bud.budgetTypeName)) {
                selectorId = i;
            }

            Log.v(TAG, "BudgetType: " + bud.budgetTypeName);
            arrayAdapterBudgetType.add(bud.budgetTypeName);
        }
        arrayAdapterBudgetType.notifyDataSetChanged();
        spBudgetType.setSelection(selectorId);

    }

    /**
     * urlProdView is built by the show-products click handler and must be set before getViewProd
     * or getProdViewData runs. processRef is set in onCreateView.
     */
    String urlProdView;
    String processRef;
    /**
     * A valid cached view opens the dialog and returns without a request; otherwise, or when
     * forced, it fetches from the network. The button handler always forces.
     */
    void getViewProd(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getViewProd");
        // get from cache
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            String resultFromCache = BaseActivity.getFromAPICache(mActivity, urlProdView, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                BaseActivity.showToastReadFromCacheAgo(mActivity, urlProdView, BaseActivity.thisUserId);
                showDialogView(resultFromCache);

                return;
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }
        getProdViewData(httpClient);
    }
    /**
     * On a success status the response is cached under the view URL before the dialog opens. Any
     * other status is only logged, so no dialog appears.
     */
    void getProdViewData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getData");
        httpClient.get(urlProdView, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading, please wait...", true);
                }
            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {

                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        BaseActivity.writeDynamicAPICache(mActivity, urlProdView, BaseActivity.thisUserId, response);
                        showDialogView(response);
                    } else {
                        Log.e(TAG, "Failure to get data from " + urlProdView);
                    }

                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }


    /**
     * Removes any dialog already shown under the same tag in the same transaction before showing
     * the new one. The dialog gets the raw JSON and processRef, and the back-stack entry lets Back
     * dismiss it.
     */
    void showDialogView(String jsonData) {
        if (processRef != null) {
            DialogMarketingAwardProdTempView newFragment = new DialogMarketingAwardProdTempView();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("DialogMarketingAwardProdTempView");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle bundle = new Bundle();
            bundle.putString("json", jsonData);
            bundle.putString("pid", processRef);

            newFragment.setArguments(bundle);
            ft.addToBackStack(null);

            newFragment.show(ft, "DialogMarketingAwardProdTempView");
        } else {
            Log.w(TAG, "Tried to open dialog before process reference loaded");
            Toast.makeText(mActivity, "Page not fully loaded yet. " +
                    "Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like showDialogView but passes the product list under "jsonProduct" and uses its own
     * tag.
     */
    void showDialogAdd(String jsonData) {
        if (processRef != null) {
            DialogMarketingAwardProdTempAdd newFragment = new DialogMarketingAwardProdTempAdd();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("DialogMarketingAwardProdTempAdd");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle bundle = new Bundle();
            bundle.putString("jsonProduct", jsonData);
            bundle.putString("pid", processRef);

            newFragment.setArguments(bundle);

            ft.addToBackStack(null);
            newFragment.show(ft, "DialogMarketingAwardProdTempAdd");
        } else {
            Log.w(TAG, "Tried to open dialog before process reference loaded");
            Toast.makeText(mActivity, "Page not fully loaded yet. " +
                    "Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike getViewProd, a cache hit here does not return. The dialog opens from cache and the
     * network request still runs, and on success showDialogAdd runs again with the fresh list.
     */
    public void getProductListFromCache(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getSpinners");
        String spProductUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            // get from cache
            String resultFromCache = BaseActivity.getFromAPICache(mActivity, spProductUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG, "Loading products spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(getActivity(), spProductUrl, BaseActivity.thisUserId);
                showDialogAdd(resultFromCache);
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }

        // Getting fresh data from server

        getProductListData(BaseActivity.httpClient);
    }

    /**
     * Fetches the product list. On a success status it caches the response under the product list
     * URL, then opens the add dialog; any other status or a parse error only logs.
     */
    private void getProductListData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getProductListData");

        String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Always opens a new progress dialog, with no isShowing check as in getData.
                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);

            }

            @Override
            public void onFinish() {
                if(BaseActivity.loadingDialog != null)
                    BaseActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.v(TAG, "failed to login: " + e.getMessage());
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);

                try {
                    JSONObject mainJSONObj = new JSONObject(response);
                    String msg = mainJSONObj.getString("status");
                    if (msg.equals("success")) {
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                        showDialogAdd(response);
                    }
                } catch(Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }
        });
    }
}
