/*
 * Shows a dealer's profile as a two-column table of labels and values, fetched through the
 * "dlrGetDetail" API action or read back from a per-user API cache. onCreateView builds the empty
 * table and an Edit button, then calls getData with forceRefresh false. getData either renders a
 * cached reply at once or sends an asynchronous GET whose body is cached and then rendered.
 * renderData2Screen rebuilds the table's rows and stores the business registration and first name
 * that the Edit button passes on to the edit screen. A loading dialog kept in the static
 * BaseActivity.loadingDialog is shown and dismissed around the request.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class FragmentDlrDashboardProfile extends SherlockFragment {
	static final String TAG = "FragmentDlrDashboardProfile";
	
    public static final String ARG_ITEM_ID = "item_id";

    static final String JSON_ID = "id";
    
    static final String JSON_ACCTTYPE = "account_type";
    static final String JSON_FIRSTNAME = "first_name";
    static final String JSON_LASTNAME = "last_name";
    static final String JSON_BUSINESSREG = "business_reg";
    static final String JSON_OFFICEPHONE = "office_telephone";
    static final String JSON_MOBILEPHONE = "mobile_telephone";
    static final String JSON_FAX = "fax";
    
    static final String JSON_ADDRESS = "address";
    static final String JSON_ADDRESS2 = "address_line2";
    static final String JSON_ADDRESS3 = "address_line3";
    static final String JSON_POSTCODE = "postal_code";
    static final String JSON_CITY = "city";
    static final String JSON_STATE = "state";
    static final String JSON_COUNTRY = "country";
    
    /**
     * Action name passed to BaseActivity.composeApiUrl; the resulting URL also serves, with the
     * user id, as the cache key in getData.
     */
    static final String ACTION_GET_DATA = "dlrGetDetail";



    /**
     * Looked up from Content.ITEM_MAP by the ARG_ITEM_ID argument; stays null when the argument is
     * absent or has no entry, in which case getTitle returns an empty string.
     */
    private Content.Item mItem;
    /**
     * Container inflated from the layout; it receives the table first and the Edit button below
     * it, so the button always sits under the profile rows.
     */
    private LinearLayout linearLayoutPcpQuickStats;
    /**
     * Created in onCreateView and filled by renderData2Screen; it is null before the view exists,
     * which is why rendering checks it before touching it.
     */
    private TableLayout tableLayoutPcpQuickStats;
    /**
     * Set only by a successful renderData2Screen; until then it is null, and the Edit button
     * forwards that null as its extra.
     */
    private String businessReg;
    /**
     * Holds the reply's "first_name" value, not a combined name; like businessReg it stays null
     * until data has been rendered once.
     */
    private String name;
    
    public FragmentDlrDashboardProfile() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must return a bundle here; the fragment expects to be created with one,
        // otherwise containsKey is called on null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(
                    getArguments().getString(ARG_ITEM_ID));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching (false) because the fragment framework adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_common_linearlayout, container, false);
        linearLayoutPcpQuickStats = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
        

		// The table is built in code rather than in the layout, and is rebuilt on every
		// onCreateView, so any rows from an earlier view are dropped with it.
		tableLayoutPcpQuickStats = new TableLayout(getActivity());
		tableLayoutPcpQuickStats.setBackgroundResource(R.drawable.box1);
		linearLayoutPcpQuickStats.addView(
				tableLayoutPcpQuickStats, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
        Button btEdit = new Button(getActivity());
        btEdit.setText("Edit");
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the top and bottom margins are set, both to the marginMedium dimension, so the
        // button keeps full width and gets vertical spacing from the table.
        btParams.setMargins(
        		0, 
        		getResources().getDimensionPixelOffset(R.dimen.marginMedium), 
        		0, 
        		getResources().getDimensionPixelOffset(R.dimen.marginMedium));
        linearLayoutPcpQuickStats.addView(btEdit, btParams);
        
        btEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen receives the values captured at the last successful render;
                    // if the user taps before any data arrived, both extras are null.
                    Intent detailIntent = new Intent(getActivity(), ActivityDlrDashboardProfileEdit.class);
                    // Passes the fixed literal item id "c1.0" under the same ARG_ITEM_ID key that
                    // this fragment reads.
                    detailIntent.putExtra(FragmentDlrDashboardProfile.ARG_ITEM_ID, "c1.0");
                    detailIntent.putExtra("intent_business", businessReg);
                    detailIntent.putExtra("intent_firstname", name);
                    startActivity(detailIntent);
                }
        });
        
		// Called after the table exists because rendering, including the synchronous cache path,
		// needs tableLayoutPcpQuickStats to be non-null; passing false lets a cached reply be
		// used.
		getData(BaseActivity.httpClient, false);
        return rootView;
    }
    
    /**
     * Re-reads the item from the arguments on every call, so it works even if onCreate has not run
     * yet, as long as arguments were set.
     */
    public String getTitle() {
        Log.v(TAG, "call getTitle");
        
    	if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(
                    getArguments().getString(ARG_ITEM_ID));
        }
        
        String title = "";
        
        if (mItem != null) {
        	Log.v(TAG, "getTitle return " + mItem.name);
        	title = mItem.name;
        }
        
        return title;
    }
    

    /**
     * Returns nothing; results reach the screen only through renderData2Screen, either
     * synchronously from the cache or later from the HTTP callback.
     */
    protected void getData(AsyncHttpClient httpClient, Boolean forceRefresh) {
        Log.v(TAG, "call getData");
        
        String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_DATA);
        
        // cache?
        if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true) == true) {
            // The cache is consulted only when forceRefresh is false and the "cacheEnabled"
            // preference is true, which is its default when unset. A cached value that is not
            // valid JSON falls through to a network call instead of being rendered.
            String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
            if (BaseActivity.isValidJson(resultFromCache)) {
                // A toast tells the user the data came from the cache, and the early return skips
                // the network request entirely.
                BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
                renderData2Screen(resultFromCache);
                return;
            }
        }
        
        // api call
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			// The dialog is stored in a static shared with other screens so onFinish can dismiss
			// it; a newer assignment replaces any earlier reference.
			@Override
			public void onStart() {
	            BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// The null check covers the case where no dialog was ever assigned to the shared
				// field.
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Only the error's message is logged and shown; the server content passed to this
				// callback is ignored.
				Log.v(TAG, "failed to login: " + error.getMessage());
				// The callback can arrive after the fragment has left its activity, when
				// getActivity() returns null and no toast can be made.
				if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				// The raw body is stored in the API cache under the URL and user id before
				// parsing, so the next non-forced getData reads this same body; renderData2Screen
				// then checks its status.
				Log.v(TAG, "response: " + response);
				
	            // cache output, only when the reply reports success
             BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
	            
	            // action
				renderData2Screen(response);
			}
		});
		
    }
    
    /**
     * Removing every row before rebuilding keeps repeated renders, such as a cache read followed
     * by a refresh, from stacking duplicate rows.
     */
    private void resetScreen() {
    	tableLayoutPcpQuickStats.removeAllViews();
    }
    
    /**
     * Expects a JSON object with a "status" string and, on "success", a "data" object holding the
     * profile keys; any other status leaves the table as it was.
     */
    private void renderData2Screen(String outputJson) {
        try {
            JSONObject responseObject = new JSONObject(outputJson);
            // getString throws if "status" is missing, which lands in the catch below and leaves
            // the screen untouched.
            String status = responseObject.getString("status");
            
            // The table check skips rendering when the reply arrives before the view exists or
            // after it was torn down.
            if (status.equals("success") && tableLayoutPcpQuickStats != null) {
                
                // empty data container
                resetScreen();
                
                // businessReg and name are saved before any row is built, so the Edit button has
                // them even if a later key is missing and rendering stops midway.
                JSONObject data = responseObject.getJSONObject("data");
                businessReg = data.getString("business_reg");
                name = data.getString("first_name");
                
                

                
                // Every row follows the same pattern: a label on the left and a value on the
                // right, each given layout weight 0.5, so the two columns split the row width
                // equally. This first row is labelled "Company Name" but shows the reply's
                // "first_name" value.
                TableRow tableRowTmp1 = new TableRow(getActivity());
                
                TextView textViewTmp1a = new TextView(getActivity());
                textViewTmp1a.setText("Company Name");
                textViewTmp1a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp1b = new TextView(getActivity());
                textViewTmp1b.setText(data.getString("first_name"));
                textViewTmp1b.setGravity(Gravity.LEFT);
                
                tableRowTmp1.addView(textViewTmp1a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp1.addView(textViewTmp1b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp1, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                
                
                
                
                // Shows "business_reg", the same value kept in businessReg for the Edit button.
                TableRow tableRowTmp2 = new TableRow(getActivity());
                
                TextView textViewTmp2a = new TextView(getActivity());
                textViewTmp2a.setText("Business Reg. No.");
                textViewTmp2a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp2b = new TextView(getActivity());
                textViewTmp2b.setText(data.getString("business_reg"));
                textViewTmp2b.setGravity(Gravity.LEFT);
                
                tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp2.addView(textViewTmp2b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp2, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                

                
                // getString throws when "office_telephone" is absent; rows one and two then stay
                // on screen while this row and all later ones are skipped.
                TableRow tableRowTmp3 = new TableRow(getActivity());
                
                TextView textViewTmp3a = new TextView(getActivity());
                textViewTmp3a.setText("Office Tel");
                textViewTmp3a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp3b = new TextView(getActivity());
                textViewTmp3b.setText(data.getString("office_telephone"));
                textViewTmp3b.setGravity(Gravity.LEFT);
                
                tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp3.addView(textViewTmp3b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp3, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                
                
                
                
                
                // The label reads "Office Fax" and the value comes from the reply's "fax" key.
                TableRow tableRowTmp4 = new TableRow(getActivity());
                
                TextView textViewTmp4a = new TextView(getActivity());
                textViewTmp4a.setText("Office Fax");
                textViewTmp4a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp4b = new TextView(getActivity());
                textViewTmp4b.setText(data.getString("fax"));
                textViewTmp4b.setGravity(Gravity.LEFT);
                
                tableRowTmp4.addView(textViewTmp4a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp4.addView(textViewTmp4b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp4, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                
                
                

                // Starts the address block; the following rows carry on with empty labels so their
                // values line up under this one.
                TableRow tableRowTmp5 = new TableRow(getActivity());
                
                TextView textViewTmp5a = new TextView(getActivity());
                textViewTmp5a.setText("Office Address");
                textViewTmp5a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp5b = new TextView(getActivity());
                textViewTmp5b.setText(data.getString("address"));
                textViewTmp5b.setGravity(Gravity.LEFT);
                
                tableRowTmp5.addView(textViewTmp5a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp5.addView(textViewTmp5b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp5, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                
                
                
                // An empty label leaves the left column blank, making "address_line2" read as a
                // continuation of the address above.
                TableRow tableRowTmp6 = new TableRow(getActivity());
                
                TextView textViewTmp6a = new TextView(getActivity());
                textViewTmp6a.setText("");
                textViewTmp6a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp6b = new TextView(getActivity());
                textViewTmp6b.setText(data.getString("address_line2"));
                textViewTmp6b.setGravity(Gravity.LEFT);
                
                tableRowTmp6.addView(textViewTmp6a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp6.addView(textViewTmp6b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp6, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
                

                // Same blank-label continuation for "address_line3".
                TableRow tableRowTmp7 = new TableRow(getActivity());
                
                TextView textViewTmp7a = new TextView(getActivity());
                textViewTmp7a.setText("");
                textViewTmp7a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp7b = new TextView(getActivity());
                textViewTmp7b.setText(data.getString("address_line3"));
                textViewTmp7b.setGravity(Gravity.LEFT);
                
                tableRowTmp7.addView(textViewTmp7a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp7.addView(textViewTmp7b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp7, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                

                
                // Joins two fields with one space: postal_code "12345" and city "Springfield" show
                // as "12345 Springfield"; an empty postal code leaves a leading space.
                TableRow tableRowTmp8 = new TableRow(getActivity());
                
                TextView textViewTmp8a = new TextView(getActivity());
                textViewTmp8a.setText("");
                textViewTmp8a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp8b = new TextView(getActivity());
                textViewTmp8b.setText(data.getString("postal_code") + " " + data.getString("city"));
                textViewTmp8b.setGravity(Gravity.LEFT);
                
                tableRowTmp8.addView(textViewTmp8a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp8.addView(textViewTmp8b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp8, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                

                
                
                // Joins state and country the same way, with one space between them.
                TableRow tableRowTmp9 = new TableRow(getActivity());
                
                TextView textViewTmp9a = new TextView(getActivity());
                textViewTmp9a.setText("");
                textViewTmp9a.setGravity(Gravity.LEFT);
                
                TextView textViewTmp9b = new TextView(getActivity());
                textViewTmp9b.setText(data.getString("state") + " " + data.getString("country"));
                textViewTmp9b.setGravity(Gravity.LEFT);
                
                tableRowTmp9.addView(textViewTmp9a, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));

                tableRowTmp9.addView(textViewTmp9b, new TableRow.LayoutParams(
                		TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                
                tableLayoutPcpQuickStats.addView(tableRowTmp9, new TableLayout.LayoutParams(
                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                
                
            }
            
        }
        catch (Exception e) {
            // Any parse or missing-key error is only logged; rows already added before the failure
            // remain visible and no message reaches the user.
            Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
        }
    	
    }
    
    

}
