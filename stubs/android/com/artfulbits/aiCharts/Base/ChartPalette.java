// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's colour palette.
package com.artfulbits.aiCharts.Base;

/**
 * Colours for the chart: colour i goes to series i of a column chart, or to point i of a pie,
 * repeating when there are more. An empty palette means the default colours.
 */
public class ChartPalette {
    final int[] colors;

    public ChartPalette(int[] argbColors) {
        colors = argbColors != null ? argbColors.clone() : new int[0];
    }
}
