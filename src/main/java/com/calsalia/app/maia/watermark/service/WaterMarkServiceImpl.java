/*
 * Registers one set of activity lifecycle callbacks per application. On resume they record the top
 * activity. Once CommonParameter.applicationInit is set, they also start screenshot capture and
 * show a floating watermark on auto-watermark pages. On pause they dismiss that page's floating
 * view. addWaterMark keeps its last manager so the screenshot listener can push a record for it.
 * mFloatingViews and mLastManager are shared by the lifecycle callbacks, the show callback and the
 * screenshot listener.
 */
package com.calsalia.app.maia.watermark.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.watermark.common.CommonParameter;
import com.calsalia.app.maia.watermark.floatingview.WaterMarkFloatingView;
import com.calsalia.app.maia.watermark.helper.WaterMarkHelper;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;
import com.calsalia.app.maia.watermark.manager.WaterMarkManager;
import com.calsalia.app.maia.watermark.manager.WaterMarkScreenShotsManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The watermark module behind WaterMarkService. Once WaterMarkHelper.init has set the config, every
 * resumed activity becomes the top activity, pages that add automatically get a full-screen floating
 * watermark, and a screenshot sends the last watermark's record again, marked as a screenshot.
 */
@Route(path = BaseConstant.ServicePath.SERVICE_WATERMARK)
public class WaterMarkServiceImpl implements WaterMarkService {
    /** The record of a screenshot taken while a watermark was shown (0 is the shown watermark's). */
    private static final int MASK_SCREENSHOT = 1;

    /**
     * Compared against the incoming application context, so a second init for the same application
     * returns early.
     */
    private Application mApplication;
    /**
     * Null until the first addWaterMark call; screenshots taken before then push nothing.
     */
    private WaterMarkManager mLastManager;
    /**
     * Created at most once per registered application, on the first qualifying resume.
     */
    private WaterMarkScreenShotsManager mScreenShotsManager;
    /**
     * At most one floating view per activity. An entry is added only when show succeeds and is
     * removed on pause. Weak keys let an activity that is collected drop out on its own.
     */
    private final Map<Activity, WaterMarkFloatingView> mFloatingViews = new WeakHashMap<>();

    @Override
    public void init(Context context) {
        // ARouter calls this when it creates the service and WaterMarkHelper.init calls it again:
        // the callbacks are registered once per application.
        if (mApplication == context.getApplicationContext()) {
            return;
        }
        mApplication = (Application) context.getApplicationContext();
        // A newly registered application starts without a capture, so its first qualifying resume
        // creates one.
        mScreenShotsManager = null;
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set before the applicationInit check, so the top activity is tracked even before
                // the watermark config exists.
                WaterMarkActivityManager.getInstance().setTopActivity(activity);
                if (!CommonParameter.applicationInit) {
                    return;
                }
                startCaptureScreenshots(activity);
                if (WaterMarkHelper.isAutoWaterMark(activity)) {
                    showFloatingWaterMark(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Removing the entry on pause lets the next resume of the same activity pass the
                // containsKey check and show a fresh view.
                WaterMarkFloatingView floatingView = mFloatingViews.remove(activity);
                if (floatingView != null) {
                    // Both outcomes are ignored; the map entry is already gone.
                    floatingView.dismiss(new WaterMarkFloatingView.Callback() {
                        @Override
                        public void onSuccess(View view) {
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void initWaterMark(Application application, WaterMarkConfig config) {
        WaterMarkHelper.init(application, config);
    }

    @Override
    public void addWaterMark(View anchorView) {
        addWaterMark(anchorView, null);
    }

    /**
     * A new watermark key (device id and the current time) is drawn on the view's background and
     * its record sent, the describe values included.
     */
    @Override
    public void addWaterMark(View anchorView, Map<String, Object> describe) {
        // Each call makes a new manager, keyed by the current time in milliseconds, for example
        // "1700000000000".
        WaterMarkManager manager = new WaterMarkManager();
        manager.update(String.valueOf(System.currentTimeMillis()));
        manager.addExtendValue(describe);
        manager.setWaterMark(anchorView);
        // Only the newest manager is kept; earlier ones are no longer reachable from here.
        mLastManager = manager;
    }

    private void showFloatingWaterMark(Activity activity) {
        // An activity that already holds a shown view gets no second one.
        if (mFloatingViews.containsKey(activity)) {
            return;
        }
        WaterMarkFloatingView floatingView = new WaterMarkFloatingView(activity);
        floatingView.show(new WaterMarkFloatingView.Callback() {
            @Override
            public void onSuccess(View view) {
                // The entry is stored only on success. After onFail the activity stays out of the
                // map, so its next resume tries again.
                mFloatingViews.put(activity, floatingView);
                WaterMarkHelper.addWaterMark(view);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void startCaptureScreenshots(Activity activity) {
        // A resumed activity that is not a FragmentActivity starts nothing; the next resumed
        // FragmentActivity will.
        if (mScreenShotsManager != null || !(activity instanceof FragmentActivity)) {
            return;
        }
        mScreenShotsManager = new WaterMarkScreenShotsManager(mApplication);
        // The screenshot's imagePath is not used; only the event matters.
        mScreenShotsManager.startCaptureScreenshots(imagePath -> {
            if (mLastManager != null) {
                // The screenshot mask is pushed with the second argument true, for the manager of
                // the latest addWaterMark call.
                mLastManager.push(MASK_SCREENSHOT, true);
            }
        });
    }
}
