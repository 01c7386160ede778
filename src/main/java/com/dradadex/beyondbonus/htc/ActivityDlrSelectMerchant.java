/*
 * Lets a dealer pick one merchant from a server-supplied list, report the choice to the server,
 * and move on to a follow-up screen. onCreate binds the ListView to an adapter that shares the
 * same merchantList object and requests the merchants with the cache bypassed. renderData2Screen
 * rebuilds that shared list from the JSON reply and tells the adapter to redraw. Tapping a row
 * flags it as selected and calls setDataLive. When the server reports success, setDataLive stores
 * the chosen merchant id and name, opens a screen chosen from the item_id extra received at start,
 * and finishes this one.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDlrSelectMerchant extends BaseActivity {

  final Activity activity = this;
  final static String TAG = "ActivityDlrSelectMerchant";
  static Resources resources;

  /**
   * The adapter holds this same object by reference, so every change made here must be followed by
   * notifyDataSetChanged before the ListView shows it.
   */
  protected List<MerchantItem> merchantList = new ArrayList<MerchantItem>();
  protected ItemAdapter merchantListAdapter;

  Button buttonOk;
  ListView listViewMerchant;

  private Thread thread;

  /**
   * Filled from the "item_id" extra and compared in setDataLive with "c2" and "c2.2" to "c2.6" to
   * choose the next screen; the empty default leads to ActivityDlrPrincipalMenu.
   */
  String previousPageId = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    resources = getResources();

    setContentView(R.layout.activity_dlr_selectmerchant);

    ab.setTitle(resources.getString(R.string.title_item_select_merchant));

    Bundle bundle = getIntent().getExtras();
    if (bundle != null && "item_id" != null
        && bundle.containsKey("item_id")) {
      previousPageId = bundle.getString("item_id");
    }

    buttonOk = (Button) findViewById(R.id.buttonOk);
    // OK only leaves the screen; the choice itself is sent to the server when a row is tapped.
    buttonOk.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    listViewMerchant = (ListView) findViewById(R.id.listViewMerchant);
    merchantListAdapter = new ItemAdapter(merchantList);
    listViewMerchant.setAdapter(merchantListAdapter);

    // Passing true skips the API cache, so the list is fetched from the server each time this
    // screen is created.
    getData(httpClient, true);

    listViewMerchant
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            // reset previously selected
            for (int i = 0; i < merchantList.size(); i++) {
              merchantList.get(i).selected = false;
            }
            merchantListAdapter.notifyDataSetChanged();

            // select new record
            MerchantItem selectedItem = merchantList.get(position);
            selectedItem.selected = true;
            merchantListAdapter.notifyDataSetChanged();

            Log.v(TAG, "selected merchant: " + selectedItem.title + " (id:"
                + selectedItem.id + ")");

            // The server call happens on every tap, and on success it navigates away and finishes
            // this activity.
            setDataLive(httpClient, Integer.toString(selectedItem.id));

          }
        });
  }

  /**
   * Renders a cached response directly and sends no request when forceRefresh is false,
   * cacheEnabled is on (it defaults to true), and the cached text passes isValidJson. In every
   * other case it fetches over HTTP, caches the reply and then renders it.
   */
  public void getData(AsyncHttpClient httpClient, final boolean forceRefresh) {
    Log.v(TAG, "call getData");

    final String apiUrl = BaseActivity.composeApiUrl("dlrGetMerchants");

    if (!forceRefresh && prefs.getBoolean("cacheEnabled", true)) {
      String resultFromCache = BaseActivity.getFromAPICache(activity, apiUrl,
          thisUserId);
      if (isValidJson(resultFromCache)) {
        showToastReadFromCacheAgo(activity, apiUrl, thisUserId);
        renderData2Screen(resultFromCache);
        return;
      }
    }

    httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
        // A progress dialog is shown only when loadingDialog already exists and is not showing;
        // the field then holds the new dialog so that onFinish dismisses it.
        if (loadingDialog != null) {
          if (!loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(activity, "",
                getString(R.string.msg_loading), true);
          }
        }
      }

      @Override
      public void onFinish() {
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        Log.v(TAG, "failed to login: " + error.getMessage());
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onSuccess(String response) {
        Log.v(TAG, "response: " + response);

        // Stored under the API URL and current user id, the same pair getFromAPICache reads back.
        writeDynamicAPICache(activity, apiUrl, thisUserId, response);

        renderData2Screen(response);
      }

    });
  }

  private void resetScreen() {
    Log.v(TAG, "call resetScreen");
    // Clearing in place keeps the adapter's reference to this list valid.
    merchantList.clear();
  }

  // Parse JSON into the merchant list
  private void renderData2Screen(String response) {
    Log.v(TAG, "call renderData2Screen");
    try {
      // Expects a reply shaped like
      // {"status":"success","data":{"list":[{"id":"12","business_name":"..."}]}}. Any other status
      // leaves the current list untouched. A parse error part way through keeps the items added so
      // far, and the catch still notifies the adapter so they are drawn.
      final JSONObject json = new JSONObject(response);
      if (json.getString("status").equals("success")) {
        resetScreen();

        JSONObject objData = json.getJSONObject("data");

        JSONArray list = objData.getJSONArray("list");

        for (int i = 0; i < list.length(); i++) {
          JSONObject e = list.getJSONObject(i);

          MerchantItem item = new MerchantItem();
          item.title = e.getString("business_name");
          // The id comes as a string, so "12" becomes 12; a non-numeric id throws
          // NumberFormatException, which lands in the catch below.
          item.id = Integer.parseInt(e.getString("id"));

          merchantList.add(item);

        }

        merchantListAdapter.notifyDataSetChanged();

      }
    } catch (Exception e) {
      Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
      e.printStackTrace();
      merchantListAdapter.notifyDataSetChanged();
    }
  }

  public void setDataLive(AsyncHttpClient httpClient, String merchantId) {
    Log.v(TAG, "call setDataLive");
    // Sends the tapped item's id as the merchantId query parameter of dlrChangeMerchant.
    final String apiUrl = BaseActivity.composeApiUrl("dlrChangeMerchant",
        "merchantId=" + merchantId);
    httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
        if (loadingDialog != null) {
          if (!loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(activity, "",
                getString(R.string.msg_loading), true);
          }
        }
      }

      @Override
      public void onFinish() {
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        Log.v(TAG, "failed to change merchant: " + error.getMessage());
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onSuccess(String response) {
        Log.v(TAG, "response: " + response);

        try {
          JSONObject json = new JSONObject(response);
          if (json.getString("status").equals("success")) {
            // The shared merchant id and name are taken from the server reply, not from the tapped
            // item.
            thisDealerMarchantId = json.getString("merchantId");
            thisDealerMarchantName = json.getString("merchantName");

            // "c2" and the empty value both open ActivityDlrPrincipalMenu, and "c2.2" to "c2.6"
            // each open their own menu. Any other non-empty value opens nothing, yet the toast and
            // finish below still run.
            if (previousPageId.length() > 0) {

              if (previousPageId.equals("c2")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_PRINCIPAL'");
                // jump to initial page
                Intent detailIntent = new Intent(activity,
                    ActivityDlrPrincipalMenu.class);
                startActivity(detailIntent);
              } else if (previousPageId.equals("c2.2")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_DASHBOARD_PRINCIPAL'");
                Intent detailIntent = new Intent(activity,
                    ActivityDlrDashboardPrincipalMenu.class);
                startActivity(detailIntent);
              } else if (previousPageId.equals("c2.3")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_SALES_REPORT'");
                Intent detailIntent = new Intent(activity,
                    ActivityDlrSalesReportMenu.class);
                startActivity(detailIntent);
              } else if (previousPageId.equals("c2.4")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_MARKETING_SUPPORT_REPORT'");
                Intent detailIntent = new Intent(activity,
                    ActivityDlrMarketingSupportReportMenu.class);
                startActivity(detailIntent);
              } else if (previousPageId.equals("c2.5")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_DEALER_BUYIN'");
                Intent detailIntent = new Intent(activity,
                    ActivityDlrDealerBuyinMenu.class);
                startActivity(detailIntent);
              } else if (previousPageId.equals("c2.6")) {
                Log.v(TAG, "show 'FRAGMENT_DLR_CUSTOMER_SALES'");
                Intent detailIntent = new Intent(activity,
                    ActivityDlrCustomerSalesMenu.class);
                startActivity(detailIntent);
              }

            } else {
              Log.v(TAG, "show 'FRAGMENT_DLR_PRINCIPAL'");
              // jump to initial page
              Intent detailIntent = new Intent(activity,
                  ActivityDlrPrincipalMenu.class);
              startActivity(detailIntent);
            }

            showToast(activity,
                String
                    .format("Merchant '%s' selected", thisDealerMarchantName),
                Toast.LENGTH_LONG);

            // Finishing removes the picker from the back stack, so pressing Back on the opened
            // screen does not return here.
            finish();
          }
        } catch (Exception e) {
          Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
          e.printStackTrace();
        }

      }

    });
  }

  // This class connects data to the list items
  class ItemAdapter extends BaseAdapter {

    /**
     * Holds the activity's merchantList itself rather than a copy, so getCount follows every add
     * and clear made there.
     */
    private final List<MerchantItem> innerList; // The list we sent from the
                                                // activity

    // Constructor
    public ItemAdapter(List<MerchantItem> list) {
      innerList = list; // Save the reference to the list
    }

    public int getCount() {

      return innerList.size();
    }

    public Object getItem(int position) {
      // Get the object for the position (not important for us)
      return innerList.get(position);
    }

    /**
     * The position doubles as the id; onItemClick also indexes merchantList by position.
     */
    public long getItemId(int position) {
      // Get the id for the position (not important for us)
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      Log.v(TAG, "call getView");
      // This will be the view we return
      View v = convertView;

      // A recycled convertView is reused as is, so every widget below must be set again for the
      // new row.
      if (v == null) {
        // Create the view if it does not exist
        LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.item_merchant, null);

      } // No else here. If v != null we reuse the view

      // Set the title
      txTitle = (TextView) v.findViewById(R.id.item_merchant_title);
      txTitle.setText(innerList.get(position).title);

      // Set the item_merchant_description
      txDescription = (TextView) v
          .findViewById(R.id.item_merchant_description);
      txDescription.setText(innerList.get(position).description);

      // Set the checkbox
      cbSelected = (RadioButton) v.findViewById(R.id.item_merchant_selected);
      // The checked state is recomputed per row from the item's flag; without this, a recycled
      // view could keep the previous row's state.
      cbSelected.setChecked(false);// reset rest of checkboxes
      cbSelected.setChecked(innerList.get(position).selected);

      // Also checks the row whose id equals the merchant stored in thisDealerMarchantId, so the
      // current merchant appears checked before any tap; for example, a stored "12" checks the row
      // with id 12.
      if (!"".equals(thisDealerMarchantId)) {
        if (innerList.get(position).id == Integer.parseInt(thisDealerMarchantId)) {
          cbSelected.setChecked(true);
        }
      }

      // Set the image
      ivImage = (ImageView) v.findViewById(R.id.item_merchant_image);
      // The placeholder is set first so a recycled row never keeps another merchant's image when
      // no valid URL is loaded.
      ivImage.setImageResource(R.drawable.placeholder_merchant_thumb);

      String imageUrl = innerList.get(position).thumbnail;

      Log.v(TAG, "imageUrl: " + imageUrl);

      // imageLoader is called only for URLs that netClass.isValidURL accepts; otherwise the
      // placeholder stays.
      if (netClass.isValidURL(imageUrl)) {
        Log.v(TAG, "imageUrl is valid");
        imageLoader.displayImage(imageUrl, ivImage, imageDisplayOptions);
      }

      Log.v(TAG, String.format("%s state is %s",
          innerList.get(position).title, innerList.get(position).selected));

      // Return the view
      return v;
    }

    /**
     * Each getView call overwrites these fields, so they only ever point at the views of the last
     * row bound.
     */
    public TextView txTitle;// item_merchant_title
    public TextView txDescription;// item_merchant_description
    public RadioButton cbSelected;// item_merchant_selected
    public ImageView ivImage;// item_merchant_image
  }

}
