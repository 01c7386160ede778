// Part of a stand-in for the outside chart library (package com.artfulbits.aiCharts), which can't be had here.
// Stands in for the library's pie chart attribute keys.
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartAttribute;

/** Attribute keys for pie series and pie points. */
public final class ChartPieType {

    /** Where slice labels go. Only labels outside the pie are supported. */
    public enum LabelStyle {
        OutsideColumn
    }

    /** Series attribute: where slice labels are drawn. */
    public static final ChartAttribute<LabelStyle> LABEL_STYLE =
            new ChartAttribute<LabelStyle>("LABEL_STYLE", LabelStyle.OutsideColumn);

    /** Point attribute: how far (in dp) the slice is pulled out of the pie; 0 means not pulled out. */
    public static final ChartAttribute<Integer> EXPAND_RADIUS =
            new ChartAttribute<Integer>("EXPAND_RADIUS", 0);

    private ChartPieType() {
    }
}
