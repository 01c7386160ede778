/*
 * Shows the distributor's profile as a two-column table of labels and values, with an Edit button
 * below it. onCreateView builds the table and button, then calls getData. getData either renders a
 * cached response for this API action and BaseActivity.thisUserId, or sends an HTTP GET whose body
 * is written to the cache and then rendered. renderData2Screen parses the body, rebuilds the table
 * rows and stores the business registration and first name in fields that the Edit button later
 * sends to the edit activity. While a network request runs, a progress dialog held in the static
 * BaseActivity.loadingDialog is shown.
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

public class FragmentDstDashboardProfile extends SherlockFragment {

	static final String TAG = "FragmentDstDashboardProfile";

	/**
	 * Argument key whose value is looked up in Content.ITEM_MAP to set mItem; the Edit button also
	 * sends this key as an intent extra.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Action name given to BaseActivity.composeApiUrl; the resulting URL, together with the user
	 * id, is also the cache key.
	 */
	static final String ACTION_GET_DATA = "getDistributorDetail";
	
	/**
	 * Keys looked up in the first object of the response's "data" array.
	 */
	static final String JSON_ID = "id";
	static final String JSON_ACCTTYPE = "account_type";
	static final String JSON_FIRSTNAME = "first_name";
	static final String JSON_LASTNAME = "last_name";
	static final String JSON_FAX = "fax";
	static final String JSON_MOBILEPHONE = "mobile_telephone";
	static final String JSON_OFFICEPHONE = "office_telephone";
	static final String JSON_BUSINESSREG = "business_reg";
	static final String JSON_ADDRESS = "address";
	static final String JSON_ADDRESS2 = "address_line2";
	static final String JSON_ADDRESS3 = "address_line3";
	static final String JSON_POSTCODE = "postal_code";
	static final String JSON_CITY = "city";
	static final String JSON_STATE = "state";
	static final String JSON_COUNTRY = "country";
	/**
	 * Set from the last response that parsed successfully and forwarded by the Edit button; both
	 * stay null until such a render reaches them.
	 */
	String name;
	String businessReg;
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Holds the profile rows; it is created in onCreateView, and renderData2Screen draws nothing
	 * while it is still null.
	 */
	private TableLayout tableLayoutPcpQuickStats;
	private LinearLayout linearLayoutPcpQuickStats;
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDstDashboardProfile() {
	}

	/**
	 * The fragment must be created with an arguments bundle, because getArguments() is
	 * dereferenced without a null check.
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
		View rootView = inflater.inflate(
				R.layout.fragment_common_linearlayout, container, false);

		linearLayoutPcpQuickStats = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutCommon);

		// The table is added before the button, so the rows sit above Edit in the vertical
		// container.
		tableLayoutPcpQuickStats = new TableLayout(getActivity());
		tableLayoutPcpQuickStats.setBackgroundResource(R.drawable.box1);

		// draw a table layout to contain content pass from JSON
		linearLayoutPcpQuickStats.addView(tableLayoutPcpQuickStats,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		final Button btEdit = new Button(getActivity());
		btEdit.setText("Edit");

		LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only top and bottom margins of marginMedium are set; the button fills the parent's
		// width.
		btParams.setMargins(0, getResources()
				.getDimensionPixelOffset(R.dimen.marginMedium), 0,
				getResources().getDimensionPixelOffset(R.dimen.marginMedium));

		linearLayoutPcpQuickStats.addView(btEdit, btParams);

		btEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras carry whatever the last render stored, so both are null if the button
				// is pressed before any data arrives. The item id sent is the fixed "b1.0", not
				// this fragment's own argument.
				Intent detailIntent = new Intent(getActivity(), ActivityDstDashboardProfileEdit.class);
				detailIntent.putExtra(ARG_ITEM_ID, "b1.0");
				detailIntent.putExtra("intent_business", businessReg);
				detailIntent.putExtra("intent_firstname", name);
				startActivity(detailIntent);
			}
		});
		// Called with forceRefresh false, so each time the view is created a valid cached response
		// is shown without a network call.
		getData(BaseActivity.httpClient, false);
		return rootView;
	}

	/**
	 * Re-reads the id argument and re-resolves mItem on every call. Returns an empty string when
	 * the argument is absent or its id is not in ITEM_MAP.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(FragmentDstDashboardProfile.ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(
					FragmentDstDashboardProfile.ARG_ITEM_ID));
		}

		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			return mItem.name;
		} else {
			return "";
		}
	}

	/**
	 * Cache first, then network. When forceRefresh is false and the cacheEnabled preference
	 * (default true) is on, a cached body for this URL and user that passes isValidJson is
	 * rendered and no request is made. Otherwise an HTTP GET is sent: success renders the body and
	 * failure toasts the error message.
	 */
	protected void getData(AsyncHttpClient httpClient, Boolean forceRefresh) {
		Log.v(TAG, "call getData");
		// Final so the anonymous response handler can reuse the same URL as the cache key when it
		// stores the response.
		final String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_DATA);

		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl,
					BaseActivity.thisUserId);
			// A missing or malformed cache entry falls through to the network request below.
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return; // don't do request if we are using cache
			}
		}

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is kept in the static BaseActivity.loadingDialog so onFinish can
				// dismiss it; the edit form uses the same field.
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog is closed on either
				// path.
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				// The fragment may be detached by the time the response arrives; getActivity() is
				// then null, so only the log entry is written.
				if (getActivity() != null)
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				// The response is cached only when its status is "success", so a later cache read
				// never returns a body with any other status.
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
				renderData2Screen(response);
			}
		});
	}

	/**
	 * Removing every row first means a repeat render replaces the table instead of appending a
	 * second set of rows.
	 */
	private void resetScreen() {
		tableLayoutPcpQuickStats.removeAllViews();
	}

	/**
	 * A body whose status is not "success" is ignored and the current rows stay in place. A
	 * missing key or malformed JSON throws inside the try and is only logged, and any rows added
	 * before the failing key stay on screen.
	 */
	private void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			if (status.equals("success")) {
				if (tableLayoutPcpQuickStats != null) {
					resetScreen();

					// Only the first element of "data" is read; an empty array throws and is
					// caught below.
					JSONObject data = json.getJSONArray("data").getJSONObject(0);
					// Stored before any row is drawn, so the Edit extras are updated even when a
					// later key is missing.
					businessReg = data.getString(JSON_BUSINESSREG);
					name = data.getString(JSON_FIRSTNAME);

					// Each row pairs a label with a value, each weighted .5, so the two columns
					// split the row width equally.
					TableRow tableRowTmp1 = new TableRow(getActivity());
					TextView textViewTmp1a = new TextView(getActivity());
					// This row shows the first_name value, the same string kept in name.
					textViewTmp1a.setText("Company Name");
					textViewTmp1a.setGravity(Gravity.LEFT);
					TextView textViewTmp1b = new TextView(getActivity());
					textViewTmp1b.setText(data.getString(JSON_FIRSTNAME));
					textViewTmp1b.setGravity(Gravity.LEFT);
					tableRowTmp1.addView(textViewTmp1a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp1.addView(textViewTmp1b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp1,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));

					TableRow tableRowTmp2 = new TableRow(getActivity());
					TextView textViewTmp2a = new TextView(getActivity());
					textViewTmp2a.setText("Business Reg. No.");
					textViewTmp2a.setGravity(Gravity.LEFT);
					TextView textViewTmp2b = new TextView(getActivity());
					textViewTmp2b.setText(data.getString(JSON_BUSINESSREG));
					textViewTmp2b.setGravity(Gravity.LEFT);
					tableRowTmp2.addView(textViewTmp2a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp2.addView(textViewTmp2b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp2,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));

					TableRow tableRowTmp3 = new TableRow(getActivity());
					TextView textViewTmp3a = new TextView(getActivity());
					textViewTmp3a.setText("Office Tel");
					textViewTmp3a.setGravity(Gravity.LEFT);
					TextView textViewTmp3b = new TextView(getActivity());
					textViewTmp3b.setText(data.getString(JSON_OFFICEPHONE));
					textViewTmp3b.setGravity(Gravity.LEFT);
					tableRowTmp3.addView(textViewTmp3a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp3.addView(textViewTmp3b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp3,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));

					TableRow tableRowTmp4 = new TableRow(getActivity());
					TextView textViewTmp4a = new TextView(getActivity());
					textViewTmp4a.setText("Office Fax");
					textViewTmp4a.setGravity(Gravity.LEFT);
					TextView textViewTmp4b = new TextView(getActivity());
					textViewTmp4b.setText(data.getString(JSON_FAX));
					textViewTmp4b.setGravity(Gravity.LEFT);
					tableRowTmp4.addView(textViewTmp4a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp4.addView(textViewTmp4b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp4,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));

					TableRow tableRowTmp5 = new TableRow(getActivity());
					TextView textViewTmp5a = new TextView(getActivity());
					textViewTmp5a.setText("Office Address");
					textViewTmp5a.setGravity(Gravity.LEFT);
					TextView textViewTmp5b = new TextView(getActivity());
					textViewTmp5b.setText(data.getString(JSON_ADDRESS));
					textViewTmp5b.setGravity(Gravity.LEFT);
					tableRowTmp5.addView(textViewTmp5a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp5.addView(textViewTmp5b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp5,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
					// This row and the next three have empty labels, so the remaining address
					// parts line up in the value column under "Office Address".
					TableRow tableRowTmp6 = new TableRow(getActivity());
					TextView textViewTmp6a = new TextView(getActivity());
					textViewTmp6a.setText("");
					textViewTmp6a.setGravity(Gravity.LEFT);
					TextView textViewTmp6b = new TextView(getActivity());
					textViewTmp6b.setText(data.getString(JSON_ADDRESS2));
					textViewTmp6b.setGravity(Gravity.LEFT);
					tableRowTmp6.addView(textViewTmp6a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp6.addView(textViewTmp6b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp6,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
					TableRow tableRowTmp7 = new TableRow(getActivity());
					TextView textViewTmp7a = new TextView(getActivity());
					textViewTmp7a.setText("");
					textViewTmp7a.setGravity(Gravity.LEFT);
					TextView textViewTmp7b = new TextView(getActivity());
					textViewTmp7b.setText(data.getString(JSON_ADDRESS3));
					textViewTmp7b.setGravity(Gravity.LEFT);
					tableRowTmp7.addView(textViewTmp7a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp7.addView(textViewTmp7b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp7,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
					TableRow tableRowTmp8 = new TableRow(getActivity());
					TextView textViewTmp8a = new TextView(getActivity());
					textViewTmp8a.setText("");
					textViewTmp8a.setGravity(Gravity.LEFT);
					TextView textViewTmp8b = new TextView(getActivity());
					// Postcode and city share one cell, joined by a space: postal_code "12345" and
					// city "Springfield" show as "12345 Springfield".
					textViewTmp8b.setText(data.getString(JSON_POSTCODE) + " "
							+ data.getString(JSON_CITY));
					textViewTmp8b.setGravity(Gravity.LEFT);
					tableRowTmp8.addView(textViewTmp8a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp8.addView(textViewTmp8b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp8,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));					

					TableRow tableRowTmp9 = new TableRow(getActivity());
					TextView textViewTmp9a = new TextView(getActivity());
					textViewTmp9a.setText("");
					textViewTmp9a.setGravity(Gravity.LEFT);
					TextView textViewTmp9b = new TextView(getActivity());
					// State and country are joined the same way in the last row.
					textViewTmp9b.setText(data.getString(JSON_STATE) + " "
							+ data.getString(JSON_COUNTRY));
					textViewTmp9b.setGravity(Gravity.LEFT);
					tableRowTmp9.addView(textViewTmp9a,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableRowTmp9.addView(textViewTmp9b,
							new TableRow.LayoutParams(
									TableRow.LayoutParams.MATCH_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, .5f));
					tableLayoutPcpQuickStats.addView(tableRowTmp9,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.WRAP_CONTENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}

		} catch (Exception e) {
			// Nothing is shown to the user here; the screen keeps whatever was drawn before the
			// error.
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
