/*
 * Lets the user enter a title, description and start and end dates for a new announcement, and
 * sends them to the server as a GET request. onCreateView binds the form views and a submit
 * listener. On click, the listener formats both DatePicker values as year-month-day and passes
 * them with the text fields to getData. getData builds the URL through BaseActivity.composeApiUrl
 * and sends it on the shared BaseActivity.httpClient. The response handler shows the shared
 * loading dialog around the request, and on a "success" status it shows a toast and finishes the
 * host activity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentPcpMarketingSupportManagementAnnouncementAdd extends
		SherlockFragment {
	static final String ACTION_ADD_ANNOUNCEMENT = "pcpAnnouncementAdd";
	static final String PARAM_TITLE = "infoName";
	static final String PARAM_DESC = "infoDescription";
	static final String PARAM_ENDDATE = "endDate";
	static final String PARAM_STARTDATE = "startDate";
	static final String TAG = FragmentPcpMarketingSupportManagementAnnouncementAdd.class
			.getSimpleName();
	public static final String ARG_ITEM_ID = "item_id";
	protected EditText etTitle;
	protected EditText etDesc;
	protected DatePicker dpStart;
	protected DatePicker dpEnd;
	protected Button btSubmit;
	/**
	 * Looked up from Content.ITEM_MAP by the item_id argument; stays null when the argument is
	 * absent or the key is not in the map, and then getTitle returns an empty string.
	 */
	private Content.Item mItem;
	private Activity mActivity;

	public FragmentPcpMarketingSupportManagementAnnouncementAdd() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for the response callbacks, which run after the click and need a Context for
		// toasts, the progress dialog and finishing the screen.
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments bundle.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(
						R.layout.fragment_pcp_marketingsupportmanagement_announcementadd,
						container, false);

		etDesc = (EditText) rootView
				.findViewById(R.id.editTextMarketingAnnouncementAddDesc);
		etTitle = (EditText) rootView
				.findViewById(R.id.editTextMarketingAnnouncementAddTitle);
		dpStart = (DatePicker) rootView
				.findViewById(R.id.datePickerMarketingAnnouncementAddStartDate);
		dpEnd = (DatePicker) rootView
				.findViewById(R.id.datePickerMarketingAnnouncementAddEndDate);
		btSubmit = (Button) rootView
				.findViewById(R.id.buttonMarketingAnnouncementAddSubmit);

		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get values
				String name = etTitle.getText().toString();
				String desc = etDesc.getText().toString();
				// DatePicker months are zero-based, so 1 is added before padding: month index 2
				// with day 5 becomes "03" and "05", and %04d pads the year to four digits.
				String startYear = String.format("%04d", dpStart.getYear());
				String startMonth = String.format("%02d",
						(dpStart.getMonth() + 1));
				String startDay = String
						.format("%02d", dpStart.getDayOfMonth());
				String endYear = String.format("%04d", dpEnd.getYear());
				String endMonth = String.format("%02d", (dpEnd.getMonth() + 1));
				String endDay = String.format("%02d", dpEnd.getDayOfMonth());
				// Both dates go to the server in the same year-month-day form with hyphens.
				String startDate = startYear + "-" + startMonth + "-" + startDay;
				String endDate = endYear + "-" + endMonth + "-" + endDay;

				// grab data
				getData(BaseActivity.httpClient, name, desc, startDate, endDate);
			}
		});

		return rootView;
	}

	/**
	 * Re-reads mItem from the arguments on each call, so it still finds the item if onCreate has
	 * not run yet, as long as the arguments are set.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		String title = "";
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			title = mItem.name;
		}
		return title;
	}

	/**
	 * The four form values become query parameters under the PARAM_* keys, and
	 * ACTION_ADD_ANNOUNCEMENT selects the server action; the HashMap gives them no fixed order.
	 */
	private void getData(AsyncHttpClient httpClient, final String paramName,
			final String paramDesc, final String paramStartDate,
			final String paramEndDate) {
		Log.v(TAG, "call getData");

		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAM_TITLE, paramName);
		apiUrlParams.put(PARAM_DESC, paramDesc);
		apiUrlParams.put(PARAM_ENDDATE, paramEndDate);
		apiUrlParams.put(PARAM_STARTDATE, paramStartDate);

		String apiUrl = BaseActivity.composeApiUrl(ACTION_ADD_ANNOUNCEMENT, "",
				apiUrlParams);

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is created only when the shared one is not already showing, so
				// overlapping requests share one dialog; loadingDialog is dereferenced here, so
				// BaseActivity must have set it before the first request.
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							mActivity, "",
							"Loading... Please wait.", true);
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog is dismissed either
				// way.
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network or HTTP failures show the error message; the form stays open so the user
				// can submit again.
				Log.v(TAG, "failed to login: " + error.getMessage());
				// Show Toast
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					// A missing "status" or "msg" key, or a non-JSON body, throws into the catch
					// below, which shows a generic error.
					if (json.getString("status").equals("success")) {
						Toast.makeText(mActivity,
								"Successfully added " + paramName, Toast.LENGTH_SHORT)
								.show();
						// Closing the host activity returns the user to the previous screen once
						// the add is confirmed.
						mActivity.finish();
					} else {
						String errorMsg = json.getString("msg");
						Toast.makeText(mActivity, errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: "
							+ e.getMessage());
					Toast.makeText(mActivity, "Failed to add announcement", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
