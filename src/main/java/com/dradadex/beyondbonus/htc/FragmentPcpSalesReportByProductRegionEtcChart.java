/*
 * Builds a pie chart from a JSON string in the fragment arguments, with one slice for each entry
 * of its data array, labelled by that entry's state. onCreateView sets up the chart view, the
 * area, a legend docked at the top and a styled series. It also attaches a touch handler that
 * toggles a slice's expansion and shows the slice's label as a toast, then passes the JSON to
 * renderData2Screen. renderData2Screen swaps in a fresh series through resetScreen before adding
 * points. A non-success status or any parse error shows the shared no-items dialog instead.
 */
package com.dradadex.beyondbonus.htc;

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

public class FragmentPcpSalesReportByProductRegionEtcChart extends SherlockFragment {
	static final String TAG = "FragmentPcpSalesReportByProductRegionEtcChart";
	static final String INTENT_JSON_CHART = "json";
	static final String NAME_CHART = "Sales by Category by State";
	static final int INDEX_FIRST_SERIES = 0;
	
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
	 * resetScreen replaces cSeries with a new instance, so a reference kept from before a render
	 * no longer points at the series the view displays.
	 */
	ChartView cView;
	ChartArea cArea;
	ChartLegend cLegend;
	ChartSeries cSeries;
	
	public FragmentPcpSalesReportByProductRegionEtcChart() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with an arguments bundle, because getArguments() is used
		// here without a null check.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Load the content specified by the fragment arguments.
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cView = new ChartView(getActivity());
		// Hit testing is enabled for the hitTest lookup in the touch handler below.
		cView.setHitTestEnabled(true);
		cView.setBackgroundColor(getResources().getColor(R.color.bgcolor_chart));
		cView.setSoundEffectsEnabled(true);
		
		cArea = new ChartArea();
		cView.getAreas().add(cArea);
		
		cLegend = new ChartLegend();
		cLegend.setDock(ChartLayoutElement.Dock.Top);
		cLegend.setLayoutMode(ChartLegend.LayoutMode.Flow);
		cView.getLegends().add(cLegend);
		
		// resetScreen repeats this exact configuration, so both places must change together or a
		// re-rendered chart will look different. Slice labels are hidden on the chart and appear
		// only in the toast.
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);
		
		cView.setOnTouchListener(new View.OnTouchListener() {
		       public boolean onTouch(View v, MotionEvent event) {
		            Log.v(TAG, "touch on pie chart");
		            ChartView cv = (ChartView) v;

		           // Only the press acts; other actions skip straight to the refresh and return
		           // false.
		           if (event.getAction() == MotionEvent.ACTION_DOWN) {
		               // try and find touched object
		               final Iterable<Object> hitObjects = cv.getChart().hitTest((int)event.getX(), (int)event.getY());

		               for (Object object : hitObjects) {
		                   if (!(object instanceof ChartPoint)) continue;
                           ChartPoint touchedPoint = (ChartPoint)object;

                           // Toggles between radius 0 and 20: the first tap on a slice at 0 sets
                           // 20, the next sets 0 again, and any non-zero value collapses to 0.
                           int currentRadius = (Integer)touchedPoint.getAttribute(ChartPieType.EXPAND_RADIUS);
                           boolean toExpand = false;
                           if (currentRadius == 0) {
                        	   toExpand = true;
                           }

                           // toggle expansion of the touched slice
                           touchedPoint.setAttribute(ChartPieType.EXPAND_RADIUS, toExpand ? 20 : 0);

                           BaseActivity.showToast(getActivity(), touchedPoint.getFormattedLabel());
                       }
		            }
		            cv.refreshDrawableState();
		            // Returning false lets the view's own touch handling run as well.
		            return false;
		       }
		});
		
		// Runs during view creation, so cView and cSeries above must already exist before
		// renderData2Screen touches them.
		if (getArguments().containsKey(INTENT_JSON_CHART)) {
			String js = getArguments().getString(INTENT_JSON_CHART);
			Log.v(TAG, "Given js: "+js);
			renderData2Screen(js);
		} else {
			Log.e(TAG, "No given JSON");
		}
		
		return cView;
	}
	
	/**
	 * Expects {"status":"success","data":[{"state":...,"total_sales_amount_01":...}]}. Each entry
	 * becomes a point with the loop index as x and the amount as y. For example, two entries with
	 * amounts 100 and 300 give points (0,100) and (1,300). An empty data array gives an empty
	 * chart and no dialog.
	 */
	void renderData2Screen(String response) {
		Log.v(TAG, "call renderData2Screen");
		try {
			JSONObject json = new JSONObject(response);
			
			String status = json.getString("status");
			if (status.equals("success")) {
				// Clearing first stops points and series from earlier renders from piling up.
				resetScreen();
				
				JSONArray data = json.getJSONArray("data");
				int length = data.length();
				for (int i = 0; i < length; i++) {
					JSONObject e = data.getJSONObject(i);
					
					String state = e.getString("state");
					// Read as a double, so a fractional amount such as 1234.56 is kept.
					double stateAmount = e.getDouble("total_sales_amount_01");
					
					ChartPoint cPoint = cSeries.getPoints().addXY(i, stateAmount);
					cPoint.setLabel(state);
				}
				
				// The series is attached only after every point parsed. If one entry fails, the
				// view is left with no series, because resetScreen already cleared it.
				cView.getSeries().add(cSeries);
				
				return;
			}
		} catch (Exception e) {
			Log.v(TAG, "failed to parse grabbed data: "+e.getMessage());
			e.printStackTrace();
		}
		
		// Reached both when status is not "success" and when parsing throws.
		BaseActivity.zeroItemFoundDialog.show();
	}
	
	private void resetScreen() {
		Log.v(TAG, "call resetScreen");
		cView.getSeries().clear();
		// The old series is reset before being dropped, and the view no longer lists it after the
		// clear above.
		cSeries.reset();
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie);
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%");
		cSeries.setShowLabel(false);
		cSeries.setAttribute(ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);
	}
	
	/**
	 * Looks the item up from the arguments again on each call and returns an empty string when the
	 * id is absent or unknown.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		String title = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return "+mItem.name);
			title = mItem.name;
		}
		
		return title;
	}
}
