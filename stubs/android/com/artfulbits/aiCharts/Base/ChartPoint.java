// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's data point.
package com.artfulbits.aiCharts.Base;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One (x, y) value of a series, with an optional label and X axis label. */
public class ChartPoint extends ChartElement {
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Z]+)\\d*(?:,([^}]*))?\\}");
    private static final String DEFAULT_NUMBER_PATTERN = "#.##";

    final ChartSeries series;
    final double x;
    final double y;
    String label;
    String axisLabel;

    ChartPoint(ChartSeries series, double x, double y) {
        this.series = series;
        this.x = x;
        this.y = y;
    }

    /** The point's name, e.g. a pie slice's category; shown in the legend of a pie. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** The X tick text for this point's x value (used with ChartAxis.SERIES_LABELS_ADAPTER). */
    public void setAxisLabel(String axisLabel) {
        this.axisLabel = axisLabel;
    }

    /**
     * Returns the series' label format filled in for this point: {LABEL} is the label,
     * {YVALUE0} the y value and {PERCENT0} the share of the series total in percent, each
     * optionally followed by a DecimalFormat pattern (default "#.##"). Without a format it is
     * the label, or the y value when there is no label.
     */
    public String getFormattedLabel() {
        String format = series != null ? series.labelFormat : null;
        if (format == null) {
            return label != null ? label : number(y, null);
        }
        Matcher m = TOKEN.matcher(format);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String pattern = m.group(2);
            String value;
            if ("LABEL".equals(name)) {
                value = label != null ? label : "";
            } else if ("YVALUE".equals(name)) {
                value = number(y, pattern);
            } else if ("PERCENT".equals(name)) {
                double total = series.total();
                value = number(total > 0 ? 100 * y / total : 0, pattern);
            } else {
                value = m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String number(double value, String pattern) {
        try {
            return new DecimalFormat(pattern != null ? pattern : DEFAULT_NUMBER_PATTERN).format(value);
        } catch (IllegalArgumentException e) {
            return String.valueOf(value);
        }
    }
}
