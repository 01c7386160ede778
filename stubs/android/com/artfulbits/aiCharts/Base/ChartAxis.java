// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's chart axis.
package com.artfulbits.aiCharts.Base;

/** One axis of a column chart: tick label angle, where tick labels come from, and its zoom/pan scale. */
public class ChartAxis {

    /** Where an axis takes its tick texts from. Only the constant below exists. */
    public static final class LabelsAdapter {
        private LabelsAdapter() {
        }
    }

    /** Tick texts are the points' axis labels (ChartPoint.setAxisLabel) instead of the numbers. */
    public static final LabelsAdapter SERIES_LABELS_ADAPTER = new LabelsAdapter();

    private final ChartAxisScale scale = new ChartAxisScale();
    float labelAngle;
    LabelsAdapter labelsAdapter;

    ChartAxis() {
    }

    /** Rotates the tick labels by this many degrees (counter-clockwise, text ending at its tick). */
    public void setLabelAngle(float degrees) {
        labelAngle = degrees;
    }

    public void setLabelsAdapter(LabelsAdapter adapter) {
        labelsAdapter = adapter;
    }

    /** The axis' zoom and pan state; always the same object. */
    public ChartAxisScale getScale() {
        return scale;
    }
}
