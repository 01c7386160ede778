// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's chart view widget.
package com.artfulbits.aiCharts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.artfulbits.aiCharts.Base.Chart;
import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartTitle;

import java.util.List;

/**
 * A View that shows one Chart. It redraws itself when the series, areas, legends, titles or
 * palette change, after every touch event (so zoom and pulled-out slices show) and on
 * refreshDrawableState(). Touches the app's own OnTouchListener does not consume go to the
 * registered ChartGestureListener.
 */
public class ChartView extends View {
    private final Chart chart;
    private GestureDetector gestureDetector;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chart = new Chart(getResources().getDisplayMetrics().density, new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }

    /** The chart model; its lists are the same ones this view's getters return. */
    public Chart getChart() {
        return chart;
    }

    public List<ChartSeries> getSeries() {
        return chart.getSeries();
    }

    public List<ChartArea> getAreas() {
        return chart.getAreas();
    }

    public List<ChartLegend> getLegends() {
        return chart.getLegends();
    }

    public List<ChartTitle> getTitles() {
        return chart.getTitles();
    }

    public void setPalette(ChartPalette palette) {
        chart.setPalette(palette);
    }

    /** Whether getChart().hitTest(...) reports anything. */
    public void setHitTestEnabled(boolean enabled) {
        chart.setHitTestEnabled(enabled);
    }

    /** Sets the listener that gets this view's touches; replaces any earlier one (null removes it). */
    public void setGestureDetector(ChartGestureListener listener) {
        gestureDetector = listener != null ? new GestureDetector(getContext(), listener) : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        invalidate();
        return handled;
    }

    /** Always takes the first touch, so that the rest of the gesture (e.g. a second finger) follows. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (gestureDetector != null) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
