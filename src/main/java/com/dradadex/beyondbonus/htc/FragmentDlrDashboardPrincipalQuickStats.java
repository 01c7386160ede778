/*
 * Shows a dealer's sales and incentive figures as three stacked table panels that are built in
 * code. onCreate looks up the content item from the fragment arguments. When an item is found,
 * onCreateView calls getData, which either renders a cached response at once or requests the
 * dlrDealerSales API through the shared AsyncHttpClient and renders the reply. renderData2Screen
 * parses the JSON, clears the container and adds one label/value row per figure. The container and
 * the panel layout params must be set before getData runs, because both the cache path and the
 * network path render into them.
 */
package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
 * The merchant id, user id, preferences, HTTP client and loading dialog all live in static fields
 * of BaseActivity, so this fragment reads and writes state that other screens share.
 */
public class FragmentDlrDashboardPrincipalQuickStats extends SherlockFragment {
	static final String TAG			= "FragmentDlrDashboardPrincipalQuickStats";
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	//VARIABLE DECLARATION
	private LinearLayout linearLayoutMaster;
	/**
	 * One params object is shared by all three panels, so changing its margins changes the spacing
	 * of every panel.
	 */
	private LinearLayout.LayoutParams tableLayoutParams;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardPrincipalQuickStats() {
	}

	/**
	 * mItem stays null when the argument is absent or its id is not in Content.ITEM_MAP, and
	 * onCreateView then skips loading data entirely.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_common_linearlayout,
				container, false);
		
		// Every panel is added to this container, and resetScreen empties it before each render.
		linearLayoutMaster = (LinearLayout)rootView.findViewById(R.id.linearLayoutCommon);

		// FILL_PARENT width stretches each panel across the container; the margins add 10 pixels
		// above and 50 below each panel, which separates the stacked boxes.
		tableLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tableLayoutParams.setMargins(0, 10, 0, 50);
		
		// Runs after the container and params are assigned, because a cache hit renders
		// synchronously inside this call.
		if(mItem != null){
			getData(BaseActivity.httpClient, false);
		}

		return rootView;
	}
	
    /**
     * The title can be built without onCreate having run, because mItem is re-read from the
     * arguments here; the result is an empty string when no item matches.
     */
    public String getTitle(){
    	Log.v(TAG, "call getTitle");
    	String result = "";

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		if(mItem != null){
			// For an item named "Sales" and merchant name "M1", this yields "Sales (M1)".
			result = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + result);
		}
		
		return result;
    }
    
    /**
     * forceRefresh true always goes to the network; false first tries the cache, which is
     * consulted only while the cacheEnabled preference is true, its default.
     */
    protected void getData(AsyncHttpClient httpClient, boolean forceRefresh){
    	Log.v(TAG, "call getData");
    	// The cache entry is keyed by this full URL together with the user id, so a different
    	// merchant id gives a separate entry.
    	final String url = BaseActivity.composeApiUrl("dlrDealerSales", "merchantId=" + BaseActivity.thisDealerMarchantId);
    	
    	//skip the request if valid cached data is available
    	if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)){
    		String resultFromCache = BaseActivity.getFromAPICache(getActivity(), url, BaseActivity.thisUserId);
    		// A cached string that fails isValidJson, such as a missing entry, falls through to a
    		// network request.
    		if(BaseActivity.isValidJson(resultFromCache)){
    			BaseActivity.showToastReadFromCacheAgo(getActivity(), url, BaseActivity.thisUserId);
    			renderData2Screen(resultFromCache);
    			// Returning here means no HTTP request and no loading dialog on a cache hit.
    			return;
    		}
    	}
    	
    	// The handler callbacks can run after the fragment has detached, which is why onFailure
    	// checks getActivity before showing a toast.
    	httpClient.get(url, new AsyncHttpResponseHandler(){
    		
			@Override
			public void onStart() {
				// The dialog is indeterminate and kept in the shared static field so onFinish can
				// dismiss it; a newer request replaces the reference.
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so this single dismiss closes the
				// dialog on either path.
				if(BaseActivity.loadingDialog != null){
					BaseActivity.loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				if(getActivity() != null){
					Toast.makeText(getActivity(),error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// Only a response whose status is "success" is cached, so a later cache read
				// never returns a body that would change nothing on screen.
				BaseActivity.writeDynamicAPICache(getActivity(), url, BaseActivity.thisUserId, response);
				// The reply is written to the cache before it is parsed. The screen changes only
				// if its status is "success"; any other status leaves the current panels in place.
				renderData2Screen(response);
			}
    	});
    }

	/*the whole layout is dynamic, so the panels are
	 * cleared and redrawn on every render.
	 */
	private void resetScreen(){
		linearLayoutMaster.removeAllViews();
	}
	
	/**
	 * Malformed JSON, a missing "status" or "data", or any missing field throws. The catch below
	 * logs it, and panels already added before the failing key stay on screen.
	 */
	private void renderData2Screen(String response){
	    try {
             JSONObject json;

             json = new JSONObject(response);
             String status = json.getString("status");

             if(status.equals("success")){
            	 // Clearing happens only after a success status is confirmed, so a non-success
            	 // reply does not blank the screen.
            	 resetScreen();
            	 
                 JSONObject data = json.getJSONObject("data");
                 
                 // Each of the three boxes becomes one panel with the same box1 background: box1
                 // gets four rows, box2 three and box3 two.
                 TableLayout tableLayoutBox1 = new TableLayout(getActivity());
                 tableLayoutBox1.setBackgroundResource(R.drawable.box1);
                 TableLayout tableLayoutBox2 = new TableLayout(getActivity());
                 tableLayoutBox2.setBackgroundResource(R.drawable.box1);
                 TableLayout tableLayoutBox3 = new TableLayout(getActivity());
                 tableLayoutBox3.setBackgroundResource(R.drawable.box1);
                 
                 //box1 - row1
                 TableRow tableRowTmp1	= new TableRow(getActivity());
                 TextView textViewTmp1A	= new TextView(getActivity());
                 TextView textViewTmp1B	= new TextView(getActivity());
                 
                 textViewTmp1A.setText("Actual Sales To Date");
                 textViewTmp1A.setGravity(Gravity.LEFT);
                 // Values are shown exactly as the server sends them, with only a prefix or suffix
                 // added; "1500" becomes "RM1500".
                 textViewTmp1B.setText(String.format("RM%s", data.getString("actual_sales_to_date")));
                 textViewTmp1B.setGravity(Gravity.RIGHT);
                 
                 // A weight of 0.5 on both cells splits the row width equally, with the label
                 // aligned left and the value aligned right.
                 tableRowTmp1.addView(textViewTmp1A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp1.addView(textViewTmp1B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox1.addView(tableRowTmp1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box1 - row2
                 TableRow tableRowTmp2	= new TableRow(getActivity());
                 TextView textViewTmp2A	= new TextView(getActivity());
                 TextView textViewTmp2B	= new TextView(getActivity());
                 
                 textViewTmp2A.setText("Sales Growth vs Last Year");
                 textViewTmp2A.setGravity(Gravity.LEFT);
                 // The "%%" in the format is a literal percent sign, so "12.5" displays as
                 // "12.5%".
                 textViewTmp2B.setText(String.format("%s%%", data.getString("sales_amount_growth_percentage")));
                 textViewTmp2B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp2.addView(textViewTmp2A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp2.addView(textViewTmp2B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox1.addView(tableRowTmp2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box1 - row3
                 TableRow tableRowTmp3	= new TableRow(getActivity());
                 TextView textViewTmp3A	= new TextView(getActivity());
                 TextView textViewTmp3B	= new TextView(getActivity());
                 
                 // A period_code of "Q1" gives the label "% of Q1 Target".
                 textViewTmp3A.setText(String.format("%% of %s Target", data.getString("period_code")));
                 textViewTmp3A.setGravity(Gravity.LEFT);
                 textViewTmp3B.setText(String.format("%s%%", data.getString("percentage_sales_amount_by_period")));
                 textViewTmp3B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp3.addView(textViewTmp3A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp3.addView(textViewTmp3B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox1.addView(tableRowTmp3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box1 - row4
                 TableRow tableRowTmp4	= new TableRow(getActivity());
                 TextView textViewTmp4A	= new TextView(getActivity());
                 TextView textViewTmp4B	= new TextView(getActivity());
                 
                 // The same pattern as the row above, with the period fixed as "Annual", gives "%
                 // of Annual Target".
                 textViewTmp4A.setText(String.format("%% of %s Target", "Annual"));
                 textViewTmp4A.setGravity(Gravity.LEFT);
                 textViewTmp4B.setText(String.format("%s%%", data.getString("percentage_sales_amount_annually")));
                 textViewTmp4B.setGravity(Gravity.RIGHT);
                 
        		 tableRowTmp4.addView(textViewTmp4A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp4.addView(textViewTmp4B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox1.addView(tableRowTmp4, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //add all into the box then into master linear layout of the screen
                 linearLayoutMaster.addView(tableLayoutBox1, tableLayoutParams);
                 
                 //box2 - row1
                 TableRow tableRowTmp5	= new TableRow(getActivity());
                 TextView textViewTmp5A	= new TextView(getActivity());
                 TextView textViewTmp5B	= new TextView(getActivity());
                 
                 textViewTmp5A.setText("Total Cash Incentive Earned");
                 textViewTmp5A.setGravity(Gravity.LEFT);
                 textViewTmp5B.setText(String.format("RM%s", data.getString("total_cash_earned")));
                 textViewTmp5B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp5.addView(textViewTmp5A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp5.addView(textViewTmp5B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox2.addView(tableRowTmp5, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box2 - row2
                 TableRow tableRowTmp6	= new TableRow(getActivity());
                 TextView textViewTmp6A	= new TextView(getActivity());
                 TextView textViewTmp6B	= new TextView(getActivity());
                 
                 textViewTmp6A.setText("Total Points Earned");
                 textViewTmp6A.setGravity(Gravity.LEFT);
                 // Point totals carry no unit, so the "%s" format passes the value through
                 // unchanged.
                 textViewTmp6B.setText(String.format("%s", data.getString("total_point_earned")));
                 textViewTmp6B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp6.addView(textViewTmp6A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp6.addView(textViewTmp6B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox2.addView(tableRowTmp6, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box2 - row3
                 TableRow tableRowTmp7	= new TableRow(getActivity());
                 TextView textViewTmp7A	= new TextView(getActivity());
                 TextView textViewTmp7B	= new TextView(getActivity());
                 
                 textViewTmp7A.setText("Total Bonus Points Earned");
                 textViewTmp7A.setGravity(Gravity.LEFT);
                 textViewTmp7B.setText(String.format("%s", data.getString("total_bonus_point_earned")));
                 textViewTmp7B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp7.addView(textViewTmp7A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp7.addView(textViewTmp7B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox2.addView(tableRowTmp7, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //add the whole box into the master linear layout
                 linearLayoutMaster.addView(tableLayoutBox2, tableLayoutParams);
                 
                 //box3 - row1
                 TableRow tableRowTmp8	= new TableRow(getActivity());
                 TextView textViewTmp8A	= new TextView(getActivity());
                 TextView textViewTmp8B	= new TextView(getActivity());
                 
                 textViewTmp8A.setText("Marketing Support To Date");
                 textViewTmp8A.setGravity(Gravity.LEFT);
                 // The same "RM" prefix as the other money rows: "300" shows as "RM300".
                 textViewTmp8B.setText(String.format("RM%s", data.getString("marketing_support_to_date")));
                 textViewTmp8B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp8.addView(textViewTmp8A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp8.addView(textViewTmp8B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox3.addView(tableRowTmp8, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //box3 - row2
                 TableRow tableRowTmp9	= new TableRow(getActivity());
                 TextView textViewTmp9A	= new TextView(getActivity());
                 TextView textViewTmp9B	= new TextView(getActivity());
                 
                 textViewTmp9A.setText("Actual Add.Sales vs Target");
                 textViewTmp9A.setGravity(Gravity.LEFT);
                 // Shown as a percentage like the growth and target rows, so "80" becomes "80%".
                 textViewTmp9B.setText(String.format("%s%%", data.getString("percentage_actual_add_sales")));
                 textViewTmp9B.setGravity(Gravity.RIGHT);
                 
                 tableRowTmp9.addView(textViewTmp9A, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableRowTmp9.addView(textViewTmp9B, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
                 tableLayoutBox3.addView(tableRowTmp9, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                 
                 //boxes are all set now, ready to throw it into the master linear layout
                 linearLayoutMaster.addView(tableLayoutBox3, tableLayoutParams);
             }

        } catch (Exception e) {
        	// Parse failures are only logged and the user sees no message, while the loading
        	// dialog has already been handled by onFinish.
        	Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
        	e.printStackTrace();
        }        
	}
}
