// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's chart type constants: the kind of chart a series is drawn as.
package com.artfulbits.aiCharts.Types;

/** How a series is drawn: clustered columns or a pie. */
public enum ChartTypes {
    Column,
    Pie
}
