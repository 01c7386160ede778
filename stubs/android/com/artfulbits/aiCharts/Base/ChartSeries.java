// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's data series.
package com.artfulbits.aiCharts.Base;

import com.artfulbits.aiCharts.Types.ChartTypes;

/** A named series of points, drawn as columns or as a pie. */
public class ChartSeries extends ChartElement {
    final String name;
    final ChartTypes type;
    private final ChartPointCollection points = new ChartPointCollection(this);
    String labelFormat;
    boolean showLabel;

    public ChartSeries(String name, ChartTypes type) {
        this.name = name;
        this.type = type;
    }

    /** The series' own live point list. */
    public ChartPointCollection getPoints() {
        return points;
    }

    /**
     * Sets the text pattern for point labels. Placeholders: {LABEL}, {YVALUE0} and {PERCENT0},
     * each optionally with a DecimalFormat pattern, as in {PERCENT0,#.##}.
     */
    public void setLabelFormat(String format) {
        labelFormat = format;
    }

    /** Whether pie slices get their formatted label drawn beside them (off by default). */
    public void setShowLabel(boolean show) {
        showLabel = show;
    }

    /** Drops all points. */
    public void reset() {
        points.clear();
    }

    /** Sum of the positive y values: the whole of a pie. */
    double total() {
        double sum = 0;
        for (ChartPoint p : points) {
            if (p != null && p.y > 0) {
                sum += p.y;
            }
        }
        return sum;
    }
}
