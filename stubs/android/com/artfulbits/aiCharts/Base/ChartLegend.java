// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's chart legend.
package com.artfulbits.aiCharts.Base;

/**
 * The chart's key: a coloured box and a name per column series, or per slice of a pie. Entries
 * flow left to right and wrap onto further rows.
 */
public class ChartLegend extends ChartLayoutElement {

    /** How entries are arranged. Only flowing rows are supported. */
    public enum LayoutMode {
        Flow
    }

    LayoutMode layoutMode = LayoutMode.Flow;

    public ChartLegend() {
    }

    public void setLayoutMode(LayoutMode mode) {
        layoutMode = mode != null ? mode : LayoutMode.Flow;
    }
}
