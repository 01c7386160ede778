/*
 * Edits an existing marketing campaign. The campaign passed in as a parcelable argument pre-fills
 * the code, name and description fields and two date pickers, and a category spinner, filled from
 * a category request, preselects the campaign's current category. Submitting reads the form back,
 * formats both dates as yyyy-MM-dd and passes every field plus the campaign id to
 * BaseActivity.composeApiUrl, then issues a GET on the result; a success reply finishes the
 * hosting activity. The item looked up from ARG_ITEM_ID only decides whether categories are
 * fetched and supplies the title. Both requests share the client and loading dialog held
 * statically by BaseActivity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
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

public class FragmentPcpMarketingSupportManagementCampaignEdit extends SherlockFragment {
	
	static final String TAG = "FragmentPcpMarketingSupportManagementCampaignEdit";
	
	/**
	 * Action names passed to BaseActivity.composeApiUrl: one fetches the category list, the other
	 * submits the edit.
	 */
	static final String ACTION_CATEGORY = "getProductCategory";
	static final String ACTION_EDIT_CAMPAIGN = "pcpMarketingCampaignEdit";
	
	/**
	 * Query parameter keys for the edit request; getData puts exactly one value under each, with
	 * PARAM_ID carrying the campaign id as a decimal string.
	 */
	static final String PARAM_ENDDATE = "salesEndDate";
	static final String PARAM_STARTDATE = "salesStartDate";
	static final String PARAM_CATEGORY = "productCategory";
	static final String PARAM_CODE = "marketingCode";
	static final String PARAM_DESC = "marketingDescription";
	static final String PARAM_NAME = "marketingName";
	static final String PARAM_ID = "id";
	
	/**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    
    /**
     * Argument key for the MarketingCampaignItem being edited; onCreate reads it unconditionally
     * and onCreateView dereferences it, so callers must supply it.
     */
    static final String INTENT_ITEM = "intent_item";
    
    /**
     * The content this fragment is presenting.
     */
    private Content.Item mItem;

    private Activity mActivity;

    protected Spinner spinnerMarketingCampaignEditProductCategory;
    /**
     * Backing list of the spinner adapter; renderData2Spinner rebuilds it through the adapter with
     * "ALL" at position 0 followed by the server's categories.
     */
    protected List<String> arrayListProductCategory = new ArrayList<String>();
    protected ArrayAdapter<String> arrayAdapterProductCategory;
    
    protected EditText editTextMarketingCampaignEditCode;
    protected EditText editTextMarketingCampaignEditName;
    protected EditText editTextMarketingCampaignEditDescription;
    protected Button   buttonMarketingCampaignEditSubmit;
    
    protected DatePicker datePickerMarketingCampaignEditStartDate;
    protected DatePicker datePickerMarketingCampaignEditEndDate;
    
    /**
     * Campaign being edited; supplies the initial form values, the id sent on submit and the
     * category to preselect once categories load.
     */
    MarketingCampaignItem mci;
    
    @Override
	public void onAttach(Activity activity) {
    	
		super.onAttach(activity);
		mActivity = getActivity();
	}
	
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpMarketingSupportManagementCampaignEdit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; without ARG_ITEM_ID mItem stays null, which later
        // skips the category fetch.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
        	mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        mci = getArguments().getParcelable(INTENT_ITEM);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the campaign-add layout and its view ids, so the edit screen has the same fields
        // as the add screen.
        View rootView = inflater.inflate(R.layout.fragment_pcp_marketingsupportmanagement_campaignadd, container, false);
        
        editTextMarketingCampaignEditCode = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddCode);
        editTextMarketingCampaignEditName = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddName);
        
        spinnerMarketingCampaignEditProductCategory = (Spinner) rootView.findViewById(R.id.spinnerMarketingCampaignAddProductCategory);
        // The adapter wraps arrayListProductCategory, which starts empty, so getSelectedItem
        // returns null until renderData2Spinner runs.
        arrayAdapterProductCategory = new ArrayAdapter<String>(mActivity,
        		android.R.layout.simple_spinner_item, arrayListProductCategory);
        arrayAdapterProductCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMarketingCampaignEditProductCategory.setAdapter(arrayAdapterProductCategory);
        
        editTextMarketingCampaignEditDescription = (EditText) rootView.findViewById(R.id.editTextMarketingCampaignAddDescription);
        datePickerMarketingCampaignEditStartDate = (DatePicker) rootView.findViewById(R.id.datePickerMarketingCampaignAddStartDate);
        datePickerMarketingCampaignEditEndDate   = (DatePicker) rootView.findViewById(R.id.datePickerMarketingCampaignAddEndDate);
        
        editTextMarketingCampaignEditCode.setText(mci.code);
        editTextMarketingCampaignEditName.setText(mci.title);
        editTextMarketingCampaignEditDescription.setText(mci.description);
        
        // Stored dates are read as yyyy-MM-dd, the same shape the submit handler builds when
        // sending them back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar tempCalendarStartDate = Calendar.getInstance();
    	Calendar tempCalendarEndDate = Calendar.getInstance();
    	
    	// On a parse failure the pickers fall back to today's date
    	try {
			// Both parses share one try, so a failed start date also skips the end date and both
			// stay at today; if only the end date fails, the start keeps its parsed value.
			tempCalendarStartDate.setTime(sdf.parse(mci.startDate));
			tempCalendarEndDate.setTime(sdf.parse(mci.endDate));
			
		} catch (ParseException e) {
			Log.w(TAG, "ParseException: " + e.toString());
		}
    	
    	// Calendar.MONTH is zero-based, as DatePicker.init expects, so no adjustment is needed; no
    	// change listener is set because the values are only read on submit.
    	datePickerMarketingCampaignEditStartDate.init(tempCalendarStartDate.get(Calendar.YEAR), tempCalendarStartDate.get(Calendar.MONTH), tempCalendarStartDate.get(Calendar.DAY_OF_MONTH), null);
    	datePickerMarketingCampaignEditEndDate.init(tempCalendarEndDate.get(Calendar.YEAR), tempCalendarEndDate.get(Calendar.MONTH), tempCalendarEndDate.get(Calendar.DAY_OF_MONTH), null);
        
        buttonMarketingCampaignEditSubmit = (Button) rootView.findViewById(R.id.buttonMarketingCampaignAddSubmit);
        
        buttonMarketingCampaignEditSubmit.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View view) {
    			
    			// The spinner is empty until categories have loaded. Once they have, "ALL" is
    			// always the first one.
    			Object selectedCategory = spinnerMarketingCampaignEditProductCategory.getSelectedItem();
    			if (selectedCategory == null) {
    				return;
    			}
    			String itemCategory = selectedCategory.toString();
    			
    			String itemCode = editTextMarketingCampaignEditCode.getText().toString();
    			String itemName = editTextMarketingCampaignEditName.getText().toString();
    			String itemDescription = editTextMarketingCampaignEditDescription.getText().toString();
    			
    			// DatePicker months are zero-based, hence the +1; padding gives fixed-width parts,
    			// e.g. month index 2 and day 5 become "03" and "05".
    			String itemStartDateYear =     String.format("%04d", datePickerMarketingCampaignEditStartDate.getYear());
    			String itemStartDateMonth =    String.format("%02d", datePickerMarketingCampaignEditStartDate.getMonth() + 1);
    			String itemStartDateDayofMonth = String.format("%02d", datePickerMarketingCampaignEditStartDate.getDayOfMonth());
    			
    			String itemEndDateYear =       String.format("%04d", datePickerMarketingCampaignEditEndDate.getYear());
    			String itemEndDateMonth =      String.format("%02d", datePickerMarketingCampaignEditEndDate.getMonth() + 1);
    			String itemEndDateDayofMonth = String.format("%02d", datePickerMarketingCampaignEditEndDate.getDayOfMonth());
    			
    			String itemStartDate = itemStartDateYear + "-" + itemStartDateMonth + "-" + itemStartDateDayofMonth;
    			String itemEndDate = itemEndDateYear + "-" + itemEndDateMonth + "-" + itemEndDateDayofMonth;
    			
    			getData(BaseActivity.httpClient, itemCategory, itemCode, itemDescription, itemStartDate, itemEndDate, itemName,Integer.toString(mci.id));
    			
    		}
    		
    	});
        
        // Categories come straight from the network here, not through the cache path in
        // getSpinners, and only when the item argument resolved.
        if (mItem != null) {
        	getProductCategoryData(BaseActivity.httpClient);
        }
        
        return rootView;
        
    }
    
    public String getTitle() {
    	Log.v(TAG, "call getTitle");
    	
    	// Resolves mItem from the arguments again, so the title does not depend on onCreate having
    	// run; an unknown or missing id gives an empty title.
    	if (getArguments().containsKey(ARG_ITEM_ID)) {
        	mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    	String title = "";
    	if (mItem != null) {
    		Log.v(TAG, "getTitle return " + mItem.name);
    		title = mItem.name;
    	}
    	return title;
    }
    
    private void getData(AsyncHttpClient client, String category, String code, String description, String startDate, String endDate, String name, String id) {
    	Log.v(TAG, "call getData");
    	
    	// Copied to a final local so the anonymous handler can use it in the success toast.
    	final String finalParamName = name;
    	
    	HashMap<String, String> apiUrlParams = new HashMap<String, String>();
    	apiUrlParams.put(PARAM_CATEGORY, category);
    	apiUrlParams.put(PARAM_CODE, code);
    	apiUrlParams.put(PARAM_DESC, description);
    	apiUrlParams.put(PARAM_ENDDATE, endDate);
    	apiUrlParams.put(PARAM_STARTDATE, startDate);
    	apiUrlParams.put(PARAM_NAME, name);
    	apiUrlParams.put(PARAM_ID, id);
    	
		// URL built from the edit action and the parameter map; every form field travels on this
		// URL of a GET request.
		String apiUrl = BaseActivity.composeApiUrl(ACTION_EDIT_CAMPAIGN, "", apiUrlParams);
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
		    public void onStart() {
		        // Opens the shared dialog only when it is not already up, so a dialog shown by
		        // another request is reused rather than stacked.
		        if (!BaseActivity.loadingDialog.isShowing()) {
		        	BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_loading), true);
		        }
		    }
			
			@Override
		    public void onFinish() {
		        // Runs after both success and failure, so the dialog closes in either case.
		        if (BaseActivity.loadingDialog != null) {
		        	BaseActivity.loadingDialog.dismiss();
		        }
		    }
			
		    @Override
		    public void onFailure(Throwable e, String error) {
		    	Log.v(TAG, "failed to login: " + e.getMessage());
		        Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onSuccess(String content) {
		    	Log.v(TAG, "response: " + content);
		    	try {
		    		JSONObject jsonObj = new JSONObject(content);
			        String status = jsonObj.getString("status");
			        // Only the exact status "success" counts; any other value is treated as a
			        // rejection whose server message is shown and the form stays open.
			        if (status.equals("success")) {
			        	Toast.makeText(mActivity, "Successfully updated " + finalParamName, Toast.LENGTH_SHORT).show();
			        	// Finishing the host activity ends the whole edit screen, not just this
			        	// fragment.
			        	mActivity.finish();
			        } else {
			        	// A missing "msg" throws and lands in the catch below, which shows a
			        	// generic error.
			        	String responseMsg = jsonObj.getString("msg");
			        	
			        	Toast.makeText(mActivity, responseMsg, Toast.LENGTH_SHORT).show();
			        }
		    	} catch (Exception e) {
		    		// Reached for malformed JSON, a missing status or a missing msg; each case
		    		// shows the same generic message.
		    		Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		    		Toast.makeText(mActivity, "Failed to update campaign", Toast.LENGTH_SHORT).show();
		    	}
		    }
		};
		
		client.get(apiUrl,handler);
    	
    }
    private void getProductCategoryData(AsyncHttpClient client) {
		Log.v(TAG, "call getProductCategoryData");
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_CATEGORY);
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			// No dialog is opened for this request, yet onFinish still dismisses whatever the
			// shared dialog field holds.
			@Override
		    public void onStart() {
		    }
			
			@Override
		    public void onFinish() {
		        if (BaseActivity.loadingDialog != null) {
		        	BaseActivity.loadingDialog.dismiss();
		        }
		    }
			
		    @Override
		    public void onFailure(Throwable e, String error) {
		    	Log.v(TAG, "failed to login: " + e.getMessage());
		        Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
		    }

		    @Override
		    public void onSuccess(String content) {
		    	Log.v(TAG, "response: " + content);
		    	try {
		    		JSONObject jsonObj = new JSONObject(content);
			        String status = jsonObj.getString("status");
			        // A non-success status leaves the spinner unchanged and writes nothing to the
			        // cache.
			        if (status.equals("success")) {
			        	renderData2Spinner(content);
			        	
			        	// Stored under the category URL and current user, the key getSpinners
			        	// reads; a render exception skips this write.
			        	BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, content);
			        }
		    	} catch (Exception e) {
		    		Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
		    	}
		    }
		};
		
		client.get(apiUrl, handler);
		
	}

	/**
	 * Fills the category spinner from the per-user cache when allowed, otherwise from the network;
	 * bypassCache true forces the request.
	 */
	public void getSpinners(AsyncHttpClient client, boolean bypassCache) {
		Log.v(TAG, "call getSpinners");
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_CATEGORY);
		
		if (bypassCache == false) {
			// The cacheEnabled preference counts as true when unset.
			if (BaseActivity.prefs.getBoolean("cacheEnabled", true) == true) {	
			
				// get from cache
				String apiContentFromCache = BaseActivity.getFromAPICache(mActivity, apiUrl, BaseActivity.thisUserId);
				
				// A cached body that fails isValidJson falls through to a fresh request below.
				if (BaseActivity.isValidJson(apiContentFromCache)) {
					
					BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl, BaseActivity.thisUserId);
					try {
						// A parse failure is only logged and the method still returns, so no
						// network request follows in that case.
						renderData2Spinner(apiContentFromCache);
					} catch (JSONException e) {
						Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					}
					return;
				}
			}
		}
		
		getProductCategoryData(client);
		return;
	}
    
	/**
	 * Throws JSONException if "data" is missing or an entry lacks product_category; the adapter is
	 * already cleared by then, so it may hold only "ALL" and the entries added so far.
	 */
	private void renderData2Spinner(String content) throws JSONException {
		
		Log.v(TAG, "Rendering: " + content);
		
		JSONObject json = new JSONObject(content);
		JSONArray productCategoryArray = json.getJSONArray("data");
		int categoryCount = productCategoryArray.length();
    	
		arrayAdapterProductCategory.clear();
		// "ALL" occupies position 0, so server category j sits at position j + 1.
		arrayAdapterProductCategory.add("ALL");
		int selectorId = 0;

    	for (int j = 0; j < categoryCount; j++) {
    		JSONObject category = productCategoryArray.getJSONObject(j);
    		
    		Log.v(TAG, "Product Category: " + category.getString("product_category"));
			
    		arrayAdapterProductCategory.add(category.getString("product_category"));
    		// Exact string match against the campaign's category; with duplicates the last match
    		// wins, and no match keeps 0 ("ALL"). Example: data [A, B, C] with category B gives
    		// [ALL, A, B, C] and selectorId 2.
    		if (category.getString("product_category").equals(mci.productCategory)) {
    			selectorId = j + 1;
    		}
    	}
    	// One notification after the batch of adds, then the computed selection is applied.
    	arrayAdapterProductCategory.notifyDataSetChanged();
    	spinnerMarketingCampaignEditProductCategory.setSelection(selectorId);
	}
    
}
