package com.dradadex.beyondbonus.htc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
 * Shows actual sales to date per dealer type as a pie chart, read from the cache or the
 * pcpSalesByDealerChart API.
 */
public class FragmentPcpSalesReportByDealerTotalSales extends Fragment {
	static final String TAG = "FragmentPcpMarketingSupportReportChart";

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	static final String NAME_CHART = "Sales By Dealer Type";
	static final int INDEX_FIRST_SERIES = 0;

	/* Chart object */
	ChartView cView;
	ChartLegend cLegend;
	ChartArea cArea;
	ChartSeries cSeries;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FragmentPcpSalesReportByDealerTotalSales() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the item_id argument mItem stays null, and onCreateView then never loads data.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	/**
	 * Will return the name of the the current page (it will be used as a title)
	 * */
	public String getTitle() {
		Log.v(TAG, "call getTitle");

		// Resolves mItem again from the arguments, so the title does not depend on onCreate having
		// run; an unknown ID gives an empty title.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}

		String title = "";

		if (mItem != null) {
			Log.v(TAG, "getTitle return " + mItem.name);

			title = mItem.name;
		}

		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Create a chart view object */
		cView = new ChartView(getActivity());
		/* Enable hit testing */
		cView.setHitTestEnabled(true);
		/* Set background color */
		cView.setBackgroundColor(getResources().getColor(
				R.color.bgcolor_chart));
		/* Enable sound effects */
		cView.setSoundEffectsEnabled(true);

		/* Create new area and add it to the chart view */
		cArea = new ChartArea();
		cView.getAreas().add(cArea);

		/* Create new legend and add it to the chart view */
		cLegend = new ChartLegend();
		cLegend.setDock(ChartLayoutElement.Dock.Top);
		cLegend.setLayoutMode(ChartLegend.LayoutMode.Flow);
		cView.getLegends().add(cLegend);

		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);

		/* Setup pie points label format */
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);

		/* Setup pie labels representation to be rendered outside plot area */
		cSeries.setAttribute(ChartPieType.LABEL_STYLE,
				ChartPieType.LabelStyle.OutsideColumn);

		// Returns false so the touch is not consumed; only ACTION_DOWN toggles a slice.
		cView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "touch on pie chart");

				ChartView cv = (ChartView) v;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					for (Object hitResult : cv.getChart().hitTest(
							(int) event.getX(), (int) event.getY())) {
						// test if hot point
						if (hitResult instanceof ChartPoint) {
							ChartPoint touchedPoint = (ChartPoint) hitResult;

							// toggle the slice between expanded and collapsed
							if (touchedPoint
									.getAttribute(ChartPieType.EXPAND_RADIUS).intValue() == 0) {
								touchedPoint.setAttribute(
										ChartPieType.EXPAND_RADIUS, 20);
							} else {
								touchedPoint.setAttribute(
										ChartPieType.EXPAND_RADIUS, 0);
							}

							BaseActivity.showToast(getActivity(), touchedPoint
									.getFormattedLabel());
						}
					}
				}

				cv.refreshDrawableState();

				return false;
			}
		});

		if (mItem != null) {
			getData(BaseActivity.httpClient, false);
		}

		return cView;
	}

	/**
	 * Reads the cache unless isRefreshData is true, and cacheEnabled counts as on when the
	 * preference is unset. A cache entry that is not valid JSON falls through to the network.
	 */
	void getData(AsyncHttpClient httpClient, boolean isRefreshData) {
		Log.v(TAG, "call getData");

		final String apiUrl = BaseActivity.composeApiUrl("pcpSalesByDealerChart");

		// if isRefreshData is false, its mean init call, then will try to get
		// from cache
		if ((isRefreshData == false)
				&& BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String json = BaseActivity.getFromAPICache(getActivity(), apiUrl,
					BaseActivity.thisUserId);

			if (BaseActivity.isValidJson(json)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl,
						BaseActivity.thisUserId);

				renderData2Screen(json);

				return;
			}
		}

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				BaseActivity.loadingDialog = ProgressDialog.show(getActivity(),
						"", "Loading... Please wait.", true);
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
					Toast.makeText(getActivity(), error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);

				// save the cache only for a successful response
				BaseActivity.writeDynamicAPICache(getActivity(), apiUrl,
						BaseActivity.thisUserId, response);

				renderData2Screen(response);
			}
		});
	}

	/**
	 * A status other than "success", or any parse error, shows the zero-item dialog. A successful
	 * but empty data array adds a series with no points and shows no dialog.
	 */
	private void renderData2Screen(String response) {
		Log.v(TAG, "call renderData2Screen");

		try {
			JSONObject objJSON = new JSONObject(response);
			String status = objJSON.getString("status");

			if (status.equals("success")) {
				// Clears the chart before parsing, so a failure part way through leaves the chart
				// empty rather than half old and half new.
				resetScreen();

				JSONArray arrMainData = objJSON.getJSONArray("data");
				int len = arrMainData.length();

				for (int i = 0; i < len; i++) {
					JSONObject obj = arrMainData.getJSONObject(i);

					String name = obj.getString("dealer_type");
					double salesTodate = obj.getDouble("actual_sales_to_date");

					/* Add data points to series */
					ChartPoint cPoint = cSeries.getPoints().addXY(i,
							salesTodate);
					cPoint.setLabel(name);
				}

				cView.getSeries().add(cSeries);

				return;
			}

		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
			e.printStackTrace();
		}

		// no usable data: show the shared "zero item found" dialog
		BaseActivity.zeroItemFoundDialog.show();
	}

	private void resetScreen() {
		Log.v(TAG, "call resetScreen");

		/* Remove series */
		cView.getSeries().clear();
		cSeries.reset();

		// The old series is dropped and rebuilt with the same label settings as in onCreateView,
		// so a change to one must be made to the other.
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);

		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);

		/* Setup pie labels representation to be rendered outside plot area */
		cSeries.setAttribute(ChartPieType.LABEL_STYLE,
				ChartPieType.LabelStyle.OutsideColumn);
	}
}
