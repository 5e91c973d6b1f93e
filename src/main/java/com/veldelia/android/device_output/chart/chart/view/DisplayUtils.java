/*
 * Converts dp or sp values to pixels by the screen's density factor and rounds, e.g. 2 dp at
 * density 1.5 gives 3 px.
 */
package com.veldelia.android.device_output.chart.chart.view;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
