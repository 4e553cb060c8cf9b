/*
 * Converts dp and sp values to pixels using the display density.
 */
package com.bratelio.cashier.utils;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5,
        // then 5.0, then 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        // Uses scaledDensity so the result follows the user's font size setting; it is not
        // rounded.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
