/*
 * Lets a user fill in and submit a marketing support award: a marketing header, a dealer and a
 * budget type chosen from spinners, a total budget, and start and end dates. When its view is
 * built it asks the server for a process reference and fills the three spinners. The spinners come
 * from the API cache when all three cached replies are valid; otherwise a chain of requests runs,
 * where the marketing request's onFinish starts the dealer request and that one's onFinish starts
 * the budget type request. Submit and both product dialogs depend on processRef, which stays null
 * until the reference request succeeds. Every request shares the static
 * BaseActivity.loadingDialog.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the award form. Its widgets are bound in onCreateView, and the server replies
 * land in the anonymous handlers below, which write back into the lists, adapters and processRef
 * of this instance.
 */
public class FragmentPcpMarketingSupportManagementAwardAdd extends SherlockFragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    protected EditText etQuantity;
    protected EditText etAmount;
    protected EditText etSupportBudget;
    protected Spinner spBudgetType;
    protected Spinner spDealer;
    protected Spinner spMarketingHeader;
    protected ArrayAdapter<String> arrayAdapterBudgetType;
    protected ArrayAdapter<String> arrayAdapterDealer;
    protected ArrayAdapter<String> arrayAdapterMarketingHeader;
    protected Button btSubmit;
    protected Button btShowProducts;
    protected Button btAddProducts;
    protected DatePicker dpEnd;
    protected DatePicker dpStart;
    protected Activity mActivity;
    /**
     * Handed to the dealer adapter as its item list; the render methods change the spinner items
     * only through the adapter's clear and add.
     */
    protected List<String> listDealerString = new ArrayList<String>();
    protected List<String> listBudgetTypeString = new ArrayList<String>();
    /**
     * Parsed marketing headers in spinner order; submit searches this list by code text rather
     * than by position.
     */
    protected List<MarketingHeader> listMarketingHeader = new ArrayList<MarketingHeader>();
    protected List<String> listMarketingHeaderString = new ArrayList<String>();
    /**
     * Parsed dealers, kept index for index with the dealer spinner items; submit reads the id at
     * the spinner's selected position.
     */
    protected List<Dealer> listDealer = new ArrayList<Dealer>();
    protected List<BudgetType> listBudgetType = new ArrayList<BudgetType>();
    static final String TAG = "FragmentPcpMarketingSupportManagementAwardAdd";
    /**
     * Action names passed to BaseActivity.composeApiUrl; the PARAM_ values below are the query
     * keys sent with them.
     */
    static final String ACTION_ADD_AWARD = "pcpMarketingSupportAdd";
    static final String ACTION_GET_MARKETING = "getMarketingHeaders";
    static final String ACTION_GET_BUDGETTYPE = "getBudgetTypes";
    static final String ACTION_GET_ALL_DEALERS = "getAllDealers";
    static final String ACTION_GET_REFERENCE = "getProcessReference";
    static final String ACTION_ADD_PROD_TEMP = "pcpAddProdTemp";
    static final String ACTION_EDIT_ADD_PROD_TEMP = "pcpEditAddProdTemp";
    static final String ACTION_DEL_PROD_TEMP = "pcpDelProdTemp";
    static final String ACTION_EDIT_DEL_PROD_TEMP = "pcpEditDelProdTemp";
    static final String ACTION_DEL_PROD = "pcpEditDelProdTemp";
    static final String ACTION_VIEW_PROD = "pcpViewProdTemp";
    static final String ACTION_GET_PRODUCTLIST = "getProductList";
    static final String PARAM_MARKETINGHEADER = "marketingHeaderId";
    static final String PARAM_DEALER = "dealer";
    static final String PARAM_TOTALBUDGET = "totalSupportBudget";
    static final String PARAM_BUDGETTYPE = "budgetTypeId";
    static final String PARAM_STARTDATE = "startDate";
    static final String PARAM_ENDDATE = "endDate";
    static final String PARAM_QUANTITY = "quantity";
    static final String PARAM_AMOUNT = "amount";
    static final String PARAM_PROCESSREF = "processReference";
    static final String PARAM_PRODUCT_ID = "productId";
    static final String PARAM_DEL_PRODID = "productId";
    /**
     * Reference for this add process, set only by a successful getProcessReference reply; while it
     * is null, submit shows a toast and the product dialogs refuse to open.
     */
    String processRef;
    /**
     * URL of the product view request, rebuilt on each Show Products click before getViewProd
     * reads it.
     */
    String urlProdView;
    /**
     * The content this fragment is presenting.
     */
    private Content.Item mItem;
    /**
     * Raw cached replies for the three spinners, set by getSpinners only when the cache holds
     * valid JSON; nothing resets them, so they stay set across later calls.
     */
    String jsonMarketing;
    String jsonDealers;
    String jsonBudgetType;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpMarketingSupportManagementAwardAdd() {
    }

    /**
     * Keeps the host activity as mActivity, the context for adapters, toasts and progress dialogs,
     * including in handlers that run after a request returns.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a null check, so this fragment must be given an
        // arguments Bundle before it is created; without ARG_ITEM_ID, mItem stays null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the content item specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the form, binds the spinners to adapters over the still empty string lists and
        // starts the two startup loads; the spinners show nothing until a render method fills
        // them.
        View rootView = inflater.inflate(
                R.layout.fragment_pcp_marketingsupportmanagement_awardadd, container, false);
        etAmount = (EditText) rootView.findViewById(R.id.et_amount);
        etQuantity = (EditText) rootView.findViewById(R.id.et_quantity);
        etSupportBudget = (EditText) rootView.findViewById(R.id.et_support_budget);
        spBudgetType = (Spinner) rootView.findViewById(R.id.sp_budget_type);
        spDealer = (Spinner) rootView.findViewById(R.id.sp_dealer);
        spMarketingHeader = (Spinner) rootView.findViewById(R.id.sp_marketing_header);

        // The same adapter objects stay bound for the life of the view, so the render methods only
        // clear and refill them and never re-set a spinner's adapter.
        arrayAdapterBudgetType = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listBudgetTypeString);
        arrayAdapterDealer = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listDealerString);
        arrayAdapterMarketingHeader = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, listMarketingHeaderString);

        arrayAdapterBudgetType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterDealer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterMarketingHeader.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spBudgetType.setAdapter(arrayAdapterBudgetType);
        spDealer.setAdapter(arrayAdapterDealer);
        spMarketingHeader.setAdapter(arrayAdapterMarketingHeader);

        dpStart = (DatePicker) rootView.findViewById(R.id.dp_start_date);
        dpEnd = (DatePicker) rootView.findViewById(R.id.dp_end_date);
        btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        btShowProducts = (Button) rootView.findViewById(R.id.bt_show_products);
        btAddProducts = (Button) rootView.findViewById(R.id.bt_add_products);
        // Try to grab from cache on Create Time, not forcing refresh
        getProcessReference(BaseActivity.httpClient);
        // Passing false lets cached spinner data be used; the process reference has no cache path
        // and is always requested, so both loads are in flight together.
        getSpinners(BaseActivity.httpClient, false);

        btShowProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing temporary products needs processRef as a query value, so the click is
                // refused until the reference has loaded.
                if (processRef != null) {
                    HashMap<String, String> apiUrlParams = new HashMap<String, String>();
                    apiUrlParams.put(PARAM_PROCESSREF, processRef);
                    urlProdView = BaseActivity.composeApiUrl(ACTION_VIEW_PROD, "", apiUrlParams);
                    // forceRefresh is true, so the cache branch in getViewProd is skipped and the
                    // product view is always fetched from the server.
                    getViewProd(BaseActivity.httpClient, true);
                } else {
                    Log.w(TAG, "Tried to open dialog before process reference loaded");
                    Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btAddProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceRefresh is true, so getProductListFromCache goes straight to the network;
                // the processRef check happens later, in showDialogAdd.
                getProductListFromCache(BaseActivity.httpClient, true);
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting stops here unless every spinner has a selection. getSelectedItem()
                // returns null when its list is empty, for example before any data has loaded.
                if (spMarketingHeader.getSelectedItem() == null || spDealer.getSelectedItem() == null
                        || spBudgetType.getSelectedItem() == null) {
                    Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the marketing text is trimmed; the dealer and budget labels need no
                // trimming because their ids are found by position, not by text.
                String marketingItem = spMarketingHeader.getSelectedItem().toString().trim();
                String dealerItem = spDealer.getSelectedItem().toString();
                String budgetTypeItem = spBudgetType.getSelectedItem().toString();
                String marketingId = "";
                String dealerId = "";
                String budgetTypeId = "";
                // Get Marketing ID
                int tmpLoop = listMarketingHeader.size();
                // Takes the first header whose trimmed code equals the selection, so if two
                // headers share a code the earlier one's id is sent; with no match marketingId
                // stays empty.
                for (int i = 0; i < tmpLoop; i++) {
                    MarketingHeader item = listMarketingHeader.get(i);
                    // The trim here pairs with the trim on marketingItem above. Dealer and budget
                    // type ids are taken by the selected position.
                    if (item.marketingCode.trim().equals(marketingItem)){
                        marketingId = item.id;
                        break;
                    }
                }
                // Get Dealer ID
                tmpLoop = listDealer.size();
                // Gives the same result as listDealer.get(selectedPosition) while the position is
                // in range; for a position outside the list, such as -1, the loop ends with
                // dealerId still empty.
                for (int i = 0; i < tmpLoop; i++) {
                    Dealer item = listDealer.get(i);
                    if (i == spDealer.getSelectedItemPosition()){
                        dealerId = item.id;
                        break;
                    }
                }
                // Get BudgetType ID
                tmpLoop = listBudgetType.size();
                // Same position lookup as for dealers; budgetTypeId stays empty when no index
                // matches.
                for (int i = 0; i < tmpLoop; i++) {
                    BudgetType item = listBudgetType.get(i);
                    if (i == spBudgetType.getSelectedItemPosition()){
                        budgetTypeId = item.id;
                        break;
                    }
                }

                // The budget text is sent as typed, with no check; an empty field sends an empty
                // totalSupportBudget value.
                String totalBudget = etSupportBudget.getText().toString();
                String startYear = String.format("%04d",dpStart.getYear());
                // DatePicker months are zero-based, hence the +1. With %02d a month index of 0
                // becomes 01 and a day of 7 becomes 07, and %04d pads the year, so both dates take
                // the form yyyy-MM-dd.
                String startMonth = String.format("%02d",dpStart.getMonth() + 1);
                String startDay = String.format("%02d",dpStart.getDayOfMonth());
                String endYear = String.format("%04d",dpEnd.getYear());
                String endMonth = String.format("%02d",dpEnd.getMonth() + 1);
                String endDay = String.format("%02d",dpEnd.getDayOfMonth());

                String startDate = startYear + "-" + startMonth + "-" + startDay;
                String endDate = endYear + "-" + endMonth + "-" + endDay;
                // processRef is checked again here because the spinners can fill from cache before
                // the reference request has answered.
                if (processRef != null) {
                    getData(BaseActivity.httpClient,processRef,marketingId,dealerId,budgetTypeId,totalBudget,startDate,endDate);
                } else {
                    Toast.makeText(mActivity,"Process not loaded yet. Please try again.",Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }

    /**
     * Reads the item from the arguments on every call rather than relying on onCreate having run;
     * returns an empty string when no item is found.
     */
    public String getTitle() {
        Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        String name = "";
        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            name = mItem.name;
        }
        return name;
    }

    /**
     * Requests a process reference; the data string of a success reply becomes processRef. A
     * non-success status or a parse error only logs, leaving processRef as it was.
     */
    private void getProcessReference(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getProcessReference");
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_REFERENCE);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                // loadingDialog is dereferenced here without the null check that onFinish makes,
                // so BaseActivity must have set it before any request starts; a new dialog
                // replaces it only when none is showing.
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
                }
            }
            // onFinish runs after both success and failure, so the shared dialog is dismissed
            // either way; since all requests share it, the first request to finish closes it even
            // while another is still running.
            @Override public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }
            // A failed request toasts the error and leaves processRef unset; this method is only
            // called from onCreateView, so nothing here retries it.
            @Override public void onFailure(Throwable error, String content) {
                Log.v(TAG,"failed to submit add: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equals("success")) {
                        processRef = json.getString("data");
                        Log.v(TAG,"Process reference number: " + processRef);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }

        });
    }

    /**
     * First link of the network spinner chain; its onFinish starts getDealersData whether this
     * request succeeded or failed.
     */
    private void getMarketingData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getMarketingData");
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_MARKETING);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            // when the data download starts
            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                            "", "Loading... Please wait.", true);
                }
            }

            // when the data download has finished
            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
                // Started from onFinish rather than onSuccess, so a failed marketing request still
                // goes on to load dealers.
                getDealersData(BaseActivity.httpClient);
            }

            // when the data download generated an error
            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            // when the data download is completed successfully
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    if (status.equals("success")) {
                        // fill the spinner and cache the response
                        renderData2MarketingCampaign(response);
                        // The cache is written after rendering, so a reply whose entries fail to
                        // parse is never cached; getSpinners reads it back under this same URL and
                        // user id.
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }

        });
    }

    /**
     * Second link of the chain; fills the dealer spinner and, in onFinish, starts the budget type
     * request.
     */
    private void getDealersData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getDealersData");
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_ALL_DEALERS);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            // when the data download starts
            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                            "", "Loading... Please wait.", true);
                }
            }

            // when the data download has finished
            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
                getBudgetTypeData(BaseActivity.httpClient);
            }

            // when the data download generated an error
            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            // when the data download is completed successfully
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    if (status.equals("success")) {
                        // fill the spinner and cache the response
                        renderData2Dealers(response);
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }

        });
    }

    /**
     * Last link of the chain; nothing follows its onFinish.
     */
    private void getBudgetTypeData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getBudgetData");
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_BUDGETTYPE);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            // when the data download starts
            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                            "", "Loading... Please wait.", true);
                }
            }

            // when the data download has finished
            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            // when the data download generated an error
            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            // when the data download is completed successfully
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    if (status.equals("success")) {
                        // fill the spinner and cache the response
                        renderData2BudgetType(response);
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }

        });
    }

    /**
     * Submits the award as a GET request whose query holds processRef, the three ids, the total
     * budget and both dates. On a success status it toasts the current marketing selection and
     * finishes the host activity; otherwise it shows the server's msg.
     */
    private void getData(AsyncHttpClient httpClient,String paramProcessRef,String paramMarketingId,String paramDealer,String paramBudgetType,
                         String paramTotalBudget,String paramStartDate,String paramEndDate) {
        Log.v(TAG, "call getData");
        HashMap<String, String> apiUrlParams = new HashMap<String, String>();
        apiUrlParams.put(PARAM_PROCESSREF, paramProcessRef);
        apiUrlParams.put(PARAM_MARKETINGHEADER, paramMarketingId);
        apiUrlParams.put(PARAM_DEALER, paramDealer);
        apiUrlParams.put(PARAM_TOTALBUDGET, paramTotalBudget);
        apiUrlParams.put(PARAM_BUDGETTYPE, paramBudgetType);
        apiUrlParams.put(PARAM_STARTDATE, paramStartDate);
        apiUrlParams.put(PARAM_ENDDATE, paramEndDate);
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_ADD_AWARD,"", apiUrlParams);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                            "", getString(R.string.msg_loading), true);
                }
            }

            // when the data download has finished
            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            // when the data download generated an error
            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            // when the data download is completed successfully
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    // Any status other than exactly success, or a reply that fails to parse, ends
                    // in a toast and keeps the form open for another try.
                    if (status.equals("success")) {
                        // The selection is read when the reply arrives, not when submit was
                        // pressed, so the toast names whatever header is selected at that moment.
                        Toast.makeText(mActivity, "Successfully added " + spMarketingHeader.getSelectedItem().toString().trim(), Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                    } else {
                        // A non-success reply must carry "msg". Without it, getString throws, and
                        // a generic error is shown.
                        String errorMsg = json.getString("msg");
                        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                    Toast.makeText(mActivity, "Failed to add award", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Fills the three spinners, preferring the cache unless forceRefresh is true or the
     * cacheEnabled preference (default true) is off. The cache path is all or nothing: the
     * spinners are rendered from it only when all three fields hold valid JSON; otherwise the
     * whole network chain runs and refills all three.
     */
    public void getSpinners(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getSpinners");
        final String spMarketingUrl = BaseActivity.composeApiUrl(ACTION_GET_MARKETING);
        final String spBudgetUrl = BaseActivity.composeApiUrl(ACTION_GET_BUDGETTYPE);
        final String spDealersUrl = BaseActivity.composeApiUrl(ACTION_GET_ALL_DEALERS);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            Log.v(TAG, "Getting from cache...");
            String resultFromCache;
            resultFromCache = BaseActivity.getFromAPICache(mActivity, spMarketingUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG, "Loading marketing spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(mActivity, spMarketingUrl, BaseActivity.thisUserId);
                // Each valid cached reply also triggers its own showToastReadFromCacheAgo toast,
                // so up to three such toasts can appear.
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

            // These fields are never cleared, so a reply cached in an earlier call still counts
            // here even if this call's lookup for it failed.
            if (jsonMarketing != null && jsonBudgetType != null && jsonDealers != null) {
                renderData2Spinner();
                return; // return when data loaded from cache successfully
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }
        // Reached on force refresh, a disabled cache or an incomplete cache; the chain replaces
        // the contents of all three spinners, including any filled by an earlier call.
        getMarketingData(httpClient);
    }

    /**
     * Renders the three cached replies inside one try, so a JSONException in an earlier one skips
     * the ones after it and leaves those spinners as they were.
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
     * Expects an object whose data array holds entries with id, marketing_name and marketing_code.
     * It clears the adapter and the header list together and appends to both in one loop, so
     * spinner position i matches listMarketingHeader index i. A missing key throws partway,
     * leaving the entries before it in place.
     */
    private void renderData2MarketingCampaign(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray list = json.getJSONArray("data");

        int length = list.length();
        arrayAdapterMarketingHeader.clear();
        this.listMarketingHeader.clear();
        for (int i = 0; i < length; i++) {
            JSONObject e = list.getJSONObject(i);
            MarketingHeader mh = new MarketingHeader();
            mh.id = e.getString("id");
            mh.marketingName = e.getString("marketing_name");
            mh.marketingCode = e.getString("marketing_code");
            this.listMarketingHeader.add(mh);

            Log.v(TAG, "Marketing Header: " + mh.marketingCode);
            arrayAdapterMarketingHeader.add(mh.marketingCode);
        }
        arrayAdapterMarketingHeader.notifyDataSetChanged();
    }

    /**
     * Same clear-then-append pattern as the marketing render, over entries with id and field1,
     * keeping listDealer aligned with the dealer spinner.
     */
    private void renderData2Dealers(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray list = json.getJSONArray("data");

        int length = list.length();
        arrayAdapterDealer.clear();
        this.listDealer.clear();
        for (int i = 0; i < length; i++) {
            JSONObject e = list.getJSONObject(i);
            Dealer mDealer = new Dealer();
            mDealer.id = e.getString("id");
            // The dealer display name comes from the "field1" key. It is the spinner text; submit
            // takes the id at the same position.
            mDealer.name = e.getString("field1");
            this.listDealer.add(mDealer);

            Log.v(TAG, "Dealer: " + mDealer.name);
            arrayAdapterDealer.add(mDealer.name);

        }
        arrayAdapterDealer.notifyDataSetChanged();
    }

    /**
     * Same pattern for entries with id and budget_type_name, keeping listBudgetType aligned with
     * the budget spinner.
     */
    private void renderData2BudgetType(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray list = json.getJSONArray("data");

        int length = list.length();
        arrayAdapterBudgetType.clear();
        this.listBudgetType.clear();
        for (int i = 0; i < length; i++) {
            JSONObject e = list.getJSONObject(i);
            BudgetType bud = new BudgetType();
            bud.id = e.getString("id");
            // The budget type name is the spinner text; submit takes the id at the same position.
            bud.budgetTypeName = e.getString("budget_type_name");
            this.listBudgetType.add(bud);
            Log.v(TAG, "BudgetType: " + bud.budgetTypeName);
            arrayAdapterBudgetType.add(bud.budgetTypeName);
        }
        arrayAdapterBudgetType.notifyDataSetChanged();
    }

    /**
     * Opens the product view dialog from cache when allowed and valid, returning at once;
     * otherwise fetches it. urlProdView must be set first, as the Show Products click does.
     */
    void getViewProd(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getViewProd");
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
            String resultFromCache = BaseActivity.getFromAPICache(mActivity, urlProdView, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                BaseActivity.showToastReadFromCacheAgo(mActivity, urlProdView, BaseActivity.thisUserId);
                showDialogView(resultFromCache);
                return; // return when data loaded from cache successfully
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }
        getProdViewData(httpClient);
    }

    /**
     * Fetches the temporary product list at urlProdView; on success it caches the reply before
     * showing it, while a non-success status only logs an error and opens no dialog.
     */
    void getProdViewData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getData");
        httpClient.get(urlProdView, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (!BaseActivity.loadingDialog.isShowing()) {
                        BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                                "", "Loading, please wait...", true);
                    }
                }

                @Override
                public void onFinish() {
                    if (BaseActivity.loadingDialog != null) {
                        BaseActivity.loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.v(TAG, "failed to login: " + error.getMessage());
                    Toast.makeText(mActivity, error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    Log.v(TAG, "response: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");

                        if (status.equals("success")) {
                            // write to cache and render data
                            BaseActivity.writeDynamicAPICache(mActivity, urlProdView, BaseActivity.thisUserId, response);
                            showDialogView(response);
                        } else {
                            // response status != "success"
                            Log.e(TAG,"Failure to get data from " + urlProdView);
                        }
                    } catch (Exception e) {
                        Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                    }
                }

            });
    }

    /**
     * Opens the product view dialog with the raw JSON under json and processRef under pid. A
     * dialog already attached under the same tag is removed in the same transaction, so repeated
     * clicks replace it instead of adding another copy.
     */
    void showDialogView(String jsonData) {
        if (processRef != null) {
            DialogMarketingAwardProdTempView popup = new DialogMarketingAwardProdTempView();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("DialogMarketingAwardProdTempView");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle args = new Bundle();
            args.putString("json",jsonData);
            args.putString("pid",processRef);
            popup.setArguments(args);
            ft.addToBackStack(null);
            popup.show(ft, "DialogMarketingAwardProdTempView");
        } else {
            Log.w(TAG, "Tried to open dialog before process reference loaded");
            Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as showDialogView for the add dialog, but the product JSON goes under
     * jsonProduct.
     */
    void showDialogAdd(String jsonData) {
        if (processRef != null) {
            DialogMarketingAwardProdTempAdd popup = new DialogMarketingAwardProdTempAdd();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("DialogMarketingAwardProdTempAdd");
            if (prev != null) {
                ft.remove(prev);
            }
            Bundle args = new Bundle();
            args.putString("jsonProduct",jsonData);
            args.putString("pid",processRef);
            popup.setArguments(args);
            ft.addToBackStack(null);
            popup.show(ft, "DialogMarketingAwardProdTempAdd");
        } else {
            Log.w(TAG, "Tried to open dialog before process reference loaded");
            Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the product list for the add dialog. When the cache is allowed and valid it opens the
     * dialog from it, but no return follows, so getProductListData is requested in every case and
     * opens the dialog again if it succeeds. The Add Products click passes true, so only the
     * network path runs there.
     */
    public void getProductListFromCache(AsyncHttpClient httpClient, boolean forceRefresh) {
        Log.v(TAG, "call getSpinners");
        final String spProductUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled",true)) {
            String resultFromCache = BaseActivity.getFromAPICache(mActivity,spProductUrl,BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                Log.v(TAG,"Loading products spinner from cache");
                BaseActivity.showToastReadFromCacheAgo(getActivity(),spProductUrl,BaseActivity.thisUserId);
                showDialogAdd(resultFromCache);
            } else {
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }
        getProductListData(BaseActivity.httpClient);
    }

    /**
     * Fetches the product list; a success reply is cached under the same URL that
     * getProductListFromCache reads, then passed to showDialogAdd. A non-success status opens
     * nothing and shows no message.
     */
    private void getProductListData(AsyncHttpClient httpClient) {
        Log.v(TAG, "call getProductListData");
        final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_PRODUCTLIST);
        httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

            // when the data download starts
            @Override
            public void onStart() {
                if (!BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
                            "", "Loading... Please wait.", true);
                }
            }

            // when the data download has finished
            @Override
            public void onFinish() {
                if (BaseActivity.loadingDialog != null) {
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            // when the data download generated an error
            @Override
            public void onFailure(Throwable error, String content) {
                Log.v(TAG, "failed to login: " + error.getMessage());
                Toast.makeText(mActivity, error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            // when the data download is completed successfully
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    if (status.equals("success")) {
                        // cache the response and open the add dialog
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                        showDialogAdd(response);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
                }
            }

        });
    }

    /**
     * One dealer entry: id is what submit sends, name is the spinner text.
     */
    protected class Dealer {
        String id;
        String name;
    }

    /**
     * One budget type entry: id is sent on submit, budgetTypeName is the spinner text.
     */
    protected class BudgetType {
        String id;
        String budgetTypeName;
    }

    /**
     * One marketing header: marketingCode is both the spinner text and the key submit matches on,
     * while id is what gets sent and marketingName is only stored.
     */
    protected class MarketingHeader {
        String id;
        String marketingName;
        String marketingCode;
    }
}
