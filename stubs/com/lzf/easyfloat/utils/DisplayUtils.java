/*
 * Stand-in for EasyFloat's display helper (see EasyFloat).
 */
package com.lzf.easyfloat.utils;

import android.content.Context;

public final class DisplayUtils {

    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {
    }

    public int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen height without the navigation bar: the display's usable height.
     */
    public int rejectedNavHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
