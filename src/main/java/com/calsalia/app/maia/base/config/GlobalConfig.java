/*
 * Static application-wide registry. init stores the Application and hooks activity lifecycle
 * callbacks to keep TopActivityProvider pointing at the latest active activity. The app key and
 * environment are read lazily: an explicitly set value wins, otherwise they are read from manifest
 * meta-data through the stored Application. That means init must run before the getters' fallback
 * path.
 */
package com.calsalia.app.maia.base.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.AppUtils;

public class GlobalConfig {

    private static Application sApplication;
    private static String sAppEnv;
    private static String sAppKey;

    public static void init(Application application) {
        sApplication = application;

        // Only onCreate, onStart and onResume update the top activity, and the other callbacks do
        // nothing. A paused or destroyed activity therefore stays registered until another
        // activity reaches one of those three states.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                TopActivityProvider.getInstance().setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * An empty or null value here does not stick, because getAppKey treats an empty value as unset
     * and falls back to meta-data.
     */
    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    /**
     * Caches the result, but a missing MAIA_APP_KEY is cached as an empty string. Since an empty
     * string counts as unset, every later call repeats the meta-data lookup.
     */
    public static String getAppKey() {
        if (!TextUtils.isEmpty(sAppKey)) {
            return sAppKey;
        }
        Object appKey = AppUtils.readMetaData(getApplication(), "MAIA_APP_KEY");
        if (appKey != null) {
            sAppKey = String.valueOf(appKey);
        } else {
            sAppKey = "";
        }
        return sAppKey;
    }

    public static void setAppEnv(String env) {
        sAppEnv = env;
    }

    /**
     * If MAIA_ENV is absent the result is "0". Being non-empty, it is cached and returned on later
     * calls without another lookup.
     */
    public static String getAppEnv() {
        if (!TextUtils.isEmpty(sAppEnv)) {
            return sAppEnv;
        }
        Object appEnv = AppUtils.readMetaData(getApplication(), "MAIA_ENV");
        if (appEnv != null) {
            sAppEnv = String.valueOf(appEnv);
        } else {
            sAppEnv = String.valueOf(0);
        }
        return sAppEnv;
    }

    public static Application getApplication() {
        return sApplication;
    }

}
