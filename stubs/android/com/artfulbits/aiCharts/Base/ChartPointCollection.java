// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's point list of a series (the type ChartSeries.getPoints() returns).
package com.artfulbits.aiCharts.Base;

import java.util.ArrayList;

/** The points of one series. */
public class ChartPointCollection extends ArrayList<ChartPoint> {
    private static final long serialVersionUID = 1L;

    private final ChartSeries series;

    ChartPointCollection(ChartSeries series) {
        this.series = series;
    }

    /** Appends a point at (x, y) and returns it. */
    public ChartPoint addXY(double x, double y) {
        ChartPoint point = new ChartPoint(series, x, y);
        add(point);
        return point;
    }
}
