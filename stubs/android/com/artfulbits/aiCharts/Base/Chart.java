// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the chart model behind ChartView.getChart(): it holds the live lists, lays the
// chart out, draws it and hit-tests pie slices.
package com.artfulbits.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.artfulbits.aiCharts.Types.ChartPieType;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything a ChartView shows. Titles and then legends are stacked at the top; the rest is the
 * plot. If there is a pie series, the first one is drawn as a pie; otherwise the column series
 * are drawn as clustered columns in the first area. Geometry is worked out from the current size
 * each time, so the chart may be filled before the view has been laid out.
 */
public class Chart {
    private static final int[] DEFAULT_COLORS = {
        0xff3a6fb0, 0xffe0662a, 0xff4f9e3a, 0xffc23b3b, 0xff8a5cb8,
        0xff2aa6a6, 0xffd4a21c, 0xff7a7a7a, 0xffd0609a, 0xff5a8f2c
    };
    private static final int TEXT_COLOR = 0xff333333;
    private static final int AXIS_COLOR = 0xff888888;
    private static final int GRID_COLOR = 0xffdddddd;

    private final List<ChartSeries> series;
    private final List<ChartArea> areas;
    private final List<ChartLegend> legends;
    private final List<ChartTitle> titles;
    private final Runnable onChange;
    private final float dp;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ChartArea fallbackArea = new ChartArea();

    private ChartPalette palette;
    private boolean hitTestEnabled;
    private int width;
    private int height;
    /** Inner plot rectangle and area of the last drawn column chart; null if none (used for panning). */
    private RectF columnPlot;
    private ChartArea columnArea;

    /**
     * @param density  pixels per dp
     * @param onChange run whenever the chart's contents change, to have the view redrawn
     */
    public Chart(float density, Runnable onChange) {
        this.dp = density > 0 ? density : 1f;
        this.onChange = onChange;
        series = new ChartList<ChartSeries>(onChange);
        areas = new ChartList<ChartArea>(onChange);
        legends = new ChartList<ChartLegend>(onChange);
        titles = new ChartList<ChartTitle>(onChange);
        fill.setStyle(Paint.Style.FILL);
        line.setStyle(Paint.Style.STROKE);
        text.setColor(TEXT_COLOR);
    }

    /** The live series list; null entries are skipped when drawing. */
    public List<ChartSeries> getSeries() {
        return series;
    }

    /** The live area list; the first non-null area holds the axes of a column chart. */
    public List<ChartArea> getAreas() {
        return areas;
    }

    /** The live legend list. */
    public List<ChartLegend> getLegends() {
        return legends;
    }

    /** The live title list. */
    public List<ChartTitle> getTitles() {
        return titles;
    }

    public void setPalette(ChartPalette palette) {
        this.palette = palette;
        changed();
    }

    public void setHitTestEnabled(boolean enabled) {
        hitTestEnabled = enabled;
    }

    /** The size in pixels the chart is drawn at and hit-tested against. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the pie point whose slice (taking a pulled-out slice's offset into account) contains
     * the pixel (x, y), as the only element; an empty list when nothing is hit, when hit testing
     * is off or when there is no pie.
     */
    public List<Object> hitTest(int x, int y) {
        List<Object> hits = new ArrayList<Object>();
        ChartSeries pie = firstPie();
        RectF plot = hitTestEnabled && pie != null ? plotRect(layoutHeader(null)) : null;
        if (plot == null) {
            return hits;
        }
        for (Slice slice : slices(pie, plot)) {
            float dx = x - slice.cx;
            float dy = y - slice.cy;
            if (dx * dx + dy * dy > slice.r * slice.r) {
                continue;
            }
            double angle = Math.toDegrees(Math.atan2(dy, dx)) - slice.start;
            angle = ((angle % 360) + 360) % 360;
            if (angle < slice.sweep) {
                hits.add(slice.point);
                break;
            }
        }
        return hits;
    }

    /**
     * Pans a column chart by a finger movement of (dx, dy) pixels, where positive values mean
     * the finger moved left / up. Does nothing before a column chart has been drawn.
     */
    public void pan(float dx, float dy) {
        if (columnPlot == null || columnArea == null) {
            return;
        }
        ChartAxisScale sx = columnArea.getDefaultXAxis().getScale();
        ChartAxisScale sy = columnArea.getDefaultYAxis().getScale();
        sx.pan(dx / columnPlot.width() * sx.zoom);
        sy.pan(-dy / columnPlot.height() * sy.zoom);
        changed();
    }

    /** Draws the whole chart at the size last given to setSize. */
    public void draw(Canvas canvas) {
        columnPlot = null;
        columnArea = null;
        if (width <= 0 || height <= 0) {
            return;
        }
        RectF plot = plotRect(layoutHeader(canvas));
        if (plot == null) {
            return;
        }
        ChartSeries pie = firstPie();
        if (pie != null) {
            drawPie(canvas, pie, plot);
        } else {
            drawColumns(canvas, plot);
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    private int color(int index) {
        int[] colors = palette != null && palette.colors.length > 0 ? palette.colors : DEFAULT_COLORS;
        return colors[index % colors.length];
    }

    private ChartSeries firstPie() {
        for (ChartSeries s : series) {
            if (s != null && s.type == ChartTypes.Pie) {
                return s;
            }
        }
        return null;
    }

    private RectF plotRect(float top) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        RectF plot = new RectF(8 * dp, top + 4 * dp, width - 8 * dp, height - 8 * dp);
        return plot.width() > 0 && plot.height() > 0 ? plot : null;
    }

    // ---- titles and legends ----

    /** Lays out the titles and legends from the top, drawing them if canvas is not null; returns the y below them. */
    private float layoutHeader(Canvas canvas) {
        float y = 8 * dp;
        text.setTextSize(16 * dp);
        text.setFakeBoldText(true);
        text.setTextAlign(Paint.Align.CENTER);
        for (ChartTitle title : titles) {
            if (title == null || title.text == null || title.text.isEmpty()) {
                continue;
            }
            if (canvas != null) {
                canvas.drawText(title.text, width / 2f, y + text.getTextSize(), text);
            }
            y += text.getTextSize() * 1.3f + 4 * dp;
        }
        text.setFakeBoldText(false);
        text.setTextSize(12 * dp);
        List<LegendEntry> entries = legendEntries();
        for (ChartLegend legend : legends) {
            if (legend != null && !entries.isEmpty()) {
                y = flowLegend(canvas, entries, y) + 4 * dp;
            }
        }
        return y;
    }

    private static final class LegendEntry {
        final String label;
        final int color;

        LegendEntry(String label, int color) {
            this.label = label != null ? label : "";
            this.color = color;
        }
    }

    /** One entry per column series, or per point of a pie series. */
    private List<LegendEntry> legendEntries() {
        List<LegendEntry> entries = new ArrayList<LegendEntry>();
        for (int i = 0; i < series.size(); i++) {
            ChartSeries s = series.get(i);
            if (s == null) {
                continue;
            }
            if (s.type == ChartTypes.Pie) {
                List<ChartPoint> points = s.getPoints();
                for (int k = 0; k < points.size(); k++) {
                    ChartPoint p = points.get(k);
                    if (p != null) {
                        entries.add(new LegendEntry(p.label != null ? p.label : p.getFormattedLabel(), color(k)));
                    }
                }
            } else {
                entries.add(new LegendEntry(s.name, color(i)));
            }
        }
        return entries;
    }

    /** Lays out entries in centred rows that wrap at the chart width; returns the y below them. */
    private float flowLegend(Canvas canvas, List<LegendEntry> entries, float top) {
        float box = text.getTextSize();
        float gap = 4 * dp;
        float spacing = 12 * dp;
        float rowHeight = box * 1.5f;
        float maxWidth = width - 16 * dp;
        float y = top;
        int start = 0;
        while (start < entries.size()) {
            int end = start;
            float rowWidth = 0;
            while (end < entries.size()) {
                float w = box + gap + text.measureText(entries.get(end).label) + (end > start ? spacing : 0);
                if (end > start && rowWidth + w > maxWidth) {
                    break;
                }
                rowWidth += w;
                end++;
            }
            if (canvas != null) {
                float x = Math.max(8 * dp, (width - rowWidth) / 2f);
                float boxTop = y + (rowHeight - box) / 2;
                text.setTextAlign(Paint.Align.LEFT);
                for (int k = start; k < end; k++) {
                    LegendEntry e = entries.get(k);
                    fill.setColor(e.color);
                    canvas.drawRect(x, boxTop, x + box, boxTop + box, fill);
                    canvas.drawText(e.label, x + box + gap, boxTop + box * 0.85f, text);
                    x += box + gap + text.measureText(e.label) + spacing;
                }
            }
            y += rowHeight;
            start = end;
        }
        return y;
    }

    // ---- pie ----

    private static final class Slice {
        ChartPoint point;
        int color;
        float start;
        float sweep;
        float cx;
        float cy;
        float r;
    }

    private float expandPx(ChartPoint p) {
        Integer expand = p.getAttribute(ChartPieType.EXPAND_RADIUS);
        return expand != null && expand > 0 ? expand * dp : 0;
    }

    /** Slices clockwise from 12 o'clock, one per point with a positive y. */
    private List<Slice> slices(ChartSeries pie, RectF plot) {
        List<Slice> slices = new ArrayList<Slice>();
        double total = pie.total();
        if (!(total > 0)) {
            return slices;
        }
        List<ChartPoint> points = pie.getPoints();
        float maxExpand = 0;
        for (ChartPoint p : points) {
            if (p != null) {
                maxExpand = Math.max(maxExpand, expandPx(p));
            }
        }
        float half = Math.min(plot.width(), plot.height()) / 2f;
        float r = Math.min(half * 0.85f, half - maxExpand);
        if (r <= 0) {
            return slices;
        }
        float start = -90f;
        for (int i = 0; i < points.size(); i++) {
            ChartPoint p = points.get(i);
            if (p == null || !(p.y > 0)) {
                continue;
            }
            Slice slice = new Slice();
            slice.point = p;
            slice.color = color(i);
            slice.start = start;
            slice.sweep = (float) (360 * p.y / total);
            double mid = Math.toRadians(start + slice.sweep / 2);
            float expand = expandPx(p);
            slice.cx = plot.centerX() + (float) Math.cos(mid) * expand;
            slice.cy = plot.centerY() + (float) Math.sin(mid) * expand;
            slice.r = r;
            start += slice.sweep;
            slices.add(slice);
        }
        return slices;
    }

    private void drawPie(Canvas canvas, ChartSeries pie, RectF plot) {
        List<Slice> slices = slices(pie, plot);
        line.setColor(0xffffffff);
        line.setStrokeWidth(dp);
        for (Slice s : slices) {
            RectF oval = new RectF(s.cx - s.r, s.cy - s.r, s.cx + s.r, s.cy + s.r);
            fill.setColor(s.color);
            canvas.drawArc(oval, s.start, s.sweep, true, fill);
            canvas.drawArc(oval, s.start, s.sweep, true, line);
        }
        if (!pie.showLabel) {
            return;
        }
        text.setTextSize(11 * dp);
        for (Slice s : slices) {
            double mid = Math.toRadians(s.start + s.sweep / 2);
            float distance = s.r + 6 * dp;
            text.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(s.point.getFormattedLabel(),
                    s.cx + (float) Math.cos(mid) * distance,
                    s.cy + (float) Math.sin(mid) * distance + text.getTextSize() * 0.35f, text);
        }
    }

    // ---- clustered columns ----

    private void drawColumns(Canvas canvas, RectF plot) {
        List<ChartSeries> columns = new ArrayList<ChartSeries>();
        List<Integer> colors = new ArrayList<Integer>();
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = 0;
        double maxY = 0;
        for (int i = 0; i < series.size(); i++) {
            ChartSeries s = series.get(i);
            if (s == null) {
                continue;
            }
            columns.add(s);
            colors.add(color(i));
            for (ChartPoint p : s.getPoints()) {
                if (p != null) {
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
            }
        }
        if (columns.isEmpty() || minX > maxX) {
            return;
        }
        ChartArea area = fallbackArea;
        for (ChartArea a : areas) {
            if (a != null) {
                area = a;
                break;
            }
        }
        ChartAxis xAxis = area.getDefaultXAxis();
        ChartAxis yAxis = area.getDefaultYAxis();

        double fullStep = niceStep((maxY - minY) / 5);
        double fullLow = Math.floor(minY / fullStep) * fullStep;
        double fullHigh = Math.max(Math.ceil(maxY / fullStep) * fullStep, fullLow + fullStep);
        double[] xWindow = xAxis.getScale().window(minX - 0.5, maxX + 0.5);
        double[] yWindow = yAxis.getScale().window(fullLow, fullHigh);
        double yStep = niceStep((yWindow[1] - yWindow[0]) / 5);

        text.setTextSize(11 * dp);
        float textSize = text.getTextSize();

        List<Double> yTicks = new ArrayList<Double>();
        float yLabelWidth = 0;
        for (double v = Math.ceil(yWindow[0] / yStep) * yStep; v <= yWindow[1] + yStep * 1e-6; v += yStep) {
            double tick = Math.abs(v) < yStep * 1e-9 ? 0 : v;
            yTicks.add(tick);
            yLabelWidth = Math.max(yLabelWidth, text.measureText(shortNumber(tick)));
        }

        Map<Double, String> xLabels = new TreeMap<Double, String>();
        boolean fromPoints = xAxis.labelsAdapter == ChartAxis.SERIES_LABELS_ADAPTER;
        for (ChartSeries s : columns) {
            for (ChartPoint p : s.getPoints()) {
                if (p != null && (xLabels.get(p.x) == null)) {
                    xLabels.put(p.x, fromPoints ? p.axisLabel : ChartPoint.number(p.x, null));
                }
            }
        }
        double angle = Math.toRadians(Math.abs(xAxis.labelAngle));
        float xLabelHeight = textSize;
        for (String label : xLabels.values()) {
            if (label != null) {
                float w = text.measureText(label);
                xLabelHeight = Math.max(xLabelHeight,
                        (float) (w * Math.abs(Math.sin(angle)) + textSize * Math.abs(Math.cos(angle))));
            }
        }

        RectF in = new RectF(plot.left + yLabelWidth + 6 * dp, plot.top + textSize / 2,
                plot.right - 4 * dp, plot.bottom - xLabelHeight - 6 * dp);
        if (in.width() <= 0 || in.height() <= 0) {
            return;
        }
        columnPlot = in;
        columnArea = area;

        // grid lines and Y labels
        line.setStrokeWidth(dp);
        line.setColor(GRID_COLOR);
        text.setTextAlign(Paint.Align.RIGHT);
        for (double tick : yTicks) {
            float py = map(tick, yWindow, in.bottom, in.top);
            canvas.drawLine(in.left, py, in.right, py, line);
            canvas.drawText(shortNumber(tick), in.left - 4 * dp, py + textSize * 0.35f, text);
        }

        // columns: each x value gets a cluster 0.8 wide, split among the series in list order
        canvas.save();
        canvas.clipRect(in);
        double columnWidth = 0.8 / columns.size();
        for (int k = 0; k < columns.size(); k++) {
            fill.setColor(colors.get(k));
            for (ChartPoint p : columns.get(k).getPoints()) {
                if (p == null) {
                    continue;
                }
                double left = p.x - 0.4 + k * columnWidth;
                canvas.drawRect(map(left, xWindow, in.left, in.right),
                        map(Math.max(p.y, 0), yWindow, in.bottom, in.top),
                        map(left + columnWidth, xWindow, in.left, in.right),
                        map(Math.min(p.y, 0), yWindow, in.bottom, in.top), fill);
            }
        }
        canvas.restore();

        // axes
        line.setColor(AXIS_COLOR);
        canvas.drawLine(in.left, in.top, in.left, in.bottom, line);
        canvas.drawLine(in.left, in.bottom, in.right, in.bottom, line);

        // X labels: unrotated ones centred under the tick, rotated ones ending at it
        for (Map.Entry<Double, String> e : xLabels.entrySet()) {
            double x = e.getKey();
            if (e.getValue() == null || x < xWindow[0] || x > xWindow[1]) {
                continue;
            }
            canvas.save();
            canvas.translate(map(x, xWindow, in.left, in.right), in.bottom + 4 * dp);
            if (xAxis.labelAngle == 0) {
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getValue(), 0, textSize, text);
            } else {
                text.setTextAlign(Paint.Align.RIGHT);
                canvas.rotate(-xAxis.labelAngle);
                canvas.drawText(e.getValue(), 0, textSize * 0.7f, text);
            }
            canvas.restore();
        }
    }

    /** Maps value from the range window onto the pixels from..to. */
    private static float map(double value, double[] window, float from, float to) {
        return (float) (from + (value - window[0]) / (window[1] - window[0]) * (to - from));
    }

    /** A round step (1, 2 or 5 times a power of ten) near raw; 1 when raw is not positive. */
    private static double niceStep(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
    }

    /** Axis number with K/M/B for thousands, millions and billions, e.g. 1500000 as "1.5M". */
    private static String shortNumber(double v) {
        double a = Math.abs(v);
        if (a >= 1e9) {
            return ChartPoint.number(v / 1e9, null) + "B";
        } else if (a >= 1e6) {
            return ChartPoint.number(v / 1e6, null) + "M";
        } else if (a >= 1e3) {
            return ChartPoint.number(v / 1e3, null) + "K";
        }
        return ChartPoint.number(v, null);
    }
}
