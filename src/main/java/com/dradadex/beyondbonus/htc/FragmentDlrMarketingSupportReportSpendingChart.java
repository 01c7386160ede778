package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartLayoutElement;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartPieType;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the dealer's marketing support spending as a pie chart.
 */
public class FragmentDlrMarketingSupportReportSpendingChart extends SherlockFragment {
	static final String TAG = "FragmentDlrMarketingSupportReportSpendingChart";
	static final int INDEX_FIRST_SERIES = 0;
	static final String NAME_CHART = "Spending Chart";
	ChartView cView;
	ChartArea cArea;
	ChartLegend cLegend;
	ChartSeries cSeries;
	String apiUrl;

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentDlrMarketingSupportReportSpendingChart() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here. When ARG_ITEM_ID is absent, mItem stays null and
		// onCreateView requests no data.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The chart view
		cView = new ChartView(getActivity());
		// ensure, chart can be touched
		cView.setHitTestEnabled(true);
		// default chart background color
		cView.setBackgroundColor(getResources().getColor(R.color.bgcolor_chart));
		// sound on click
		cView.setSoundEffectsEnabled(true);

		// Chart Area
		cArea = new ChartArea();
		cView.getAreas().add(cArea);
		// Chart Legend
		cLegend = new ChartLegend();
		cLegend.setDock(ChartLayoutElement.Dock.Top);
		cLegend.setLayoutMode(com.artfulbits.aiCharts.Base.ChartLegend.LayoutMode.Flow);
		cView.getLegends().add(cLegend);

		// ======== Series
		// create series (serial)
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);

		// define labels appearance
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);

		// Returning false lets the view's own touch handling run after this listener.
		cView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "touch on pie chart");

				ChartView cv = (ChartView) v;

				// Only ACTION_DOWN toggles, so one tap flips a slice once rather than again on
				// move or up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// check what is under the finger, and that 'ChartPoint' selected
					for (Object obj : cv.getChart().hitTest(
							(int) event.getX(), (int) event.getY()))
						if (obj instanceof ChartPoint) {
							ChartPoint pt = (ChartPoint) obj;

							// toggle the slice between expanded and collapsed
							if (pt.getAttribute(ChartPieType.EXPAND_RADIUS) == 0) {
								pt.setAttribute(ChartPieType.EXPAND_RADIUS, 20);
							}
							else {
								pt.setAttribute(ChartPieType.EXPAND_RADIUS, 0);
							}

							BaseActivity.showToast(getActivity(), pt.getFormattedLabel());
						}
				}

				// force redraw
				cv.refreshDrawableState();

				// we handled the event, or not ...
				return false;
			}
		});
		
		// ======== Chart View
		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}
		return cView;
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Loads content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String s = "";
		if (mItem != null) {
			s = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + s);
		}
		
		return s;
	}

	/**
	 * A valid cached JSON body is rendered with no network call. forceRefresh or the
	 * "cacheEnabled" preference set to false skips the cache.
	 */
	protected void getData(final AsyncHttpClient httpClient, boolean forceRefresh) {
		Log.v(TAG, "call getData");

		String webMethod = "dlrMarketingSupport";
		String param = "merchantId=" + BaseActivity.thisDealerMarchantId;

		apiUrl = BaseActivity.composeApiUrl(webMethod, param);

		// first, we check if we have the data cached already
		if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String result = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if (BaseActivity.isValidJson(result)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(result);
				return;
			}
		}

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				BaseActivity.loadingDialog = ProgressDialog.show(
						getActivity(),
						"", "Loading... Please wait.", true);
			}
			
			@Override
			public void onFinish() { // when the request succeeds or fails, this block will be triggered
				// onFinish() runs after both success and failure.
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

				// if we got a success API response, we write to cache
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);

				renderData2Screen(response);
			}
		});
	}

	/**
	 * A "success" status replaces the series with one point per data item: X is the index, Y is
	 * total_budget. An empty data array still succeeds and leaves an empty pie. A missing key or
	 * bad JSON falls through to the zero-item dialog.
	 */
	private void renderData2Screen(String response) {
		Log.v(TAG, "call renderData2Screen");

		try {
			JSONObject o = new JSONObject(response);

			if (o.getString("status").equals("success")) {
				resetScreen();

				JSONArray _data = o.getJSONArray("data");
				int _size = _data.length();
				
				for (int i = 0; i < _size; i++) {
					JSONObject _item = _data.getJSONObject(i);

					String formattedLabel = _item.getString("budget_type_name");
					// getDouble keeps any fraction, matching the two-decimal label format.
					double budget = _item.getDouble("total_budget");

					ChartPoint cPoint = cSeries.getPoints().addXY(i, budget);
					cPoint.setLabel(formattedLabel);
				}

				cView.getSeries().add(cSeries);
				return;
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}

		BaseActivity.zeroItemFoundDialog.show();
	}

	private void resetScreen() {
		Log.v(TAG, "call resetScreen");

		cView.getSeries().clear();
		// A fresh series replaces the reset one, so its label setup must repeat the one in
		// onCreateView to look the same.
		cSeries.reset();

		// create series (serial)
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);

		// define labels appearance
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);
	}
}
