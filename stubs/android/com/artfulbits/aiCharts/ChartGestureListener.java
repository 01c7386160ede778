// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's touch gesture handler of a chart view.
package com.artfulbits.aiCharts;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Pans a column chart's zoomed X and Y ranges when a finger is dragged over the view. */
public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ChartView view;

    /**
     * @param view the chart view to pan
     * @param mode accepted for compatibility with callers; it has no effect here
     */
    public ChartGestureListener(ChartView view, int mode) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (view == null) {
            return false;
        }
        view.getChart().pan(distanceX, distanceY);
        return true;
    }
}
