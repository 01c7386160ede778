// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's axis scale (the zoomed and panned visible range of an axis).
package com.artfulbits.aiCharts.Base;

/**
 * Which part of an axis' data range is visible: a zoom factor (visible size / full size, at most 1)
 * and the offset of the visible window's centre from the full range's centre, as a fraction of
 * the full range. The window always stays inside the full range.
 */
public class ChartAxisScale {
    private static final double MIN_ZOOM = 0.02;

    double zoom = 1;
    private double offset;

    ChartAxisScale() {
    }

    /**
     * Multiplies the size of the visible range by the coefficient: below 1 zooms in, above 1 zooms
     * out (never past the full range). Non-positive or non-finite values are ignored.
     */
    public void mulZoom(double coefficient) {
        if (!(coefficient > 0) || Double.isInfinite(coefficient)) {
            return;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(1, zoom * coefficient));
        clampOffset();
    }

    /** Moves the visible window by a fraction of the full range. */
    void pan(double fraction) {
        if (!Double.isNaN(fraction) && !Double.isInfinite(fraction)) {
            offset += fraction;
            clampOffset();
        }
    }

    /** The visible part {low, high} of the full range [low, high]. */
    double[] window(double low, double high) {
        double size = high - low;
        double centre = (low + high) / 2 + offset * size;
        double half = size * zoom / 2;
        return new double[] {centre - half, centre + half};
    }

    private void clampOffset() {
        double limit = (1 - zoom) / 2;
        offset = Math.max(-limit, Math.min(limit, offset));
    }
}
