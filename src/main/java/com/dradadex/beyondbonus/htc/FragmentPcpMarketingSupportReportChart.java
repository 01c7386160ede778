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
 * Pie chart of budget totals per budget type, read from the "pcpMarketingSupport" endpoint. The
 * chart is built in code rather than inflated from a layout.
 */
public class FragmentPcpMarketingSupportReportChart extends Fragment {
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	
	static final String 	TAG = "FragmentPcpMarketingSupportReportChart";
	static final String 	NAME_CHART = "Spending Budget";
	static final int		INDEX_FIRST_SERIES = 0;
	
	/**
	 * The content this fragment is presenting.
	 */
	private Content.Item 	mItem;
	
	ChartView 				cView;
	ChartArea 				cArea;
	ChartLegend 			cLegend;
	/**
	 * Every successful render replaces this with a new instance, so any other reference to the old
	 * series goes stale after resetScreen.
	 */
	ChartSeries 			cSeries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the content specified by the fragment arguments
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString( ARG_ITEM_ID ));
		}
	}
	
	/**
	 * Re-reads mItem from the arguments, so this works whether or not onCreate has run. Returns an
	 * empty string when the ID is absent or not in Content.ITEM_MAP.
	 */
	public String getTitle() {
		String title = "";
		
		Log.v( TAG, "call getTitle" );
		
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString( ARG_ITEM_ID ));
		}
		
		if (mItem != null) {
			Log.v( TAG, "getTitle return " + mItem.name );
			title = mItem.name;
		}
		
		return title;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		cView = new ChartView( getActivity() );
		cView.setHitTestEnabled( true );
		cView.setBackgroundColor( getResources().getColor( R.color.bgcolor_chart ) );
		cView.setSoundEffectsEnabled( true );
		
		// Set up chart area, legend and series
		cArea = new ChartArea();
		cView.getAreas().add( cArea );
		
		cLegend = new ChartLegend();
		cLegend.setDock( ChartLayoutElement.Dock.Top );
		cLegend.setLayoutMode( ChartLegend.LayoutMode.Flow );
		cView.getLegends().add( cLegend );
		
		cSeries = new ChartSeries( NAME_CHART, ChartTypes.Pie );
		// Example: a point labelled "Travel" with 1500 out of a 6000 total reads "Travel (RM1500):
		// 25%".
		cSeries.setLabelFormat( "{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%" );
		// Labels stay hidden on the chart itself; the touch handler shows the touched slice's
		// formatted label as a toast instead.
		cSeries.setShowLabel( false );
		cSeries.setAttribute( ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn );
		
		cView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				Log.v( TAG, "touch on pie chart" );
				
				ChartView cv = ( ( ChartView ) v );
				
				// Toggle the expansion of a touched slice and show its label
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// A hit test can return several objects. Only ChartPoint entries are acted on,
					// and each one hit is toggled and toasted.
					for( Object obj : cv.getChart().hitTest( ( int ) event.getX(), ( int ) event.getY() ) ) {
						if( obj instanceof ChartPoint ) {
							ChartPoint touchedPoint = ( ChartPoint ) obj;
							
							// Toggles between radius 20 and 0, so a second tap on the same slice
							// pulls it back in.
							if( touchedPoint.getAttribute( ChartPieType.EXPAND_RADIUS ).intValue() == 0 ) {
								touchedPoint.setAttribute( ChartPieType.EXPAND_RADIUS, 20 );
							} else {
								touchedPoint.setAttribute( ChartPieType.EXPAND_RADIUS, 0 );
							}
							
							BaseActivity.showToast( getActivity(), touchedPoint.getFormattedLabel() );
						}
					}
				}
				
				cv.refreshDrawableState();
				
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;
			}
		} );
		
		if (mItem != null) {
			// Without an item nothing is fetched and the chart stays empty.
			getData( BaseActivity.httpClient, false );
		}
		
		return cView;
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	protected void getData( AsyncHttpClient httpClient, boolean forceRefresh ) {
		Log.v( TAG, "call getData" );
		
		final String apiUrl = BaseActivity.composeApiUrl( "pcpMarketingSupport" );
		
		// To get cached result or not
		if( ! forceRefresh && BaseActivity.prefs.getBoolean( "cacheEnabled", true ) == true ) {
			String resultFromCache = BaseActivity.getFromAPICache( getActivity(), apiUrl, BaseActivity.thisUserId );
			
			// Only use data in cache if valid
			if( BaseActivity.isValidJson( resultFromCache ) == true ) {
				// Display a message in Toast to indicate where the data is read from
				BaseActivity.showToastReadFromCacheAgo( getActivity(), apiUrl, BaseActivity.thisUserId );
				
				// Render the grabbed data from cache
				renderData2Screen( resultFromCache );
				
				// End here
				return;
			}
		}
		
		httpClient.get( apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Show a loading common dialog
				BaseActivity.loadingDialog = ProgressDialog.show( getActivity(), "", "Loading... Please wait.", true );
			}
			
			@Override
			public void onFinish() {
				// Dismiss the loading common dialog after success/failure response
				if( BaseActivity.loadingDialog != null )
					BaseActivity.loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure( Throwable error, String content ) {
				Log.v( TAG, "failed to login: " + error.getMessage() );
				if( getActivity() != null )
					Toast.makeText( getActivity(), error.getMessage(), Toast.LENGTH_SHORT ).show();
			}
			
			@Override
			public void onSuccess( String response ) {
				Log.v( TAG, "response: " + response );
				
				// Write into cache
				BaseActivity.writeDynamicAPICache( getActivity(), apiUrl, BaseActivity.thisUserId, response );
				
				// Do rendering
				renderData2Screen( response );
			}
		} );
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	private void renderData2Screen( String response ) {
		Log.v( TAG, "call renderData2Screen" );
		
		JSONObject json = null;
		
		try {
			json = new JSONObject( response );
			
			if( json.getString( "status" ).equals( "success" ) == true ) {
				
				// Reset and clean existing chart
				resetScreen();
				
				ChartPoint cPoint;
				JSONArray list = json.getJSONArray( "data" );
				int listLen = list.length();
				
				for( int i=0; i < listLen; i++ ) {
					JSONObject e = list.getJSONObject( i );
					
					String budgetTypeName = e.getString( "budget_type_name" );
					double totalBudget = e.getDouble( "total_budget" );
					
					// X is the row index and Y is the budget total. getDouble throws if total_budget
					// is missing or not numeric, which aborts the render and ends at the zero-item
					// dialog.
					cPoint = cSeries.getPoints().addXY( i, totalBudget );
					cPoint.setLabel( budgetTypeName );
				}
				
				// The series is attached only after every point is added, so an error partway
				// through leaves the chart empty rather than half drawn.
				cView.getSeries().add( cSeries );
				
				// Break execution here
				return;
			}
		} catch ( Exception e ) {
			Log.v( TAG, "failed to parse grabbed data: " + e.getMessage() );
			e.printStackTrace();
		}
		
		// Reached on a parse failure or a non-success status
		BaseActivity.zeroItemFoundDialog.show();
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	private void resetScreen() {
		Log.v( TAG, "call resetScreen" );
		
		// Every successful render runs this first. The settings below, not the ones in
		// onCreateView, are therefore what the displayed series always uses, and the two blocks
		// must be kept in step.
		cView.getSeries().clear();
		cSeries.reset();
		
		cSeries = new ChartSeries( NAME_CHART, ChartTypes.Pie );
		cSeries.setLabelFormat( "{LABEL} (RM{YVALUE0,#.##}): {PERCENT0,#.##}%" );
		cSeries.setShowLabel( false );
		cSeries.setAttribute( ChartPieType.LABEL_STYLE, ChartPieType.LabelStyle.OutsideColumn );
	}
}
