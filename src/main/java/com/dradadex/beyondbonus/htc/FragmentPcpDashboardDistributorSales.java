/*
 * Shows a distributor sales dashboard. When the argument item resolves, onCreateView inflates a
 * scrollable linear layout and calls getData. getData renders a cached JSON reply if there is one;
 * otherwise it fetches the reply over HTTP, writes it to the cache and then renders it.
 * renderData2Screen parses the reply and, only when status equals "success", clears the layout and
 * rebuilds it: a "TOTAL SALES" heading with a four-row table, then a heading and a four-row table
 * for each object entry under data.productSales. The HTTP client, preferences, user id, loading
 * dialog and layout params are statics on BaseActivity that are shared with other screens. mItem
 * must be resolved in onCreate before onCreateView runs, because a null item skips loading
 * entirely.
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

import java.util.Iterator;

import org.json.JSONObject;

public class FragmentPcpDashboardDistributorSales extends SherlockFragment {

	/**
	 * Key of the fragment argument whose string value is looked up in Content.ITEM_MAP to set
	 * mItem; both onCreate and getTitle read it.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Container for the whole screen; renderData2Screen empties it and appends headings and tables
	 * in display order.
	 */
	private LinearLayout linearLayoutPcpDistributorSales;
	
	/**
	 * Reassigned on every successful render, so it only ever points at the most recently built
	 * total-sales table.
	 */
	private TableLayout tableLayoutPcpDistributorTotalSales;

	/**
	 * The reply's "status" value is compared against JSON_SUCCESS before anything on screen
	 * changes.
	 */
	static final String JSON_SUCCESS = "success";
	static final String JSON_STATUS = "status";
	static final String JSON_DATA = "data";
	static final String JSON_REFERENCE = "process_reference";
	static final String JSON_REG_SALESPERSONS = "total_registered_sales_person";
	static final String JSON_REG_DEALERS = "total_registered_dealer";

	final static String TAG = "FragmentPcpDistributorSales";
	/**
	 * Action name that BaseActivity.composeApiUrl turns into the request URL; that URL, together
	 * with the user id, is also the cache key, so renaming it stops earlier cached replies from
	 * being found.
	 */
	final static String ACTION_DSALES = "pcpDistributorSales";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; a fragment created without an arguments bundle
		// throws a NullPointerException on this call.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments()
					.getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_common_scrollable_linearlayout, container, false);

		linearLayoutPcpDistributorSales = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutCommon);

		// With no resolved item nothing is requested and the layout stays empty.
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}

		return rootView;
	}

	/**
	 * Resolves mItem again from the arguments so a title is available even if onCreate has not run
	 * yet; returns "" when the id is absent or not in the map.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments()
					.getString(ARG_ITEM_ID));
		}

		String title = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			title = mItem.name;
		}

		return title;
	}

	/**
	 * With force false, the cacheEnabled preference (default true) lets a cached reply be used if
	 * it parses as JSON: a toast shows its age, it is rendered and no request is made. With force
	 * true, or on a cache miss, an asynchronous GET is issued and the handler below renders the
	 * reply.
	 */
	protected void getData(AsyncHttpClient httpClient, final boolean force) {
		Log.v(TAG, "call getData");
		final String apiUrl = BaseActivity.composeApiUrl(ACTION_DSALES);
		if (!force && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}
		// onStart stores the progress dialog in the shared static BaseActivity.loadingDialog, and
		// onFinish dismisses whatever that field holds when the request ends, whether it succeeded
		// or failed.
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", 
						getString(R.string.msg_loading), true);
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
				// getActivity() is null once the fragment is detached, so the toast is shown only
				// while the fragment is still attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				// write dynamic cache...
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				renderData2Screen(response);
			}
		});
	}

	private void resetScreen() {
		// reset data in screen
		linearLayoutPcpDistributorSales.removeAllViews();
	}

	/**
	 * Nothing changes on screen unless status is "success". Once resetScreen has run, a missing
	 * key or a wrong type throws and is caught below; any headings and tables already added stay,
	 * and the remaining ones are not built.
	 */
	private void renderData2Screen(String jsonResult) {
		try {
			JSONObject jsonRoot = new JSONObject(jsonResult);
			String status = jsonRoot.getString(JSON_STATUS);
			if (status.equals(JSON_SUCCESS)) {
				resetScreen();
				
				JSONObject data = jsonRoot.getJSONObject(JSON_DATA);
				// Both data and data.totalSales must be objects; if either is missing, the
				// exception comes before the heading is added, which leaves the screen empty.
				JSONObject totalSales = data.getJSONObject("totalSales");
				
				TextView textViewTotalSalesTitle = new TextView(getActivity());
				textViewTotalSalesTitle.setTextAppearance(getActivity(), R.style.subTitle);
				textViewTotalSalesTitle.setText("TOTAL SALES");
				linearLayoutPcpDistributorSales.addView(textViewTotalSalesTitle, BaseActivity.subTitleLayoutParams);
				
				// Each row pairs a left-aligned label with a right-aligned value, and both have
				// weight 0.5 so the two columns split the row width equally.
				tableLayoutPcpDistributorTotalSales = new TableLayout(getActivity());
				tableLayoutPcpDistributorTotalSales.setBackgroundResource(R.drawable.box1);
				
				TableRow tableRowTmp1 = new TableRow(getActivity());
				TextView textViewTmp1a = new TextView(getActivity());
				textViewTmp1a.setText("Actual Sales To Date");
				textViewTmp1a.setGravity(Gravity.LEFT);
				TextView textViewTmp1b = new TextView(getActivity());
				// getString also converts numeric JSON values to text. For example,
				// actual_sales_to_date 1500.5 and actual_quantity_to_date 12 give "RM1500.5 (s.u.
				// 12)".
				textViewTmp1b.setText(
						String.format("RM%s (s.u. %s)", 
								totalSales.getString("actual_sales_to_date"),
								totalSales.getString("actual_quantity_to_date")
								));
				textViewTmp1b.setGravity(Gravity.RIGHT);
				tableRowTmp1.addView(textViewTmp1a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp1.addView(textViewTmp1b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableLayoutPcpDistributorTotalSales.addView(tableRowTmp1,new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				
				TableRow tableRowTmp2 = new TableRow(getActivity());
				TextView textViewTmp2a = new TextView(getActivity());
				textViewTmp2a.setText("Sales Growth vs Last Year");
				textViewTmp2a.setGravity(Gravity.LEFT);
				TextView textViewTmp2b = new TextView(getActivity());
				// %% prints a literal percent sign. For example, 12.5 and 3 give "12.5% (s.u. 3%
				// unit)".
				textViewTmp2b.setText(
						String.format("%s%% (s.u. %s%% unit)", 
								totalSales.getString("sales_amount_growth_percentage"),
								totalSales.getString("quantity_growth_percentage")
								));
				textViewTmp2b.setGravity(Gravity.RIGHT);
				tableRowTmp2.addView(textViewTmp2a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp2.addView(textViewTmp2b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableLayoutPcpDistributorTotalSales.addView(tableRowTmp2,new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				
				TableRow tableRowTmp3 = new TableRow(getActivity());
				TextView textViewTmp3a = new TextView(getActivity());
				// The label takes the period from the reply; a period_code of "Q1" gives "% of Q1
				// Target Sales".
				textViewTmp3a.setText(String.format("%% of %s Target Sales", totalSales.getString("period_code")));
				textViewTmp3a.setGravity(Gravity.LEFT);
				TextView textViewTmp3b = new TextView(getActivity());
				textViewTmp3b.setText(
						String.format("%s%% (s.u. %s%%)", 
								totalSales.getString("percentage_sales_amount_by_period"),
								totalSales.getString("percentage_quantity_by_period")
								));
				textViewTmp3b.setGravity(Gravity.RIGHT);
				tableRowTmp3.addView(textViewTmp3a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp3.addView(textViewTmp3b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableLayoutPcpDistributorTotalSales.addView(tableRowTmp3,new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				
				TableRow tableRowTmp4 = new TableRow(getActivity());
				TextView textViewTmp4a = new TextView(getActivity());
				textViewTmp4a.setText("% of Annual Target Sales");
				textViewTmp4a.setGravity(Gravity.LEFT);
				TextView textViewTmp4b = new TextView(getActivity());
				textViewTmp4b.setText(
						String.format("%s%% (s.u. %s%%)", 
								totalSales.getString("percentage_sales_amount_annually"),
								totalSales.getString("percentage_quantity_annually")
								));
				textViewTmp4b.setGravity(Gravity.RIGHT);
				tableRowTmp4.addView(textViewTmp4a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableRowTmp4.addView(textViewTmp4b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				tableLayoutPcpDistributorTotalSales.addView(tableRowTmp4,new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				
				// The table is attached only after all four rows are in place, using the shared
				// table layout params from BaseActivity.
				linearLayoutPcpDistributorSales.addView(tableLayoutPcpDistributorTotalSales, BaseActivity.tableLayoutParams);
			
				// productSales
				TableLayout tableLayoutPcpDistributorProductSales;
				TableRow tableRowProductSalesTmp1;
				TableRow tableRowProductSalesTmp2;
				TableRow tableRowProductSalesTmp3;
				TableRow tableRowProductSalesTmp4;
				TextView textViewProductSalesTmp1a;
				TextView textViewProductSalesTmp1b;
				TextView textViewProductSalesTmp2a;
				TextView textViewProductSalesTmp2b;
				TextView textViewProductSalesTmp3a;
				TextView textViewProductSalesTmp3b;
				TextView textViewProductSalesTmp4a;
				TextView textViewProductSalesTmp4b;
				TextView tmpTextViewProductSalesTmpTitle;
				JSONObject productSalesItem;
				// Each key of data.productSales becomes a heading followed by its own table, in
				// the order JSONObject.keys() returns them; an empty productSales object adds
				// nothing after the totals table.
				JSONObject productSales = data.getJSONObject("productSales");
				Iterator<?> productKeys = productSales.keys();
				while( productKeys.hasNext() ) {
				    String key = (String)productKeys.next();
				    Log.v(TAG, "key: " + key);
				    // Keys whose value is not a JSON object are skipped without a heading. The
				    // heading is added before the item's fields are read, so a missing field
				    // leaves that heading without a table and stops every later product.
				    if ( productSales.get(key) instanceof JSONObject ) {
				    	tmpTextViewProductSalesTmpTitle = new TextView(getActivity());
				    	tmpTextViewProductSalesTmpTitle.setTextAppearance(getActivity(), R.style.subTitle);
				    	tmpTextViewProductSalesTmpTitle.setText(key);
				    	linearLayoutPcpDistributorSales.addView(tmpTextViewProductSalesTmpTitle, BaseActivity.subTitleLayoutParams);
				    	
				    	productSalesItem = (JSONObject) productSales.get(key);
				    	
				    	tableLayoutPcpDistributorProductSales = new TableLayout(getActivity());
				    	tableLayoutPcpDistributorProductSales.setBackgroundResource(R.drawable.box1);
				    	
				    	tableRowProductSalesTmp1 = new TableRow(getActivity());
				    	textViewProductSalesTmp1a = new TextView(getActivity());
				    	textViewProductSalesTmp1a.setText("Actual Sales To Date");
				    	textViewProductSalesTmp1a.setGravity(Gravity.LEFT);
				    	textViewProductSalesTmp1b = new TextView(getActivity());
				    	textViewProductSalesTmp1b.setText(
								String.format("RM%s (s.u. %s)", 
										productSalesItem.getString("actual_sales_to_date"),
										productSalesItem.getString("actual_quantity_to_date")
										));
				    	textViewProductSalesTmp1b.setGravity(Gravity.RIGHT);
				    	tableRowProductSalesTmp1.addView(textViewProductSalesTmp1a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableRowProductSalesTmp1.addView(textViewProductSalesTmp1b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	// The rows here use FILL_PARENT width inside the table; the totals table
				    	// rows use WRAP_CONTENT.
				    	tableLayoutPcpDistributorProductSales.addView(tableRowProductSalesTmp1, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				    	
				    	tableRowProductSalesTmp2 = new TableRow(getActivity());
				    	textViewProductSalesTmp2a = new TextView(getActivity());
				    	textViewProductSalesTmp2a.setText("Sales Growth vs Last Year");
				    	textViewProductSalesTmp2a.setGravity(Gravity.LEFT);
				    	textViewProductSalesTmp2b = new TextView(getActivity());
				    	textViewProductSalesTmp2b.setText(
								String.format("%s%% (s.u. %s%% unit)", 
										productSalesItem.getString("sales_amount_growth_percentage"),
										productSalesItem.getString("quantity_growth_percentage")
										));
				    	textViewProductSalesTmp2b.setGravity(Gravity.RIGHT);
				    	tableRowProductSalesTmp2.addView(textViewProductSalesTmp2a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableRowProductSalesTmp2.addView(textViewProductSalesTmp2b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableLayoutPcpDistributorProductSales.addView(tableRowProductSalesTmp2, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				    	
				    	tableRowProductSalesTmp3 = new TableRow(getActivity());
				    	textViewProductSalesTmp3a = new TextView(getActivity());
				    	textViewProductSalesTmp3a.setText(String.format("%% of %s Target Sales", productSalesItem.getString("period_code")));
				    	textViewProductSalesTmp3a.setGravity(Gravity.LEFT);
				    	textViewProductSalesTmp3b = new TextView(getActivity());
				    	textViewProductSalesTmp3b.setText(
								String.format("%s%% (s.u. %s%%)", 
										productSalesItem.getString("percentage_sales_amount_by_period"),
										productSalesItem.getString("percentage_quantity_by_period")
										));
				    	textViewProductSalesTmp3b.setGravity(Gravity.RIGHT);
				    	tableRowProductSalesTmp3.addView(textViewProductSalesTmp3a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableRowProductSalesTmp3.addView(textViewProductSalesTmp3b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableLayoutPcpDistributorProductSales.addView(tableRowProductSalesTmp3, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				    	
				    	tableRowProductSalesTmp4 = new TableRow(getActivity());
				    	textViewProductSalesTmp4a = new TextView(getActivity());
				    	textViewProductSalesTmp4a.setText("% of Annual Target Sales");
				    	textViewProductSalesTmp4a.setGravity(Gravity.LEFT);
				    	textViewProductSalesTmp4b = new TextView(getActivity());
				    	textViewProductSalesTmp4b.setText(
								String.format("%s%% (s.u. %s%%)", 
										productSalesItem.getString("percentage_sales_amount_annually"),
										productSalesItem.getString("percentage_quantity_annually")
										));
				    	textViewProductSalesTmp4b.setGravity(Gravity.RIGHT);
				    	tableRowProductSalesTmp4.addView(textViewProductSalesTmp4a, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableRowProductSalesTmp4.addView(textViewProductSalesTmp4b,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
				    	tableLayoutPcpDistributorProductSales.addView(tableRowProductSalesTmp4, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				    	linearLayoutPcpDistributorSales.addView(tableLayoutPcpDistributorProductSales, BaseActivity.tableLayoutParams);
				    }
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the user sees no message, and the screen keeps whatever was
			// built before the failure.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
