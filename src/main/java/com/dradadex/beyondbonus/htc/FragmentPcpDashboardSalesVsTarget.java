/*
 * Fetches monthly sales figures from the "pcpSalesVsTarget" API action and draws them as up to
 * four column series (target, actual this year, previous year, budget), each shown or hidden by a
 * toggle button. onCreate builds apiUrl. onCreateView wires a GetFromURL whose listener receives
 * the response, checks and binds the four toggles, and calls getData, which prefers a per-user
 * cache entry. renderData2Screen parses the "data" array into parallel lists; createChart then
 * builds the series, chart area and pinch zoom, and populateChart attaches only the checked series
 * with a matching palette. Toggle changes re-run populateChart, but only after createChart has set
 * chartArea.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartAxisScale;
import com.artfulbits.aiCharts.Base.ChartLayoutElement;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartTitle;
import com.artfulbits.aiCharts.ChartGestureListener;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the PCP sales versus target chart.
 */
public class FragmentPcpDashboardSalesVsTarget extends SherlockFragment {
	
	static final String TAG = "FragmentPcpSalesVsTarget";
	
	static final String ACTION_SVT = "pcpSalesVsTarget";
	
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

	ChartView chartView;
	/**
	 * The four series are rebuilt by each createChart call, and populateChart decides which of
	 * them are attached to chartView.
	 */
	ChartSeries targetSeries;
	ChartSeries actualSeries;
	ChartSeries prevSeries;
	ChartSeries budgetSeries;
	/**
	 * Stays null until the first successful render; the toggle listener uses this to tell whether
	 * a chart exists yet.
	 */
	ChartArea chartArea;
	
	String apiUrl;
	
	ToggleButton btTarget, btActual, btPrevious, btBudget;
	
	GetFromURL gfuSalesVTarget;

	/**
	 * The seven lists are parallel: index i in each comes from element i of the response's "data"
	 * array.
	 */
	List<Long> salesTarget = new ArrayList<Long>();
	List<Long> salesActual = new ArrayList<Long>();
	List<Long> salesPrev = new ArrayList<Long>();
	List<Long> salesBudget = new ArrayList<Long>();
	List<String> labels = new ArrayList<String>();
	List<String> reference = new ArrayList<String>();
	List<String> periodYear = new ArrayList<String>();

	/**
	 * Used for the legend when several series are shown, and for the title when one or none is
	 * shown.
	 */
	ChartLayoutElement.Dock chartDock = ChartLayoutElement.Dock.Top;
	
	/**
	 * Remains -1 until a successful response has been parsed, then holds the number of data
	 * elements.
	 */
	int chartLength = -1;
	
	/**
	 * ARGB colours; populateChart adds each one together with its series, so palette order always
	 * matches series order.
	 */
	static final int COLOR_TARGET = 0xff004586;
	static final int COLOR_ACTUAL	= 0xffff420e;
	static final int COLOR_PREV		= 0xffffd320;
	static final int COLOR_BUDGET	= 0xff579d1c;
	
	static final String NAME_TARGET 	= "Sales Target";
	static final String NAME_ACTUAL 	= "Actual Sales This Year";
	static final String NAME_PREV 		= "Sales Previous Year";
	static final String NAME_BUDGET 	= "Marketing Support Budget";
	
	// define here what keys must be read from the JSON
	static final String JSON_SALES_TARGET = "sales_amount_target";
	static final String JSON_SALES_ACTUAL = "actual_sales_amount";
	static final String JSON_SALES_PREV 	= "previous_sales_amount";
	static final String JSON_SALES_BUDGET = "budget_sales_amount";
	static final String JSON_MONTH	= "period_code";
	static final String JSON_REFERENCE	= "process_reference";
	static final String JSON_YEAR	= "period_year";
	
	// header message
	static final String JSON_STATUS 	= "status";
	static final String JSON_MESSAGE_SUCCESS 	= "success";
	static final String	JSON_ERROR_MSG		= "msg";
	
	static final String JSON_DATA 	= "data";
	
    /**
     * The content this fragment is presenting.
     */
    private Content.Item mItem;

	
	static final int INDEX_FIRST_ITEM	= 1; // chart x values start from 1

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentPcpDashboardSalesVsTarget() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the content specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        // Set here because getData, called from onCreateView, and the response listener both read
        // apiUrl.
        apiUrl = BaseActivity.composeApiUrl(ACTION_SVT);
    }

    public String getTitle() {
    	Log.v(TAG, "call getTitle");
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the content specified by the fragment arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }

    	String _title = "";
    	
        if (mItem != null) {
        	Log.v(TAG, "getTitle return " + mItem.name);
        	_title = mItem.name;
        }
    	
    	return _title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pcp_dashboard_salesvstarget,
                container, false);
		gfuSalesVTarget	= new GetFromURL(getActivity());
		gfuSalesVTarget.stringListener = salesTargetListener; // assign async listener, to be fired after get string from URL done

    	// init view
        chartView = (ChartView)rootView.findViewById(R.id.chartView);

    	// init toggle button
    	btTarget = (ToggleButton) rootView.findViewById(R.id.btn_target);
    	btActual = (ToggleButton) rootView.findViewById(R.id.btn_actual);
    	btPrevious = (ToggleButton) rootView.findViewById(R.id.btn_previous);
    	btBudget = (ToggleButton) rootView.findViewById(R.id.btn_budget);
    	
    	// defaulted to 'on' all 
    	btTarget.setChecked(true);
    	btActual.setChecked(true);
    	btPrevious.setChecked(true);
    	btBudget.setChecked(true);
    	
    	// All four buttons share one listener, which rebuilds the whole chart from the current
    	// button states.
    	btTarget.setOnCheckedChangeListener(tButtonListener);
    	btActual.setOnCheckedChangeListener(tButtonListener);
    	btPrevious.setOnCheckedChangeListener(tButtonListener);
    	btBudget.setOnCheckedChangeListener(tButtonListener);
    	
    	// fetch data to fill chart series
    	getData(false);

        return rootView;
    }
    
    OnCheckedChangeListener tButtonListener	= new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Once createChart has run, any toggle change rebuilds the chart's series, palette and
			// legend from the current button states.
			if (chartArea != null) {
				populateChart();
			}
		}
	};
	
    /**
     * Requires all four value lists and labels to be at least as long as salesTarget;
     * renderData2Screen keeps them equal by filling them together.
     */
    void createChart() {
    	// create series
    	actualSeries = new ChartSeries(NAME_ACTUAL, ChartTypes.Column);
    	budgetSeries = new ChartSeries(NAME_BUDGET, ChartTypes.Column);
    	prevSeries = new ChartSeries(NAME_PREV, ChartTypes.Column);
    	targetSeries = new ChartSeries(NAME_TARGET, ChartTypes.Column);

    	// prepare points from obtained values
    	int length = salesTarget.size();
    	ChartPoint pointTarget, pointActual, pointPrev, pointBudget;
    	for(int i=0; i<length; i++) {
    		// X values start at INDEX_FIRST_ITEM, so with three data elements the columns sit at x
    		// = 1, 2 and 3.
    		pointTarget = targetSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, (double)salesTarget.get(i));
    		pointActual = actualSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, (double)salesActual.get(i));
    		pointPrev = prevSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, (double)salesPrev.get(i));
    		pointBudget = budgetSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, (double)salesBudget.get(i));
    		// set label
    		pointTarget.setAxisLabel(labels.get(i));
    		pointActual.setAxisLabel(labels.get(i));
    		pointPrev.setAxisLabel(labels.get(i));
    		pointBudget.setAxisLabel(labels.get(i));
    	}

    	// Assigning chartArea here is what lets the toggle listener call populateChart from now
    	// on.
    	chartArea = new ChartArea();
    	chartArea.getDefaultXAxis().setLabelAngle(45);
    	// use the labels from the series
		ChartAxis axis = chartArea.getDefaultXAxis();
		axis.setLabelsAdapter(ChartAxis.SERIES_LABELS_ADAPTER);
		
		// Must follow the chartArea assignment, because populateChart adds chartArea back into the
		// view as its last step.
		populateChart();
		
		
		ChartGestureListener cGestureListener
				= new ChartGestureListener(chartView, 4);

		chartView.setGestureDetector(cGestureListener); 
		
		
		// Pinch zoom: each scale event changes the zoom of both axes of the first chart area,
		// which is the only area populateChart leaves in the view.
		ScaleGestureDetector	scalingDetector
				= new ScaleGestureDetector(getSherlockActivity().getApplicationContext(), new OnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // left blank intentionally
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                ChartAxisScale scaleX = ((ChartArea)chartView.getChart().getAreas().get(0)).getDefaultXAxis().getScale();
                ChartAxisScale scaleY = ((ChartArea)chartView.getChart().getAreas().get(0)).getDefaultYAxis().getScale();

                // The ratio is previous span over current span; spreading two fingers from 200 to
                // 400 pixels gives 0.5, applied to both axes.
                double coefficient = detector.getPreviousSpan() / detector.getCurrentSpan();

                scaleX.mulZoom(coefficient);
                scaleY.mulZoom(coefficient);
                
                return detector.isInProgress();
            }
        });

		// Every touch is passed to the scale detector; the listener returns true only while a
		// pinch is in progress, so other touches are not consumed here.
		chartView.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			    scalingDetector.onTouchEvent(event);
			    return scalingDetector.isInProgress();
			  }
		});
		
    }

	/**
	 * Clears series, legends, areas and titles first, so calling this repeatedly never leaves
	 * duplicates behind.
	 */
	void populateChart() {
		// add series
		chartView.getSeries().clear();
		// reset legend
		chartView.getLegends().clear();
		chartView.getAreas().clear(); // + chart area
		chartView.getTitles().clear(); // + chart title
		
		// create also palette
		List<Integer> paletteList = new ArrayList<Integer>(); 
		
		// Series are added in the fixed order target, actual, previous, budget; with only Actual
		// and Budget checked the palette is [COLOR_ACTUAL, COLOR_BUDGET] and shownValues is 2, so
		// a legend is shown.
		int shownValues = 0;
		if(btTarget.isChecked()) {
			shownValues++;
			chartView.getSeries().add(targetSeries);
			paletteList.add(COLOR_TARGET);
		}
		
		if(btActual.isChecked()) {
			shownValues++;
			chartView.getSeries().add(actualSeries);
			paletteList.add(COLOR_ACTUAL);
		}
		
		if(btPrevious.isChecked()) {
			shownValues++;
			chartView.getSeries().add(prevSeries);
			paletteList.add(COLOR_PREV);
		}

		if(btBudget.isChecked()) {
			shownValues++;
			chartView.getSeries().add(budgetSeries);
			paletteList.add(COLOR_BUDGET);
		}
		
		// add palette matching the shown series
		int palNum = paletteList.size();
		int[] paletteColors = new int[palNum];
		for(int i=0; i<palNum; i++) {
			paletteColors[i] = paletteList.get(i);
		}
		
		ChartPalette palette = new ChartPalette(paletteColors);
		chartView.setPalette(palette);
		
		// add legend when several series are shown, otherwise a title
		ChartLegend chartLegend = new ChartLegend();
		chartLegend.setDock(chartDock);
		
		// With one series a title naming it replaces the legend; with none checked a title is
		// still added, but none of the setText calls below runs.
		if(shownValues > 1) {
			chartView.getLegends().add(chartLegend);
		} else {
			ChartTitle cTitle = new ChartTitle();
			cTitle.setDock(chartDock);
			// When exactly one button is checked only one of these branches fires, so their order
			// does not matter.
			if(btActual.isChecked()) {
				cTitle.setText(NAME_ACTUAL);				
			}
			if(btBudget.isChecked()) {
				cTitle.setText(NAME_BUDGET);				
			}
			if(btPrevious.isChecked()) {
				cTitle.setText(NAME_PREV);				
			}
			if(btTarget.isChecked()) {
				cTitle.setText(NAME_TARGET);				
			}
			chartView.getTitles().add(cTitle);
		}

		// The same chartArea object from createChart is re-attached, keeping its x-axis label
		// settings.
		chartView.getAreas().add(chartArea);
	}
    
    /**
     * With forceRefresh false and caching enabled (the default), a valid cached response is
     * rendered and no request is made.
     */
    void getData(boolean forceRefresh) {
    	
		// check cache
		if(!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
			String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
			if(BaseActivity.isValidJson(resultFromCache)) {
				BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);
				renderData2Screen(resultFromCache);
				return;
			}
		}
    	
    	gfuSalesVTarget.getString(apiUrl, true);
    }
    
    /**
     * The response is cached under this URL and the current user id before it is rendered.
     */
    GetFromURL.StringListener salesTargetListener = new GetFromURL.StringListener() {
		
		@Override
		public void success(String response) {
			Log.v(TAG, "response: " + response);
		    
			//write into cache with current URL, and current user ID for key
			BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);
			
			renderData2Screen(response);
		}
		
		@Override
		public void fail() {
			// A failed request is only logged; the chart and the lists keep their previous
			// contents.
			Log.w(TAG, "Failed to connect to server");
		}
	}; 
    
    private void renderData2Screen(String response) {
		try {
			final JSONObject json = new JSONObject(response);
			String status = json.getString(JSON_STATUS);

			// A non-success status logs the server's "msg" and leaves the existing data and chart
			// untouched.
			if (!status.equals(JSON_MESSAGE_SUCCESS)) {
				Log.w(TAG, "failure message: " + json.getString(JSON_ERROR_MSG));
			} else {
				// Clearing first makes a second response replace the earlier values instead of
				// appending to them.
				resetValues();
				
				JSONArray jsonData = json.getJSONArray(JSON_DATA);
				chartLength = jsonData.length();

				JSONObject jo;
				for(int i=0; i<chartLength; i++) {
					jo = jsonData.getJSONObject(i);
					// getLong throws if a key is missing or not numeric; the catch then leaves the
					// lists partly filled and createChart is not called.
					salesTarget.add(jo.getLong(JSON_SALES_TARGET));
					salesActual.add(jo.getLong(JSON_SALES_ACTUAL));
					salesPrev.add(jo.getLong(JSON_SALES_PREV));
					salesBudget.add(jo.getLong(JSON_SALES_BUDGET));
					labels.add(jo.getString(JSON_MONTH));
					reference.add(jo.getString(JSON_REFERENCE));
					periodYear.add(jo.getString(JSON_YEAR));
				}
				
				createChart();
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception: " + e.toString());
		}
	}
	
	void resetValues() {
		salesTarget.clear();
		salesActual.clear();
		salesPrev.clear();
		salesBudget.clear();
		labels.clear();
		reference.clear();
		periodYear.clear();
	}
}
