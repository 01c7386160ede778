// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's base of titles and legends (things docked beside the plot).
package com.artfulbits.aiCharts.Base;

/** A title or legend, docked to a side of the chart. */
public abstract class ChartLayoutElement {

    /** Side of the chart the element sits on. Only the top is supported. */
    public enum Dock {
        Top
    }

    Dock dock = Dock.Top;

    public void setDock(Dock dock) {
        this.dock = dock != null ? dock : Dock.Top;
    }
}
