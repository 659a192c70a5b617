/*
 * Keeps a weak reference to the activity most recently marked as top, as a process-wide singleton.
 * Callers set it, for example on resume, and read it back later; it returns null once that
 * activity has been collected.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class TopActivityProvider {
    private WeakReference<Activity> mWeakReference;

    private TopActivityProvider() {
    }


    private static class Holder {
        private static final TopActivityProvider ACTIVITY_PROVIDER = new TopActivityProvider();
    }


    public static TopActivityProvider getInstance() {
        return Holder.ACTIVITY_PROVIDER;
    }


    /**
     * 获取当前顶部的Activity
     *
     * @return
     */
    public Activity getTopActivity() {
        return mWeakReference != null ? mWeakReference.get() : null;
    }


    /**
     * 设置当前顶层 Activity
     *
     * @param activity
     */
    public void setTopActivity(Activity activity) {
        Activity topActivity = getTopActivity();
        // The reference is replaced only when the new activity differs from the current one or the
        // old one has been cleared.
        if (topActivity == null || topActivity != activity) {
            mWeakReference = new WeakReference<>(activity);
        }
    }
}
