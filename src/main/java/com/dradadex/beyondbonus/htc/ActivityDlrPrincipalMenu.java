/*
 * Shows the principal menu list and turns each selected item id into a screen: known ids start a
 * dedicated activity, and any other id opens a generic detail view. onCreate inflates the list
 * layout and turns on two-pane mode when the layout has a detail container and a boolean resource
 * allows it. The list fragment then calls onItemSelected, which compares the id against pairs of
 * codes such as "c2.1" and "d2.1" that lead to the same activity. Every launched activity or
 * detail fragment receives the id under "item_id", so the target can tell which code of a pair was
 * picked.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;

public class ActivityDlrPrincipalMenu extends BaseActivity implements FragmentDlrPrincipalList.Callbacks {
	final Activity activity = this;
	static final String TAG = "ActivityDlrPrincipalMenu";

	/**
	 * Item ids sent by the list fragment; each "c" code below has a "d" partner routed to the same
	 * activity, except "c2.4" and "c2.5", which have none.
	 */
	static final String FRAGMENT_DLR_SELECT_MERCHANT = "c2.1";
	static final String FRAGMENT_ASC_SELECT_MERCHANT = "d2.1";

	static final String FRAGMENT_DLR_DASHBOARD_PRINCIPAL = "c2.2";
	static final String FRAGMENT_ASC_DASHBOARD_PRINCIPAL = "d2.2";

	static final String FRAGMENT_DLR_SALES_REPORT = "c2.3";
	static final String FRAGMENT_ASC_SALES_REPORT = "d2.3";

	static final String FRAGMENT_DLR_MARKETING_SUPPORT_REPORT = "c2.4";
	
	static final String FRAGMENT_DLR_DEALER_BUYIN = "c2.5";
	
	static final String FRAGMENT_DLR_CUSTOMER_SALES = "c2.6";
	static final String FRAGMENT_ASC_CUSTOMER_SALES = "d2.6";


	/**
	 * Set only in onCreate; while false, ids without a dedicated activity start ActivityDetail
	 * instead of swapping a fragment in place.
	 */
	private boolean mTwoPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dlr_principal_list);
		// Two-pane needs both conditions: a layout that contains item_detail_container and the
		// twopane_enable resource set to true. A layout with the container but the flag false
		// stays single-pane.
		if (findViewById(R.id.item_detail_container) != null) {
			if(r.getBoolean(R.bool.twopane_enable)){
				mTwoPane = true;
				((FragmentDlrPrincipalList) getSupportFragmentManager().
						findFragmentById(R.id.item_list)).
				setActivateOnItemClick(true);
			}
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// The merchant name is added in parentheses only when it is non-empty, giving "<principal
		// title> (<merchant>)". thisDealerMarchantName must not be null here, since length() is
		// called on it.
		if(thisDealerMarchantName.length() > 0){
			ab.setTitle(String.format("%s (%s)", r.getString(R.string.title_item_principal), thisDealerMarchantName));	
		} else {
			ab.setTitle(r.getString(R.string.title_item_principal));
		}
	}

	/**
	 * Callback from FragmentDlrPrincipalList; id is compared with equals, so it must be non-null,
	 * and the first matching branch wins.
	 */
	@Override
	public void onItemSelected(String id) {
		Log.v(TAG, "call onItemSelected: " + id);
		if(id.equals(FRAGMENT_DLR_SELECT_MERCHANT) || id.equals(FRAGMENT_ASC_SELECT_MERCHANT)){
			Log.v(TAG, "show 'FRAGMENT_DLR_SELECT_MERCHANT'");
			Intent detailIntent = new Intent(this, ActivityDlrSelectMerchant.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if(id.equals(FRAGMENT_DLR_DASHBOARD_PRINCIPAL) || id.equals(FRAGMENT_ASC_DASHBOARD_PRINCIPAL)){
			Log.v(TAG, "show 'FRAGMENT_DLR_DASHBOARD_PRINCIPAL'");
			Intent detailIntent = new Intent(this, ActivityDlrDashboardPrincipalMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if(id.equals(FRAGMENT_DLR_SALES_REPORT) || id.equals(FRAGMENT_ASC_SALES_REPORT)){
			Log.v(TAG, "show 'FRAGMENT_DLR_SALES_REPORT'");
			Intent detailIntent = new Intent(this, ActivityDlrSalesReportMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if(id.equals(FRAGMENT_DLR_MARKETING_SUPPORT_REPORT)){
			Log.v(TAG, "show 'FRAGMENT_DLR_MARKETING_SUPPORT_REPORT'");
			Intent detailIntent = new Intent(this, ActivityDlrMarketingSupportReportMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);

		} else if(id.equals(FRAGMENT_DLR_DEALER_BUYIN)){
			Log.v(TAG, "show 'FRAGMENT_DLR_DEALER_BUYIN'");
			Intent detailIntent = new Intent(this, ActivityDlrDealerBuyinMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else if(id.equals(FRAGMENT_DLR_CUSTOMER_SALES) || id.equals(FRAGMENT_ASC_CUSTOMER_SALES)){
			Log.v(TAG, "show 'FRAGMENT_DLR_CUSTOMER_SALES'");
			Intent detailIntent = new Intent(this, ActivityDlrCustomerSalesMenu.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
			
		} else {
			// Reached only by ids outside the codes above; in two-pane mode the new
			// FragmentItemDetail replaces whatever item_detail_container held rather than stacking
			// a new screen.
			if(mTwoPane){
				Log.v(TAG, "show detail page in 2 pane mode");
				Bundle arguments = new Bundle();
				arguments.putString("item_id", id);
				FragmentItemDetail fragment = new FragmentItemDetail();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().
				replace(R.id.item_detail_container, fragment).commit();

			} else {
				Log.v(TAG, "show detail page in single pane mode");
				Intent detailIntent = new Intent(this, ActivityDetail.class);
				detailIntent.putExtra("item_id", id);
				startActivity(detailIntent);
			}
		}
	}

	/**
	 * Only logs the menu item id; the actual handling and its return value come from BaseActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "call onOptionsItemSelected: " + item.getItemId());
		return super.onOptionsItemSelected(item);
	}
}
