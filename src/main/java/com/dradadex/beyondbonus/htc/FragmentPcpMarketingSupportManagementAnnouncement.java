package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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
 * Paged list of announcements with add, edit and delete. The page number comes from etPage, and
 * each page is cached under its own URL.
 */
public class FragmentPcpMarketingSupportManagementAnnouncement extends SherlockFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * Log tag
	 */
	static final String TAG = "FragmentPcpMarketingSupportManagementAnnouncement";

	protected ListView listViewMarketingAnnouncement;
	private Content.Item mItem;

	protected ImageView crudAdd;

	protected ItemAdapter marketingAnnouncementAdapter;
	protected List<MarketingAnnouncementItem> marketingAnnouncementList = new ArrayList<MarketingAnnouncementItem>();

	static final String MENU_ADD = "Add";
	static final String MENU_EDIT = "Edit";
	static final String MENU_DELETE = "Delete";
	static final String ACTION_DELETE_ANNOUNCEMENT = "pcpAnnouncementDelete";

	/**
	 * Set from meta.totalPages on every render and read by the Last button.
	 */
	int totalPages;

	private ImageView btFirst;
	private ImageView btGo;
	private ImageView btLast;
	EditText etPage;
	/**
	 * Set when leaving for the detail dialog, the add screen or the edit screen. onResume passes
	 * it as forceRefresh, so the list is refetched instead of read from the cache. Nothing here
	 * sets it back to false.
	 */
	boolean restartPage = false;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpMarketingSupportManagementAnnouncement() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_crud, container, false);

		listViewMarketingAnnouncement = ((ListView) rootView.findViewById(R.id.listViewCRUD));

		// binding context menu
		registerForContextMenu(listViewMarketingAnnouncement);

		crudAdd = (ImageView) rootView.findViewById(R.id.buttonCRUDAdd);

		btFirst = (ImageView) rootView.findViewById(R.id.buttonFirst);
		btGo = (ImageView) rootView.findViewById(R.id.buttonGo);
		btLast = (ImageView) rootView.findViewById(R.id.buttonLast);
		etPage = (EditText) rootView.findViewById(R.id.editPageNo);

		btFirst.setOnClickListener(new View.OnClickListener() {
			/**
			 * Called when a view has been clicked.
			 * 
			 * @param v
			 *            The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				getData(BaseActivity.httpClient, 1, false);
				etPage.setText("1");
			}
		});

		btGo.setOnClickListener(new View.OnClickListener() {
			/**
			 * Called when a view has been clicked.
			 * 
			 * @param v
			 *            The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				// An empty or non-integer page field is reset to 1.
				getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), false);
			}
		});

		btLast.setOnClickListener(new View.OnClickListener() {
			/**
			 * Called when a view has been clicked.
			 * 
			 * @param v
			 *            The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				// The page requested is totalPages. With totalPages 5, this requests page 5 and
				// shows "5".
				int jumpToPage = totalPages;
				getData(BaseActivity.httpClient, jumpToPage, false);
				etPage.setText(Integer.toString(jumpToPage));
			}
		});

		crudAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMarketing();
			}
		});

		// The adapter holds this same list instance. Clearing and refilling
		// marketingAnnouncementList is what the list view shows after notifyDataSetChanged.
		marketingAnnouncementAdapter = new ItemAdapter(this.marketingAnnouncementList, inflater);
		listViewMarketingAnnouncement.setAdapter(marketingAnnouncementAdapter);
		listViewMarketingAnnouncement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v(TAG, "list tapped, no: " + position);

				final MarketingAnnouncementItem selectedItem = marketingAnnouncementList.get(position);

				String message = selectedItem.description;
				message += "\n\nStart date: " + selectedItem.startDate;
				message += "\nEnd date: " + selectedItem.endDate;
				message += "\nStatus: " + selectedItem.status;
				message += "\nCreated by " + selectedItem.lastUpdatedUser;

				DialogCRUD popup = new DialogCRUD();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Any earlier detail dialog is removed in the same transaction, so only one is
				// shown. addToBackStack lets Back close it.
				Fragment prev = getFragmentManager().findFragmentByTag("DialogItemDetail");
				if (prev != null)
					ft.remove(prev);

				Bundle args = new Bundle();
				args.putString("title", selectedItem.title);
				args.putString("message", message);
				// The id goes in as a string, and the whole item also travels as a Parcelable
				// under "ManItem".
				args.putString("id", Integer.toString(selectedItem.id));
				args.putParcelable("ManItem", selectedItem);
				args.putInt("itemtype", 3);
				popup.setArguments(args);

				ft.addToBackStack(null);
				popup.show(ft, "DialogItemDetail");

				restartPage = true;
			}
		});

		return rootView;
	}

	protected void addMarketing() {
		restartPage = true;

		Intent detailIntent = new Intent(getActivity(), ActivityPcpMarketingSupportManagementAnnouncementAdd.class);
		detailIntent.putExtra("item_id", "a4.3.1");
		startActivity(detailIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first display and on every return, so it also performs the initial load. An
		// empty or non-integer etPage is reset to 1.
		getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), restartPage);
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String strRet = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);
			strRet = mItem.name;
		}
		return strRet;
	}

	/**
	 * Fetch data from cache or server
	 */
	public void getData(AsyncHttpClient httpClient, int pageNo, boolean forceRefresh) {
		Log.v(TAG, "call getData");

		HashMap<String, String> apiUrlParams = new HashMap<String, String>();
		apiUrlParams.put("pageNo", Integer.toString(pageNo));
		// Both paging values are part of the URL and therefore of the cache key. For example,
		// pageNo=2 is cached separately from pageNo=3, and a different rowPerPage resource value
		// gives separate entries as well.
		apiUrlParams.put("rowPerPage", Integer.toString(getResources().getInteger(R.integer.crud_rowperpage)));

		final String apiUrl = BaseActivity.composeApiUrl("pcpAnnouncementHistory", "", apiUrlParams);
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			// get from cache first
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				// render
				renderData2Screen(resultFromCache);

				// skip fetching from server
				return;
			}
		}
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading), true);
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
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					// This method writes only bodies with status success to the cache. Failed or
					// malformed responses change neither the cache nor the screen.
					if (json.getString("status").equals("success")) {
						BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
						renderData2Screen(response);
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					e.printStackTrace();
				}

			}
		});
	}

	void renderData2Screen(String response) {
		try {
			// The list is emptied before parsing, so bad JSON leaves it empty or only partly
			// filled.
			marketingAnnouncementList.clear();
			JSONObject data = new JSONObject(response).getJSONObject("data");
			JSONObject meta = data.getJSONObject("meta");
			totalPages = meta.getInt("totalPages");

			// listCount arrives as a string and is parsed. A count of zero skips reading "list"
			// entirely.
			int listCount = Integer.parseInt(meta.getString("listCount"));

			if (listCount > 0) {
				JSONArray list = data.getJSONArray("list");
				final int length = list.length();
				for (int i = 0; i < length; i++) {
					final JSONObject e = list.getJSONObject(i);

					// add into list view
					MarketingAnnouncementItem marketingAnnouncementItem = new MarketingAnnouncementItem();
					marketingAnnouncementItem.title = e.getString("info_name");
					// period is preformatted here for the row layout. title and name both come
					// from info_name.
					marketingAnnouncementItem.period = String.format("From %s to %s", e.getString("start_date"), e.getString("end_date"));
					marketingAnnouncementItem.id = Integer.parseInt(e.getString("id"));
					marketingAnnouncementItem.name = e.getString("info_name");
					marketingAnnouncementItem.description = e.getString("info_description");
					marketingAnnouncementItem.startDate = e.getString("start_date");
					marketingAnnouncementItem.endDate = e.getString("end_date");
					marketingAnnouncementItem.createdAt = e.getString("created_at");
					marketingAnnouncementItem.status = e.getString("status");
					marketingAnnouncementItem.lastUpdatedUser = e.getString("last_updated_user");

					Log.v(TAG, "marketingAnnouncementItem: " + marketingAnnouncementItem.title);

					this.marketingAnnouncementList.add(marketingAnnouncementItem);
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		} finally {
			this.marketingAnnouncementAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * contextMenu build
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = acmi.position;

		String selectedTitle = marketingAnnouncementList.get(pos).title;

		boolean editEnabled = true;
		boolean deleteEnabled = true;

		menu.setHeaderTitle(selectedTitle);

		// All three items share v.getId() as their item id, so onContextItemSelected tells them
		// apart only by title.
		menu.add(Menu.NONE, v.getId(), 0, MENU_ADD);
		if (editEnabled)
			menu.add(Menu.NONE, v.getId(), 0, MENU_EDIT);
		if (deleteEnabled)
			menu.add(Menu.NONE, v.getId(), 0, MENU_DELETE);

	}

	/**
	 * Receives the context menu item that was selected by the user.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bRet = true;

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = acmi.position;

		// Titles are matched against the same MENU_ constants used to build the menu. An unknown
		// title returns false, which leaves the item for other handlers.
		if (item.getTitle().equals(MENU_EDIT)) {
			// edit
			editMarketing(pos);
		} else if (item.getTitle().equals(MENU_DELETE)) {
			// delete
			delMarketing(pos);
		} else if (item.getTitle().equals(MENU_ADD)) {
			// add
			addMarketing();
		} else {
			bRet = false;
		}

		return bRet;
	}

	void editMarketing(int position) {
		final MarketingAnnouncementItem selectedItem = marketingAnnouncementList.get(position);
		restartPage = true;

		// carry the data along
		Intent detailIntent = new Intent(getActivity(), ActivityPcpMarketingSupportManagementAnnouncementEdit.class);
		detailIntent.putExtra("item_id", "a4.3");
		// The item is passed whole as an extra, so the edit screen gets its fields without another
		// request.
		detailIntent.putExtra("intent_item", selectedItem);
		startActivity(detailIntent);
	}

	void delMarketing(int position) {
		final int id = marketingAnnouncementList.get(position).id;
		final String apiUrl = BaseActivity.composeApiUrl(ACTION_DELETE_ANNOUNCEMENT, "id=" + id);
		// The activity is captured now for the result toasts, which run later in the callback.
		final Activity activity = getActivity();

		BaseActivity.httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(), "", "Deleting", true);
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
				if (getActivity() != null) {
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("success")) {
						Toast.makeText(activity, "Successfully deleted", Toast.LENGTH_SHORT).show();
						// forceRefresh is true so the deleted entry is not served again from the
						// cached page.
						getData(BaseActivity.httpClient, BaseActivity.readPageNo(etPage), true);
					} else {
						Toast.makeText(activity, "failed to delete: " + json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
			}
		});
	}

	// Adapter to display the list
	class ItemAdapter extends BaseAdapter {
		/**
		 * Same list object as marketingAnnouncementList, so getCount, getItem and getView all read
		 * the same data.
		 */
		private List<MarketingAnnouncementItem> innerList;
		private LayoutInflater layoutInflater;

		public ItemAdapter(List<MarketingAnnouncementItem> paramList, LayoutInflater paramLayoutInflater) {
			Log.v(TAG, "call ItemAdapter::ItemAdapter");
			this.innerList = paramList;
			this.layoutInflater = paramLayoutInflater;
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 * 
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			Log.v(TAG, "call ItemAdapter::getCount:" + marketingAnnouncementList.size());
			return marketingAnnouncementList.size();
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the
		 *            adapter's data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			Log.v(TAG, "call ItemAdapter::getItem:" + position);
			return innerList.get(position);
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set
		 *            whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			Log.v(TAG, "call ItemAdapter::getItemId:" + position);
			// The row id is the list position, not the announcement id.
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the
		 * data set. You can either create a View manually or inflate it from an
		 * XML layout file. When the View is inflated, the parent View (
		 * GridView, ListView...) will apply layout parameters defined in the
		 * layout drawable resource file.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of
		 *            the item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible. Note: You should check
		 *            that this view is non-null and of an appropriate type
		 *            before using. If it is not possible to convert this view
		 *            to display the correct data, this method can create a new
		 *            view.
		 * @param parent
		 *            The parent that this view will eventually be attached to.
		 * @return A view corresponding to the data at the specified position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "call ItemAdapter::getView");
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_marketingannouncement, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textViewMarketingAnnouncementTitle = (TextView) convertView.findViewById(R.id.textViewMarketingAnnouncementTitle);
			viewHolder.textViewMarketingAnnouncementPeriod = (TextView) convertView.findViewById(R.id.textViewMarketingAnnouncementPeriod);
			viewHolder.textViewMarketingAnnouncementCreated = (TextView) convertView.findViewById(R.id.textViewMarketingAnnouncementCreated);

			convertView.setTag(viewHolder);

			MarketingAnnouncementItem displayData = innerList.get(position);

			viewHolder.textViewMarketingAnnouncementTitle.setText(displayData.title);
			viewHolder.textViewMarketingAnnouncementPeriod.setText(displayData.period);
			viewHolder.textViewMarketingAnnouncementCreated.setText(String.format("Create on %s by %s", displayData.createdAt, displayData.lastUpdatedUser));

			return convertView;
		}

		private class ViewHolder {
			public TextView textViewMarketingAnnouncementTitle;
			public TextView textViewMarketingAnnouncementPeriod;
			public TextView textViewMarketingAnnouncementCreated;
		}
	}
}
