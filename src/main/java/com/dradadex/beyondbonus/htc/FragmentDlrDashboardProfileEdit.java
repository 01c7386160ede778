/*
 * Shows a form for editing a dealer's profile and sends its eleven fields to the "dlrEditDetail"
 * API action. onCreateView binds the form fields, pre-fills name and business registration from
 * the fragment arguments, and wires two buttons. Submit reads every field and calls getData, which
 * builds a parameter map, composes the URL and sends an asynchronous GET. A "success" status
 * toasts and closes the host activity, while any other status shows the server's message and keeps
 * the form open. Cancel closes the host activity without sending anything.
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

public class FragmentDlrDashboardProfileEdit extends SherlockFragment {
	static final String TAG = "FragmentDlrDashboardProfileEdit";
	
    public static final String ARG_ITEM_ID = "item_id";

    
    /**
     * Action name passed to BaseActivity.composeApiUrl along with the parameter map.
     */
    static final String ACTION_EDIT = "dlrEditDetail";
    
    /**
     * Query-parameter names under which getData sends each form field.
     */
    static final String PARAM_NAME = "name";
    static final String PARAM_BUSINESSREG = "businessReg";
    static final String PARAM_PHONE = "officeTelephone";
    static final String PARAM_FAX = "fax";
    static final String PARAM_ADDRESS1 = "address";
    static final String PARAM_ADDRESS2 = "addressLine2";
    static final String PARAM_ADDRESS3 = "addressLine3";
    static final String PARAM_POSTCODE = "postalCode";
    static final String PARAM_CITY = "city";
    static final String PARAM_STATE = "state";
    static final String PARAM_COUNTRY = "country";
    
    /**
     * Argument keys read in onCreateView to pre-fill the name and business registration fields.
     */
    static final String ARG_FIRSTNAME = "arg_name";
    static final String ARG_BUSINESS = "arg_business";
    
    private Content.Item mItem;
    protected Button btSubmit;
    protected Button btCancel;
    /**
     * Captured in onAttach so the button and HTTP callbacks can reach the host activity for
     * toasts, dialogs and finish().
     */
    private Activity mActivity;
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

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the activity now being attached, the same
        // one passed in as the parameter.
        mActivity = getActivity();
    }
    
    public FragmentDlrDashboardProfileEdit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(
                    getArguments().getString(ARG_ITEM_ID));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
        View rootView = inflater.inflate(R.layout.fragment_profileedit, container, false);
        
        // Each lookup casts to EditText, so the inflated layout must contain these ids with
        // EditText views or a ClassCastException follows.
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etRegNum = (EditText) rootView.findViewById(R.id.et_reg_num);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etFax = (EditText) rootView.findViewById(R.id.et_fax);
        etAddress1 = (EditText) rootView.findViewById(R.id.et_address1);
        etAddress2 = (EditText) rootView.findViewById(R.id.et_address2);
        etAddress3 = (EditText) rootView.findViewById(R.id.et_address3);
        etPostcode = (EditText) rootView.findViewById(R.id.et_postcode);
        etCity = (EditText) rootView.findViewById(R.id.et_city);
        etState = (EditText) rootView.findViewById(R.id.et_state);
        etCountry = (EditText) rootView.findViewById(R.id.et_country);
        
        btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        btCancel = (Button) rootView.findViewById(R.id.bt_cancel);


        // Only name and business registration are pre-filled; the other nine fields start empty
        // and are sent as empty strings unless the user types something.
        etName.setText(getArguments().getString(ARG_FIRSTNAME));
        etRegNum.setText(getArguments().getString(ARG_BUSINESS));
        
        
        
        
        
        btSubmit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View rootView) {
            	
                	String name = etName.getText().toString();
    				String regnum = etRegNum.getText().toString();
    				String phone = etPhone.getText().toString();
    				String fax = etFax.getText().toString();
    				
    				String address1 = etAddress1.getText().toString();
    				String address2 = etAddress2.getText().toString();
    				String address3 = etAddress3.getText().toString();
    				String postcode = etPostcode.getText().toString();
    				String city = etCity.getText().toString();
    				String state = etState.getText().toString();
    				String country = etCountry.getText().toString();
    				
    				// The call is positional and every argument is a String, so the order must
    				// match getData's parameter list (address1, address2, address3, businessreg,
    				// city, country, fax, name, phone, postcode, state); a swap still compiles but
    				// sends fields under the wrong names.
    				getData(BaseActivity.httpClient, address1, address2, address3, regnum, city, country, fax, name, phone, postcode, state);

            }
          });

        
        btCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View rootView) {
            	
            		// Closes the whole host activity rather than just this fragment, so nothing is
            		// saved or sent.
            		mActivity.finish();

            }
          });
        
        return rootView;
    }
    
    /**
     * Same lookup as in onCreate, repeated on each call, returning an empty string when no
     * matching item exists.
     */
    public String getTitle() {
        Log.v(TAG, "call getTitle");
        
    	if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(
                    getArguments().getString(ARG_ITEM_ID));
        }
        
        String title = "";
        
        if (mItem != null) {
        	Log.v(TAG, "getTitle return " + mItem.name);
        	title = mItem.name;
        }
        
        return title;
    }
    

    private void getData(AsyncHttpClient httpClient, String address1, String address2, String address3, String businessreg, String city, String country, String fax, String name, String phone, String postcode, String state) {
        Log.v(TAG, "call getData");
       

		// Every field is sent, including empty ones, since each is put into the map
		// unconditionally.
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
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
        // The map becomes part of the GET URL built by composeApiUrl; no request body is sent.
        String apiUrl = BaseActivity.composeApiUrl(ACTION_EDIT,"",apiUrlParams);
        
        // api call
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
	            // A new dialog is opened only when the shared one is not already showing, so
	            // overlapping requests do not stack dialogs.
	            if (!BaseActivity.loadingDialog.isShowing())
	                BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				// Uses the stored mActivity rather than getActivity(), so the toast still has a
				// context after the fragment detaches.
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				
				// action
				try {
					// Throws on a body that is not JSON, which the catch below turns into the
					// generic failure toast.
					JSONObject responseObject = new JSONObject(response);
					String status = responseObject.getString("status");
					
					// On success the host activity closes. Any other status shows the server's
					// "msg" and keeps the form open for another try; a missing "msg" throws and a
					// generic error is shown.
					if (status.equals("success")) {
						Toast.makeText(mActivity, "Successfully edited profile", Toast.LENGTH_SHORT).show();
						mActivity.finish();
					}
					else {
						String errorMsg = responseObject.getString("msg");
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					// Reached on malformed JSON, a missing "status", or a non-success reply
					// without "msg"; the form stays open so the user can retry.
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to edit profile", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
    }
    
    

}
