/*
 * Static logging shortcuts that forward errors and debug text straight to LogUtils.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.util.LogUtils;

public class Logger {
    public static void e(Exception e) {
        LogUtils.e(e);
    }

    public static void e(String e) {
        LogUtils.e(e);
    }

    public static void d(String e) {
        LogUtils.d(e);
    }
}
