/*
 * Runs the screen for adding a dealer buy-in. Creating the view asks the API for a process
 * reference, and stores it in a field that the add-product activity, the product list and the
 * submit call all use. loadPage shows the product list for that reference from the API cache when
 * it can; otherwise getData fetches it, renderData2Page draws it, and the reply is cached. Each
 * drawn row has a remove button that deletes the product and reloads with a forced refresh. All
 * requests share BaseActivity.loadingDialog and expect JSON whose "status" is compared with
 * "success".
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDlrDealerBuyinAdd extends SherlockDialogFragment {
	
	static final String TAG = "FragmentDlrDealerBuyinAdd";
	
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Looked up in Content.ITEM_MAP by the item_id argument; only getTitle reads its name.
	 */
	private Content.Item mItem;
	
	static final String ACTION_GET_REFERENCE = "getProcessReference";
	static final String ACTION_VIEWPROD = "dlrBuyInViewProducts";
	static final String ACTION_ADD = "dlrBuyInAdd";
	static final String ACTION_DELPROD = "dlrBuyInDelProduct";
	/**
	 * The add, view and submit URLs all send the reference under this same query key;
	 * PARAMS_VIEW_REFERENCE holds the same string.
	 */
	static final String PARAMS_ADD_REFERENCE = "processReference";
	static final String PARAMS_VIEW_REFERENCE = "processReference";
	static final String PARAMS_DEL_PRODUCTID = "productId";
	/**
	 * Null until the getProcessReference request succeeds. The button listeners read it when
	 * clicked, so a click before the response arrives passes null.
	 */
	String processReference;
	
	Button btAdd;
	Button btSubmit;
	LinearLayout llMain;
	
	/**
	 * Keys read from each object in the view-products "data" array by renderData2Page.
	 */
	static final String JSON_VIEW_ID = "id";
	static final String JSON_VIEW_PRODNAME = "product_name";
	static final String JSON_VIEW_PRODCODE = "product_code";
	static final String JSON_VIEW_CATEGORY = "product_category";
	static final String JSON_VIEW_SERIAL = "serial_number";
	static final String JSON_VIEW_CAMPAIGN = "marketing_code";
	static final String JSON_VIEW_QUANTITY = "quantity";
	static final String JSON_VIEW_AMOUNT = "sales_amount";
	static final String JSON_VIEW_DATECREATED = "created_at";
	static final String JSON_VIEW_OUTLET = "outlet_name";
	
	Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept for the HTTP callbacks, toasts, finish() and row inflation, which all run after
		// attachment.
		mActivity = getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced without a null check.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_dlr_dealerbuyinadd, container, false);
		
		// get process reference number
		getProcessReference(BaseActivity.httpClient);
		
		// The reference request above is asynchronous, so these views are wired before it answers.
		btAdd = (Button) rootView.findViewById(R.id.bt_add);
		btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
		llMain = (LinearLayout) rootView.findViewById(R.id.ll_main);
		
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ActivityDlrDealerBuyinAddProduct.class);
				// Hands the current reference to the add-product activity under the "processId"
				// extra.
				intent.putExtra("processId", processReference);
				startActivity(intent);
			}
		});
		
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitToApi(BaseActivity.httpClient, processReference);
			}
		});

		return rootView;
	}
	
	/**
	 * Looks mItem up again from the arguments so it can be called before onCreate has run. It
	 * returns an empty string when there is no matching item.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		
		if (getArguments().containsKey(ARG_ITEM_ID)) {
	    	mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
	    }
		
		String output = "";
		
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			output = mItem.name;
		}
		
		return output;
		
	}
	
	private void getProcessReference(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getProcessReference");
		
		String api_url = BaseActivity.composeApiUrl(ACTION_GET_REFERENCE);
		
		httpClient.get(api_url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Replaces the shared static dialog with a new indeterminate one; onFinish
				// dismisses whatever the field holds after either success or failure.
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
			}
			
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to get process reference number: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);
				
				try {
					JSONObject jsonObj = new JSONObject(content);
					
					// On success "data" holds the reference string; otherwise "msg" holds text
					// shown to the user.
					if (jsonObj.getString("status").equals("success")) {
						processReference = jsonObj.getString("data");
						Log.v(TAG, "Process reference number: " + processReference);
					} else {
						String errorMsg = jsonObj.getString("msg");
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A non-JSON body or a missing "status", "data" or "msg" key lands here, and
					// processReference keeps its previous value.
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to get process reference number", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * With isForceRefresh false and the "cacheEnabled" preference true (its default), the list
	 * comes from the cache keyed by URL and user id, and no request is made. For example, valid
	 * cached JSON is rendered and the method returns. Invalid JSON falls through to getData, as
	 * does a forced refresh or a disabled cache.
	 */
	void loadPage(AsyncHttpClient httpClient, String _processReference, final boolean isForceRefresh) {
		Log.v(TAG, "call loadPage");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_ADD_REFERENCE, _processReference);
		// Built the same way as in getData, so the cache key read here matches the URL that
		// getData writes under.
		final String urlPageView = BaseActivity.composeApiUrl(ACTION_VIEWPROD, "",
				apiUrlParams);
		
		String cache;
		if (!isForceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			cache = BaseActivity.getFromAPICache(mActivity, urlPageView, BaseActivity.thisUserId);
			
			if (BaseActivity.isValidJson(cache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, urlPageView, BaseActivity.thisUserId);
				try {
					renderData2Page(cache);
				} catch (JSONException je) {
					Log.w(TAG, "Error rendering data from cache: " + je.toString());
				}
				return;
			} else {
				Log.i(TAG, "Some problems loading from cache, getting fresh data");
			}
		}
		
		getData(httpClient, _processReference);
	}

	private void getData(AsyncHttpClient httpClient, String _processReference) {
		Log.v(TAG, "call getData");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_VIEW_REFERENCE, _processReference);
		final String url_viewPage = BaseActivity.composeApiUrl(ACTION_VIEWPROD, "",
				apiUrlParams);
		
		httpClient.get(url_viewPage, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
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
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);
				
				try {
					JSONObject jsonObj = new JSONObject(content);
					
					// Rendering runs before caching. If renderData2Page throws, the catch below is
					// reached and the reply is not written to the cache.
					if (jsonObj.getString("status").equals("success")) {
						renderData2Page(content);
						BaseActivity.writeDynamicAPICache(mActivity, url_viewPage, BaseActivity.thisUserId, content);
					} else {
						String errorMsg = jsonObj.getString("msg");
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Parses the reply, then clears the list only when "status" is "success". It reads "data" as
	 * an array (a missing key throws JSONException) and inflates, fills and appends one row view
	 * per element.
	 */
	void renderData2Page(String jsonData) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		
		if (jsonObj.getString("status").equals("success")) {
			// The clear keeps a reload, such as the one after a delete, from duplicating rows.
			llMain.removeAllViews();
		}
		
		JSONArray data = jsonObj.getJSONArray("data");
		
		int jSize = data.length();
		Log.v(TAG, "jsize: " + jSize);
		
		// The submit button is shown only while "data" has rows; an empty array hides it.
		if (jSize > 0) {
			btSubmit.setVisibility(View.VISIBLE);
		} else {
			btSubmit.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < jSize; i++) {
			Log.v(TAG, "loop "+i);
			JSONObject jo = data.getJSONObject(i);
			
			LayoutInflater inflater = mActivity.getLayoutInflater();		
			// Inflated with no parent; addView below gives it LinearLayout default layout params,
			// which is what makes the cast further down valid.
			final View prodTempView = inflater.inflate(R.layout.item_buyin_view, null);
			prodTempView.setBackgroundResource(R.drawable.box1);
			
			// Held in final locals so the remove handler can use this row's id and name after the
			// loop moves on.
			final String prodId = jo.getString(JSON_VIEW_ID);
			final String prodName = jo.getString(JSON_VIEW_PRODNAME);
			
			TextView tvProductCategory = (TextView) prodTempView
					.findViewById(R.id.tv_product_category);
			TextView tvProductCode = (TextView) prodTempView
					.findViewById(R.id.tv_product_code);
			TextView tvNumber = (TextView) prodTempView
					.findViewById(R.id.tv_number);
			TextView tvCampaign = (TextView) prodTempView
					.findViewById(R.id.tv_campaign);
			TextView tvAmount = (TextView) prodTempView
					.findViewById(R.id.tv_amount);
			
			tvProductCategory.setText("Category: " + jo.getString(JSON_VIEW_CATEGORY));
			tvProductCode.setText("Code: " + jo.getString(JSON_VIEW_PRODCODE));
			tvNumber.setText("Serial No.: " + jo.getString(JSON_VIEW_SERIAL));
			tvCampaign.setText("Campaign: " + jo.getString(JSON_VIEW_CAMPAIGN));
			// The amount is shown as the server's string after an "RM" prefix, with no number
			// formatting.
			tvAmount.setText("Amount: RM" + jo.getString(JSON_VIEW_AMOUNT));
			
			Button btRemove = (Button) prodTempView.findViewById(R.id.bt_remove);
			btRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					HashMap<String, String> apiUrlParams = new HashMap<String, String>();
					apiUrlParams.put(PARAMS_DEL_PRODUCTID, prodId);
					
					final String urlDelete = BaseActivity.composeApiUrl(ACTION_DELPROD, "", apiUrlParams);
					
					// Deletes by product id alone; the process reference is not sent with this
					// request.
					BaseActivity.httpClient.get(urlDelete, new AsyncHttpResponseHandler() {
						
						@Override
						public void onStart() {
							// Opens a new dialog only when the shared one isn't already showing.
							// This relies on loadingDialog having been set by an earlier request,
							// since it is dereferenced without a null check.
							if (!BaseActivity.loadingDialog.isShowing()) {
								BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Deleting, please wait...", true);
							}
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
							Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(String content) {
							Log.v(TAG, "response: " + content);
							
							try {
								JSONObject jo = new JSONObject(content);
								
								if (jo.getString("status").equals("success")) {
									Toast.makeText(mActivity, "Successfully deleted " + prodName, Toast.LENGTH_SHORT).show();
									// Forces a refresh so the list is fetched again instead of
									// being redrawn from the cached reply that still contains the
									// removed row.
									loadPage(BaseActivity.httpClient, processReference, true);
								} else {
									Log.w(TAG, "Failure to get data from " + urlDelete);
								}
							} catch (Exception e) {
								Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
							}
						}
					});
				}
			});
			
			llMain.addView(prodTempView);
			
			// The margins can only be set after addView, because before that the inflated view has
			// no layout params.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prodTempView.getLayoutParams();
			int medPadding = getResources().getDimensionPixelSize(
					R.dimen.paddingMedium);
			params.setMargins(medPadding, medPadding, medPadding, medPadding);
			prodTempView.setLayoutParams(params);
		}
	}
	
	protected class Product {
		String id;
		String productName;
		String skuCode;
	}
	
	/**
	 * Sends the reference to the add action to commit the products collected under it. On success
	 * the host activity is finished, which closes the screen; on a failure status the screen stays
	 * open and the server's "msg" is shown.
	 */
	void submitToApi(AsyncHttpClient httpClient, String paramProcessRef) {
		Log.v(TAG, "call submitToApi");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_ADD_REFERENCE, paramProcessRef);
		
		String url_addAction = BaseActivity.composeApiUrl(ACTION_ADD, "", apiUrlParams);
		
		httpClient.get(url_addAction, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
			}
			
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to submit Add: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String content) {
				Log.v(TAG, "response: " + content);
				
				try {
					JSONObject jsonObj = new JSONObject(content);
					
					if (jsonObj.getString("status").equals("success")) {
						Log.v(TAG, "Successfully submitted new addition.");
						Toast.makeText(mActivity, "Successfully added", Toast.LENGTH_SHORT).show();
						// Ends the whole host activity, not just this dialog fragment.
						mActivity.finish();
					} else {
						String errorMsg = jsonObj.getString("msg");
						Log.w(TAG, "Error: " + errorMsg);
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors here are only logged, so the user sees no message and the
					// screen stays open.
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
		
	}
	
}
