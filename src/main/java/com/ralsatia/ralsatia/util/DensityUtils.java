/*
 * Converts dp to pixels by the display density and reads the screen width in pixels. The three
 * converters give the same result.
 */
package com.ralsatia.ralsatia.util;

import android.content.Context;

/**
 * dp to pixel conversion and the screen width.
 */
public class DensityUtils {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int toPixels(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
