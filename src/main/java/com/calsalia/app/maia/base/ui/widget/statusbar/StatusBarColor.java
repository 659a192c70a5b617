/*
 * Makes the status bar draw over the activity content and then colors it, using a color resource,
 * a raw ARGB value, or a drawable resource shown in a view of status-bar height. setStatusBarColor
 * first calls transparencyBar, then picks one of three branches, then lets the first content child
 * draw under the bar by turning off its fitsSystemWindows. setLightMode and setDarkMode switch the
 * icon shade through two vendor-specific reflection hooks and then the platform flag, and each
 * step does nothing where it is unsupported.
 */
package com.calsalia.app.maia.base.ui.widget.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarColor {

    /**
     * Delegates with isColor false, so a value that is not a color resource is treated as a
     * drawable resource rather than as an ARGB color.
     */
    public static boolean setStatusBarColor(final Activity activity, int color) {
        return setStatusBarColor(activity, color, false);
    }

    /**
     * @return 状态栏颜色为透明色时返回true
     */
    public static boolean setStatusBarColor(final Activity activity, int color, boolean isColor) {
        //Android 5.0 以上，直接设置状态栏颜色为透明
        boolean isDark = false;
        // Below Lollipop nothing is changed and false is returned, because transparencyBar is only
        // called inside this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            transparencyBar(activity);
            boolean isColorRes = PhoneUtils.isColorRes(activity, color);
            LogUtils.i("isColorRes|" + isColorRes + "|isColor|" + isColor);
            if (isColorRes) {
                color = ContextCompat.getColor(activity, color);
                window.setStatusBarColor(color);
                // Each branch replaces the visibility flags set by transparencyBar: a translucent
                // color keeps only layout-fullscreen and reports true, while an opaque one sets
                // VISIBLE (0), which drops the layout flags. For example 0x80000000 has alpha 128,
                // so it reports true.
                if (isTrans(color)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    isDark = true;
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else if (isColor) {
                window.setStatusBarColor(color);
                if (isTrans(color)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    isDark = true;
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else {
                // 非颜色值时作为背景资源，添加一个状态栏高度的View
                try {
                    // The drawable view is added straight to the decor view with
                    // id_status_bar_content, and each call on this path adds another such view. It
                    // is skipped when the status bar height is not positive, and failures are only
                    // logged.
                    View decorChild = window.getDecorView();
                    if (decorChild instanceof ViewGroup && PhoneUtils.getStatusBarHeight() > 0) {
                        View view = new View(decorChild.getContext());
                        view.setId(R.id.id_status_bar_content);
                        view.setBackgroundResource(color);
                        view.setLayoutParams(
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtils.getStatusBarHeight()));
                        ((ViewGroup)window.getDecorView()).addView(view);
                    }
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
            }
 
            // Turning off fitsSystemWindows on the first content child and requesting insets again
            // lets the content lay out beneath the bar.
            ViewGroup mContentView = (ViewGroup)window.findViewById(Window.ID_ANDROID_CONTENT);
            if (mContentView != null && mContentView.getChildCount() > 0) {
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    mChildView.setFitsSystemWindows(false);
                    ViewCompat.requestApplyInsets(mChildView);
                }
            }
        }
        // True only when the chosen color had alpha below 255; the drawable path always yields
        // false.
        return isDark;
    }

    /**
     * Asks for dark status-bar icons through both vendor hooks and the platform flag.
     */
    public static void setLightMode(@NonNull final Activity activity) {
        setMIUIStatusBarDarkIcon(activity, true);
        setMeizuStatusBarDarkIcon(activity, true);
        setLightStatusBar(activity, true);
    }

    public static void setDarkMode(@NonNull final Activity activity) {
        setMIUIStatusBarDarkIcon(activity, false);
        setMeizuStatusBarDarkIcon(activity, false);
        setLightStatusBar(activity, false);
    }

    /**
     * On Marshmallow and later this sets bit 8192 of the decor's visibility flags when dark is
     * true and clears it otherwise (-8193 equals ~8192), leaving the other bits intact.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= 8192;
            } else {
                ui &= -8193;
            }

            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * @param dark     是否把状态栏文字及图标颜色设置为深色
     */
    private static void setMIUIStatusBarDarkIcon(@NonNull final Activity activity, boolean dark) {
        // Looks up the vendor flag by reflection and calls setExtraFlags(value, mask) with the
        // flag as mask, so only that bit is set or cleared. A missing class, field or method ends
        // in the ignored exception.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignore) {
        }
    }

    /**
     * @param dark     是否把状态栏文字及图标颜色设置为深色
     */
    private static void setMeizuStatusBarDarkIcon(@NonNull final Activity activity, boolean dark) {
        try {
            // Reads the static bit and the window's meizuFlags field, then sets or clears the bit.
            // The params are written back through setAttributes so the window applies the change,
            // and reflection failures are ignored.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(params);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }

            meizuFlags.setInt(params, value);
            activity.getWindow().setAttributes(params);
        } catch (Exception ignore) {
        }
    }

    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect when translucent-status is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. The layout flags make content extend under
            // the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // KitKat has no status-bar color API, so the bar is only made translucent.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static boolean isTrans(int color) {
        // Any alpha below 255 counts, so a nearly opaque 0xFE000000 (alpha 254) is still treated
        // as translucent.
        int alpha = Color.alpha(color);
        return alpha < 255;
    }
}
