/*
 * Shows a paged list of marketing support award records from the "pcpMarketingSupportHistory" API,
 * with first, go and last page buttons, an add button, a detail dialog on tap and a long-press
 * menu for add, edit and delete. List loads go through getData, which serves a valid cached
 * response when caching is on and no refresh is forced, and otherwise requests the page over HTTP,
 * caches a successful reply and passes it to renderData2Screen to refill the list shared with the
 * adapter. The restartPage flag links user actions to onResume: after an add, edit or detail tap,
 * the next resume bypasses the cache. The product-template path (showDialogViewProdTemp,
 * getViewProd, getProdViewData, showDialogView) follows the same cache-then-network pattern but
 * ends in a dialog instead of the list.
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

public class FragmentPcpMarketingSupportManagementAward extends
		SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Set in onAttach and used as the context for dialogs, toasts, cache access and intents, so
	 * every one of those paths needs the fragment to be attached first.
	 */
	Activity mActivity;
	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;
	static final String TAG = "FragmentPcpMarketingSupportManagementAward";
	/**
	 * The one list read by the adapter, the click handlers and renderData2Screen; rows are
	 * addressed by position, and it is refilled in place (clear then add) so the adapter, which
	 * holds this same instance, sees the new rows.
	 */
	protected List<MarketingAwardItem> marketingAwardList = new ArrayList<MarketingAwardItem>();
	protected ItemAdapter marketingAwardAdapter;
	protected ListView listViewMarketingAward;
	EditText etPage;
	/**
	 * Taken from the meta block of the last rendered response; it stays 0 until a response has
	 * been rendered, and the Last button jumps to it.
	 */
	int totalPages;
	protected ImageView crudAdd;
	private ImageView btFirst, btGo, btLast;
	/**
	 * These labels double as action keys, because onContextItemSelected matches the clicked item's
	 * title against them.
	 */
	static final String MENU_EDIT = "Edit";
	static final String MENU_ADD = "Add";
	static final String MENU_DELETE = "Delete";
	static final String ACTION_DELETE_AWARD = "pcpMarketingSupportDelete";
	/**
	 * Set by add, edit and detail-view taps and never set back to false here, so once it is set,
	 * every later resume forces a network fetch.
	 */
	boolean restartPage = false; // whether data is fetched fresh, bypassing the cache, on resume

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpMarketingSupportManagementAward() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// Bundle. When the key is absent or unknown, mItem stays null and getTitle returns an
		// empty string.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content item specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the shared CRUD layout with the list, add button and pager controls;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_common_crud,
				container, false);

		listViewMarketingAward = (ListView) rootView
				.findViewById(R.id.listViewCRUD);
		// Registering the list makes a long-press call onCreateContextMenu with an
		// AdapterContextMenuInfo for the pressed row.
		registerForContextMenu(listViewMarketingAward);

		crudAdd = (ImageView) rootView.findViewById(R.id.buttonCRUDAdd);

		btFirst = (ImageView) rootView.findViewById(R.id.buttonFirst);
		btGo = (ImageView) rootView.findViewById(R.id.buttonGo);
		btLast = (ImageView) rootView.findViewById(R.id.buttonLast);
		etPage = (EditText) rootView.findViewById(R.id.editPageNo);
		
		btFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads page 1 without forcing a refresh, then writes 1 into the page field so a
				// later Go or resume reads the same page.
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
				// Uses the page count from the most recent render; for example, meta totalPages 7
				// loads page 7 and shows "7" in the field.
				int jumpToPage = totalPages;
				getData(BaseActivity.httpClient, jumpToPage, false);
				etPage.setText(Integer.toString(jumpToPage));
			}

		});

		crudAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the add screen; the new record shows up when onResume reloads the page
				// after the user returns.
				addMarketing();
				// fetch fresh data when returning
				restartPage = true;
			}

		});

		// The adapter gets the same list instance that renderData2Screen clears and refills, so
		// notifyDataSetChanged alone updates the rows.
		marketingAwardAdapter = new ItemAdapter(marketingAwardList, inflater);
		listViewMarketingAward.setAdapter(marketingAwardAdapter);

		listViewMarketingAward
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.v(TAG, "list tapped, no: " + position);
						// The tapped position indexes the shared list directly, since the list has
						// no header rows and getItemId is just the position.
						MarketingAwardItem selectedItem = marketingAwardList
								.get(position);
						// Builds a multi-line summary from the row's fields; the budget string is
						// prefixed with RM as received, without number formatting.
						String message = "Campaign: " + selectedItem.code;
						message += "\nDealer: " + selectedItem.name;
						message += "\nBudget: RM" + selectedItem.totalSupportBudget;
						message += "\nType: " + selectedItem.budgetTypeName;
						message += "\nStart Date: " + selectedItem.startDate;
						message += "\nEnd Date: " + selectedItem.endDate;
						message += "\nCreator: " + selectedItem.lastUpdatedUser;
						message += "\nStatus: " + selectedItem.status;

						DialogCRUD popup = new DialogCRUD();

						// A dialog still registered under the same tag is removed in the same
						// transaction, so only one detail dialog is shown; addToBackStack lets
						// Back undo the transaction.
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Fragment prev = getFragmentManager()
								.findFragmentByTag("DialogItemDetail");
						if (prev != null) {
							ft.remove(prev);
						}

						Bundle args = new Bundle();
						args.putString("title", selectedItem.title);
						args.putString("message", message);
						args.putBoolean("updateable", selectedItem.updateFlag);
						args.putBoolean("deleteable", selectedItem.deleteFlag);
						args.putString("id", selectedItem.id);
						// putParcelable passes the whole row, so MarketingAwardItem has to
						// implement Parcelable.
						args.putParcelable("MawardItem", selectedItem);
						// 4 is to indicate marketing support history module
						args.putInt("itemtype", 4);
						Log.v(TAG, "update flag: " + selectedItem.updateFlag 
								+ "delete flag: " + selectedItem.deleteFlag);
						popup.setArguments(args);

						ft.addToBackStack(null);

						popup.show(ft, "DialogItemDetail");
						
						// fetch fresh data when returning
						restartPage = true;
					}

				});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// fetch data for current page
		getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), restartPage);
	}

	protected void addMarketing() {
		// Passes content item ID "a4.2.1" under ARG_ITEM_ID; nothing is returned to this fragment,
		// which refreshes on resume instead.
		Intent detailIntent = new Intent(mActivity,
				ActivityPcpMarketingSupportManagementAwardAdd.class);
		detailIntent.putExtra(FragmentPcpMarketingSupportManagementAward.ARG_ITEM_ID, "a4.2.1");

		startActivity(detailIntent);
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		String title;
		// The item is looked up again instead of reusing the value from onCreate, so this works as
		// soon as arguments are set.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			title = mItem.name;
		} else {
			title = "";
		}

		return title;
	}

	public void getData(AsyncHttpClient httpClient, int pageNo, boolean forceRefresh) {
		Log.v(TAG, "call getData");
		// Requests pageNo with rowPerPage taken from R.integer.crud_rowperpage; cache reads and
		// writes use this URL together with the user id, so each page has its own entry.
		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put("pageNo", Integer.toString(pageNo));
		apiUrlParams.put("rowPerPage",
				Integer.toString(getResources().getInteger(R.integer.crud_rowperpage)));
		final String apiUrl = BaseActivity.composeApiUrl("pcpMarketingSupportHistory",
				"", apiUrlParams);
		// The cache is skipped when forceRefresh is true or the cacheEnabled preference is false
		// (default true); a cached value is used only if isValidJson accepts it, otherwise the
		// request falls through to the network.
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(mActivity, apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// The progress dialog is stored in the shared BaseActivity field so that onFinish
				// can dismiss it whether the request succeeds or fails.
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_loading), true);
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
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);

					// Only a response whose status is "success" is cached and rendered; any other
					// status leaves the list unchanged, and a missing status or malformed JSON
					// goes to the catch block and is only logged.
					if (json.getString("status").equals("success")) {
						// cache the data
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
	 * Expects {"data":{"meta":{"totalPages","listCount"},"list":[...]}}. The list is cleared
	 * before parsing, and the finally block always notifies the adapter, so the screen shows
	 * whatever was parsed: nothing when listCount is 0 or negative, or the rows read before a
	 * parse error.
	 */
	void renderData2Screen(String response) {
		try {
			JSONObject json = new JSONObject(response);
			marketingAwardList.clear();

			JSONObject data = json.getJSONObject("data");
			JSONObject meta = data.getJSONObject("meta");
			totalPages = meta.getInt("totalPages");
			// listCount is read as a string and parsed, so a non-numeric value throws and leaves
			// the list empty.
			int recordCount = Integer.parseInt(meta.getString("listCount"));
			if (recordCount <= 0) {
				return;
			}

			JSONArray list = data.getJSONArray("list");
			int length = list.length();
			for (int i = 0; i < length; i++) {
				JSONObject e = list.getJSONObject(i);
				MarketingAwardItem item = new MarketingAwardItem();
				// Title and code both come from marketing_code, and period reads "From
				// <start_date> to <end_date>".
				item.title = e.getString("marketing_code");
				item.period = String.format("From %s to %s",
						e.getString("start_date"), e.getString("end_date"));
				item.id = e.getString("process_reference");

				// A non-numeric marketing_headers_id throws here, which ends the loop and keeps
				// only the earlier rows.
				item.headerId = Integer.parseInt(e.getString("marketing_headers_id"));
				item.code = e.getString("marketing_code");
				item.name = e.getString("first_name");
				item.totalSupportBudget = e
						.getString("total_support_budget");
				item.budgetTypeName = e.getString("budget_type_name");
				item.startDate = e.getString("start_date");
				item.endDate = e.getString("end_date");
				item.createdDate = e.getString("created_date");
				item.status = e.getString("status");
				// A flag counts as true for "true" in any letter case or for "1"; any other value,
				// such as "0" or "yes", gives false.
				item.updateFlag = Boolean.parseBoolean(e
						.getString("update_flag"))
						|| e.getString("update_flag").equals("1");
				item.deleteFlag = Boolean.parseBoolean(e
						.getString("delete_flag"))
						|| e.getString("delete_flag").equals("1");
				item.lastUpdatedUser = e.getString("last_updated_user");
				Log.v(TAG, "marketingAwardItem: " + item.title);
				marketingAwardList.add(item);
			}

		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
		} finally {
			marketingAwardAdapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the ListView is the only view registered for a context menu.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = acmi.position;
		// Edit and Delete are offered only when the row's update and delete flags are true, the
		// same flags the detail dialog receives as updateable and deleteable.
		String selectedTitle = marketingAwardList.get(pos).title;
		MarketingAwardItem selectedItem = marketingAwardList.get(pos);
		boolean editEnabled = selectedItem.updateFlag;
		boolean deleteEnabled = selectedItem.deleteFlag;
		menu.setHeaderTitle(selectedTitle);
		// always allowed to add new
		menu.add(0, v.getId(), 0, MENU_ADD);
		if (editEnabled) {
			menu.add(0, v.getId(), 0, MENU_EDIT);
		}
		if (deleteEnabled) {
			menu.add(0, v.getId(), 0, MENU_DELETE);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns false for titles this fragment does not know, so Android can pass the selection
		// on for normal handling.
		boolean doneAction = true;
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = acmi.position;

		if (item.getTitle().equals(MENU_EDIT)) {
			editMarketing(pos);
			// fetch fresh data when returning
			restartPage = true;
		} else if (item.getTitle().equals(MENU_DELETE)) {
			// Delete does not set restartPage because delMarketing reloads the page itself after a
			// successful delete.
			delMarketing(pos);
		} else if (item.getTitle().equals(MENU_ADD)) {
			addMarketing();
			// fetch fresh data when returning
			restartPage = true;
		} else {
			doneAction = false;
		}

		return doneAction;
	}

	void editMarketing(int position) {
		MarketingAwardItem selectedItem = marketingAwardList.get(position);

		Intent detailIntent = new Intent(mActivity,
				ActivityPcpMarketingSupportManagementAwardEdit.class);
		// The edit screen receives content item ID "a4.2" and the selected row as the Parcelable
		// extra "intent_item".
		detailIntent.putExtra(FragmentPcpMarketingSupportManagementAward.ARG_ITEM_ID, "a4.2");
		detailIntent.putExtra("intent_item", selectedItem);

		startActivity(detailIntent);
	}

	/**
	 * Sends the row's process reference as processReference to the delete action. On success it
	 * reloads the current page with forceRefresh true, so the cached copy still holding the
	 * deleted row is replaced; on a failure status it shows the server's msg field.
	 */
	void delMarketing(int position) {
		MarketingAwardItem mai = marketingAwardList.get(position);
		String id = mai.id;
		// The row and the activity are copied into final locals so the anonymous response handler
		// can capture them.
		final MarketingAwardItem forMsgUsage = mai;
		String apiUrl = BaseActivity.composeApiUrl(ACTION_DELETE_AWARD,
				"processReference=" + id);
		final Activity activity = mActivity;
		BaseActivity.httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Deleting " + forMsgUsage.title, true);
			}
			
			@Override
			public void onFinish() {
				if (BaseActivity.loadingDialog != null) {
					BaseActivity.loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to connect to server: " + error.getMessage());
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);

					if (json.getString("status").equals("success")) {
						Toast.makeText(activity, "Successfully deleted",
								Toast.LENGTH_SHORT).show();
						getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), true);
					} else {
						Toast.makeText(activity,
								"failed to delete: " + json.getString("msg"),
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					Log.v(TAG,
							"failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * List adapter for the marketing award rows.
	 * 
	 */
	class ItemAdapter extends BaseAdapter {
		/**
		 * Holds the same list instance as marketingAwardList, so getCount and getItem read
		 * identical data.
		 */
		private List<MarketingAwardItem> innerList;
		private LayoutInflater layoutInflater;

		public ItemAdapter(List<MarketingAwardItem> paramList,
				LayoutInflater paramLayoutInflater) {
			Log.v(TAG, "call ItemAdapter::ItemAdapter");
			this.innerList = paramList;
			this.layoutInflater = paramLayoutInflater;
		}

		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount:"
					+ marketingAwardList.size());
			return marketingAwardList.size();
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem:" + position);
			return this.innerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId:" + position);
			// The item ID is the row position; nothing here depends on stable IDs across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.v(TAG, "call ItemAdapter::getView");
			ViewHolder holder;
			// A new row view is inflated on every call and filled from innerList at the given
			// position, showing the title and the period text.
			View view = layoutInflater.inflate(
					R.layout.item_marketingaward, null);
			holder = new ViewHolder();
			holder.textViewMarketingAwardTitle = (TextView) view
					.findViewById(R.id.textViewMarketingAwardTitle);
			holder.textViewMarketingAwardPeriod = (TextView) view
					.findViewById(R.id.textViewMarketingAwardPeriod);

			view.setTag(holder);

			MarketingAwardItem item = innerList.get(position);
			holder.textViewMarketingAwardTitle.setText(item.title);
			holder.textViewMarketingAwardPeriod.setText(item.period);

			return view;
		}

		private class ViewHolder {
			public TextView textViewMarketingAwardTitle;
			public TextView textViewMarketingAwardPeriod;
		}
	}
	
	/**
	 * A null reference does nothing. Otherwise it builds a pcpViewProdTemp URL and passes
	 * forceRefresh true, so this entry point always fetches from the network.
	 */
	void showDialogViewProdTemp(String processReference) {
		if (processReference != null) {
			HashMap<String, String> apiUrlParams = new HashMap<String, String>();
			apiUrlParams.put("processReference", processReference);
			String urlProdView = BaseActivity
					.composeApiUrl("pcpViewProdTemp", "", apiUrlParams);

			getViewProd(BaseActivity.httpClient, urlProdView, processReference, true);
		}
	}

	/**
	 * Cache-first like getData: a valid cached response opens the dialog at once, and an unusable
	 * one is logged before falling back to getProdViewData.
	 */
	void getViewProd(AsyncHttpClient httpClient, String urlProdView, String processReference, boolean forceRefresh) {
		Log.v(TAG, "call getViewProd");
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(mActivity, urlProdView, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(mActivity, urlProdView, BaseActivity.thisUserId);
				showDialogView(resultFromCache, processReference);
				return;
			} else {
				Log.i(TAG, "Some problems loading from cache, getting fresh data");
			}
		}
		getProdViewData(httpClient, urlProdView, processReference);
	}

	void getProdViewData(AsyncHttpClient httpClient, final String urlProdView, final String processReference) {
		Log.v(TAG, "call getData");
		
		httpClient.get(urlProdView, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// A new progress dialog is created only when the shared one is not already
				// showing, so overlapping requests reuse the one dialog.
				if (!BaseActivity.loadingDialog.isShowing()) {
					BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", "Loading, please wait...", true);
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
				Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);

					// The response is cached only on status "success"; any other status is logged
					// as an error and no dialog opens.
					if (json.getString("status").equals("success")) {
						// write cache first
						BaseActivity.writeDynamicAPICache(mActivity, urlProdView, BaseActivity.thisUserId, response);
						
						showDialogView(response, processReference);
					} else {
						Log.e(TAG, "Failure to get data from " + urlProdView);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Opens the product-template dialog with the raw JSON under "json", the reference under "pid",
	 * and disable_add and disable_del set to true; replacing any earlier dialog with the same tag
	 * keeps only one open. With a null reference it shows a retry toast.
	 */
	void showDialogView(String jsonData, String processReference) {
		if (processReference != null) {
			DialogMarketingAwardProdTempView popup = new DialogMarketingAwardProdTempView();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager()
					.findFragmentByTag("DialogMarketingAwardProdTempView");
			if (prev != null) {
				ft.remove(prev);
			}
			Bundle args = new Bundle();
			args.putBoolean("disable_add", true);
			args.putBoolean("disable_del", true);
			args.putString("json", jsonData);
			args.putString("pid", processReference);
			popup.setArguments(args);
			ft.addToBackStack(null);
			popup.show(ft, "DialogMarketingAwardProdTempView");
		} else {
			Log.w(TAG, "Tried to open dialog before process reference loaded");
			Toast.makeText(mActivity, "Page not fully loaded yet. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}
}
