/*
 * Shows a pie chart of sales amounts per product type in a ChartView that is built in code rather
 * than inflated from a layout. onCreateView sets up the view, area, legend and a configured
 * series, installs a touch listener, then passes the JSON string from the INTENT_JSON argument to
 * renderData2Screen. That method swaps in a fresh series through resetScreen, adds one point per
 * data row and attaches the series to the view. A parse failure or a status other than "success"
 * ends in the shared no-items dialog. The mActivity field set in onAttach must be filled before
 * onCreateView, because the chart view and the toasts use it.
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

/**
 * Pie chart of sales by product type, built from JSON passed in the fragment arguments.
 */
public class FragmentDstSalesReportByProductChart extends SherlockFragment {
    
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
     * Set in onAttach and used as the Context for the ChartView and for the touch toasts, so it
     * must be filled before onCreateView runs.
     */
    Activity mActivity;
    
    static final String TAG = "FragmentPcpSalesReportByProductRegionEtcChart";
    static final String NAME_CHART = "Sales by Category by State";
    static final int INDEX_FIRST_SERIES = 0;
    
    ChartArea cArea;
    /**
     * resetScreen replaces this on every successful render, so code that reaches the series reads
     * this field rather than keeping its own reference.
     */
    ChartSeries cSeries;
    ChartLegend cLegend;
    ChartView cView;
    
    /**
     * Argument key holding the raw JSON response; without it onCreateView returns an empty chart
     * and only logs an error.
     */
    static final String INTENT_JSON = "json_chart";
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = this.getActivity();
    }
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentDstSalesReportByProductChart() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// getArguments() is used directly, so the fragment expects to be created with an arguments
	// Bundle.
	if (getArguments().containsKey(ARG_ITEM_ID)) {
	    mItem = Content.ITEM_MAP
		    .get(getArguments().getString(ARG_ITEM_ID));
	}
    }

    public String getTitle()    {
	Log.v(TAG, "call getTitle");
	// Looks the item up again from the arguments, so the title is available whether or not
	// onCreate has run yet; with no matching item the title is an empty string.
	if (getArguments().containsKey(ARG_ITEM_ID)) {
	    mItem = Content.ITEM_MAP
		    .get(getArguments().getString(ARG_ITEM_ID));
	}

	if (mItem != null) {
	    Log.v(TAG, "getTitle return " + mItem.name);
	    return mItem.name;
	} else   {
	    return "";
	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	cView = new ChartView(mActivity);
	// Hit testing must be on for the listener's hitTest call to report the slices under the
	// finger.
	cView.setHitTestEnabled(true);
        cView.setBackgroundColor(getResources().getColor(R.color.bgcolor_chart));
        cView.setSoundEffectsEnabled(true);
	
	/* Setup chart area */
	cArea = new ChartArea();
	cView.getAreas().add(cArea);
	
	/* Setup chart legend */
	cLegend = new ChartLegend();
	cLegend.setDock(ChartLayoutElement.Dock.Top);
	cLegend.setLayoutMode(ChartLegend.LayoutMode.Flow);
	cView.getLegends().add(cLegend);
	
        cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie); // define series
        // getFormattedLabel in the touch toast uses this format, since labels are hidden on the
        // chart itself; with two points of 100 and 300, the second one's PERCENT0 comes out as 75.
        cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%"); // set chart label format
        cSeries.setShowLabel(false);
        cSeries.setAttribute( ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);
        
        // handle on touch event
        cView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent e) {
			Log.v(TAG, "touch on pie chart");
			ChartView cv = (ChartView) v;
			/* We are going to track ACTION_DOWN event */
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
			    /* Iterate the hit-test results at the touched coordinates */
			    for (Object obj : cv.getChart().hitTest((int) e.getX(), (int) e.getY())) {
				/* Obtain the point from results */
				if (obj instanceof ChartPoint) {
				    ChartPoint p = (ChartPoint)obj;
				    
				    /* Toggle the slice between expanded and collapsed */
				    if (p.getAttribute(ChartPieType.EXPAND_RADIUS) == 0) {
				    	p.setAttribute(ChartPieType.EXPAND_RADIUS, 20);
					} else {
						p.setAttribute(ChartPieType.EXPAND_RADIUS, 0);
					}
			            
			            BaseActivity.showToast(mActivity, p.getFormattedLabel());
				}
			    }
		        }

		        /* Refresh chart after event */
		        cv.refreshDrawableState();
		        
		        return false;
		    }
	    });
        
		if (getArguments().containsKey(INTENT_JSON)) {
			String js = getArguments().getString(INTENT_JSON);
			Log.v(TAG, "Given js: " + js);
			renderData2Screen(js);
		} else   {
		    Log.e(TAG, "No given JSON");
		}
		
		return cView;
    }
    
    /**
     * Expects {"status":"success","data":[...]} with product_type and sales_amount_raw in each
     * row. Malformed JSON or a missing key throws and is logged; like a non-success status, it
     * then falls through to the no-items dialog, because only the success branch returns early.
     */
    private void renderData2Screen(String response)    {
    	Log.v(TAG, "call renderData2Screen");
    	try {
    	    JSONObject json = new JSONObject(response);
    	    String status = json.getString("status");
    	    
    	    if (status.equals("success")) {
    		// Must run before points are added: it clears the view's series and creates a fresh
    		// cSeries, so points from an earlier render are not mixed in.
    		resetScreen();
    		
    		JSONArray jList = json.getJSONArray("data");
    		int jLength = jList.length();
    		ChartPoint cPoint;

    		// Example: rows A with 100 and B with 300 become points (0,100) labelled A and (1,300)
    		// labelled B, which the pie draws as 25% and 75% slices.
    		for (int i = 0; i < jLength; i++) {
    		    JSONObject row = jList.getJSONObject(i);
    		    String productType = row.getString("product_type");
    		    double salesAmount = row.getDouble("sales_amount_raw");
    		    cPoint = cSeries.getPoints().addXY(i, salesAmount);
    		    cPoint.setLabel(productType);
    		}
    		// The series is attached only after all points are added; an empty data array still
    		// attaches an empty series and returns without the dialog.
    		cView.getSeries().add(cSeries);

    		return;
    	    }
    	} catch (Exception e) {
    	    Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
    	    e.printStackTrace();
    	}
    	BaseActivity.zeroItemFoundDialog.show();
    }
    
    /**
     * renderData2Screen always calls this before adding points, so the series that is actually
     * drawn uses the settings made here, not those made in onCreateView.
     */
    private void resetScreen()    {
		Log.v(TAG, "call resetScreen");
		cView.getSeries().clear();
		cSeries.reset();
		cSeries = new ChartSeries(NAME_CHART, ChartTypes.Pie); // define series
		cSeries.setLabelFormat("{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%"); // set chart label format
		cSeries.setShowLabel(false);
		cSeries.setAttribute( ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn);
	}
}
