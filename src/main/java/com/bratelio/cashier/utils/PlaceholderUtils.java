/*
 * Offers a method that does nothing with its context and text arguments.
 */
package com.bratelio.cashier.utils;

import android.content.Context;

public class PlaceholderUtils {
    public static void doNothing(Context context, String text) { }
}
