/*
 * Shows an existing announcement in the add screen's form for editing and sends the edited values
 * to the server. The announcement arrives as a MarketingAnnouncementItem in the arguments, and the
 * form's status label and spinner are made visible. onCreateView fills the fields from the item:
 * it turns the item's day-month-year dates into DatePicker values and selects the matching ACTIVE
 * or INACTIVE entry. The submit listener reformats the pickers as year-month-day and passes them,
 * the item id and the chosen status to getData. getData sends the edit request on
 * BaseActivity.httpClient under the shared loading dialog and finishes the host activity when the
 * server reports success.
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
import android.widget.TextView;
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

import org.json.JSONObject;

public class FragmentPcpMarketingSupportManagementAnnouncementEdit extends
		SherlockFragment {
	static final String ACTION_EDIT_ANNOUNCEMENT = "pcpAnnouncementEdit";
	/**
	 * Key of the parcelable MarketingAnnouncementItem in the arguments; onCreateView reads its
	 * fields without a null check, so it must be present.
	 */
	static final String INTENT_ITEM = "intent_item";
	static final String PARAM_ID = "id";
	static final String PARAM_TITLE = "infoName";
	static final String PARAM_DESC = "infoDescription";
	static final String PARAM_STATUS = "status";
	static final String PARAM_ENDDATE = "endDate";
	static final String PARAM_STARTDATE = "startDate";
	static final String TAG = FragmentPcpMarketingSupportManagementAnnouncementEdit.class
			.getSimpleName();
	public static final String ARG_ITEM_ID = "item_id";
	protected EditText etTitle;
	protected EditText etDesc;
	protected DatePicker dpStart;
	protected DatePicker dpEnd;
	protected Button btSubmit;
	protected TextView tvStatus;
	protected Spinner spStatus;
	protected ArrayAdapter<String> arrayAdapterStatus;
	/**
	 * Backing list for the status spinner; the adapter's add calls in onCreateView append the
	 * status strings to it.
	 */
	protected List<String> listStatus = new ArrayList<String>();
	private Content.Item mItem;
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Final so the submit listener can read the item's id when the button is pressed.
		final MarketingAnnouncementItem mai = getArguments().getParcelable(INTENT_ITEM);
		// Reuses the add screen's layout; only the status label and spinner are set to VISIBLE
		// here.
		View rootView = inflater
				.inflate(
						R.layout.fragment_pcp_marketingsupportmanagement_announcementadd,
						container, false);

		etDesc = (EditText) rootView
				.findViewById(R.id.editTextMarketingAnnouncementAddDesc);
		etTitle = (EditText) rootView
				.findViewById(R.id.editTextMarketingAnnouncementAddTitle);
		tvStatus = (TextView) rootView
				.findViewById(R.id.textViewMarketingAnnouncementAddStatus);
		spStatus = (Spinner) rootView
				.findViewById(R.id.sp_status);
		tvStatus.setVisibility(View.VISIBLE);
		spStatus.setVisibility(View.VISIBLE);
		
		dpStart = (DatePicker) rootView
				.findViewById(R.id.datePickerMarketingAnnouncementAddStartDate);
		dpEnd = (DatePicker) rootView
				.findViewById(R.id.datePickerMarketingAnnouncementAddEndDate);
		btSubmit = (Button) rootView
				.findViewById(R.id.buttonMarketingAnnouncementAddSubmit);

		arrayAdapterStatus = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, listStatus);
		arrayAdapterStatus
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStatus.setAdapter(arrayAdapterStatus);
		etDesc.setText(mai.description);
		etTitle.setText(mai.title);
		arrayAdapterStatus.add("ACTIVE");
		arrayAdapterStatus.add("INACTIVE");
		
		// set status
		for(int i=0;i<2;i++) {
			// The match is case-sensitive; if the item's status equals neither entry, no selection
			// is made and the spinner shows its first entry, ACTIVE.
			if (arrayAdapterStatus.getItem(i).equals(mai.status)) {
				spStatus.setSelection(i);
				break;
			}
		}
		

		// The item's dates are read day first, so a string with day 05 and month 03 gives
		// Calendar.MONTH 2; SimpleDateFormat is lenient by default, so out-of-range fields roll
		// over instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		// Both calendars start at the current time, so a date that fails to parse leaves its
		// picker on today. Both parses share one try, so if the start date fails the end date is
		// never parsed.
		Calendar cStartDate = Calendar.getInstance();
		Calendar cEndDate = Calendar.getInstance();
		try {
			cStartDate.setTime(formatter.parse(mai.startDate));
			cEndDate.setTime(formatter.parse(mai.endDate));
			Log.v(TAG, "startDate: " + mai.startDate + " endDate: "
					+ mai.endDate);
		} catch (ParseException e) {
			Log.w(TAG, "ParseException: " + e.toString());
		}

		// Calendar.MONTH is zero-based like DatePicker's month, so it passes through unchanged.
		// With a null listener, picker changes are only read when the form is submitted.
		dpStart.init(cStartDate.get(Calendar.YEAR),
				cStartDate.get(Calendar.MONTH),
				cStartDate.get(Calendar.DAY_OF_MONTH), null);
		dpEnd.init(cEndDate.get(Calendar.YEAR),
				cEndDate.get(Calendar.MONTH),
				cEndDate.get(Calendar.DAY_OF_MONTH), null);

		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get values
				String name = etTitle.getText().toString();
				String desc = etDesc.getText().toString();
				// The spinner holds the status strings added above, so the value sent is one of
				// them.
				String status = spStatus.getSelectedItem().toString();
				String id = Integer.toString(mai.id);
				// Same conversion as the add screen: month index 2 is sent as "03", and day and
				// month are padded to two digits.
				String startYear = String.format("%04d", dpStart.getYear());
				String startMonth = String.format("%02d",
						(dpStart.getMonth() + 1));
				String startDay = String
						.format("%02d", dpStart.getDayOfMonth());
				String endYear = String.format("%04d", dpEnd.getYear());
				String endMonth = String.format("%02d", (dpEnd.getMonth() + 1));
				String endDay = String.format("%02d", dpEnd.getDayOfMonth());
				String startDate = startYear + "-" + startMonth + "-" + startDay;
				String endDate = endYear + "-" + endMonth + "-" + endDay;

				// grab data
				getData(BaseActivity.httpClient, name, desc, startDate, endDate,
						id, status);
			}
		});

		return rootView;
	}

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
	 * Sends the same four fields as the add request, plus the item id and status, under
	 * ACTION_EDIT_ANNOUNCEMENT.
	 */
	private void getData(AsyncHttpClient httpClient, final String paramName,
			final String paramDesc, final String paramStartDate,
			final String paramEndDate, final String id, final String paramStatus) {
		Log.v(TAG, "call getData");

		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAM_TITLE, paramName);
		apiUrlParams.put(PARAM_DESC, paramDesc);
		apiUrlParams.put(PARAM_ENDDATE, paramEndDate);
		apiUrlParams.put(PARAM_STARTDATE, paramStartDate);
		apiUrlParams.put(PARAM_ID, id);
		apiUrlParams.put(PARAM_STATUS, paramStatus);

		String apiUrl = BaseActivity.composeApiUrl(ACTION_EDIT_ANNOUNCEMENT,
				"", apiUrlParams);

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is created only when none is showing; loadingDialog must already be
				// set by BaseActivity, because it is dereferenced here.
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(
							mActivity, "",
							getString(R.string.msg_loading), true);
				}
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog never stays open after a
				// finished request.
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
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
					// A success response finishes the activity. Any other status shows the
					// server's "msg" text. Parse errors show a generic error.
					if (json.getString("status").equals("success")) {
						Toast.makeText(mActivity, "Successfully edited " + paramName, Toast.LENGTH_SHORT).show();
						// Closing the host activity ends editing once the server confirms the
						// change.
						mActivity.finish();
					} else {
						String errorMsg = json.getString("msg");
						Toast.makeText(mActivity, errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: "
							+ e.getMessage());
					e.printStackTrace();
					Toast.makeText(mActivity, "Failed to edit announcement", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
