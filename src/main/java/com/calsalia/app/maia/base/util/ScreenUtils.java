/*
 * Converts dp to pixels and reads screen, status bar, title bar and window sizes. The overloads
 * without a Context go through metrics(), which prefers the application from GlobalConfig and
 * falls back to the system resources while that is null. The overloads with a Context use that
 * context's own resources instead.
 */
package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calsalia.app.maia.base.config.GlobalConfig;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        Context app = GlobalConfig.getApplication();
        // The system resources do not carry the app's own configuration, so values can differ from
        // the application's metrics.
        return app != null ? app.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 10 dp at
        // density 1.5 is 15.0 px and gives 15, and 3 dp gives 4.5 and rounds to 5.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static int dpToPxInt(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return PhoneUtils.getStatusBarHeight();
    }

    /**
     * The height of the theme's action bar (?android:attr/actionBarSize), 0 when the theme has none.
     */
    public static int getTitleBarHeight() {
        Context app = GlobalConfig.getApplication();
        TypedValue tv = new TypedValue();
        if (app != null && app.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // The attribute's dimension is turned into whole pixels with the app's density, e.g.
            // 56 dp at density 2 gives 112.
            return TypedValue.complexToDimensionPixelSize(tv.data, app.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The part of the window the app may draw in (below the status bar), or null before layout.
     */
    public static Rect getAppContentRect(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        Rect rect = new Rect();
        // The visible frame excludes the status bar and any area covered by system windows such as
        // the soft keyboard, so it can shrink while the keyboard is shown.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
