// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's common base of series and points: a bag of typed attributes.
package com.artfulbits.aiCharts.Base;

import java.util.HashMap;
import java.util.Map;

/** Something that carries typed attributes, such as a series or a point. */
public abstract class ChartElement {
    private final Map<ChartAttribute<?>, Object> attributes = new HashMap<ChartAttribute<?>, Object>();

    /** Returns the value set for the key, or the key's default when it was never set. */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(ChartAttribute<T> key) {
        Object value = attributes.get(key);
        return value != null ? (T) value : key.defaultValue;
    }

    /** Sets the value for the key; null goes back to the default. Call refreshDrawableState() on the view to redraw. */
    public <T> void setAttribute(ChartAttribute<T> key, T value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }
}
