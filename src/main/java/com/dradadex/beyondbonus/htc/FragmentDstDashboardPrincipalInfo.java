/*
 * Shows a distributor principal's name, mobile number and home telephone as three label/value rows
 * in a table placed inside the common linear layout. onCreate resolves the content item from the
 * fragment arguments, and onCreateView builds the table and starts loading only when that item was
 * found. getData serves the response from the API cache when allowed and valid; otherwise it
 * fetches it with the shared async client, caches it and renders it. renderData2Screen clears the
 * table, then rebuilds the rows from the JSON "data" object. Preferences, the HTTP client, the
 * loading dialog and the user id all come from shared static state on BaseActivity.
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

public class FragmentDstDashboardPrincipalInfo extends SherlockFragment {
  
  static final String TAG = "FragmentDstDashboardPrincipalInfo";
    
  /**
   * Action name passed to composeApiUrl; the resulting URL is also the key for both the cache read
   * and the cache write.
   */
  static final String ACTION_QSTAT      = "getDistributorPrincipal";
  
  /**
   * Keys of the response envelope: "status" must equal "success" before "data" is read.
   */
  static final String JSON_STATUS       = "status";
  static final String JSON_SUCCESS      = "success";
  static final String JSON_DATA         = "data";
    
  /**
   * The fragment argument representing the item ID that this fragment
   * represents.
   */
  public static final String ARG_ITEM_ID = "item_id";
  
  /**
   * The dummy content this fragment is presenting.
   */
  private Content.Item mItem;
  
  /**
   * Created only in onCreateView when mItem is non-null; resetScreen and renderData2Screen use it
   * directly, so rendering must not run before it exists.
   */
  private TableLayout tableLayoutDstPrincipalInfo;
  private LinearLayout linearLayoutDstPrincipalInfo;

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FragmentDstDashboardPrincipalInfo() {
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments().containsKey(ARG_ITEM_ID)) {
      // Load the content specified by the fragment arguments.
      mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
      
    }
 
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_common_linearlayout, container, false);
    
    linearLayoutDstPrincipalInfo = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
    // With no matching item, no table is added and no request is made, so the fragment stays
    // empty.
    if (mItem != null) {
      tableLayoutDstPrincipalInfo = new TableLayout(getActivity());
      tableLayoutDstPrincipalInfo.setBackgroundResource(R.drawable.box1);
      linearLayoutDstPrincipalInfo.addView(tableLayoutDstPrincipalInfo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 
      // Passing false lets a valid cached response replace the network request.
      getData(BaseActivity.httpClient, false);
    }
    return rootView;
  }
    
  /**
   * if we have title to set, we return it here
   */
  public String getTitle() {
    // The item is looked up again here, so the title does not rely on onCreate having run; an
    // empty string is returned when no item resolves.
    Log.v(TAG, "call getTitle");
    
    // reload the item from the arguments before building the title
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
    
  /**
   * Load the principal info, from the API cache when allowed, otherwise from the API.
   * 
   * @param client
   */
  protected void getData(AsyncHttpClient client, boolean forceRefresh) {
    Log.v(TAG, "call getData");
    
    // create API URL
    String url = BaseActivity.composeApiUrl(ACTION_QSTAT);
    
    // A forced refresh skips the cache entirely, and the cacheEnabled preference defaults to true
    // when it is unset.
    if (!forceRefresh) {
      // only read from the API cache when it is enabled
      if (BaseActivity.prefs.getBoolean("cacheEnabled", true)) {        
        // check if got valid cache
        String cache = BaseActivity.getFromAPICache(getActivity(), url, BaseActivity.thisUserId);
        // A missing or unparseable cache entry falls through to the network request below.
        if (BaseActivity.isValidJson(cache)) {
          BaseActivity.showToastReadFromCacheAgo(getActivity(), url, BaseActivity.thisUserId);
          renderData2Screen(cache);
        
          // cache still valid so no need to refresh
          return;
        }
        
      }
    }
    
    client.get(url, new AsyncHttpResponseHandler() {
      // Holds the URL so that onSuccess writes the cache under the same key that getData reads.
      final String requestUrl = url;

      @Override
      public void onStart() {
        // The dialog is stored in a shared static field so that onFinish can dismiss it after
        // either success or failure.
        BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
      }
        
      @Override
      public void onFinish() {
        if (BaseActivity.loadingDialog != null) {
          BaseActivity.loadingDialog.dismiss();
        }
      }
      
      @Override
      public void onFailure(Throwable error, String content) {
        // On failure only a log entry and a toast are produced; the table keeps whatever it last
        // showed.
        Log.v(TAG, "failed to login: " + error.getMessage());
        // The callback can arrive after the fragment is detached, when getActivity returns null,
        // so the toast is skipped then.
        if (getActivity() != null)
          Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
      }
      
      @Override
      public void onSuccess(String response) {                  
        Log.v(TAG, "response: " + response);
        // write down the successful response
        BaseActivity.writeDynamicAPICache(getActivity(), requestUrl, BaseActivity.thisUserId, response);
        renderData2Screen(response);
      }
    });
  }

  
  /**
   * Reset the screen back to default
   */
  private void resetScreen() {
    tableLayoutDstPrincipalInfo.removeAllViews();
  }
  
  private void renderData2Screen(String response) {
    try {
      JSONObject json = new JSONObject(response);
      // Any other status leaves the current rows in place and shows no message.
      if (json.getString(JSON_STATUS).equals(JSON_SUCCESS)) {
        // Clearing first keeps a repeated render, such as a network response after a cached one,
        // from stacking duplicate rows.
        resetScreen();
        JSONObject data = json.getJSONObject(JSON_DATA);
        
        // Each row pairs a left-aligned label with a right-aligned value, each weighted 0.5, so
        // they split the row width evenly.
        TableRow tableRowTmp1 = new TableRow(getActivity());
        TextView textViewTmp1a = new TextView(getActivity());
        textViewTmp1a.setText("Principal Name");
        textViewTmp1a.setGravity(Gravity.LEFT);
        TextView textViewTmp1b = new TextView(getActivity());
        // getString throws when a key is absent, and rows already added stay visible; for example,
        // a missing "home_telephone" leaves the name and mobile rows shown, followed by the toast.
        textViewTmp1b.setText(data.getString("first_name"));
        textViewTmp1b.setGravity(Gravity.RIGHT);
        tableRowTmp1.addView(textViewTmp1a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableRowTmp1.addView(textViewTmp1b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableLayoutDstPrincipalInfo.addView(tableRowTmp1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        TableRow tableRowTmp2 = new TableRow(getActivity());
        TextView textViewTmp2a = new TextView(getActivity());
        textViewTmp2a.setText("Mobile No");
        textViewTmp2a.setGravity(Gravity.LEFT);
        TextView textViewTmp2b = new TextView(getActivity());
        textViewTmp2b.setText(data.getString("mobile_telephone"));
        textViewTmp2b.setGravity(Gravity.RIGHT);
        tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableRowTmp2.addView(textViewTmp2b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableLayoutDstPrincipalInfo.addView(tableRowTmp2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
 
        TableRow tableRowTmp3 = new TableRow(getActivity());
        TextView textViewTmp3a = new TextView(getActivity());
        textViewTmp3a.setText("Tel No");
        textViewTmp3a.setGravity(Gravity.LEFT);
        TextView textViewTmp3b = new TextView(getActivity());
        textViewTmp3b.setText(data.getString("home_telephone"));
        textViewTmp3b.setGravity(Gravity.RIGHT);
        tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableRowTmp3.addView(textViewTmp3b, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        tableLayoutDstPrincipalInfo.addView(tableRowTmp3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      }
    } catch (Exception e) {
      // Parse errors are logged here and a short message is shown. Unlike the sales report, no dialog is shown.
      Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
      e.printStackTrace();
      if (getActivity() != null)
        Toast.makeText(getActivity(), "Failed to read principal info", Toast.LENGTH_SHORT).show();
    } 
  }
}
