/*
 * Thin wrappers over android.util.Log at debug, info, verbose, warn and error levels. Each wrapper
 * converts its object with String.valueOf, so null prints as "null", and the methods without a tag
 * argument use one fixed default tag. Every call is gated by the private static enabled flag,
 * which starts false and is not changed anywhere in this class, so as shown nothing reaches Log.
 */
package com.bratelio.cashier.utils;

import android.util.Log;

public class LogUtils {
    private static boolean enabled = false;

    public static void logDebug(Object o) {
        if(enabled) Log.d("ZCL", String.valueOf(o));
    }

    public static void logDebugTag(String tag, Object o) {
        if(enabled) Log.d(tag, String.valueOf(o));
    }

    public static void logError(Object o) {
        if(enabled) Log.e("ZCL", String.valueOf(o));
    }

    public static void logErrorTag(String tag, Object o) {
        if(enabled) Log.e(tag, String.valueOf(o));
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        if(enabled) Log.e(tag, message, throwable);
    }

    public static void logErrorTagThrowable(String tag, Throwable throwable) {
        // An empty message is passed, so only the throwable and its stack trace carry information.
        if(enabled) Log.e(tag, "", throwable);
    }

    public static void logThrowable(Throwable throwable) {
        if(enabled) Log.e("Throwable", "", throwable);
    }

    public static void logInfo(Object o) {
        if(enabled) Log.i("ZCL", String.valueOf(o));
    }

    public static void logInfoTag(String tag, Object o) {
        if(enabled) Log.i(tag, String.valueOf(o));
    }

    public static void logVerbose(String tag, Object o) {
        if (enabled) Log.v(tag, String.valueOf(o));
    }

    public static void logWarn(Object o) {
        if(enabled) Log.w("ZCL", String.valueOf(o));
    }

    public static void logWarnTag(String tag, Object o) {
        if(enabled) Log.w(tag, String.valueOf(o));
    }
}
