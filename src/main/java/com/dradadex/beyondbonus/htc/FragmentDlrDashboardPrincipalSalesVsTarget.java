/*
 * Fetches a dealer's period-by-period sales figures and draws them as a column chart with four
 * series (target, this year, last year, marketing support), each shown or hidden by a toggle
 * button. onCreate builds apiUrl, and onCreateView wires the views and calls getData. getData
 * renders a cached response if one is valid JSON, and otherwise requests the URL; the listener
 * then caches the reply and renders it. renderData2Screen fills parallel lists from the JSON and
 * calls createChart, which builds the series and area once per response. populateChart rebuilds
 * what the view shows from the current toggle states, both after createChart and on every toggle
 * change.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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

public class FragmentDlrDashboardPrincipalSalesVsTarget extends SherlockFragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Created in onCreateView with salesTargetListener attached, so it exists before getData first
     * calls getString on it.
     */
    GetFromURL gfuSalesVTarget;

    /**
     * The content item this fragment is presenting.
     */
    private Content.Item mItem;
    
    static final String TAG = "FragmentDlrDashboardPrincipalSalesVsTarget";
    static final String ACTION_SVT = "dlrSalesVsTarget";
    static final String JSON_MESSAGE_SUCCESS = "success";
    
    static final String JSON_STATUS = "status";
    static final String JSON_ERROR_MSG = "msg";
    
    static final String JSON_DATA = "data";
    static final String JSON_MONTH = "period_code";
    static final String JSON_SALES_TARGET = "sales_amount_target_raw";
    static final String JSON_SALES_ACTUAL = "actual_sales_amount_raw";
    static final String JSON_SALES_PREV = "previous_sales_amount_raw";
    static final String JSON_SALES_BUDGET = "budget_sales_amount_raw";
    static final String JSON_REFERENCE = "process_reference";
    static final String JSON_YEAR = "period_year";
    
    /**
     * Parallel lists filled in one loop: index i in each refers to element i of the response's
     * data array, and createChart relies on them all having the same length.
     */
    List<Long> salesTarget = new ArrayList<Long>();
    List<Long> salesActual = new ArrayList<Long>();
    List<Long> salesPrev = new ArrayList<Long>();
    List<Long> salesBudget = new ArrayList<Long>();
    List<String> labels = new ArrayList<String>();
    List<String> reference = new ArrayList<String>();
    List<String> periodYear = new ArrayList<String>();
    
    /**
     * Offset added to each list index to get the X value, so the first period is plotted at x = 1
     * (i = 0 gives 1, i = 5 gives 6).
     */
    static final int INDEX_FIRST_ITEM = 1;
    
    /**
     * One dock position shared by the legend and the single-series title, so whichever is shown
     * sits in the same place.
     */
    ChartLayoutElement.Dock chartDock = ChartLayoutElement.Dock.Top;
    ChartView chartView;
    ChartArea chartArea;
    ChartSeries actualSeries, budgetSeries, prevSeries, targetSeries;
    ToggleButton btTarget, btActual, btPrevious, btBudget;
    /**
     * ARGB colours with alpha 0xff, so each series is drawn fully opaque.
     */
    static final int COLOR_TARGET = 0xff004586;
    static final int COLOR_ACTUAL = 0xffff420e;
    static final int COLOR_PREV = 0xffffd320;
    static final int COLOR_BUDGET = 0xff579d1c;
	static final String NAME_TARGET = "Sales Target";
	static final String NAME_ACTUAL = "Sales This Year";
	static final String NAME_PREV = "Sales Last Year";
	static final String NAME_BUDGET = "Marketing Support";
	
	/**
	 * Set to the data array length on each successful parse; stays -1 until the first one.
	 */
	int chartLength = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        
        // Built here so it exists before onCreateView calls getData, and it doubles as the key for
        // reading and writing the API cache.
        apiUrl = BaseActivity.composeApiUrl(ACTION_SVT, "merchantId=" + BaseActivity.thisDealerMarchantId);
    }

    /**
     * Looks up mItem again on every call, so a title can be produced from the arguments alone;
     * returns an empty string when no item matches.
     */
    public String getTitle() {
    	Log.v(TAG, "call getTitle");
    	if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    	String s = "";
        if (mItem != null) {
            // With an item named "Sales" and a dealer named "North", this gives "Sales (North)".
            s = String.format("%s (%s)", mItem.name, BaseActivity.thisDealerMarchantName);
            Log.v(TAG, "getTitle return " + s);
        }
        return s;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_pcp_dashboard_salesvstarget, container, false);
        
        gfuSalesVTarget = new GetFromURL(getActivity());
        gfuSalesVTarget.stringListener = salesTargetListener;
        
        chartView = (ChartView)rootView.findViewById(R.id.chartView);
        
        btTarget = (ToggleButton)rootView.findViewById(R.id.btn_target);
        btActual = (ToggleButton)rootView.findViewById(R.id.btn_actual);
        btPrevious = (ToggleButton)rootView.findViewById(R.id.btn_previous);
        btBudget = (ToggleButton)rootView.findViewById(R.id.btn_budget);
        
        // The buttons are checked before their listeners are attached, so these calls never
        // trigger populateChart.
        btTarget.setChecked(true);
        btActual.setChecked(true);
        btPrevious.setChecked(true);
        btBudget.setChecked(true);
        
        btTarget.setOnCheckedChangeListener(tButtonListener);
        btActual.setOnCheckedChangeListener(tButtonListener);
        btPrevious.setOnCheckedChangeListener(tButtonListener);
        btBudget.setOnCheckedChangeListener(tButtonListener);

        // Passing false lets a valid cached response be shown without a network request.
        getData(false);
        return rootView;
    }
    
    /**
     * Every reply reaches success, even one whose status is not "success"; it is cached first and
     * then rendered. On fail only a warning is logged and the current chart stays as it is.
     */
    GetFromURL.StringListener salesTargetListener = new GetFromURL.StringListener() {
		
		@Override
		public void success(String response) {
			Log.v(TAG, "response: " + response);
			// make a copy of the latest result
			BaseActivity.writeDynamicAPICache(getActivity(), apiUrl, BaseActivity.thisUserId, response);

			renderData2Screen(response);
		}
		
		@Override
		public void fail() {
			Log.w(TAG, "Failed to connect to server");
		}
	};
    
    String apiUrl;
    
    /**
     * Called after each successful parse; it replaces all four series objects and the chart area,
     * so populateChart always works with the latest data.
     */
    void createChart() {
    	actualSeries = new ChartSeries(NAME_ACTUAL, ChartTypes.Column);
        budgetSeries = new ChartSeries(NAME_BUDGET, ChartTypes.Column);
        prevSeries = new ChartSeries(NAME_PREV, ChartTypes.Column);
        targetSeries = new ChartSeries(NAME_TARGET, ChartTypes.Column);
        
        // Only salesTarget's size is read, which is safe because renderData2Screen adds to every
        // list in the same loop pass.
        int length = salesTarget.size();
        
        for (int i=0;i<length;i++) {
        	// Each of the four series gets a point at the same X for period i, so the columns for
        	// one period are grouped together under one label.
        	ChartPoint pointTarget = targetSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, salesTarget.get(i));
        	ChartPoint pointActual = actualSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, salesActual.get(i));
        	ChartPoint pointPrev = prevSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, salesPrev.get(i));
        	ChartPoint pointBudget = budgetSeries.getPoints().addXY(i + INDEX_FIRST_ITEM, salesBudget.get(i));
            
            pointTarget.setAxisLabel(labels.get(i));
            pointActual.setAxisLabel(labels.get(i));
            pointPrev.setAxisLabel(labels.get(i));
            pointBudget.setAxisLabel(labels.get(i));
        }
        
        chartArea = new ChartArea();
        chartArea.getDefaultXAxis().setLabelAngle(45f);
        
        ChartAxis axis = chartArea.getDefaultXAxis();
        // show the points' axis labels on the X axis
        axis.setLabelsAdapter(ChartAxis.SERIES_LABELS_ADAPTER);
        // Must run after chartArea is assigned, because populateChart adds chartArea to the view.
        populateChart();
        
        //add gesture listener
        ChartGestureListener cGestureListener = new ChartGestureListener(chartView, 4);
        chartView.setGestureDetector(cGestureListener);
        
    	//add pinch to zoom
        final ScaleGestureDetector scalingDetector = new ScaleGestureDetector(getSherlockActivity().getApplicationContext(), 
            	   new ScaleGestureDetector.OnScaleGestureListener() {
            	@Override
            	public void onScaleEnd(ScaleGestureDetector detector) {
            	    // zoom did finish
            	}
            	@Override
            	public boolean onScaleBegin(ScaleGestureDetector detector) {
            	    return true;
            	}
            	@Override
            	public boolean onScale(ScaleGestureDetector detector) {
            		// Reads area 0 from the chart, which is the chartArea that populateChart adds
            		// as the view's only area.
            		ChartAxisScale scaleX = ((ChartArea) chartView.getChart().getAreas().get(0)).getDefaultXAxis().getScale();
            	    ChartAxisScale scaleY = ((ChartArea) chartView.getChart().getAreas().get(0)).getDefaultYAxis().getScale();
            	    // Previous span over current span: spreading the fingers from 100 px to 200 px
            	    // gives 0.5, and pinching from 200 px to 100 px gives 2. The same factor goes
            	    // to both axes, so they zoom together.
            	    double coefficient = detector.getPreviousSpan() / detector.getCurrentSpan();
            	    scaleX.mulZoom(coefficient);
            	    scaleY.mulZoom(coefficient);
            	    return detector.isInProgress();
            	}
            });

        // Returning false when no scale is in progress lets the view handle the event itself, so
        // other touch handling still works.
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the ScaleGestureDetector inspect all events.
                scalingDetector.onTouchEvent(event);
                return scalingDetector.isInProgress(); // scaling isInProgress
            }
        });
    }
    
    /**
     * Clears the view and adds the checked series in a fixed order (target, actual, previous,
     * budget), building the palette in that same order so each series keeps its own colour. With
     * only actual and budget checked, the series are [actual, budget] and the palette is
     * [COLOR_ACTUAL, COLOR_BUDGET].
     */
    void populateChart() {
    	chartView.getSeries().clear();
        chartView.getLegends().clear();
        chartView.getAreas().clear();
        chartView.getTitles().clear();
        
        int shownValues = 0, palNum = 0;
        
        List<Integer> paletteList = new ArrayList<Integer>();
        
    	if (btTarget.isChecked()) {
        	shownValues++;
        	chartView.getSeries().add(targetSeries);
        	paletteList.add(COLOR_TARGET);
        }
        if (btActual.isChecked()) {
        	shownValues++;
        	chartView.getSeries().add(actualSeries);
        	paletteList.add(COLOR_ACTUAL);
        }
        if (btPrevious.isChecked()) {
        	shownValues++;
        	chartView.getSeries().add(prevSeries);
        	paletteList.add(COLOR_PREV);
        }
        if (btBudget.isChecked()) {
        	shownValues++;
        	chartView.getSeries().add(budgetSeries);
        	paletteList.add(COLOR_BUDGET);
        }
        
        // Equal to shownValues, since each checked branch adds one series and one colour.
        palNum = paletteList.size();
        
        int paletteColors[] = new int[palNum];

        for (int i = 0; i < palNum; i++) {
        	paletteColors[i] = paletteList.get(i);
        }
        
        ChartPalette palette = new ChartPalette(paletteColors);
        chartView.setPalette(palette);        
        
        ChartLegend chartLegend = new ChartLegend();
        chartLegend.setDock(chartDock);
                        
        // With two or more series a legend names them; otherwise a title does. With exactly one
        // checked, only one setText branch runs; with none checked, the title gets no text here.
        if (shownValues > 1) {
        	chartView.getLegends().add(chartLegend);
        } else {
        	ChartTitle cTitle = new ChartTitle();
	        cTitle.setDock(chartDock);
	        if (btActual.isChecked()) {
	        	cTitle.setText(NAME_ACTUAL);
	        }
	        if (btBudget.isChecked()) {
	        	cTitle.setText(NAME_BUDGET);
	        }
	        if (btPrevious.isChecked()) {
	        	cTitle.setText(NAME_PREV);
	        }
	        if (btTarget.isChecked()) {
	        	cTitle.setText(NAME_TARGET);
	        }
	        chartView.getTitles().add(cTitle);
        }
        
        // The area is added again after the clear, so the axis settings made in createChart carry
        // over through toggling.
        chartView.getAreas().add(chartArea);
    }
    
    void getData(boolean forceRefresh) {
    	// The cache is used only when a refresh is not forced and the "cacheEnabled" preference is
    	// on (default true); invalid cached JSON falls through to a network request.
    	if (!forceRefresh && BaseActivity.prefs.getBoolean("cacheEnabled", true)) {
    		String resultFromCache = BaseActivity.getFromAPICache(getActivity(), apiUrl, BaseActivity.thisUserId);
    		if (BaseActivity.isValidJson(resultFromCache)) {
    			// result is a valid JSON

    			// display a toast notification
    			BaseActivity.showToastReadFromCacheAgo(getActivity(), apiUrl, BaseActivity.thisUserId);

    			renderData2Screen(resultFromCache);
    			return;
    		}
    	}
    	gfuSalesVTarget.getString(apiUrl, true);
    }
    
    /**
     * Before the first successful parse, chartArea and the series are null, so toggles only record
     * their state; populateChart picks that state up once createChart runs.
     */
    CompoundButton.OnCheckedChangeListener tButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (chartArea != null) {
                populateChart();
            }
        }

    };

    /**
     * Status values other than "success" only log the server's message and leave the chart as it
     * is. A JSONException, such as a missing key, is logged and skips createChart; the lists may
     * then be partly refilled.
     */
    private void renderData2Screen(String response) {
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			// getString throws when "status" is absent, which is handled by the catch below.
			if (!json.getString(JSON_STATUS).equals(JSON_MESSAGE_SUCCESS)) {
				Log.w(TAG, "failure message: " + json.getString(JSON_ERROR_MSG));
			} else { // if success
				resetValues();

				JSONArray jsonData = json.getJSONArray(JSON_DATA);
				chartLength = jsonData.length();
				for (int i=0;i<chartLength;i++ ) {
					JSONObject jo = jsonData.getJSONObject(i);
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

	/**
	 * Clears all seven lists so a new response replaces the old data instead of being appended to
	 * it.
	 */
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
