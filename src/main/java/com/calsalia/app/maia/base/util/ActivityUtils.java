/*
 * Helpers that find the Activity behind a view and check whether an activity is still usable.
 */
package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityUtils {

    /**
     * 从View中获取Context对应的Activity
     */
    @Nullable
    public static Activity findActivity(@Nullable View view) {
        // Walks up the view tree and returns the first context that is itself an Activity. The
        // walk ends with null once a parent is not a View, as at the root of the hierarchy.
        // Wrapped contexts are not unwrapped.
        while (null != view) {
            Context ctx = view.getContext();
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            // 找到父View
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                return null;
            }
            view = (View) parent;
        }
        return null;
    }

    /**
     * 寻找指定类型的Activity
     *
     * @param view 从当前视图内寻找
     * @param cls  指定类型的Activity
     */
    @Nullable
    public static <T extends Activity> T findActivity(@Nullable View view, @NonNull Class<T> cls) {
        Activity activity = findActivity(view);
        // Returns null both when no activity is found and when the one found is not an instance of
        // cls.
        return (null != activity) && cls.isInstance(activity) ? cls.cast(activity) : null;
    }

    /**
     * 判断Context是否为Activity<br/>
     *
     * @param c 待判断的Context
     *
     * @return 是否为Activity Context
     */
    public static boolean isActivityContext(@Nullable Context c) {
        return c instanceof Activity;
    }

    public static boolean isActivityDestroyed(@Nullable Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A null activity counts as destroyed. isDestroyed exists only from Jelly Bean MR1 on,
            // so older releases rely on isFinishing alone.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        } else {
            if (null == activity || activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
