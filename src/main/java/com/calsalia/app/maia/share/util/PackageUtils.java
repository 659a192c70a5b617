package com.calsalia.app.maia.share.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * The navigation bar, for placing the share sheet's cancel button above it.
 */
public class PackageUtils {

    /**
     * The bar is hidden when the display's usable size is its whole size.
     */
    public static boolean isNavBarHide(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels <= usable.heightPixels && real.widthPixels <= usable.widthPixels;
    }

    public static int getNavigationHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
