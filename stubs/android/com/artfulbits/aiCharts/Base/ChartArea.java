// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's plot area (holds the X and Y axes).
package com.artfulbits.aiCharts.Base;

/** The plotting area of a chart, with one X and one Y axis that keep their settings and zoom. */
public class ChartArea {
    private final ChartAxis xAxis = new ChartAxis();
    private final ChartAxis yAxis = new ChartAxis();

    public ChartArea() {
    }

    /** The X axis; always the same object. */
    public ChartAxis getDefaultXAxis() {
        return xAxis;
    }

    /** The Y axis; always the same object. */
    public ChartAxis getDefaultYAxis() {
        return yAxis;
    }
}
