/*
 * Records one product sale to a customer through a form whose four spinners (outlet, campaign,
 * category, product) are filled from web API lists, then sends the form back to the API.
 * onCreateView builds the adapters and URLs and calls getSpinners, which loads outlets. The outlet
 * request's onFinish starts the marketing headers request, and that one's onFinish starts the
 * product categories request. Each category selection reloads the product list, and rendering that
 * list rechecks the submit button. Submit turns spinner selections into ids through lists kept in
 * adapter order, checks required fields and sends everything as one GET request; a success
 * response finishes the host activity.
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

public class FragmentDlrCustomerSalesAddProduct extends SherlockDialogFragment {

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Host activity, used for progress dialogs, toasts and finish() in both the click listeners
	 * and the asynchronous response handlers.
	 */
	Activity mActivity;
	static final String TAG = "FragmentDlrCustomerSalesAddProduct";

	/**
	 * Argument key whose string is read in onCreateView and sent unchanged as the processReference
	 * request parameter.
	 */
	static final String ARGS_REFERENCE = "pid";

	String processReference;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must return a bundle here, or this line throws; without ARG_ITEM_ID,
		// mItem stays null and getTitle returns an empty string.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	/**
	 * Display strings behind the spinner adapters created in onCreateView; the render methods
	 * change them only through those adapters.
	 */
	List<String> arrayListOutlet = new ArrayList<String>();
	List<String> arrayListCategory = new ArrayList<String>();
	List<String> arrayListProdName = new ArrayList<String>();
	List<String> arrayListCampaign = new ArrayList<String>();
	ArrayAdapter<String> arrayAdapterCategory;
	ArrayAdapter<String> arrayAdapterOutlet;
	ArrayAdapter<String> arrayAdapterProduct;
	ArrayAdapter<String> arrayAdapterCampaign;
	/**
	 * Records kept in the same order as the matching adapter entries, so a spinner position picks
	 * the record at that index; submit resolves outlet and product ids this way.
	 */
	List<Outlet> listDealer = new ArrayList<Outlet>();
	List<Product> listProduct = new ArrayList<Product>();
	List<MarketingHeader> listMarketingHeader = new ArrayList<MarketingHeader>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dlr_customersalesaddproduct, container, false);

		// A missing "pid" argument gives null here, and that null is later put into the request
		// parameters as is.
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
		etCustomerName = (EditText) rootView.findViewById(R.id.et_customer_name);
		etCustomerAddress = (EditText) rootView.findViewById(R.id.et_customer_address);
		etCustomerAddressLine2 = (EditText) rootView.findViewById(R.id.et_customer_address_line2);
		etCustomerAddressLine3 = (EditText) rootView.findViewById(R.id.et_customer_address_line3);
		etCustomerCity = (EditText) rootView.findViewById(R.id.et_customer_city);
		etCustomerPostalCode = (EditText) rootView.findViewById(R.id.et_customer_postal_code);
		etCustomerState = (EditText) rootView.findViewById(R.id.et_customer_state);
		etCustomerMobileTelephone = (EditText) rootView.findViewById(R.id.et_customer_mobile_telephone);
		etCustomerEmail = (EditText) rootView.findViewById(R.id.et_customer_email);

		// special case: merchant 11 labels the IMEI field as a serial number
		if (BaseActivity.thisDealerMarchantId.equals("11")) {
			tvImei.setText("Serial Number");
		}

		// The adapters must exist before getSpinners runs, because the render methods clear and
		// fill them from the response handlers.
		arrayAdapterCampaign = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				arrayListCampaign);
		arrayAdapterCategory = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				arrayListCategory);
		arrayAdapterOutlet = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				arrayListOutlet);

		arrayAdapterProduct = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayListProdName);

		arrayAdapterCampaign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterOutlet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spCampaign.setAdapter(arrayAdapterCampaign);
		spCategory.setAdapter(arrayAdapterCategory);
		spOutlet.setAdapter(arrayAdapterOutlet);
		spProduct.setAdapter(arrayAdapterProduct);

		// URLs are composed once per view creation; only the category URL carries a parameter
		// (sortId=2), while the product list URL is rebuilt per category.
		this.spMarketingUrl = BaseActivity.composeApiUrl("getMarketingHeaders");

		HashMap<String, String> mhUrlParams = new HashMap<String, String>();
		mhUrlParams.put("sort", "sku_code");

		this.spOutletUrl = BaseActivity.composeApiUrl("getAllOutlet");

		HashMap<String, String> prodcatUrlParams = new HashMap<String, String>();
		prodcatUrlParams.put("sortId", "2");
		this.spProdCatUrl = BaseActivity.composeApiUrl("getProductCategory", "", prodcatUrlParams);

		this.spProdListUrl = BaseActivity.composeApiUrl("getProductList");

		// get from online
		this.getSpinners(false);

		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel finishes the whole host activity rather than only dismissing this dialog
				// fragment.
				mActivity.finish();
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The category's display text, including the "All Products" entry added by
				// renderData2ProductCategory, is sent as is and replaces the product spinner's
				// contents.
				String category = parent.getItemAtPosition(pos).toString();
				getProductListByCategory(BaseActivity.httpClient, category);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return rootView;
	}

	/**
	 * Reads the item from the arguments again, as onCreate does, and returns its name or an empty
	 * string when no item matches the id.
	 */
	public String getTitle() {

		String title = "";

		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			title = mItem.name;
		}

		return title;
	}

	Button btSubmit;
	Button btCancel;
	DatePicker dpOrder;
	Spinner spOutlet;
	Spinner spCategory;
	Spinner spProduct;
	Spinner spCampaign;
	EditText etImei;
	EditText etPrice;
	TextView tvImei;
	EditText etCustomerName;
	EditText etCustomerAddress;
	EditText etCustomerAddressLine2;
	EditText etCustomerAddressLine3;
	EditText etCustomerCity;
	EditText etCustomerPostalCode;
	EditText etCustomerState;
	EditText etCustomerMobileTelephone;
	EditText etCustomerEmail;

	String spOutletUrl;
	String spMarketingUrl;
	String spProdCatUrl;
	String spProdListByCategoryUrl;
	String spProdListUrl;

	/**
	 * One campaign record: the spinner shows marketingCode, and submit sends the matching id as
	 * marketingHeaderId.
	 */
	protected class MarketingHeader {
		String id;
		String marketingName;
		String marketingCode;
	}

	String jsonOutlet;
	String jsonCategory;
	String jsonProdName;
	String jsonCampaign;

	/**
	 * Loads the lists one at a time so that the single shared BaseActivity.loadingDialog field
	 * always points at the dialog currently on screen. A new request's onStart replaces that
	 * reference, so overlapping requests would leave an earlier dialog without a reference.
	 */
	public void getSpinners(boolean forceUpdate) {

		Log.v(TAG, "call getSpinners");

		// marketing headers and product categories are loaded in turn from
		// the onFinish callbacks, starting with the outlets
		getOutlet(BaseActivity.httpClient);
	}

	/**
	 * Fetches outlets with a GET request; onFinish runs after either onSuccess or onFailure, so
	 * the chain goes on to the marketing headers even when this request fails.
	 */
	private void getOutlet(AsyncHttpClient client) {

		Log.v(TAG, "call getOutlet");

		client.get(spOutletUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// The dialog is kept in a static field so that this handler's onFinish can dismiss
				// it later.
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

				// then load the marketing headers
				getMarketingHeaders(BaseActivity.httpClient);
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
					// Only a "success" status renders and caches the response. Any other status
					// leaves the outlet spinner as it was (empty on first load), and parse errors
					// are only logged.
					if (status.equals("success")) {
						renderData2Outlet(response);
						// The cache is written only after rendering finished without throwing,
						// keyed by URL and current user id.
						BaseActivity.writeDynamicAPICache(mActivity, spOutletUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Expects {"status":..,"data":[{"outlet_id":..,"outlet_name":..}]}; optString turns missing
	 * fields into empty strings instead of throwing. For example, data with outlets A and B gives
	 * adapter entries [A, B] and listDealer ids in the same order, so spinner position 1 maps to
	 * B's id.
	 */
	protected void renderData2Outlet(String response) throws JSONException {

		Log.v(TAG, "call renderData2Outlet");

		JSONObject json = new JSONObject(response);
		JSONArray list = json.getJSONArray("data");
		int len = list.length();

		// Both collections are cleared together so that adapter positions and listDealer indexes
		// stay aligned after a reload.
		this.arrayAdapterOutlet.clear();
		listDealer.clear();

		for (int i = 0; i < len; i++) {
			JSONObject jsonItem = list.getJSONObject(i);
			Outlet dealer = new Outlet();
			dealer.id = jsonItem.optString("outlet_id");
			dealer.name = jsonItem.optString("outlet_name");
			listDealer.add(dealer);

			arrayAdapterOutlet.add(dealer.name);
		}

		arrayAdapterOutlet.notifyDataSetChanged();
	}

	/**
	 * Second step of the chain, with the same handler pattern as getOutlet; its onFinish starts
	 * the product category request whatever the outcome.
	 */
	private void getMarketingHeaders(AsyncHttpClient client) {

		Log.v(TAG, "call getMarketingHeaders");

		client.get(spMarketingUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();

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
					String status = json.getString("status");
					if (status.equals("success")) {
						renderData2MarketingCampaign(response);
						BaseActivity.writeDynamicAPICache(mActivity, spMarketingUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Uses getString, so an item missing id, marketing_name or marketing_code throws
	 * JSONException. Items before it stay in the adapter, and the caller logs the error and skips
	 * the cache write.
	 */
	private void renderData2MarketingCampaign(String response) throws JSONException {

		Log.v(TAG, "call renderData2MarketingCampaign");

		JSONObject json = new JSONObject(response);
		JSONArray list = json.getJSONArray("data");
		int len = list.length();

		this.arrayAdapterCampaign.clear();
		listMarketingHeader.clear();

		for (int i = 0; i < len; i++) {
			JSONObject jsonItem = list.getJSONObject(i);
			MarketingHeader header = new MarketingHeader();
			header.id = jsonItem.getString("id");
			header.marketingName = jsonItem.getString("marketing_name");
			header.marketingCode = jsonItem.getString("marketing_code");

			listMarketingHeader.add(header);

			// The spinner shows the code, and submit matches the selected text against
			// marketingCode, so with duplicate codes the first header in list order supplies the
			// id.
			arrayAdapterCampaign.add(header.marketingCode);
		}

		arrayAdapterCampaign.notifyDataSetChanged();
	}

	protected class Outlet {
		String id;
		String name;
	}

	/**
	 * Last step of the chain: its onFinish only dismisses the dialog and starts no further
	 * request.
	 */
	private void getProductCategory(AsyncHttpClient client) {

		Log.v(TAG, "call getProductCategory");

		client.get(spProdCatUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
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
					if (status.equals("success")) {
						renderData2ProductCategory(response);
						BaseActivity.writeDynamicAPICache(mActivity, spProdCatUrl, BaseActivity.thisUserId, response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Always puts "All Products" first. An empty data array therefore still leaves one entry, and
	 * a successful response never leaves the category spinner empty. Categories have no parallel
	 * record list, because submit sends the label itself.
	 */
	protected void renderData2ProductCategory(String response) throws JSONException {

		Log.v(TAG, "call renderData2ProductCategory");

		JSONObject json = new JSONObject(response);
		JSONArray list = json.getJSONArray("data");
		int len = list.length();

		this.arrayAdapterCategory.clear();
		this.arrayAdapterCategory.add("All Products");
		for (int i = 0; i < len; i++) {
			JSONObject jsonItem = list.getJSONObject(i);
			String pCat = jsonItem.getString("product_category");
			arrayAdapterCategory.add(pCat);
		}

		arrayAdapterCategory.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the URL on each call with the category as a parameter; unlike the three list loads,
	 * this response is not written to the dynamic API cache.
	 */
	private void getProductListByCategory(AsyncHttpClient client, String category) {

		Log.v(TAG, "call getProductListByCategory");

		Log.v(TAG, "category is: " + category);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", category);

		this.spProdListByCategoryUrl = BaseActivity.composeApiUrl("getProductListByCategory", "", params);

		client.get(spProdListByCategoryUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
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
					// Only a "success" status replaces the product list; otherwise the previous
					// products and the submit button state are kept.
					if (status.equals("success")) {
						renderData2ProductList(response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	protected class Product {
		String id;
		String productName;
		String skuCode;
	}

	/**
	 * Requires id, product_name and sku_code in every item (getString throws otherwise).
	 * listProduct is cleared along with the adapter so that spinner positions index into it.
	 */
	protected void renderData2ProductList(String response) throws JSONException {

		Log.v(TAG, "call renderData2ProductList");

		JSONObject json = new JSONObject(response);
		JSONArray list = json.getJSONArray("data");
		int len = list.length();

		this.arrayAdapterProduct.clear();
		listProduct.clear();
		for (int i = 0; i < len; i++) {
			JSONObject jsonItem = list.getJSONObject(i);
			Product prod = new Product();
			prod.id = jsonItem.getString("id");
			prod.productName = jsonItem.getString("product_name");
			prod.skuCode = jsonItem.getString("sku_code");

			listProduct.add(prod);

			this.arrayAdapterProduct.add(prod.productName);
		}

		this.arrayAdapterProduct.notifyDataSetChanged();

		// This is the only place the submit button is checked, so the check runs once the product
		// list, the last list to arrive, has rendered. It disables the button while a list is
		// empty and enables it again otherwise.
		this.checkCanSubmitButton();
	}

	/**
	 * Enables submit only when all four adapters have entries. For example, an empty outlet
	 * response leaves the outlet adapter empty, so the next product render shows the long toast
	 * and disables the button.
	 */
	protected void checkCanSubmitButton() {
		if (arrayAdapterOutlet.isEmpty() || arrayAdapterProduct.isEmpty() || arrayAdapterCategory.isEmpty()
				|| arrayAdapterCampaign.isEmpty()) {

			Toast.makeText(mActivity,
					"One or more required list data is not available, submit button is now disabled",
					Toast.LENGTH_LONG).show();

			btSubmit.setEnabled(false);
		} else {
			btSubmit.setEnabled(true);
		}
	}

	/**
	 * Reads every field trimmed, builds the order date, checks that each spinner has a selection,
	 * resolves ids and then validates required text fields. submitToApi is called only when all
	 * checks pass; the address lines, city, postal code and state may be empty.
	 */
	public void submit() {

		Log.v(TAG, "call submit");

		String strProcessRef = processReference;
		String strOutletId = "";
		String strProductId = "";
		String strOrderDate = "";
		String strMarketingHeaderId = "34";
		String strSerialNumber = etImei.getText().toString().trim();
		String strQuantity = "1"; // always 1
		String strAmount = etPrice.getText().toString().trim();
		String strCustomerName = etCustomerName.getText().toString().trim();
		String strCustomerAddress = etCustomerAddress.getText().toString().trim();
		String strCustomerAddressLine2 = etCustomerAddressLine2.getText().toString().trim();
		String strCustomerAddressLine3 = etCustomerAddressLine3.getText().toString().trim();
		String strCustomerCity = etCustomerCity.getText().toString().trim();
		String strCustomerPostalCode = etCustomerPostalCode.getText().toString().trim();
		String strCustomerState = etCustomerState.getText().toString().trim();
		String strCustomerMobileTelephone = etCustomerMobileTelephone.getText().toString().trim();
		String strCustomerEmail = etCustomerEmail.getText().toString().trim();

		// DatePicker months count from 0. For example, month index 2 and day 9 become "03" and
		// "09", so the date reads as four-digit year, then 03-09.
		String strYear = String.format("%04d", dpOrder.getYear());

		// in case day and/or month is single digit, need to prepend with 0
		String tmpDay = String.format("%02d", dpOrder.getMonth() + 1); // add
																		// 1 as
																		// January
																		// is 0
		String strMonth = tmpDay;
		tmpDay = String.format("%02d", dpOrder.getDayOfMonth());
		String strDay = tmpDay;

		// The order date is sent in yyyy-MM-dd form.
		strOrderDate = strYear + "-" + strMonth + "-" + strDay;

		// Every spinner needs a selection, because getSelectedItem() returns null on an
		// empty spinner.
		if (spCategory.getSelectedItem() == null || spCampaign.getSelectedItem() == null
				|| spOutlet.getSelectedItem() == null || spProduct.getSelectedItem() == null) {
			Toast.makeText(mActivity, "One or more required list data is not available", Toast.LENGTH_SHORT).show();
			return;
		}
		String strCategory = spCategory.getSelectedItem().toString();
		String strCampaign = spCampaign.getSelectedItem().toString();
		String strDealer = spOutlet.getSelectedItem().toString();
		String strProduct = spProduct.getSelectedItem().toString();

		// Outlet and product ids are found by the selected position, since the parallel lists keep
		// the adapter order; the campaign id by its display text. With no match the outlet and
		// product ids stay empty and the marketing header id keeps its initial value.
		int tmpLoop;
		Outlet dlr;
		tmpLoop = listDealer.size();
		// Stops at the index equal to the selected position. With three outlets and position 2,
		// the third outlet's id is used; a position outside the list leaves the id empty.
		for (int i = 0; i < tmpLoop; i++) {
			dlr = listDealer.get(i);
			if (i == spOutlet.getSelectedItemPosition()) {
				strOutletId = dlr.id;
				break;
			}
		}

		Product prod;
		tmpLoop = listProduct.size();

		for (int i = 0; i < tmpLoop; i++) {
			prod = listProduct.get(i);
			if (i == spProduct.getSelectedItemPosition()) {
				strProductId = prod.id;
				break;
			}
		}

		Log.v(TAG, "selected product id: " + strProductId);

		MarketingHeader campaign;
		tmpLoop = listMarketingHeader.size();
		// Compares the selected text with each header's marketingCode, which is also the text the
		// campaign adapter shows.
		for (int i = 0; i < tmpLoop; i++) {
			campaign = listMarketingHeader.get(i);
			if (campaign.marketingCode.equals(strCampaign)) {
				strMarketingHeaderId = campaign.id;
				break;
			}
		}

		String errorMsg = null;

		// check if everything's filled
		if (strSerialNumber.equals("")) {
			errorMsg = "Please fill in the IMEI/Serial number";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else if (strAmount.equals("")) {
			errorMsg = "Please fill in the selling price";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else if (strCustomerName.equals("")) {
			errorMsg = "Please fill in customer name";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else if (strCustomerMobileTelephone.equals("")) {
			errorMsg = "Please fill in customer mobile telephone";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else if (strCustomerEmail.equals("")) {
			errorMsg = "Please fill in customer email";
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			this.submitToApi(BaseActivity.httpClient, strProcessRef, strOutletId, strProductId, strOrderDate,
					strCategory, strMarketingHeaderId, strSerialNumber, strQuantity, strAmount, strCustomerName,
					strCustomerAddress, strCustomerAddressLine2, strCustomerAddressLine3, strCustomerCity,
					strCustomerPostalCode, strCustomerState, strCustomerMobileTelephone, strCustomerEmail);
		}
	}

	/**
	 * Sends every field as a query parameter of one GET URL built by composeApiUrl. The response
	 * handler finishes the activity on success and shows the server's message otherwise.
	 */
	void submitToApi(AsyncHttpClient client, String processReference, String strOutletId, String strProductId,
			String strOrderDate, String strCategory, String strMarketingHeaderId, String strSerialNumber,
			String strQuantity, String strAmount, String strCustomerName, String strCustomerAddress,
			String strCustomerAddressLine2, String strCustomerAddressLine3, String strCustomerCity,
			String strCustomerPostalCode, String strCustomerState, String strCustomerMobileTelephone,
			String strCustomerEmail) {

		Log.v(TAG, "call submitToApi");

		HashMap<String, String> apiUrlParams = new HashMap<String, String>();

		apiUrlParams.put("processReference", processReference);
		apiUrlParams.put("outletId", strOutletId);
		apiUrlParams.put("productId", strProductId);
		apiUrlParams.put("orderDate", strOrderDate);
		apiUrlParams.put("productCategory", strCategory);
		apiUrlParams.put("marketingHeaderId", strMarketingHeaderId);
		apiUrlParams.put("serialNumber", strSerialNumber);
		apiUrlParams.put("quantity", strQuantity);
		apiUrlParams.put("amount", strAmount);
		apiUrlParams.put("customerName", strCustomerName);
		apiUrlParams.put("customerAddress", strCustomerAddress);
		apiUrlParams.put("customerAddressLine2", strCustomerAddressLine2);
		apiUrlParams.put("customerAddressLine3", strCustomerAddressLine3);
		apiUrlParams.put("customerCity", strCustomerCity);
		apiUrlParams.put("customerPostalCode", strCustomerPostalCode);
		apiUrlParams.put("customerState", strCustomerState);
		apiUrlParams.put("customerMobileTelephone", strCustomerMobileTelephone);
		apiUrlParams.put("customerEmail", strCustomerEmail);

		String urlAdd = BaseActivity.composeApiUrl("dlrCustomerSalesAddProduct", "", apiUrlParams);

		client.get(urlAdd, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading... Please wait.", true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to submit Add: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);
					JSONObject jsonData;
					String status = json.getString("status");

					// Both a "data" key and a "success" status are needed. Otherwise the top-level
					// "msg" is shown, and optString makes that an empty toast when "msg" is
					// absent.
					if (json.has("data") && status.equals("success")) {

						jsonData = json.getJSONObject("data");

						// optInt returns 0 when "result" is missing or not numeric, so that case
						// also counts as success and finishes the activity; only a negative result
						// is treated as an error.
						int result = jsonData.optInt("result");
						if (result >= 0) {
							// successfully submitted
							Log.v(TAG, "Successfully submitted new addition.");
							mActivity.finish();
						} else {
							// A negative result without "message" shows nothing and leaves the
							// form open.
							if (jsonData.has("message")) {
								// server side error
								String msg = jsonData.optString("message");
								Log.w(TAG, "Error: " + msg);
								Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						String msg = json.optString("msg");
						Log.w(TAG, "Error: " + msg);
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse error, for example "data" that is not a JSON object, logs the error
					// and asks the user to try again.
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					Toast.makeText(mActivity, "Failed to submit, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
