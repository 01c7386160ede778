/*
 * A dialog fragment collects one dealer buy-in product entry and sends it to the remote API: order
 * date, outlet, product category, product, campaign, IMEI or serial number, and selling price.
 * onCreateView builds the spinner adapters and the request URLs, then starts a chain of loads. In
 * that chain, each request's onFinish starts the next one: distributors, then marketing headers,
 * then categories. Picking a category fetches that category's products, and the product render
 * decides whether Submit is enabled. submit maps the spinner positions back to ids through lists
 * kept in adapter order, and submitToApi finishes the host activity when the server accepts the
 * entry. Every request writes its progress dialog into the shared static
 * BaseActivity.loadingDialog.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDlrDealerBuyinAddProduct extends SherlockDialogFragment {
	static final String	TAG					= "FragmentDlrDealerBuyinAddProduct";
	/**
	 * Argument key whose value is read into processReference in onCreateView and sent unchanged as
	 * the processReference parameter on submit.
	 */
	static final String	ARGS_REFERENCE		= "pid";
	/**
	 * Optional argument key used to look up mItem in Content.ITEM_MAP; only getTitle reads mItem.
	 */
	public static final String	ARG_ITEM_ID	= "item_id";

	private Content.Item	mItem;

	/**
	 * Host activity used by the network callbacks to show dialogs and toasts and to finish the
	 * screen.
	 */
	Activity			mActivity;

	Button				btSubmit, btCancel;
	Spinner				spOutlet, spCategory, spProduct, spCampaign;
	DatePicker			dpOrder;
	EditText			etImei, etPrice;
	TextView			tvImei;

	ArrayAdapter<String>					arrayAdapterOutlet;
	ArrayAdapter<String>					arrayAdapterCategory;
	ArrayAdapter<String>					arrayAdapterProduct;
	ArrayAdapter<String>					arrayAdapterCampaign;
	List<String>							arrayListOutlet						= new ArrayList<String>();
	List<String>							arrayListCategory					= new ArrayList<String>();
	List<String>							arrayListProduct					= new ArrayList<String>();
	List<String>							arrayListCampaign					= new ArrayList<String>();
	/**
	 * These three lists are filled in the same order as their spinner adapters, so a spinner
	 * position is also an index into the matching list.
	 */
	List<MarketingHeader>	listMarketingHeader	= new ArrayList<MarketingHeader>();
	List<Outlet>				listDealer			= new ArrayList<Outlet>();
	List<Category>				listCategory		= new ArrayList<Category>();
	List<Product>				listProduct			= new ArrayList<Product>();

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrDealerBuyinAddProduct() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment needs an arguments Bundle, because getArguments() is dereferenced here and
		// in onCreateView.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dlr_dealerbuyinaddproduct, container, false);

		// This is null when the "pid" key is absent; submitToApi receives whatever value is stored
		// here.
		processReference = getArguments().getString(ARGS_REFERENCE);

		btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
		btCancel = (Button) rootView.findViewById(R.id.bt_cancel);

		dpOrder = (DatePicker) rootView.findViewById(R.id.dp_order);
		spOutlet = (Spinner) rootView.findViewById(R.id.sp_outlet);
		spCategory = (Spinner) rootView.findViewById(R.id.sp_category);
		spProduct = (Spinner) rootView.findViewById(R.id.sp_prod_name);
		spCampaign = (Spinner) rootView.findViewById(R.id.sp_campaign);

		etImei = (EditText) rootView.findViewById(R.id.et_imei);
		etPrice = (EditText) rootView.findViewById(R.id.et_price);
		
		tvImei = (TextView) rootView.findViewById(R.id.tv_imei);
		
		// BaseActivity.thisDealerMarchantId must be non-null here, since equals is called on it.
		if (BaseActivity.thisDealerMarchantId.equals("11")) {
			tvImei.setText("Serial Number");
		}

		// The adapters are attached before any request starts, so the render methods only need to
		// clear and add rows.
		arrayAdapterCampaign = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListCampaign);
		arrayAdapterCategory = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListCategory);
		arrayAdapterOutlet = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListOutlet);
		arrayAdapterProduct = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListProduct);

		arrayAdapterCampaign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterOutlet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		
		spCampaign.setAdapter(arrayAdapterCampaign);
		spCategory.setAdapter(arrayAdapterCategory);
		spOutlet.setAdapter(arrayAdapterOutlet);
		spProduct.setAdapter(arrayAdapterProduct);
		

		// The URLs are composed once per view; only the category URL carries an extra parameter,
		// sortId=2.
		spMarketingUrl = BaseActivity.composeApiUrl("getMarketingHeaders");
		spDistributorUrl = BaseActivity.composeApiUrl("getDistributorList");
		HashMap<String, String> prodcatUrlParams = new HashMap<String, String>();
		prodcatUrlParams.put("sortId", "2");
		spCategoryUrl = BaseActivity.composeApiUrl("getProductCategory", "", prodcatUrlParams);
		spProductUrl = BaseActivity.composeApiUrl("getProductList");

		// Starts the chained loads. The product list is not part of the chain; it comes from the
		// category listener below.
		getSpinners(false);

		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel finishes the whole host activity instead of only dismissing the dialog.
				mActivity.finish();
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				String selectedCategory = adapter.getItemAtPosition(position).toString();
				getProductListByCategory(BaseActivity.httpClient, selectedCategory);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return rootView;
	}
	
	/**
	 * Reloads mItem from the arguments on each call and returns its name, or an empty string when
	 * no item id was given or the id is not in the map.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		String result = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			result = mItem.name;
		}

		return result;
	}
	
	String	processReference;
	
	/**
	 * These URLs are set in onCreateView. spProdListByCategoryUrl is rebuilt on every category
	 * request.
	 */
	String	spDistributorUrl, spMarketingUrl, spCategoryUrl, spProductUrl,
			spProdListByCategoryUrl;
	/**
	 * Only the distributor request is started here; the marketing and category requests follow
	 * from the onFinish callbacks.
	 */
	public void getSpinners(boolean refresh) {
		Log.v(TAG, "call getSpinners");

		getDistributor(BaseActivity.httpClient);
	}

	/**
	 * Loads the outlet list. onFinish runs after either success or failure, so a failed
	 * distributor load still moves on to the marketing headers.
	 */
	private void getDistributor(AsyncHttpClient h) {
		Log.v(TAG, "call getDistributorSpinner");
		
		h.get(this.spDistributorUrl, new AsyncHttpResponseHandler() {

			public void onStart() {
				// The new dialog replaces whatever was stored in the shared static field, so only
				// the latest dialog can be dismissed through it.
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						"Loading... Please wait.", true);
			}

			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
				// Starting the next load here, rather than in onSuccess, keeps the loads
				// sequential so their progress dialogs do not overlap.
				getMarketingHeaders(BaseActivity.httpClient);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to getDistributorSpinner: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					String responseStatus = json.getString("status");
					// Only a "success" status renders and caches the response. Any other status
					// leaves the outlet spinner as it was.
					if (responseStatus.equals("success")) {
						renderData2Distributor(response);
						// The cache entry is keyed by the request URL and the current user id.
						BaseActivity.writeDynamicAPICache(mActivity, 
								spDistributorUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Fills the outlet spinner from "data", showing first_name. listDealer keeps the same order as
	 * the adapter, which submit relies on to map a selection back to its id.
	 */
	protected void renderData2Distributor(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		JSONArray list = object.getJSONArray("data");

		int loops = list.length();
		
		arrayAdapterOutlet.clear();
		this.listDealer.clear();
		for (int i = 0; i < loops; i++) {
			JSONObject row = list.getJSONObject(i);
			Outlet outlet = new Outlet();
			
			outlet.id = row.getString("id");
			outlet.name = row.getString("first_name");
			
			this.listDealer.add(outlet);
			Log.v(TAG, "Outlet: " + outlet.name);
			arrayAdapterOutlet.add(outlet.name);
		}

		arrayAdapterOutlet.notifyDataSetChanged();
	}

	/**
	 * Loads the campaign list, renders it on success, and chains to the category load from
	 * onFinish.
	 */
	private void getMarketingHeaders(AsyncHttpClient h) {
		Log.v(TAG, "call getMarketingHeaders");
		
		h.get(this.spMarketingUrl, new AsyncHttpResponseHandler() {

			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						"Loading... Please wait.", true);
			}

			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
				getProductCategory(BaseActivity.httpClient);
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
					String responseStatus = json.getString("status");
					if (responseStatus.equals("success")) {
						renderData2MarketingCampaign(response);
						BaseActivity.writeDynamicAPICache(mActivity, 
								spMarketingUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * The campaign spinner shows marketing_code, and listMarketingHeader keeps the full rows in
	 * the same order. submit looks ids up by code, not by position.
	 */
	private void renderData2MarketingCampaign(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		JSONArray list = object.getJSONArray("data");

		int loops = list.length();
		
		arrayAdapterCampaign.clear();
		this.listMarketingHeader.clear();
		for (int i = 0; i < loops; i++) {
			JSONObject _item = list.getJSONObject(i);
			MarketingHeader mh = new MarketingHeader();
			
			mh.id = _item.getString("id");
			mh.marketingName = _item.getString("marketing_name");
			mh.marketingCode = _item.getString("marketing_code");
			
			this.listMarketingHeader.add(mh);
			Log.v(TAG, "Marketing Header: " + mh.marketingCode);
			arrayAdapterCampaign.add(mh.marketingCode);
		}

		arrayAdapterCampaign.notifyDataSetChanged();
	}
	
	/**
	 * Last step of the chained load. Its onFinish starts nothing further.
	 */
	private void getProductCategory(AsyncHttpClient h) {
		Log.v(TAG, "call getProductCategory");
		
		h.get(this.spCategoryUrl, new AsyncHttpResponseHandler() {

			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						"Loading... Please wait.", true);

			}

			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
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
					String responseStatus = json.getString("status");
					if (responseStatus.equals("success")) {
						renderData2ProductCategory(response);
						BaseActivity.writeDynamicAPICache(mActivity, 
								spCategoryUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Rebuilds the category spinner from the product_category values and puts "All Products"
	 * first. No id list is kept, because the category is sent by its text.
	 */
	protected void renderData2ProductCategory(String response) throws JSONException {
		Log.v(TAG, "call renderData2ProductCategory");

		JSONObject object = new JSONObject(response);
		JSONArray list = object.getJSONArray("data");

		int loops = list.length();

		arrayAdapterCategory.clear();
		// Because of this fixed first row, a successful response always leaves at least one
		// category. For example, data [{"product_category":"Phones"}] gives the rows "All
		// Products" and "Phones".
		arrayAdapterCategory.add("All Products");
		for (int i = 0; i < loops; i++) {
			JSONObject _data = list.getJSONObject(i);
			String pCat = _data.getString("product_category");
			arrayAdapterCategory.add(pCat);
		}
		
		arrayAdapterCategory.notifyDataSetChanged();
	}
	
	/**
	 * Runs on every category selection, so a quick change of category starts a second request
	 * while the first is still running. Unlike the chained loads, this response is not cached.
	 */
	private void getProductListByCategory(AsyncHttpClient h, String category) {
		Log.v(TAG, "call getProductListByCategory");
		Log.v(TAG, "category is: " + category);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", category);
		
		spProdListByCategoryUrl = BaseActivity.composeApiUrl("getProductListByCategory", "", params);
		h.get(this.spProdListByCategoryUrl, new AsyncHttpResponseHandler() {

			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						"Loading... Please wait.", true);

			}

			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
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
					String responseStatus = json.getString("status");
					// On a non-success status the product spinner keeps its previous rows, and the
					// Submit button state is not rechecked.
					if (responseStatus.equals("success")) {
						renderData2ProductList(response);
						
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Fills the product spinner with product_name and keeps each id and sku_code in listProduct at
	 * the same index. An empty data array clears the spinner, which then disables Submit.
	 */
	protected void renderData2ProductList(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		JSONArray list = object.getJSONArray("data");

		int loops = list.length();
		
		arrayAdapterProduct.clear();
		this.listProduct.clear();
		for (int i = 0; i < loops; i++) {
			JSONObject _item = list.getJSONObject(i);
			Product prod = new Product();
			
			prod.id = _item.getString("id");
			prod.productName = _item.getString("product_name");
			prod.skuCode = _item.getString("sku_code");
			
			this.listProduct.add(prod);
			arrayAdapterProduct.add(prod.productName);
		}

		arrayAdapterProduct.notifyDataSetChanged();
		// The button state is only re-evaluated at this point, after the first product response
		// arrives.
		checkCanSubmitButton();
	}
	
	/**
	 * Disables the button while a required list is empty and enables it otherwise. It runs only
	 * after a product list has rendered.
	 */
	protected void checkCanSubmitButton() {
		// An empty category adapter can only occur before the category load succeeds, since a
		// rendered category list always holds "All Products".
		if (arrayAdapterOutlet.isEmpty() ||
			arrayAdapterProduct.isEmpty() ||
			arrayAdapterCategory.isEmpty() ||
			arrayAdapterCampaign.isEmpty()) {
			Toast.makeText(mActivity, "One or more required list data is not available, submit button is now disabled", Toast.LENGTH_LONG).show();
			btSubmit.setEnabled(false);
		} else {
			btSubmit.setEnabled(true);
		}
	}
	/**
	 * Reads every field, resolves the ids from the spinner selections, checks the two text inputs,
	 * and only then sends the request.
	 */
	public void submit() {
		Log.v(TAG, "call submit");
		String errorMsg = "";

		String serialNumber = etImei.getText().toString().trim();
		String amount = etPrice.getText().toString().trim();
		// The quantity is always "1". marketingHeaderId keeps this preset value unless a campaign
		// code matches.
		String outletId = "", productId = "", marketingHeaderId = "34", quantity = "1", productCategory;
		
		String dd, mm, yyyy, orderDate;
		yyyy = String.format("%04d", dpOrder.getYear());
		// DatePicker months start at 0, so the picker's month index 0 becomes "01". A day of 5 is
		// padded to "05", which gives a yyyy-MM-dd string.
		mm = String.format("%02d", (dpOrder.getMonth() + 1));
		dd = String.format("%02d", dpOrder.getDayOfMonth());
		
		orderDate = yyyy + "-" + mm + "-" + dd;

		// getSelectedItem is null while a spinner has no rows. In that case submit returns before
		// any input check.
		if (spCategory.getSelectedItem() == null || spCampaign.getSelectedItem() == null ||
			spOutlet.getSelectedItem() == null || spProduct.getSelectedItem() == null) {
			Toast.makeText(mActivity, "One or more required list data is not available", Toast.LENGTH_SHORT).show();
			return;
		}
		productCategory = spCategory.getSelectedItem().toString();
		String campaignItem = spCampaign.getSelectedItem().toString();
		String outletItem = spOutlet.getSelectedItem().toString();
		String productItem = spProduct.getSelectedItem().toString();
		
		// Ids are found by the selected position, since the lists keep the adapter order. With no
		// match, outletId and productId stay empty and the empty value is
		// still sent.
		for (int i = 0, loops = this.listDealer.size(); i < loops; i++) {
			Outlet item = this.listDealer.get(i);
			if (i == spOutlet.getSelectedItemPosition()) {
				outletId = item.id;
				break;
			}
		}
		
		Log.v(TAG, "product size: " + this.listProduct.size());
		Log.v(TAG, "product selected " + productItem);
		for (int i = 0, loops = this.listProduct.size(); i < loops; i++) {
			Product item = this.listProduct.get(i);
			if (i == spProduct.getSelectedItemPosition()) {
				productId = item.id;
				break;
			}
		}
		Log.v(TAG, "product productId " + productId);
		
		for (int i = 0, loops = this.listMarketingHeader.size(); i < loops; i++) {
			MarketingHeader item = this.listMarketingHeader.get(i);
			// Both codes are trimmed before comparing. The spinner shows the untrimmed
			// code. With no match, the preset marketingHeaderId is sent.
			if (item.marketingCode.trim().equals(campaignItem.trim())) {
				marketingHeaderId = item.id;
				break;
			}
		}

		// Only the first missing field is reported, serial number before price. The price is sent
		// as typed text and is not parsed as a number.
		if (serialNumber.equals("")) {
			errorMsg = "Please fill in the IMEI/Serial number";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else if (amount.equals("")) {
			errorMsg = "Please fill in the selling price";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			submitToApi(BaseActivity.httpClient, processReference, outletId, productId, orderDate, productCategory, marketingHeaderId, serialNumber, quantity, amount);
		}
	}
	
	/**
	 * Sends every value as a query parameter on a GET URL built by composeApiUrl, then reports the
	 * server's verdict through a toast or by finishing the activity.
	 */
	void submitToApi(AsyncHttpClient h, String paramProcessRef, String paramOutletId, String paramProducId, String paramOrderDate, String paramPrCategory, String paramMheaderId, String paramSerial, String paramQuantity, String paramAmount) {
		Log.v(TAG, "call submitToApi");
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put("processReference", paramProcessRef);
		apiUrlParams.put("outletId", paramOutletId);
		apiUrlParams.put("productId", paramProducId);
		apiUrlParams.put("orderDate", paramOrderDate);
		apiUrlParams.put("productCategory", paramPrCategory);
		apiUrlParams.put("marketingHeaderId", paramMheaderId);
		apiUrlParams.put("serialNumber", paramSerial);
		apiUrlParams.put("quantity", paramQuantity);
		apiUrlParams.put("amount", paramAmount);
		
		String urlAdd = BaseActivity.composeApiUrl("dlrBuyInAddProduct", "", apiUrlParams);

		h.get(urlAdd, new AsyncHttpResponseHandler() {

			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						"Loading... Please wait.", true);

			}

			public void onFinish() {
				if (BaseActivity.loadingDialog != null) BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to submit Add: "
						+ error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
			
			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String responseStatus = json.getString("status");
					// getJSONObject throws when "data" is missing or is not an object. Even with a
					// "success" status, that case falls to the catch block and shows the generic
					// failure toast.
					JSONObject data = json.getJSONObject("data");
					if (responseStatus.equals("success") &&
						data.optInt("result") >= 0) {
						Log.v(TAG, "Successfully submitted new addition.");
						mActivity.finish();
					} else {
						// The message inside data takes precedence over the top-level msg. When
						// neither field exists, the toast text is empty.
						String errorMsg = json.optString("msg");
						
						if (data.has("message"))
							errorMsg = data.optString("message");
						Log.w(TAG, "Error: " + errorMsg);
						Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to submit, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * One outlet row: id holds the API id, and name holds the row's first_name.
	 */
	protected class Outlet {
		String id, name;
	}
	
	/**
	 * One product row as returned by the category product list; only productName is shown in the
	 * spinner.
	 */
	protected class Product {
		String id, skuCode, productName;
	}
	
	protected class Category {
		String name;
	}
	
	/**
	 * One campaign row. marketingCode is both the spinner text and the key submit matches against.
	 */
	protected class MarketingHeader {
		String id, marketingName, marketingCode;
	}
}
