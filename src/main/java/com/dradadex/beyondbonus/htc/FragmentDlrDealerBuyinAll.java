/*
 * Shows the dealer buy-in history one page at a time in a list, fetching each page as JSON from
 * the API or from a per-user response cache, and opens a detail dialog when a row is tapped.
 * Paging buttons, onResume and the add flow all go through getData, which either renders a cached
 * body at once or runs an async request whose successful body is cached and then rendered.
 * renderData2Screen parses a response into a new list, replaces the contents of buyinList in place
 * and notifies the adapter, which reads that same list object. Tapping a row takes a parallel
 * path: showDialogDealerBuyinView, then getBuyinViewData for the network fetch, then
 * showDialogView. Both network paths share the progress dialog held in BaseActivity.loadingDialog.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment listing the dealer buy-in history page by page,
 * with paging controls and an add button.
 */
public class FragmentDlrDealerBuyinAll extends SherlockFragment{
    Activity mActivity;
    final static String TAG = "FragmentDlrDealerBuyinAll";

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    final static String ACTION_VIEW = "dlrBuyInView";
    final static String ACTION_DELETE_AWARD = "pcpMarketingSupportDelete";
    final static String INTENT_TWOPANE_ENABLED = "twopane_enabled";
    final static String MENU_ADD = "Add";
    final static String MENU_EDIT = "Edit";
    final static String MENU_DELETE = "Delete";
    final static String PARAM_VIEW_PROCESS = "processReference";

    final static String JSON_ID = "id";
    final static String JSON_VSTATUS = "validation_status";
    final static String JSON_CATEGORY = "product_category";
    final static String JSON_LASTUSER = "last_updated_user";
    final static String JSON_PRODNAME = "product_name";
    final static String JSON_REFERENCE = "process_reference";
    final static String JSON_CREATEDAT = "created_at";
    final static String JSON_FIRSTNAME = "first_name";
    final static String JSON_OUTLET = "outlet_name";
    final static String JSON_POSTINGDATE = "transaction_posting_date";
    final static String JSON_PRODCODE = "product_code";
    final static String JSON_MARKETINGCODE = "marketing_code";
    final static String JSON_QUANTITY = "quantity";
    final static String JSON_SERIALNUM = "serial_number";
    final static String JSON_SALESAMOUNT = "sales_amount";
    final static String JSON_VREMARKS = "validation_remarks";

    /**
     * The content this fragment is presenting.
     */
    private Content.Item mItem;

    /**
     * Owned by this fragment but also read by ItemAdapter, which holds this same object, so it
     * must only be changed in place (clear/addAll) and never reassigned, or the list would stop
     * showing new data.
     */
    protected List<BuyInItem> buyinList = new ArrayList<BuyInItem>();
    protected ListView listViewBuyIn;
    protected ItemAdapter buyInAdapter;
    protected ImageView crudAdd;
    FragmentBuyinAllListener mListener;
    /**
     * Set by addBuyIn before it starts the single-pane add activity; onResume passes it as
     * forceRefresh, so coming back skips the cache and refetches from the server.
     */
    boolean restartPage = false;

    private ImageView btFirst;
    private ImageView btGo;
    private ImageView btLast;
    /**
     * Copied from the meta block of the last rendered response; it stays 0 until a page has been
     * rendered, so the Last button asks for page 0 before then.
     */
    int totalPages;
    EditText etPage;

    /**
     * Callback interface that activities hosting this fragment in two-pane
     * mode must implement, so the add screen can be opened.
     */
    public interface FragmentBuyinAllListener{
        public void openAddFragment();
    }

    /**
     * Left empty because the framework rebuilds fragments through the no-argument constructor;
     * settings come from getArguments(), which every lifecycle method here needs to be non-null.
     */
    public FragmentDlrDealerBuyinAll(){
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Only in two-pane mode must the host implement the listener; a host that doesn't fails
        // here with a clearer ClassCastException message, not later when the add button is
        // pressed.
        mActivity = getActivity();
        if(getArguments().getBoolean(INTENT_TWOPANE_ENABLED)){
            try{
                mListener = (FragmentBuyinAllListener)activity;
            } catch(ClassCastException e){
                throw new ClassCastException(activity.toString()+" must implement FragmentBuyinAllListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        /*
         * The fragment argument represents the item ID that this fragment represents.
         */
        if(getArguments().containsKey(ARG_ITEM_ID)){
            // mItem stays null if the id is absent or not in Content.ITEM_MAP; getTitle then
            // returns an empty string.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_common_crud, container, false);
        listViewBuyIn = (ListView)rootView.findViewById(R.id.listViewCRUD);
        // Long-pressing a row opens a context menu built in onCreateContextMenu, which offers only
        // the add action.
        registerForContextMenu(listViewBuyIn);

        crudAdd = (ImageView)rootView.findViewById(R.id.buttonCRUDAdd);
        btFirst = (ImageView)rootView.findViewById(R.id.buttonFirst);
        btGo = (ImageView)rootView.findViewById(R.id.buttonGo);
        btLast = (ImageView)rootView.findViewById(R.id.buttonLast);
        etPage = (EditText)rootView.findViewById(R.id.editPageNo);
        btFirst.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Not forced, so page 1 can come from the cache when caching is on; the page field
                // is updated to match.
                getData(BaseActivity.httpClient, 1, false);
                etPage.setText("1");
            }
        });
        btGo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The typed number is sent as it stands and is not bounded by 1 or totalPages; an
                // empty or non-numeric field is reset to 1.
                getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), false);
            }
        });
        btLast.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Uses the page count from the last render; nothing is fetched to refresh it
                // first.
                int jumpToPage = totalPages;
                getData(BaseActivity.httpClient, jumpToPage, false);
                etPage.setText(Integer.toString(jumpToPage));
            }
        });
        crudAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                addBuyIn();
            }
        });

        buyInAdapter = new ItemAdapter(buyinList, inflater);
        listViewBuyIn.setAdapter(buyInAdapter);
        listViewBuyIn.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Log.v(TAG, "list tapped, no: "+position);
                BuyInItem selectedItem = buyinList.get(position);
                // Passes forceRefresh true, so a tap always fetches the detail from the network
                // and skips the cache branch in showDialogDealerBuyinView.
                showDialogDealerBuyinView(selectedItem.processRef, true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads whatever page number the field holds; an empty or non-numeric field is reset
        // to 1.
        getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), restartPage);
    }

    /**
     * In two-pane mode the host swaps in the add screen through the listener; otherwise a separate
     * activity is launched with a fixed item id and restartPage is set so the list reloads from
     * the server on return.
     */
    protected void addBuyIn(){
        if (getArguments().getBoolean(INTENT_TWOPANE_ENABLED)){
            Log.v(TAG, "Exit this page and open addBuyin in two pane mode");
            mListener.openAddFragment();
        }else{
            Log.v(TAG, "Open addBuyin as a single activity");
            restartPage = true;
            Intent detailIntent = new Intent(mActivity, ActivityDlrDealerBuyinAdd.class);
            detailIntent.putExtra(ARG_ITEM_ID, "c2.5.2");
            startActivity(detailIntent);
        }
    }

    /**
     * Reads mItem again instead of relying on onCreate, so it still works if called before the
     * fragment is created, as long as arguments are set.
     */
    public String getTitle(){
        Log.v(TAG, "call getTitle");
        if(getArguments().containsKey(ARG_ITEM_ID)){
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        String name="";
        // Use the content title, if available.
        if (mItem != null) {
            Log.v(TAG, "getTitle return "+mItem.name);
        	name = mItem.name;
        }
        return name; 
    }

    /**
     * Builds the history URL from the page number and the row-per-page resource, e.g. pageNo 3
     * with 10 rows gives pageNo=3 and rowPerPage=10. The cache is checked only when forceRefresh
     * is false and the cacheEnabled preference is true (true if the preference is missing).
     */
    public void getData(AsyncHttpClient httpClient, int pageNo, boolean forceRefresh){
        Log.v(TAG, "call getData");
        HashMap<String, String> apiUrlParams = new HashMap<String, String>();
        apiUrlParams.put("pageNo", Integer.toString(pageNo));
        apiUrlParams.put("rowPerPage", Integer.toString(getResources().getInteger(R.integer.crud_rowperpage)));
        final String apiUrl = BaseActivity.composeApiUrl("dlrBuyInHistory", "", apiUrlParams);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
            String resultFromCache = BaseActivity.getFromAPICache(mActivity, apiUrl, BaseActivity.thisUserId);
            // A cached body counts only if it is valid JSON; then it is rendered with a toast
            // giving its age and no request is made. Otherwise the code falls through to the
            // network.
            if (BaseActivity.isValidJson(resultFromCache)){
                BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl, BaseActivity.thisUserId);
                renderData2Screen(resultFromCache);
                return;
            }
        }

        // The request is async: this method returns at once and the list changes later in
        // onSuccess.
        httpClient.get(apiUrl, new AsyncHttpResponseHandler(){
            @Override public void onStart(){
                // Stored in the shared BaseActivity field so onFinish, or another screen, can
                // dismiss it.
                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_loading), true);
            }

            @Override public void onFinish(){
                if (BaseActivity.loadingDialog!=null){
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override public void onFailure(Throwable error, String content){
                Log.v(TAG, "failed to login: "+error.getMessage());
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(String response){
                Log.v(TAG, "response: "+response);
                try{
                    JSONObject obj = new JSONObject(response);
                    // Only a body whose status is "success" is cached and shown; any other status
                    // is ignored silently, and a parse error is just logged, leaving the current
                    // list on screen.
                    if (obj.getString("status").equals("success")){
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);

                        renderData2Screen(response);
                    }
                }catch(Exception e){
                    Log.v(TAG, "failed to parse grabbed data: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Expects data.meta with totalPages and listCount, plus data.list. Rows go into a fresh list
     * that replaces buyinList only after all rows are parsed, so a missing field in any row
     * throws, is logged, and leaves the old rows showing.
     */
    void renderData2Screen(String response){
        try{
            JSONObject jsonObj = new JSONObject(response);

            List<BuyInItem> newList = new ArrayList<BuyInItem>();

            JSONObject jsonData = jsonObj.getJSONObject("data");
            JSONObject jsonMeta = jsonData.getJSONObject("meta");

            // Set before the count check, so an empty page still updates the page count used by
            // the Last button.
            totalPages = jsonMeta.getInt("totalPages");
            // listCount is read as a string and parsed, so it must be numeric text; zero skips the
            // loop and the list is emptied.
            if (Integer.parseInt(jsonMeta.getString("listCount"))>0){
                JSONArray jsonListValue = jsonData.getJSONArray("list");
                int len = jsonListValue.length();
                for (int i=0; i<len; i++){
                    JSONObject e = jsonListValue.getJSONObject(i);
                    BuyInItem item = new BuyInItem();
                    item.prodName = e.getString(JSON_PRODNAME);
                    item.createdAt = e.getString(JSON_CREATEDAT);
                    item.processRef = e.getString(JSON_REFERENCE);
                    item.firstName = e.getString(JSON_FIRSTNAME);
                    item.outletName = e.getString(JSON_OUTLET);
                    item.postingDate = e.getString(JSON_POSTINGDATE);
                    item.prodCategory = e.getString(JSON_CATEGORY);
                    item.prodCode = e.getString(JSON_PRODCODE);
                    item.marketingCode = e.getString(JSON_MARKETINGCODE);
                    item.quantity = e.getString(JSON_QUANTITY);
                    item.serialNumber = e.getString(JSON_SERIALNUM);
                    // Read as a long, unlike the other fields, so a value that isn't numeric
                    // throws and aborts the whole render.
                    item.salesAmount = e.getLong(JSON_SALESAMOUNT);
                    item.validationRemarks = e.getString(JSON_VREMARKS);
                    item.id = e.getString(JSON_ID);
                    // True when the value is "true" in any letter case or exactly "1"; for example
                    // "0", "false" or "yes" give false.
                    item.validationStatus = Boolean.parseBoolean(e.getString(JSON_VSTATUS))||e.getString(JSON_VSTATUS).equals("1")?true:false;
                    item.lastUser = e.getString(JSON_LASTUSER);
                    Log.v(TAG, "BuyInItem: "+item.prodCategory);
                    newList.add(item);
                }
            }

            buyinList.clear();
            buyinList.addAll(newList);
            // The list was just cleared, so the adapter must be told even when the page is empty.
            buyInAdapter.notifyDataSetChanged();
        }catch(Exception e){
            Log.w(TAG, "failed to parse grabbed data: "+e.getMessage());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = acmi.position;
        // Reading this row means an out-of-range position would throw here before the menu is
        // built.
        String prodName = buyinList.get(pos).prodName;

        menu.add(0, v.getId(), 0, MENU_ADD);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        boolean handled = false;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = acmi.position;
        // Items are matched by their title text, so MENU_ADD must equal the text given to menu.add
        // in onCreateContextMenu.
        if (item.getTitle().equals(MENU_ADD)){
            addBuyIn();
            handled = true;
        }
        return handled;
    }

    /**
     * Binds each BuyInItem to a row showing its product category and creation date. getCount reads
     * the outer buyinList while getItem and getView read innerList; they agree only because the
     * adapter is built with buyinList itself.
     */
    class ItemAdapter extends BaseAdapter{
        private final List<BuyInItem> innerList;
        private final LayoutInflater layoutInflater;

        public ItemAdapter(List<BuyInItem> list, LayoutInflater inflater){
            Log.v(TAG, "call ItemAdapter::ItemAdapter");
            innerList = list;
            layoutInflater = inflater;
        }

        @Override public int getCount(){
            Log.v(TAG, "call ItemAdapter::getCount:"+buyinList.size());
            return buyinList.size();
        }

        @Override public Object getItem(int position){
            Log.v(TAG, "call ItemAdapter::getItem:"+position);
            return innerList.get(position);
        }

        @Override public long getItemId(int position){
            Log.v(TAG, "call ItemAdapter::getItemId:"+position);
            // Ids are row positions, not server ids, so they are not stable across page loads.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent){
            Log.v(TAG, "call ItemAdapter::getView");
            // A new row view is inflated on every call and convertView is not reused, so the
            // holder set as the tag is never read back here.
            final View view = layoutInflater.inflate(R.layout.item_marketingaward, null);
            final ViewHolder holder = new ViewHolder();
            holder.buyinTitle = (TextView)view.findViewById(R.id.textViewMarketingAwardTitle);
            holder.buyinDate = (TextView)view.findViewById(R.id.textViewMarketingAwardPeriod);
            view.setTag(holder);

            final BuyInItem item = innerList.get(position);
            holder.buyinTitle.setText(item.prodCategory);
            holder.buyinDate.setText(item.createdAt);

            return view;
        }

        private class ViewHolder{
            public TextView buyinTitle;
            public TextView buyinDate;
        }
    }

    /**
     * Builds the detail URL from the row's process reference. When forceRefresh is false and
     * caching is on, a valid cached body is shown directly; an invalid or missing one is logged
     * and the request goes to the network.
     */
    void showDialogDealerBuyinView(String processReference, boolean forceRefresh){
        Log.v(TAG, "call showDialogDealerBuyinView");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_VIEW_PROCESS, processReference);
        String urlView = BaseActivity.composeApiUrl(ACTION_VIEW, "", params);

        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
            String resultFromCache = BaseActivity.getFromAPICache(mActivity, urlView, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)){
                BaseActivity.showToastReadFromCacheAgo(mActivity, urlView, BaseActivity.thisUserId);
                showDialogView(resultFromCache);
                return;
            }else{
                Log.i(TAG, "Some problems loading from cache, getting fresh data");
            }
        }

        getBuyinViewData(BaseActivity.httpClient, urlView);
    }

    /**
     * Async fetch of one buy-in's detail; as with the list, only a "success" body is cached and
     * shown, other statuses log a warning and parse errors are logged.
     */
    void getBuyinViewData(AsyncHttpClient httpClient, final String apiUrl){
        Log.v(TAG, "call getBuyinViewData");
        httpClient.get(apiUrl, new AsyncHttpResponseHandler(){
            @Override public void onStart(){
                // A new progress dialog is shown only when the shared one isn't already visible,
                // so a dialog already open for this load is not stacked over.
                if (!BaseActivity.loadingDialog.isShowing()){
                    BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading, please wait...", true);
                }
            }

            @Override public void onFinish(){
                if (BaseActivity.loadingDialog!= null){
                    BaseActivity.loadingDialog.dismiss();
                }
            }

            @Override public void onFailure(Throwable error, String content){
                Log.v(TAG, "failed to login: "+error.getMessage());
                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(String response){
                Log.v(TAG, "response: "+response);
                try{
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").equals("success")){
                        BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
                        showDialogView(response);
                    }else{
                        Log.w(TAG, "Failure to get data from "+apiUrl);
                    }
                }catch(Exception e){
                    Log.v(TAG, "failed to parse grabbed data: "+e.getMessage());
                }
            }
        });
    }

    /**
     * Any dialog already under the same tag is removed in the same transaction, so repeated taps
     * leave only one detail dialog. It gets the raw JSON plus flags that turn off its add and
     * delete actions.
     */
    void showDialogView(String jsonData){
        DialogDealerBuyinView popup = new DialogDealerBuyinView();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("DialogDealerBuyinView");
        if (prev != null) ft.remove(prev);
        Bundle args = new Bundle();
        args.putBoolean("disable_add", true);
        args.putBoolean("disable_del", true);
        args.putString("json", jsonData);
        popup.setArguments(args);
        // Putting the transaction on the back stack means the Back key closes the dialog and
        // restores any dialog it replaced.
        ft.addToBackStack(null);
        popup.show(ft, "DialogDealerBuyinView");
    }
}
