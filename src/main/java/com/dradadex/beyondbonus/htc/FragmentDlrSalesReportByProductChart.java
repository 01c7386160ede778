/*
 * Draws a pie chart of sales amount per product type from chart JSON passed in the fragment
 * arguments. onCreateView builds the chart view, area, legend and series in code, then calls
 * renderData2Screen, which resets the series and adds one point per data entry. Touching a slice
 * toggles its expansion and shows its formatted label in a toast. A failed status or a parse error
 * opens the shared zero-item dialog from BaseActivity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartLayoutElement;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartPieType;
import com.artfulbits.aiCharts.Types.ChartTypes;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDlrSalesReportByProductChart extends SherlockFragment {

	static final String TAG = "FragmentDlrSalesReportByProductChart";

	static final int INDEX_FIRST_SERIES = 0;

	static final String NAME_CHART = "Sales Report by Product";

	/**
	 * Argument key for the chart JSON that onCreateView reads.
	 */
	static final String INTENT_JSON = "json_chart";

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item mItem;

	ChartView cView;
	ChartArea cArea;
	ChartSeries cSeries;
	ChartLegend cLegend;

	Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		String title = "";
		if (mItem != null) {
			title = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
			Log.v(TAG, "getTitle return " + title);
		}
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The chart is built in code and no layout is inflated; this ChartView is the fragment's
		// whole view.
		cView = new ChartView(mActivity);
		cView.setHitTestEnabled(true);
		cView.setBackgroundColor(getResources().getColor(R.color.bgcolor_chart));
		cView.setSoundEffectsEnabled(true);

		// area
		cArea = new ChartArea();
		cView.getAreas().add(cArea);

		cLegend = new ChartLegend();
		cLegend.setDock(ChartLayoutElement.Dock.Top);
		cLegend.setLayoutMode(ChartLegend.LayoutMode.Flow);
		cView.getLegends().add(cLegend);

		// Prepare the series and points
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);
		// The label shows the product type, the amount prefixed with RM, and the percent share,
		// each with at most two decimals. Labels are hidden on the chart and appear only in the
		// touch toast.
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE,
				ChartPieType.LabelStyle.OutsideColumn);

		// Touching a slice toggles its expansion and shows its label
		cView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "touch on pie chart");
				ChartView cv = (ChartView) v;
				// Only a press acts. Each hit point toggles EXPAND_RADIUS between 0 and 20, so a
				// second tap pulls the slice back in.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					for (Object hit : cv.getChart().hitTest(
							(int) event.getX(), (int) event.getY())) {
						if (hit instanceof ChartPoint) {
							ChartPoint pt = (ChartPoint) hit;
							if (pt.getAttribute(ChartPieType.EXPAND_RADIUS).intValue() == 0) {
								pt.setAttribute(ChartPieType.EXPAND_RADIUS, 20);
							} else {
								pt.setAttribute(ChartPieType.EXPAND_RADIUS, 0);
							}

							BaseActivity.showToast(mActivity, pt.getFormattedLabel());
						}
					}
				}
				// Runs for every touch action, not only presses.
				cv.refreshDrawableState();

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		if (getArguments().containsKey(INTENT_JSON)) {
			String response = getArguments().getString(INTENT_JSON);
			Log.v(TAG, "Given response from intent: " + response);
			renderData2Screen(response);
		} else {
			Log.e(TAG, "No given JSON");
		}

		return cView;
	}

	/**
	 * With a "success" status, each data entry becomes a point at x equal to its index and y equal
	 * to sales_amount_raw, labelled with product_type. The series is added to the view once, after
	 * the loop.
	 */
	private void renderData2Screen(String response) {
		Log.v(TAG, "call renderData2Screen");
		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			if (status.equals("success")) {
				resetScreen();

				JSONArray list = json.getJSONArray("data");
				int length = list.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = list.getJSONObject(i);

					String key = obj.getString("product_type");
					// getDouble keeps any fraction, so an amount of 12.75 is plotted as 12.75.
					double valRaw = obj.getDouble("sales_amount_raw");

					ChartPoint point = cSeries.getPoints().addXY(i, valRaw);
					point.setLabel(key);
				}
				
				cView.getSeries().add(cSeries);

				// Returning here skips the dialog; any other status, or an exception, reaches the
				// zero-item dialog below.
				return;
			}
		} catch (Exception ex) {
			Log.v(TAG, "failed to parse grabbed data: " + ex.getMessage());
			ex.printStackTrace();
		}

		BaseActivity.zeroItemFoundDialog.show();
	}
	
	/**
	 * Removes the series from the view and builds a new one. Its settings must stay the same as
	 * the ones set in onCreateView.
	 */
	private void resetScreen() {
		Log.v(TAG, "call resetScreen");
		cView.getSeries().clear();
		cSeries.reset();
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE,
				ChartPieType.LabelStyle.OutsideColumn);
	}
}
