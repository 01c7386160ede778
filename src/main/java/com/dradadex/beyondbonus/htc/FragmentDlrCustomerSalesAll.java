/*
 * Shows one page of the dealer's customer-sales rows from a paged server endpoint. The first, go
 * and last buttons and onResume all call getData, which uses a cached reply unless it is forced or
 * caching is off; otherwise it fetches over HTTP, caches replies whose status is "success" and
 * passes them to renderData2Screen. renderData2Screen refills customerSalesList, which ItemAdapter
 * reads directly, and records totalPages for the last button. Tapping a row fetches that sale's
 * detail by process reference and opens it in DialogCustomerSalesView. Adding a sale either goes
 * through the host's listener in two-pane mode or starts a separate activity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment showing a paged list of the dealer's customer sales.
 */


public class FragmentDlrCustomerSalesAll extends SherlockFragment {
	
	/**
	 * Assigned only when the two-pane argument is true, so it stays null in single-pane mode;
	 * addCustomerSales only calls it in two-pane mode.
	 */
	FragmentCustomerSalesAllListener mListener;

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Argument telling whether the fragment is shown in two-pane mode
	 */
	final static String INTENT_TWOPANE_ENABLED = "twopane_enabled";

	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Taken from getActivity() in onAttach and used as the Context for cache reads and writes, the
	 * progress dialog, toasts and the add intent.
	 */
	Activity mActivity;
	static final String TAG = "FragmentDlrCustomerSalesAll";
	
	final static String ACTION_VIEW = "dlrCustomerSalesView";
	final static String ACTION_DELETE_AWARD = "pcpMarketingSupportDelete";
	final static String MENU_ADD = "Add";
	final static String MENU_EDIT = "Edit";
	final static String MENU_DELETE = "Delete";

	/**
	 * UI elements
	 */
	protected ListView listViewCustomerSales;
	protected ImageView crudAdd;
	protected ItemAdapter buyInAdapter;
	protected List<CustomerSalesItem> customerSalesList = new ArrayList<CustomerSalesItem>();
	/**
	 * Passed as forceRefresh by onResume; addCustomerSales sets it before starting the add
	 * activity, so returning to this fragment skips the cache and reloads from the server.
	 */
	boolean restartPage = false;
	
	private ImageView btFirst, btGo, btLast;
	EditText etPage;
	/**
	 * Copied from meta.totalPages on each render and used by the last button; it is 0 until a page
	 * has been rendered.
	 */
	int totalPages;

	final static String JSON_ID = "id";
	final static String JSON_REFERENCE = "process_reference";
	final static String JSON_OUTLET = "outlet_name";
	final static String JSON_CATEGORY = "product_category";
	final static String JSON_PRODNAME = "product_name";
	final static String JSON_PRODCODE = "product_code";
	final static String JSON_FIRSTNAME = "first_name";
	final static String JSON_QUANTITY = "quantity";
	final static String JSON_SERIALNUM = "serial_number";
	final static String JSON_MARKETINGCODE = "marketing_code";
	final static String JSON_POSTINGDATE = "transaction_posting_date";
	final static String JSON_SALESAMOUNT = "sales_amount";
	final static String JSON_CREATEDAT = "created_at";
	final static String JSON_VREMARKS = "validation_remarks";
	final static String JSON_VSTATUS = "validation_status";
	final static String JSON_LASTUSER = "last_updated_user";

	/**
	 * What param tag the server expect
	 */
	final static String PARAM_VIEW_PROCESS = "processReference";

	public interface FragmentCustomerSalesAllListener {
		public void openAddFragment();
	}
		
	
	public FragmentDlrCustomerSalesAll() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = getActivity();

		// Reads the fragment arguments, so they must be set before the fragment is attached. The
		// host has to implement the listener only in two-pane mode, and a failed cast is rethrown
		// with a message naming the activity.
		if (getArguments().getBoolean(INTENT_TWOPANE_ENABLED)) {
			try {
				mListener = (FragmentCustomerSalesAllListener) activity;

			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement FragmentCustomerSalesAllListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the content item specified by the fragment arguments.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_crud,
				container, false);

		listViewCustomerSales = ((ListView) rootView
				.findViewById(R.id.listViewCRUD));
		// Registering the list lets a long press on a row build the menu in onCreateContextMenu.
		registerForContextMenu(listViewCustomerSales);

		crudAdd = ((ImageView) rootView.findViewById(R.id.buttonCRUDAdd));
		
		btFirst = ((ImageView) rootView.findViewById(R.id.buttonFirst));
		btGo = ((ImageView) rootView.findViewById(R.id.buttonGo));
		btLast = ((ImageView) rootView.findViewById(R.id.buttonLast));
		etPage = ((EditText) rootView.findViewById(R.id.editPageNo));
		
		btFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 is requested with the cache allowed, and the page field is updated to
				// match.
				getData(BaseActivity.httpClient, 1, false);
				etPage.setText("1");
			}
		});
		
		btGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or non-numeric page field is reset to 1.
				getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), false);
			}
		});
		
		btLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the page count from the last rendered reply; for example, if
				// meta.totalPages was 7, page 7 is requested and "7" is written into the field.
				int jumpToPage = totalPages;
				getData(BaseActivity.httpClient, jumpToPage, false);
				etPage.setText(Integer.toString(jumpToPage));				
			}
		});

		crudAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCustomerSales();
			}
		});

		// The adapter is given customerSalesList itself, so when renderData2Screen clears and
		// refills that list, a notify is enough to redraw the rows.
		buyInAdapter = new ItemAdapter(customerSalesList, inflater);
		listViewCustomerSales.setAdapter(buyInAdapter);

		listViewCustomerSales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v(TAG, "list tapped, no: " + position);

				CustomerSalesItem selectedItem = customerSalesList.get(position);
				// The detail is requested with forceRefresh true, so the cache is skipped on every
				// tap.
				showDialogCustomerSalesView(selectedItem.processRef, true);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads whichever page number the field shows; an empty or non-numeric field is reset
		// to 1.
		getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), restartPage);
	}

	protected void addCustomerSales() {
		if (getArguments().getBoolean(INTENT_TWOPANE_ENABLED)) {
			Log.v(TAG, "Exit this page and open addCustomerSales in two pane mode");
			
			// Non-null here because onAttach assigned it whenever the two-pane argument is true.
			mListener.openAddFragment();
		} else {
			Log.v(TAG, "Open addCustomerSales as a single activity");
			// Set before leaving so that the onResume after returning from the add screen bypasses
			// the cache.
			restartPage = true; 
			
			Intent detailIntent = new Intent(mActivity, ActivityDlrCustomerSalesAdd.class);
			detailIntent.putExtra(ARG_ITEM_ID, "c2.5.2");
			startActivity(detailIntent);
		}
	}

	/**
	 * Looks the item up again from the arguments, so it works even if onCreate has not run yet; it
	 * returns an empty string when the id is missing or unknown.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String tmpTitle = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);

			tmpTitle = mItem.name;
		}

		return tmpTitle;
	}

	public void getData(AsyncHttpClient httpClient, int pageNo, boolean forceRefresh) {
		final String apiUrl;
		Log.v(TAG, "call getData");
		
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		// The page number and the row count from the crud_rowperpage resource are sent as query
		// parameters.
		apiUrlParams.put("pageNo", Integer.toString(pageNo));
		apiUrlParams.put("rowPerPage", Integer.toString(getResources().getInteger(R.integer.crud_rowperpage)));
		
		// The same URL string, together with the user id, is used both to read and to write the
		// cache.
		apiUrl = BaseActivity.composeApiUrl("dlrCustomerSalesHistory", "", apiUrlParams);
		Log.v(TAG, "calling apiUrl: " + apiUrl);

		// The cache is consulted unless forceRefresh is true or the cacheEnabled preference
		// (default true) is off. A valid cached JSON reply is rendered and the method returns
		// without a request; anything else falls through to the network.
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(mActivity,
					apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl,
						BaseActivity.thisUserId);

				renderData2Screen(resultFromCache);

				return;
			}
		}

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Replaces the shared loading dialog that onFinish dismisses.
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_loading), true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				 
				try {
					JSONObject jObject = new JSONObject(response);
					String statusTmp = jObject.getString("status");

					// Replies whose status is not "success" are neither cached nor rendered, so
					// the list keeps its previous rows.
					if (statusTmp.equals("success")) {
						BaseActivity.writeDynamicAPICache(mActivity, apiUrl, BaseActivity.thisUserId, response);
						renderData2Screen(response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Replaces the list with one page of results. The list is cleared before parsing, so a parse
	 * error partway leaves only the rows read so far. The adapter is notified whether or not
	 * parsing succeeds.
	 */
	void renderData2Screen(String response) {
		try {
			JSONObject jObject = new JSONObject(response);

			customerSalesList.clear();

			JSONObject data = jObject.getJSONObject("data");
			JSONObject meta = data.getJSONObject("meta");
			// totalPages is updated before the row count is checked, so it still changes when the
			// page is empty.
			totalPages = meta.getInt("totalPages");
			// listCount is read as a string and parsed. A value of zero or less skips the list
			// entirely and leaves the cleared list empty.
			if (Integer.parseInt(meta.getString("listCount")) > 0) {
				JSONArray list = data.getJSONArray("list");

				for (int i = 0, ii = list.length(); i < ii; ++i) {
					JSONObject e = list.getJSONObject(i);
					CustomerSalesItem item = new CustomerSalesItem();

					item.prodName = e.getString(JSON_PRODNAME);
					item.createdAt = e.getString(JSON_CREATEDAT);
					item.processRef = e.getString(JSON_REFERENCE);
					item.firstName = e.getString(JSON_FIRSTNAME);
					item.outletName = e.getString(JSON_OUTLET);
					item.postingDate = e.getString(JSON_POSTINGDATE);
					item.prodCategory = e.getString(JSON_CATEGORY);
					item.prodCode = e.getString(JSON_PRODCODE);
					item.marketingCode = e.getString(JSON_MARKETINGCODE);
					item.quantity = e.getString(JSON_QUANTITY);
					item.serialNumber = e.getString(JSON_SERIALNUM);
					// Read as a number, so a non-numeric amount throws and stops the loop, keeping
					// only the rows added before it.
					item.salesAmount = e.getLong(JSON_SALESAMOUNT);
					item.validationRemarks = e.getString(JSON_VREMARKS);
					item.id = e.getString(JSON_ID);
					// True when the value parses as boolean true, ignoring case, or is exactly
					// "1". For example, "TRUE" and "1" give true, while "0" and "yes" give false.
					item.validationStatus = (Boolean.parseBoolean(e.getString(JSON_VSTATUS)) || e.getString(JSON_VSTATUS).equals("1"));
					item.lastUser = e.getString(JSON_LASTUSER);
					Log.v(TAG, "CustomerSalesItem: " + item.prodCategory);

					customerSalesList.add(item);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "failed to parse grabbed data: " + e.getMessage());
		} finally {
			buyInAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = acmi.position;
		String prodName = customerSalesList.get(pos).prodName;

		// Whatever row is pressed, the menu offers only the Add entry, and its item id is the list
		// view's id.
		menu.add(0, v.getId(), 0, MENU_ADD);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		android.widget.AdapterView.AdapterContextMenuInfo acmi = (android.widget.AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = acmi.position;

		boolean processed = false;
		// The selection is matched by title against MENU_ADD. Other items return false so that
		// other handlers can receive them.
		if (item.getTitle().equals(MENU_ADD)) {
			addCustomerSales();

			processed = true;
		}

		return processed;
	}

	/**
	 * Builds the detail URL with the process reference as its only parameter. It shows a valid
	 * cached reply when allowed; otherwise it logs the cache miss and fetches fresh data.
	 */
	void showDialogCustomerSalesView(String processReference,
			boolean forceRefresh) { 
		Log.v(TAG, "call showDialogCustomerSalesView");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("processReference", processReference);

		String urlView = BaseActivity.composeApiUrl(ACTION_VIEW, "", params);
		if (!forceRefresh
				&& BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(mActivity,
					urlView, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, urlView,
						BaseActivity.thisUserId);

				showDialogView(resultFromCache);

				return;
			} else {
				Log.i(TAG,
						"Some problems loading from cache, getting fresh data");
			}
		}

		getCustomerSalesViewData(BaseActivity.httpClient, urlView);
	}

	void getCustomerSalesViewData(AsyncHttpClient httpClient, final String apiUrl) {
		Log.v(TAG, "call getCustomerSalesViewData");
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// A new dialog is opened only when the shared one is not already showing.
				if (!BaseActivity.loadingDialog.isShowing())
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity,
							"", "Loading, please wait...", true);
			}

			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null)
					BaseActivity.loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject jObject = new JSONObject(response);
					String statusTmp = jObject.getString("status");

					// A successful reply is cached under the detail URL before the dialog is
					// shown; any other status is only logged.
					if (statusTmp.equals("success")) {
						BaseActivity.writeDynamicAPICache(mActivity, apiUrl,
								BaseActivity.thisUserId, response);
						showDialogView(response);
					} else {
						Log.w(TAG, "Failure to get data from "
								+ apiUrl);
					}
				} catch (Exception e) {
					Log.v(TAG,
							"failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * The removal of any dialog with the same tag and the show of the new one happen in one
	 * transaction. Because the transaction is on the back stack, Back closes the dialog. The add
	 * and delete actions are disabled, and the raw JSON reply is handed to the dialog as an
	 * argument.
	 */
	void showDialogView(String jsonData) {
		DialogCustomerSalesView popup = new DialogCustomerSalesView();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager()
				.findFragmentByTag("DialogCustomerSalesView");
		if (prev != null) {
			ft.remove(prev);
		}
		Bundle args = new Bundle();
		args.putBoolean("disable_add", true);
		args.putBoolean("disable_del", true);
		args.putString("json", jsonData);
		popup.setArguments(args);

		ft.addToBackStack(null);
		popup.show(ft, "DialogCustomerSalesView");
	}

	/**
	 * innerList is the same object as customerSalesList (see onCreateView), so getCount, which
	 * reads the outer field, agrees with getItem and getView, which read innerList.
	 */
	class ItemAdapter extends BaseAdapter {
		private final List<CustomerSalesItem> innerList;
		private final LayoutInflater layoutInflater;

		public ItemAdapter(List<CustomerSalesItem> paramList,
				LayoutInflater paramLayoutInflater) {
			Log.v(TAG, "call ItemAdapter::ItemAdapter");

			innerList = paramList;
			layoutInflater = paramLayoutInflater;
		}

		private class ViewHolder {
			public TextView customerSalesTitle;

			public TextView customerSalesDate;
		}

		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount:"
					+ customerSalesList.size());

			return customerSalesList.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem:" + position);

			return innerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId:" + position);

			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Log.v(TAG, "call ItemAdapter::getView");

			// Each call inflates a fresh row, and convertView is not used. The row shows the
			// product category as its title and createdAt as its date line.
			view = layoutInflater.inflate(R.layout.item_marketingaward, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.customerSalesTitle = ((TextView) view
					.findViewById(R.id.textViewMarketingAwardTitle));
			viewHolder.customerSalesDate = ((TextView) view
					.findViewById(R.id.textViewMarketingAwardPeriod));
		
			view.setTag(viewHolder);

			CustomerSalesItem item = innerList.get(position);

			viewHolder.customerSalesTitle.setText(item.prodCategory);
			viewHolder.customerSalesDate.setText(item.createdAt);		

			return view;
		}
	}
}
