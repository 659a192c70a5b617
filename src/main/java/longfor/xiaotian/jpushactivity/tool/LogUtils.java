/*
 * Writes to Android's log under the single "XiaoTian" tag. String.valueOf makes a null message
 * print as the text "null".
 */
package longfor.xiaotian.jpushactivity.tool;

import android.util.Log;

/** The app's log, under one tag. */
public class LogUtils {
    private static final String TAG = "XiaoTian";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
