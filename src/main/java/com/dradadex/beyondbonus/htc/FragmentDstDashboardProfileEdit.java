/*
 * Presents a form for editing the distributor profile and submits it to the server. onCreateView
 * binds the form fields, pre-fills the name and business registration from the fragment arguments,
 * and wires Submit and Cancel. Submit reads every field and passes the strings to getData, which
 * packs them into named request parameters, composes the URL for the edit action and sends an HTTP
 * GET. A success response closes the hosting activity; otherwise the server's message or a generic
 * error is toasted and the form stays open.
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
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentDstDashboardProfileEdit extends SherlockFragment {

	static final String TAG = "FragmentDstDashboardProfileEdit";

	public static final String ARG_ITEM_ID = "item_id";
	static final String ACTION_EDIT = "distEditDetail";
	
	/**
	 * Request parameter names for the edit action. Some are spelled differently from the keys the
	 * profile screen reads, for example officeTelephone here and office_telephone there.
	 */
	static final String PARAM_NAME = "name";
	static final String PARAM_FAX = "fax";
	static final String PARAM_PHONE = "officeTelephone";
	static final String PARAM_BUSINESSREG = "businessReg";
	static final String PARAM_ADDRESS1 = "address";
	static final String PARAM_ADDRESS2 = "addressLine2";
	static final String PARAM_ADDRESS3 = "addressLine3";
	static final String PARAM_POSTCODE = "postalCode";
	static final String PARAM_CITY = "city";
	static final String PARAM_STATE = "state";
	static final String PARAM_COUNTRY = "country";
	/**
	 * Argument keys whose values pre-fill the name and registration fields.
	 */
	static final String ARG_FIRSTNAME = "arg_name";
	static final String ARG_BUSINESS = "arg_business";
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;
	/**
	 * Captured in onAttach; the HTTP callbacks and Cancel use this reference instead of calling
	 * getActivity() again.
	 */
	private Activity mActivity;
	
	/**
	 * Bound in onCreateView from fragment_profileedit and read only when Submit is pressed.
	 */
	protected EditText etName;
	protected EditText etRegNum;
	protected EditText etPhone;
	protected EditText etFax;
	protected EditText etAddress1;
	protected EditText etAddress2;
	protected EditText etAddress3;
	protected EditText etPostcode;
	protected EditText etCity;
	protected EditText etState;
	protected EditText etCountry;
	protected Button btSubmit;
	protected Button btCancel;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDstDashboardProfileEdit() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires an arguments bundle, because getArguments() is dereferenced without a null
		// check.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_profileedit, container, false);

		etName 		 = (EditText) rootView.findViewById(R.id.et_name);
		etRegNum 	 = (EditText) rootView.findViewById(R.id.et_reg_num);
		etPhone 	 = (EditText) rootView.findViewById(R.id.et_phone);
		etFax  		 = (EditText) rootView.findViewById(R.id.et_fax);
		etAddress1   = (EditText) rootView.findViewById(R.id.et_address1);
		etAddress2   = (EditText) rootView.findViewById(R.id.et_address2);
		etAddress3   = (EditText) rootView.findViewById(R.id.et_address3);
		etPostcode   = (EditText) rootView.findViewById(R.id.et_postcode);
		etCity   	 = (EditText) rootView.findViewById(R.id.et_city);
		etState   	 = (EditText) rootView.findViewById(R.id.et_state);
		etCountry 	 = (EditText) rootView.findViewById(R.id.et_country);
		btSubmit  	 = (Button) 	rootView.findViewById(R.id.bt_submit);	
		btCancel  	 = (Button) 	rootView.findViewById(R.id.bt_cancel);
		
		// Only name and registration are pre-filled. The other fields start empty, and whatever
		// they hold when Submit is pressed, including empty strings, is sent.
		etName.setText(getArguments().getString(ARG_FIRSTNAME));
		etRegNum.setText(getArguments().getString(ARG_BUSINESS));
		
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name     = etName.getText().toString();
				String regnum   = etRegNum.getText().toString();
				String phone 	= etPhone.getText().toString();
				String fax  	= etFax.getText().toString();
				String address1  	= etAddress1.getText().toString();
				String address2  	= etAddress2.getText().toString();
				String address3  	= etAddress3.getText().toString();
				String postcode = etPostcode.getText().toString();
				String city     = etCity.getText().toString();
				String state  	= etState.getText().toString();
				String country  = etCountry.getText().toString();

				// Arguments are positional and must follow getData's parameter order: the three
				// address lines, registration, city, country, fax, name, phone, postcode, state.
				// Reordering either side sends a value under the wrong parameter.
				getData(BaseActivity.httpClient, address1, address2, address3, regnum, city, country, fax, name, phone, postcode, state);
				
			}
		});
		
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the hosting activity without sending anything.
				mActivity.finish();
			}
		});
		
		return rootView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(FragmentDstDashboardProfileEdit.ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(
					FragmentDstDashboardProfileEdit.ARG_ITEM_ID));
		}

		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			return mItem.name;
		} else {
			return "";
		}
	}
	
	/**
	 * Every field becomes an entry keyed by its PARAM_ name, so all eleven are sent even when
	 * empty. composeApiUrl builds the URL from the action and this map, and the update goes out as
	 * a GET.
	 */
	private void getData(AsyncHttpClient httpClient, String address1, String address2, String address3, String businessreg, String city, String country, String fax, String name, String phone, String postcode, String state) {
		Log.v(TAG, "call getData");
		final HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAM_ADDRESS1, address1);
		apiUrlParams.put(PARAM_ADDRESS2, address2);
		apiUrlParams.put(PARAM_ADDRESS3, address3);
		apiUrlParams.put(PARAM_BUSINESSREG, businessreg);
		apiUrlParams.put(PARAM_CITY, city);
		apiUrlParams.put(PARAM_COUNTRY, country);
		apiUrlParams.put(PARAM_FAX, fax);
		apiUrlParams.put(PARAM_NAME, name);
		apiUrlParams.put(PARAM_PHONE, phone);
		apiUrlParams.put(PARAM_POSTCODE, postcode);
		apiUrlParams.put(PARAM_STATE, state);
		
		String apiUrl =  BaseActivity.composeApiUrl(ACTION_EDIT, "", apiUrlParams);

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// A new dialog is opened only when the shared one is not already showing, so a
				// dialog left from an earlier request may be reused; onFinish then dismisses
				// whichever dialog the field holds.
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
				}
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					// Success toasts a confirmation and finishes the activity. A non-success body
					// shows the server's "msg" text and keeps the form open for correction.
					if (status.equals("success")) {
						Toast.makeText(mActivity, "Successfully edited profile", Toast.LENGTH_SHORT).show();
						mActivity.finish();
					} else {
						String errorMsg = json.getString("msg");
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A body that fails to parse, or a non-success body without "msg", is
					// logged and a generic error is shown. The form stays open.
					Log.v(TAG, "failed to parse grabbed data: "
							+ e.getMessage());
					Toast.makeText(mActivity, "Failed to edit profile", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
