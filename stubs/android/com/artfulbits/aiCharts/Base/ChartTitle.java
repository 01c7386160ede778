// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's chart title.
package com.artfulbits.aiCharts.Base;

/** A line of text above the chart. A title without text takes no space. */
public class ChartTitle extends ChartLayoutElement {
    String text;

    public ChartTitle() {
    }

    public void setText(String text) {
        this.text = text;
    }
}
