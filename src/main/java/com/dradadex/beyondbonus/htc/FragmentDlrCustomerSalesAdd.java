/*
 * Drives a screen for building and submitting one batch of products under a server-issued process
 * reference. Creating the view requests that reference, and the add and submit buttons both send
 * it: add starts a separate product-entry activity, submit posts the batch. The product list comes
 * from the API cache or the network and is redrawn into llMain with a remove button per row. A
 * successful removal reloads the list and skips the cache. The request handlers share
 * processReference, llMain, btSubmit and the static BaseActivity.loadingDialog.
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

public class FragmentDlrCustomerSalesAdd extends SherlockDialogFragment
{
	static final String TAG = "FragmentDlrCustomerSalesAdd";
	
	/**
	 * Action names and query keys passed to BaseActivity.composeApiUrl; the view and delete
	 * actions take their key through a HashMap of parameters.
	 */
	static final String ACTION_GET_REFERENCE = "getProcessReference";
	static final String PARAMS_ADD_REFERENCE = "processReference";
	static final String ACTION_ADD = "dlrBuyInAdd";
	static final String ACTION_VIEWPROD = "dlrBuyInViewProducts";
	static final String PARAMS_VIEW_REFERENCE = "processReference";
	static final String ACTION_DELPROD = "dlrBuyInDelProduct";
	static final String PARAMS_DEL_PRODUCTID = "productId";
	
	/**
	 * Keys read from each object in the "data" array of a product-list response; renderData2Page
	 * reads most of them with getString, which throws if a key is absent.
	 */
	static final String JSON_VIEW_ID = "id";
	static final String JSON_VIEW_SERIAL = "serial_number";
	static final String JSON_VIEW_CAMPAIGN = "marketing_code";
	static final String JSON_VIEW_DATECREATED = "created_at";
	static final String JSON_VIEW_PRODCODE = "product_code";
	static final String JSON_VIEW_OUTLET = "outlet_name";
	static final String JSON_VIEW_AMOUNT = "sales_amount";
	static final String JSON_VIEW_PRODNAME = "product_name";
	static final String JSON_VIEW_QUANTITY = "quantity";
	static final String JSON_VIEW_CATEGORY = "product_category";
	
	protected class Product
	{
		String id;
		String skuCode;
		String productName;
	}
	
	public static final String ARG_ITEM_ID = "item_id";
	
	/**
	 * Looked up from Content.ITEM_MAP by the ARG_ITEM_ID argument; stays null when the argument is
	 * missing or unknown.
	 */
	private Content.Item mItem;

	/**
	 * Stays null until getProcessReference gets a success response, so add or submit pressed
	 * before then sends a null reference.
	 */
	String processReference;

	/**
	 * Used as the Context for dialogs, toasts and intents and as the source of the inflater in
	 * renderData2Page.
	 */
	Activity mActivity;
	
	Button btAdd, btSubmit;
	LinearLayout llMain;
	
	public FragmentDlrCustomerSalesAdd()
	{
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Called after super.onAttach, so getActivity already returns the activity just attached.
		mActivity = getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		// getArguments() must be non-null, so this fragment has to be created with an arguments
		// bundle.
		if (getArguments().containsKey(ARG_ITEM_ID))
		{
			mItem = Content.ITEM_MAP.get(
					getArguments().getString(ARG_ITEM_ID));
		}
	}
	
	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
				R.layout.fragment_dlr_customersalesadd, container, false);

		// Asynchronous: the buttons below become usable before processReference is set.
		getProcessReference(BaseActivity.httpClient);
		
		btAdd = (Button) rootView.findViewById(R.id.bt_add);
		btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
		llMain = (LinearLayout) rootView.findViewById(R.id.ll_main);
		
		btAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mActivity, ActivityDlrCustomerSalesAddProduct.class);
				// Hands the reference to the product-entry activity so the products it adds belong
				// to this batch.
				intent.putExtra("processId", processReference);
				startActivity(intent);
			}			
		});
		
		btSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitToApi(BaseActivity.httpClient, processReference);
			}			
		});
		
		return rootView;
	}
	
	/**
	 * Repeats the argument lookup so the title does not depend on onCreate having run; returns an
	 * empty string when no item is found.
	 */
	public String getTitle()
	{
		Log.v(TAG, "call getTitle");
		String result = "";
		
		if (getArguments().containsKey(ARG_ITEM_ID))
		{
			mItem = Content.ITEM_MAP.get(
					getArguments().getString(ARG_ITEM_ID));
		}

		if (mItem != null)
		{
			Log.v(TAG, "getTitle return " + mItem.name);
			result = mItem.name;
		}
		
		return result;
	}
	
	/**
	 * Takes its result only through the processReference field, which the button listeners and the
	 * delete reload read later.
	 */
	private void getProcessReference(AsyncHttpClient httpClient) {
		Log.v(TAG, "call getProcessReference");
		
		String apiUrl = BaseActivity.composeApiUrl(ACTION_GET_REFERENCE);
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				BaseActivity.loadingDialog = ProgressDialog
						.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish()
			{
				if (BaseActivity.loadingDialog != null)
				{
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				Log.v(TAG, "failed to get process reference number: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response)
			{
				Log.v(TAG, "response: " + response);

				try
				{
					JSONObject json = new JSONObject(response);
					// getString throws JSONException when "status" is missing, and the catch below
					// turns that into a generic toast.
					if (json.getString("status").equals("success"))
					{
						String data = json.getString("data");
						// A non-success status leaves processReference unchanged and shows the
						// server's message.
						processReference = data;
						
						Log.v(TAG, "Process reference number: " + processReference);
					}
					else
					{
						String errorMsg = json.getString("msg");
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}

				catch (Exception e)
				{
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to get process reference number", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Within this class it is reached only after a successful delete, with forceRefresh true. With
	 * false and "cacheEnabled" unset (default true), a cached response that is valid JSON is
	 * rendered and the method returns with no network request.
	 */
	void loadPage(AsyncHttpClient httpClient, String prReference, boolean forceRefresh)
	{
		Log.v(TAG, "call loadPage");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_VIEW_REFERENCE, prReference);

		String urlPageView = BaseActivity.composeApiUrl(ACTION_VIEWPROD, "", apiUrlParams);
		
		if (forceRefresh == false && BaseActivity.prefs.getBoolean("cacheEnabled", true))
		{
			String resultFromCache = BaseActivity.getFromAPICache(mActivity, urlPageView, BaseActivity.thisUserId);
			if(BaseActivity.isValidJson(resultFromCache))
			{
				// Tells the user the list comes from the cache and how old it is.
				BaseActivity.showToastReadFromCacheAgo(mActivity, urlPageView, BaseActivity.thisUserId);
				
				try
				{
					renderData2Page(resultFromCache);
				}
				catch(JSONException e)
				{
					Log.w(TAG, "Error rendering data from cache: "+e.toString());
				}
				// Returns even when rendering the cached copy threw, so a cached response that
				// fails to render is not replaced by a fresh request here.
				return;
			}
			else
			{
				Log.i(TAG, "Some problems loading from cache, getting fresh data");
			}
		}
		
		// Reached when forceRefresh is true, caching is disabled, or the cached text is not valid
		// JSON.
		getData(httpClient, prReference);
	}
		
	/**
	 * Builds the same URL as loadPage, so the cache entry written here is the one loadPage reads
	 * back for the same reference and user.
	 */
	private void getData(AsyncHttpClient httpClient, String prReference)
	{
		Log.v(TAG, "call getData");
				
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_VIEW_REFERENCE, prReference);

		final String urlPageView = BaseActivity.composeApiUrl(ACTION_VIEWPROD, "", apiUrlParams);
		
		httpClient.get(urlPageView, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				BaseActivity.loadingDialog = ProgressDialog
						.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish()
			{
				if (BaseActivity.loadingDialog != null)
				{
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				Log.v(TAG, "failed to login: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response)
			{
				Log.v(TAG, "response: " + response);

				try
				{
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("success"))
					{
						// Rendering comes before caching: if renderData2Page throws, the catch
						// below skips the cache write, so only responses that rendered are stored.
						renderData2Page(response);
						
						// The cache key combines the URL and the current user id, so users on one
						// device do not share list data.
						BaseActivity.writeDynamicAPICache(mActivity, urlPageView, BaseActivity.thisUserId, response);
					}
					else
					{
						String errorMsg = json.getString("msg");
						
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}

				catch (Exception e)
				{
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Takes a raw response string, so cached and fresh data go through the same path.
	 */
	void renderData2Page(String response) throws JSONException
	{
		JSONObject json;

		json = new JSONObject(response);
		// Only a success status clears the old rows; otherwise existing rows remain and the rows
		// below are appended.
		if (json.getString("status").equals("success"))
		{
			llMain.removeAllViews();
		} // json status success

		// Throws JSONException when "data" is absent or not an array. getData and loadPage both
		// catch it, and neither reaches the row loop then.
		JSONArray data = json.getJSONArray("data");
		int jSize = data.length();
		
		Log.v(TAG, "jsize: "+ jSize);
		
		if (jSize > 0)
		{
			// do not let user submit if there is no item
			btSubmit.setVisibility(View.VISIBLE);
		}
		else
		{
			btSubmit.setVisibility(View.GONE);
		}
		
		// Each row is a new view, so a list with 3 entries produces 3 boxes, each with its own
		// remove button.
		for (int i = 0; i < jSize; i++)
		{
			Log.v(TAG, "loop " + i);
			
			JSONObject jo = data.getJSONObject(i);

            LayoutInflater inflater = mActivity.getLayoutInflater();
            
            View prodTempView = inflater.inflate(R.layout.item_customersales_view, null);
            prodTempView.setBackgroundResource(R.drawable.box1);
            
            // Captured as final so each row's listener deletes and names its own product, not the
            // last one in the loop.
            final String prodId = jo.getString(JSON_VIEW_ID);
            final String prodName = jo.getString(JSON_VIEW_PRODNAME); // to be able to display name in toast when successful

            TextView tvProductCategory = (TextView) prodTempView.findViewById(R.id.tv_product_category);
            TextView tvProductCode = (TextView) prodTempView.findViewById(R.id.tv_product_code);
            TextView tvNumber = (TextView) prodTempView.findViewById(R.id.tv_number);
            TextView tvCampaign = (TextView) prodTempView.findViewById(R.id.tv_campaign);
            TextView tvAmount = (TextView) prodTempView.findViewById(R.id.tv_amount);

            tvProductCategory.setText("Category: "+jo.getString(JSON_VIEW_CATEGORY));
            tvProductCode.setText("Code: "+jo.getString(JSON_VIEW_PRODCODE));
            tvNumber.setText("Serial No.: "+jo.getString(JSON_VIEW_SERIAL));
            tvCampaign.setText("Campaign: "+jo.getString(JSON_VIEW_CAMPAIGN));
            tvAmount.setText("Amount: RM"+jo.getString(JSON_VIEW_AMOUNT));

            Button btRemove = (Button) prodTempView.findViewById(R.id.bt_remove); 
            // Each click sends one delete request for this row's product id; the row stays on
            // screen until the reload that follows success.
            btRemove.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					HashMap<String, String> apiUrlParams = new HashMap<String, String>();
					apiUrlParams.put(PARAMS_DEL_PRODUCTID, prodId);
															
					final String urlDelete = BaseActivity.composeApiUrl(ACTION_DELPROD, "", apiUrlParams);

					BaseActivity.httpClient.get(urlDelete, new AsyncHttpResponseHandler()
					{
						@Override
						public void onStart()
						{
							// A new delete dialog opens only when the shared one is not already on
							// screen.
							if(BaseActivity.loadingDialog.isShowing()==false)
							{
								BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Deleting, please wait...", true);
							}
						}
	
						@Override
						public void onFinish()
						{
							if (BaseActivity.loadingDialog != null)
							{
								BaseActivity.loadingDialog.dismiss();
							}
						}
	
						@Override
						public void onFailure(Throwable error, String content)
						{
							Log.v(TAG, "failed to login: " + error.getMessage());
							Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
	
						@Override
						public void onSuccess(String response)
						{
							Log.v(TAG, "response: " + response);
	
							try
							{
								JSONObject json = new JSONObject(response);
								if (json.getString("status").equals("success"))
								{
									Toast.makeText(mActivity, "Successfully deleted " + prodName, Toast.LENGTH_SHORT).show();
									
									// Reloads with the field processReference and forceRefresh
									// true, so the cache is skipped and getData refreshes it with
									// the shorter list.
									loadPage(BaseActivity.httpClient, processReference, true);
								}
								else
								{
									Log.w(TAG, "Failure to get data from "+urlDelete);
								}
							}
	
							catch (Exception e)
							{
								Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
							}
						}
					});
				}
            });
            
            // The view is added before its margins are set: it was inflated with a null root and
            // has no layout params until llMain assigns default LinearLayout params during
            // addView.
            llMain.addView(prodTempView);
            
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prodTempView.getLayoutParams();
            
            // Each side gets the same margin, taken from the paddingMedium dimension in pixels.
            int medPadding = getResources().getDimensionPixelSize(R.dimen.paddingMedium);
            
            params.setMargins(medPadding, medPadding, medPadding, medPadding);
            prodTempView.setLayoutParams(params);
		}
	}
	
	/**
	 * Sends only the reference; the server is expected to have the batch's products already from
	 * the product-entry activity.
	 */
	void submitToApi(AsyncHttpClient httpClient, String paramProcessRef)
	{
		Log.v(TAG, "call submitToApi");
				
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put(PARAMS_ADD_REFERENCE, paramProcessRef);

		final String urlAdd = BaseActivity.composeApiUrl(ACTION_ADD, "", apiUrlParams);
		
		httpClient.get(urlAdd, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				BaseActivity.loadingDialog = ProgressDialog
						.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish()
			{
				if (BaseActivity.loadingDialog != null)
				{
					BaseActivity.loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				Log.v(TAG, "failed to submit Add: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response)
			{
				Log.v(TAG, "response: " + response);

				try
				{
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("success"))
					{
						Log.v(TAG, "Successfully submitted new addition.");
						Toast.makeText(mActivity, "Successfully added", Toast.LENGTH_SHORT).show();						
						
						// Closes the host activity on success, so the user leaves this screen only
						// after the server accepts the batch; on failure they stay and see the
						// server's message.
						mActivity.finish();
					}
					else
					{
						String errorMsg = json.getString("msg");
						Log.w(TAG, "Error: "+errorMsg);
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}

				catch (Exception e)
				{
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
}
