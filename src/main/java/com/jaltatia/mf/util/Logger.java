/*
 * Each method wraps its message in String.valueOf, so a null message is logged as the text "null"
 * instead of being passed on as null.
 */
package com.jaltatia.mf.util;

import android.util.Log;

/**
 * Static logging on android.util.Log. Calls without a tag log under "MF".
 */
public class Logger {
    private static final String TAG = "MF";

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Passing the exception to Log.e adds its stack trace to the entry; this overload always uses
     * the default tag.
     */
    public static void logError(String msg, Exception e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
