package com.dradadex.beyondbonus.htc;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dradadex.ui.tabular.Table;
import com.dradadex.ui.tabular.TableHeader;
import com.dradadex.ui.tabular.TableRow;
import com.dradadex.ui.tabular.Tabular;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDlrSalesReportByProductTable extends SherlockFragment {

  final static String TAG = "FragmentDlrSalesReportByProductTable";
  
  // fragment argument key holding the JSON response to render
  static final String INTENT_JSON = "json_table";
  
  static final String MESSAGE_NO_DATA = "No records are found.";
  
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
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FragmentDlrSalesReportByProductTable() {
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments().containsKey(ARG_ITEM_ID)) {
      // Load the content specified by the fragment arguments.
      mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
      
    }
 
  }
  
     
  protected WebView webView;
  
  /**
   * Since we set ResponsiveView = false, the data can be shown in full mode
   */
  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_common_tabular, container, false);
    
    webView = (WebView) rootView.findViewById(R.id.webViewTabular); 
    webView.setVerticalFadingEdgeEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setBackgroundColor(Color.parseColor("#777777"));
    if (BaseActivity.prefs.getBoolean("tabularOverviewEnabled", true)) {
      // reduce webview size to match the screen size
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(true);      
    }
    
    webView.getSettings().setSupportZoom(true);
    // setDisplayZoomControls exists only from Honeycomb on. Pinch zoom stays enabled while the
    // on-screen zoom buttons are hidden.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
    }
    
    // This must be created before renderData2Screen runs below, because resetScreen and
    // reloadWebview both use it.
    tabular = new Tabular(""); 
    tabular.setResponsiveView(false);
    tabular.addCssFilePath("master/style.css");
       
    if (getArguments().containsKey(INTENT_JSON)) {
      // grabbed data
      String response = getArguments().getString(INTENT_JSON);
      Log.v(TAG, "Given response: " + response);
      renderData2Screen(response);
    } else {
      Log.e(TAG, "No given URL");
      BaseActivity.zeroItemFoundDialog.show();
    }
    
    return rootView;
  }
  
  /**
   * if we have title to set, we return it here
   */
  public String getTitle() {
    Log.v(TAG, "call getTitle");
    
    // reload the item from the arguments before building the title
    if (getArguments().containsKey(ARG_ITEM_ID)) {
      mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
      
    }
    
    // The title stays empty when no item matches the argument.
    String title = "";
    
    if (mItem != null) {
      // For example, item name "Sales" and merchant "M" give "Sales (M)".
      title = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
      Log.v(TAG, "getTitle return " + title);
    }  
    
    return title;
  }
  
  /**
   * Tabular structure. This is a wrapper function to create HTML table for 
   * responsive layout. 
   */
  Tabular tabular;
  
  
  /**
   * Reset the screen back to default
   */
  private void resetScreen() {
    tabular.clearAllTable();
    webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);    
  }
  
  /**
   * Convert the JSON formatted data --> html formatted data
   *   
   * @param response
   */
  private void renderData2Screen(String response) {
    try {
       JSONObject json = new JSONObject(response);
       if (json.getString("status").equals("success")) {
         // The screen is cleared as soon as the status is success, so a later parse failure leaves
         // a blank page rather than the previous table.
         resetScreen();
         JSONObject data = json.getJSONObject("data");
         JSONObject total = data.getJSONObject("total");                  
         JSONObject meta = data.getJSONObject("meta"); 
         // listCount arrives as a string. A non-numeric value throws NumberFormatException, which
         // falls to the catch and the no-items dialog.
         int count = Integer.parseInt(meta.getString("listCount"));
         if (count > 0) {
           JSONArray list = data.getJSONArray("list");
           
           // data setup for render to screen
           int length = list.length();
           // The caption is taken from the first row only, so all rows are assumed to share
           // product_type and period_year. If listCount is positive but the list is empty,
           // getJSONObject(0) throws and the catch below handles it.
           Table table1 = new Table(String.format("%s on  %s", 
               list.getJSONObject(0).getString("product_type"),
               list.getJSONObject(0).getString("period_year")
             ));
           table1.addHeader(new TableHeader("Year", 1));
           table1.addHeader(new TableHeader("Target Sales Unit", 2));
           table1.addHeader(new TableHeader("Target Sales (RM)", 3));
           table1.addHeader(new TableHeader("Actual Sales Unit", 4));
           table1.addHeader(new TableHeader("Actual Sales (RM)", 5));
           
           for (int i=0; i<length; i++) {
             JSONObject o = list.getJSONObject(i);
             // %S upper-cases the period code, so "q1" with period_year "X" gives "Q1 X".
             table1.addRow(new TableRow(
                 String.format("%S %s", o.getString("period_code"), o.getString("period_year")),
                 o.getString("quantity_target"),
                 o.getString("sales_amount_target"),
                 o.getString("quantity"),
                 o.getString("sales_amount")
               ));
           }
           
           // This row is added after the loop, so TOTAL is always last. Its figures come from
           // data.total, not from summing the rows above.
           table1.addRow(new TableRow("TOTAL",
               total.getString("quantity_target"),
               total.getString("sales_amount_target"),
               total.getString("quantity"),
               total.getString("sales_amount")
               ));
           tabular.addTable(table1);
           reloadWebview();
           
           // good
           return;           
         }
            
       }
       
    } catch (Exception e) {
      Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
      e.printStackTrace();
    }
    
    // Every path except a rendered table ends here: a status other than "success", a listCount of
    // zero, or any exception while parsing all show the no-items dialog.
    BaseActivity.zeroItemFoundDialog.show();
  }
    
  /**
   * Re-load webview with new data 
   */
  public void reloadWebview() {
    String html = tabular.toHtml();
    Log.v(TAG, "html: " + html);
    // The asset base URL lets relative paths such as master/style.css resolve against the app's
    // assets folder.
    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);       
  }
  
}
