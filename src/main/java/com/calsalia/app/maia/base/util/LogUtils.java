/*
 * Static logger that writes every message under one tag. A static switch set by initialize decides
 * whether verbose, debug and info calls print.
 */
package com.calsalia.app.maia.base.util;

import android.util.Log;

/**
 * The SDK's logger. v/d/i print only after initialize(true); w and e always print.
 */
public class LogUtils {

    private static final String TAG = "Maia";

    /**
     * Starts false, so verbose, debug and info output stays off until initialize is called with
     * true.
     */
    private static boolean sDebug;

    public static void initialize(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void v(String msg) {
        if (sDebug) {
            // String.valueOf passes a null message on as the text "null" rather than as null.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        // The Throwable's toString becomes the message, and its stack trace is attached.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
