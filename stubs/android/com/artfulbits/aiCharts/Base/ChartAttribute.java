// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's typed attribute keys (used with ChartElement get/setAttribute).
package com.artfulbits.aiCharts.Base;

/** A typed attribute key with the value an element reports when the attribute was never set. */
public final class ChartAttribute<T> {
    private final String name;
    final T defaultValue;

    public ChartAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
