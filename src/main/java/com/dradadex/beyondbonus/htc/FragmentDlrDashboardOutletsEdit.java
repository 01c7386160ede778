/*
 * Edits one outlet's code, name, phone, fax and address. onCreateView fills five text fields from
 * the OutletItem in the fragment arguments under INTENT_ITEM. The submit button reads the fields
 * and calls getData, which sends them with the outlet id as parameters of a GET request. On a
 * "success" status the hosting activity finishes after a toast; otherwise the server's "msg" or
 * the parse error is shown, and the form stays open for another try.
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

public class FragmentDlrDashboardOutletsEdit extends SherlockFragment {
	static final String TAG = "FragmentDlrDashboardOutletsEdit";
	
	/**
	 * Action name passed to BaseActivity.composeApiUrl to build the edit request.
	 */
	static final String ACTION_EDIT_OUTLET = "dlrOutletEdit";
	static final String INTENT_ITEM = "intent_item";
	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * Request parameter names for the six values; the id comes from the OutletItem and has no
	 * input field.
	 */
	static final String PARAM_ID = "outletId";
	static final String PARAM_CODE = "outletCode";
	static final String PARAM_NAME = "outletName";
	static final String PARAM_TEL = "contactTel";
	static final String PARAM_FAX = "fax";
	static final String PARAM_ADDRESS = "address";
	
	protected EditText etAddress, etCode, etFax, etName, etTel;
	protected Button btSubmit;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDashboardOutletsEdit() {
	}
	
	private Activity mActivity;
    private Content.Item mItem;
    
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
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold an OutletItem under INTENT_ITEM; if they do not, oi is null and
		// the setText calls below throw.
		final OutletItem oi = (OutletItem)(getArguments().getParcelable(INTENT_ITEM));
		
		View rootView = inflater.inflate(
				R.layout.fragment_dlr_dashboard_outlet_edit,
				container, false);
		
		etAddress = (EditText)rootView.findViewById(R.id.et_address);
		etCode = (EditText)rootView.findViewById(R.id.et_code);
		etFax = (EditText)rootView.findViewById(R.id.et_fax);
		etName = (EditText)rootView.findViewById(R.id.et_name);
		etTel = (EditText)rootView.findViewById(R.id.et_tel);
		btSubmit = (Button)rootView.findViewById(R.id.bt_submit);
		
		etAddress.setText(oi.address);
		etCode.setText(oi.code);
		etFax.setText(oi.fax);
		etName.setText(oi.title);
		etTel.setText(oi.tel);
		
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read when the button is pressed, so any change made after the
				// form loaded is sent.
				String paramCode = etCode.getText().toString();
				String paramName = etName.getText().toString();
				String paramTel = etTel.getText().toString();
				String paramFax = etFax.getText().toString();
				String paramAddress = etAddress.getText().toString();
				
				// The id comes from oi, not from a field, so the user cannot change which outlet
				// is updated.
				getData(BaseActivity.httpClient, oi.id, paramCode, paramName, paramTel, paramFax, paramAddress);
			}
		});
				
		return rootView;
	}
	
	/**
     * Returns the title of the item this fragment is presenting.
     */
    public String getTitle() {
    	Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(
                    ARG_ITEM_ID));
        }
        String title = "";
        if (mItem != null) {
            Log.v(TAG, "getTitle return " + mItem.name);
            title = mItem.name;
        }
        return title;
    }
	
	/**
	 * paramName is final because the response handler below uses it in its toasts.
	 */
	private void getData(AsyncHttpClient httpClient, String paramId, String paramCode, final String paramName, String paramTel, String paramFax, String paramAddress) {
		Log.v(TAG, "call getData");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAM_ID, paramId);
		apiUrlParams.put(PARAM_CODE, paramCode);
		apiUrlParams.put(PARAM_NAME, paramName);
		apiUrlParams.put(PARAM_TEL, paramTel);
		apiUrlParams.put(PARAM_FAX, paramFax);
		apiUrlParams.put(PARAM_ADDRESS, paramAddress);
		// The six values are passed as URL parameters, and the second argument is left empty.
		String apiUrl = BaseActivity.composeApiUrl(ACTION_EDIT_OUTLET, "", apiUrlParams);
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Opens a progress dialog only if none is showing in the shared field, so a second
				// submit during a request does not stack dialogs.
				if (BaseActivity.loadingDialog == null || !BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog
							.show(mActivity,
									"",
									mActivity.getString(R.string.msg_loading),
									true);
				}
			}

			@Override
			public void onFinish() {
				// Hide progress dialog
				if (BaseActivity.loadingDialog != null) {
					// Dismisses whichever dialog the shared field points to, whether this request
					// opened it or an earlier one did.
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On a network failure the exception message is shown and the form keeps the
				// user's input.
				Log.v(TAG, "failed to login: " + e.getMessage());
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");

					if (status.equals("success")) {
						// Closing the activity returns to the outlet list.
						Toast.makeText(mActivity, "Successfully updated " + paramName, Toast.LENGTH_SHORT).show();
						// Closing returns to the outlet list, which reloads from the server
						// because editOutlet set restartPage.
						mActivity.finish();
					} else {
						// A non-success reply must carry "msg". If it is absent, the exception is
						// logged and shown to the user.
						String msg = json.getString("msg");
						Log.w(TAG, "Error: " + msg);
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Catches malformed JSON, a missing "status" and a missing "msg", and names
					// the outlet in the toast.
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to update " + paramName + ": " + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
