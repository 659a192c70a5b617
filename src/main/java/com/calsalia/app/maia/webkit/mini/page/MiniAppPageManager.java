/*
 * Keeps track of mini-app pages that each run in their own Android task, using seven route paths
 * as reusable slots, each mapped to its own activity class. Opening an entry picks the route the
 * key already holds, or a free one, records statistics and the start type, and then navigates on
 * the main thread. The router's arrival callback records a MiniAppInfo in the stack and evicts the
 * oldest entry once the configured maximum is reached. After init registers lifecycle callbacks on
 * the Application, create, start, stop and destroy events update per-class page counts and per-key
 * foreground counts, which drive the show, hide and exit notifications. MiniAppActivity00 pages
 * are left out of all this tracking.
 */
package com.calsalia.app.maia.webkit.mini.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.IMiniAppLaunchCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigModel;
import com.calsalia.app.maia.webkit.mini.model.MiniAppInfo;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJS;
import com.calsalia.app.maia.webkit.mini.quickjs.MiniAppQuickJSFactor;
import com.calsalia.app.maia.webkit.mini.statistics.MiniAppStatistics;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.mini.update.MiniAppTestProvider;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellTitleType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MiniAppPageManager {

    /**
     * Fallback used by getMiniAppMaxCount when the configured count is negative.
     */
    private static final int MINIAPP_DEFAULT_COUNT = 3;
    /**
     * Upper clamp for the configured count. While the stack holds at most six entries, at least
     * one of the seven routes stays free for getRoutePath to hand out.
     */
    private static final int MINIAPP_MAX_COUNT = 6;
    /**
     * Route path to activity class, one distinct class per route. findMiniAppInfo and getRoutePath
     * search it in reverse, from class to route. HashMap iteration order is unspecified, so which
     * free slot comes "first" does not follow the route numbering.
     */
    public static final Map<String, Class<? extends Activity>> ACTIVITY_ROUTE_MAPPING = new HashMap<>();

    static {
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_01", MiniAppActivity01.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_02", MiniAppActivity02.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_03", MiniAppActivity03.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_04", MiniAppActivity04.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_05", MiniAppActivity05.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_06", MiniAppActivity06.class);
        ACTIVITY_ROUTE_MAPPING.put("/maia_jsbridge/page/miniapp_07", MiniAppActivity07.class);
    }

    /**
     * Weak references to tracked mini-app activities in creation order, because attach appends
     * each new page at the end. Entries for destroyed or collected activities and null entries are
     * pruned lazily by attach, detach and getMiniAppList.
     */
    private final List<WeakReference<BaseMiniAppActivity>> mMiniAppActivityList = new ArrayList<>();
    /**
     * MiniAppInfo records in arrival order, at most one per key, because addMiniApp moves a
     * re-added key to the end. Index 0 is the oldest and is the one evicted when the stack is
     * full.
     */
    private final List<MiniAppInfo> mMiniAppStack = new ArrayList<>();
    /**
     * Activity class name to the number of its pages created and not yet destroyed.
     * onActivityDestroyed uses it to detect when the last page of a class goes away.
     */
    private final Map<String, Integer> mMiniAppActivityCountMapping = new HashMap<>();
    /**
     * Mini-app key to its lifecycle callback. The value may be null, because openTestAppEntry
     * stores whatever it was given. Null values are skipped wherever the map is read.
     */
    private final Map<String, IMiniAppCallback> mMiniAppKeyCallbackMapping = new HashMap<>();
    /**
     * Mini-app key to the start type: "1" when a hot run was recorded, "0" for a cold run. The
     * value is handed to the stay-begin and stay-end statistics.
     */
    private final Map<String, String> mMiniAppStartType = new HashMap<>();
    /**
     * Mini-app key to the launch source: "1" for an entry URL without a target page, "2" for one
     * with a target page, "3" for a test entry.
     */
    private final Map<String, String> mMiniAppStartFromSource = new HashMap<>();
    /**
     * Mini-app key to the number of its pages that are started and not stopped. A transition to or
     * from zero fires the show or hide handling.
     */
    private final Map<String, Integer> mMiniAppBackgroundCount = new HashMap<>();
    /**
     * Mini-app key to the launch callback given when an entry was opened. It is dropped together
     * with the key's other data in removeMiniAppData.
     */
    private final Map<String, IMiniAppLaunchCallback> mMiniAppLaunchCallback = new HashMap<>();

    /**
     * Reached only through Holder. Constructing the instance sweeps empty app tasks at once, so on
     * API 23 and above GlobalConfig.getApplication() must already be set before the first
     * getInstance call.
     */
    private MiniAppPageManager() {
        clearMiniAppHistory();
    }

    /**
     * Must run before any mini-app page opens, or counts and show/hide events are missed. Every
     * registration adds its own listener, so calling this twice would make each event update the
     * counts twice.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                if (!(activity instanceof BaseMiniAppActivity)) return;

                // MiniAppActivity00 pages are skipped here and in every handler below.
                if (!isNotSingleTask(activity)) return;

                // The count goes up before attach, so a class created twice reads 2. This count
                // decides in onActivityDestroyed whether the mini app has exited.
                getMiniAppActivityCountMapping().put(activity.getClass().getName(), getCurrentMiniAppPageCount(activity.getClass())
                        + 1);

                attach(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

                if (!(activity instanceof BaseMiniAppActivity)) return;

                if (!isNotSingleTask(activity)) return;

                // Each start raises the key's foreground count. Only the first start after the
                // count is zero notifies show.
                onMiniAppFront(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

                if (!(activity instanceof BaseMiniAppActivity)) return;

                if (!isNotSingleTask(activity)) return;

                // Fragments are told their page is hidden before the key's foreground count drops,
                // so the per-page hide comes before any app-level hide.
                onPageHide(activity);

                onMiniAppBackground(activity.getClass());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                if (!(activity instanceof BaseMiniAppActivity)) return;

                if (!isNotSingleTask(activity)) return;

                // The count is read before it is decremented. For example, with two
                // MiniAppActivity03 pages the first destroy goes 2→1 with no exit, and the second
                // goes 1→0 and calls notifyMiniAppExit. A class whose count was already removed
                // reads 0 and also triggers the exit.
                int currentCount = getCurrentMiniAppPageCount(activity.getClass());

                if (currentCount >= 1) {
                    getMiniAppActivityCountMapping().put(activity.getClass().getName(), currentCount - 1);
                }

                if (currentCount <= 1) {
                    notifyMiniAppExit(activity.getClass(), activity);
                }

                // Detach runs last, so the exit handling above still sees this activity in the
                // tracked list.
                detach(activity);
            }
        });


        application.registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                // Passes the low-memory signal to every registered mini-app callback, skipping
                // keys stored with a null callback.
                Iterator<Map.Entry<String, IMiniAppCallback>> iterator = getMiniAppKeyCallbackMapping().entrySet().iterator();

                while (iterator.hasNext()) {
                    IMiniAppCallback miniAppCallback = iterator.next().getValue();

                    if (miniAppCallback != null) {
                        miniAppCallback.onMemoryWarning();
                    }
                }
            }

            @Override
            public void onTrimMemory(int level) {

            }
        });
    }

    /**
     * Returns false only for MiniAppActivity00, the host-task page, which MiniAppPageManagerStand
     * handles instead.
     */
    private boolean isNotSingleTask(Activity activity) {
        if (activity instanceof MiniAppActivity00) {
            return false;
        }
        return true;
    }

    /**
     * Drops references to destroyed activities and any earlier reference to this same activity,
     * then appends a fresh one, so each live page appears exactly once, at the end. The null
     * seeded into the removal list makes removeAll also strip null entries. References match by
     * identity, because WeakReference does not override equals.
     */
    private void attach(Activity activity) {
        List<WeakReference<BaseMiniAppActivity>> destroyActivityList = new ArrayList<>();
        destroyActivityList.add(null);
        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> miniAppActivityReference = getMiniAppActivityList().get(i);

            if (miniAppActivityReference != null) {

                BaseMiniAppActivity miniAppActivity = miniAppActivityReference.get();

                if (ActivityUtils.isActivityDestroyed(miniAppActivity)) {
                    destroyActivityList.add(miniAppActivityReference);
                } else if (miniAppActivity == activity) {
                    destroyActivityList.add(miniAppActivityReference);
                }
            }
        }
        getMiniAppActivityList().removeAll(destroyActivityList);

        getMiniAppActivityList().add(new WeakReference<>((BaseMiniAppActivity) activity));
    }

    /**
     * Does the same sweep as attach, removing dead references and this activity's own reference,
     * but appends nothing.
     */
    private void detach(Activity activity) {
        List<WeakReference<BaseMiniAppActivity>> destroyActivityList = new ArrayList<>();
        destroyActivityList.add(null);

        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> miniAppActivityReference = getMiniAppActivityList().get(i);

            if (miniAppActivityReference != null) {

                BaseMiniAppActivity miniAppActivity = miniAppActivityReference.get();

                if (ActivityUtils.isActivityDestroyed(miniAppActivity)) {
                    destroyActivityList.add(miniAppActivityReference);
                } else if (miniAppActivity == activity) {
                    destroyActivityList.add(miniAppActivityReference);
                }
            }
        }

        getMiniAppActivityList().removeAll(destroyActivityList);
    }

    /**
     * Prunes null and destroyed references and returns the field list itself, not a copy. Changes
     * a caller makes through its iterator, as removeMiniApp does, alter the tracked list.
     */
    public List<WeakReference<BaseMiniAppActivity>> getMiniAppList() {
        List<WeakReference<BaseMiniAppActivity>> destroyActivityList = new ArrayList<>();

        destroyActivityList.add(null);

        for (int i = 0; i < getMiniAppActivityList().size(); i++) {
            WeakReference<BaseMiniAppActivity> miniAppActivityReference = getMiniAppActivityList().get(i);

            if (miniAppActivityReference == null) continue;

            if (ActivityUtils.isActivityDestroyed(miniAppActivityReference.get())) {
                destroyActivityList.add(miniAppActivityReference);
            }
        }

        getMiniAppActivityList().removeAll(destroyActivityList);

        return getMiniAppActivityList();
    }

    /**
     * Returns 0 for a class with no recorded pages, including after removeMiniAppData deleted its
     * entry.
     */
    public int getCurrentMiniAppPageCount(Class<? extends Activity> activityClass) {
        Integer currentActivityCount = getMiniAppActivityCountMapping().get(activityClass.getName());

        if (currentActivityCount == null) {
            currentActivityCount = 0;
        }

        return currentActivityCount;
    }

    /**
     * Resolves the key through the stack. A class with no stack entry yields an empty key, which
     * the overload below ignores.
     */
    private void onMiniAppBackground(Class<? extends Activity> activityClass) {
        String miniAppKey = getMiniAppKey(activityClass);

        onMiniAppBackground(miniAppKey);
    }

    private void onMiniAppBackground(String miniAppKey) {
        if (TextUtils.isEmpty(miniAppKey)) return;

        // A missing count is treated as 1, so a stop with no recorded start still reaches 0 and
        // fires hide. The count never drops below 0.
        Integer count = getMiniAppBackgroundCount().get(miniAppKey);
        if (count == null) {
            count = 1;
        }
        if (count >= 1) {
            count = count - 1;
        }
        getMiniAppBackgroundCount().put(miniAppKey, count);

        // Hide fires only when the last started page of the key stops. For example, with two
        // started pages the first stop goes 2→1 silently, and the second goes 1→0 and sends HIDE
        // to the QuickJS runtime, onHide and stay-end statistics.
        if (count == 0) {
            MiniAppQuickJSFactor.get(MiniAppType.NEW_TASK, miniAppKey).bindMiniAppLifeCycle(MiniAppLifeCycle.HIDE);

            IMiniAppCallback miniAppCallback = getMiniAppKeyCallback(miniAppKey);

            if (miniAppCallback != null) {
                miniAppCallback.onHide();
            }

            MiniAppStatistics.miniAppStayEnd(miniAppKey,getAppMiniStartType().get(miniAppKey));

            LogUtils.d("小程序切换到后台： " + miniAppKey);
        }
    }

    /**
     * Only fragments listed directly in the activity's support fragment manager get onPageHide.
     * Fragments nested inside them are not visited.
     */
    private void onPageHide(Activity activity) {
        BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;

        List<Fragment> fragments = miniAppActivity.getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof JsBridgeFragment) {
                ((JsBridgeFragment) fragment).onPageHide();
            }
        }
    }

    /**
     * A missing count means the app was in the background, the same as zero. Show is sent to
     * QuickJS with the page's argument, stay-begin statistics and the callback only on that 0→1
     * transition. The count is then raised on every start.
     */
    private void onMiniAppFront(Activity activity) {
        String miniAppKey = getMiniAppKey(activity.getClass());
        Integer count = getMiniAppBackgroundCount().get(miniAppKey);

        if (count == null) {
            count = 0;
        }
        if (count == 0) {
            BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;

            MiniAppQuickJS miniAppQuickJS = MiniAppQuickJSFactor.getQuickJS(MiniAppType.NEW_TASK, miniAppKey);

            if (miniAppQuickJS != null) {
                miniAppQuickJS.bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW, miniAppActivity.getMiniAppArgument());
            }

            IMiniAppCallback miniAppCallback = getMiniAppKeyCallback(miniAppKey);

            MiniAppStatistics.miniAppStayBegin(miniAppKey,getAppMiniStartType().get(miniAppKey));

            if (miniAppCallback != null) {
                miniAppCallback.onShow();
            }
            LogUtils.d("小程序切换到前台：" + miniAppKey);
        }

        getMiniAppBackgroundCount().put(miniAppKey, count + 1);
    }

    /**
     * Drops the key's QuickJS runtime first, then finishes any remaining pages of the class and
     * clears all per-key data.
     */
    private void notifyMiniAppExit(Class<? extends Activity> activityClass, Activity miniAppActivity) {
        String miniAppKey = getMiniAppKey(activityClass);

        MiniAppQuickJSFactor.remove(MiniAppType.NEW_TASK, miniAppKey);

        removeMiniApp(activityClass, true);
    }

    /**
     * When the key is already in the stack, its old record is replaced by the new one at the end.
     * For example, with a maximum of 3 and stack [A,B,C], adding D removes A's class with its
     * data, which also takes A out of the stack, giving [B,C,D]. Adding B instead gives [A,C,B].
     */
    private void addMiniApp(MiniAppInfo miniAppInfo) {

        int index = indexOfCurrentStack(miniAppInfo.getMiniAppKey());

        if (index != -1) {
            getMiniAppStack().remove(index);
            getMiniAppStack().add(miniAppInfo);
            return;
        }

        // With a maximum of 0 this test always fails, so the stack keeps only the newest entry.
        if (getMiniAppStack().size() < getMiniAppMaxCount()) {
            getMiniAppStack().add(miniAppInfo);
            return;
        }

        if (getMiniAppStack().size() > 0) {
            Class<? extends Activity> activityClass = ACTIVITY_ROUTE_MAPPING.get(getMiniAppStack().get(0).getRoutePath());

            removeMiniApp(activityClass, true);
        }

        getMiniAppStack().add(miniAppInfo);
    }

    /**
     * Finishes every tracked live page of the given class and takes it out of the tracked list.
     * With removeData, it also clears the counts, callbacks, stack entry, config, QuickJS runtime
     * and statistics keys for the app on that route. A null class does nothing.
     */
    public void removeMiniApp(Class<? extends Activity> activityClass, boolean removeData) {
        if (activityClass == null) return;

        // remove activity
        List<WeakReference<BaseMiniAppActivity>> miniAppList = getMiniAppList();

        // getMiniAppList returns the field list, so iterator.remove below edits the tracked list
        // directly. Only an empty result is replaced by a throwaway list.
        miniAppList = miniAppList == null || miniAppList.isEmpty() ? new ArrayList<>() : miniAppList;

        Iterator<WeakReference<BaseMiniAppActivity>> iterator = miniAppList.iterator();

        while (iterator.hasNext()) {

            WeakReference<BaseMiniAppActivity> weakReference = iterator.next();

            if (weakReference == null) {
                iterator.remove();
                continue;
            }

            BaseMiniAppActivity activity = weakReference.get();

            if (activity == null) {
                iterator.remove();
                continue;
            }

            if (activity.getClass() == activityClass) {
                iterator.remove();
                // Each mini app lives in its own task, so finishing the task as well keeps an
                // empty task from staying in recents.
                finishAndRemoveTask(activity);
            }
        }

        // remove data
        if (removeData) {
            removeMiniAppData(activityClass);
        }
    }

    /**
     * The class's page count is removed even when the class has no stack entry. The per-key
     * cleanup runs only when findMiniAppInfo still finds the app, and onExit is called before the
     * callback itself is removed.
     */
    private void removeMiniAppData(Class<? extends Activity> activityClass) {
        getMiniAppActivityCountMapping().remove(activityClass.getName());

        MiniAppInfo miniAppInfo = findMiniAppInfo(activityClass);

        if (miniAppInfo != null) {
            IMiniAppCallback miniAppCallback = getMiniAppKeyCallback(miniAppInfo.getMiniAppKey());

            if (miniAppCallback != null) {
                miniAppCallback.onExit();
            }

            removeMiniAppCallback(miniAppInfo.getMiniAppKey());
            removeMiniAppStack(miniAppInfo.getMiniAppKey());
            MiniAppConfigCenter.remove(miniAppInfo.getMiniAppKey());
            MiniAppQuickJSFactor.remove(MiniAppType.NEW_TASK, miniAppInfo.getMiniAppKey());
            getMinAppStartFromSource().remove(miniAppInfo.getMiniAppKey());
            getMiniAppBackgroundCount().remove(miniAppInfo.getMiniAppKey());
            getMiniAppLaunchCallbackMap().remove(miniAppInfo.getMiniAppKey());
        }

        // Removing pages can leave empty tasks behind, so they are swept after each data removal.
        clearMiniAppHistory();
    }

    /**
     * Turns a key into its activity class through the route stored in the stack. A key that is not
     * in the stack, or whose route is not mapped, leaves everything as it is.
     */
    public void removeMiniApp(String miniAppKey, boolean removeData) {
        int index = indexOfCurrentStack(miniAppKey);

        if (index == -1) return;

        MiniAppInfo miniAppInfo = getMiniAppStack().get(index);

        if (miniAppInfo == null) return;

        Class<? extends Activity> activityClass = ACTIVITY_ROUTE_MAPPING.get(miniAppInfo.getRoutePath());

        removeMiniApp(activityClass, removeData);
    }

    public void removeMiniApp(String miniAppKey) {
        removeMiniApp(miniAppKey, true);
    }

    /**
     * Acts only when the top activity is a mini-app page. getMiniAppMaxCount turns negative values
     * into 3, so the first branch runs only for a configured maximum of 0, where nothing is kept
     * in the background.
     */
    public void moveTaskToBack() {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();

        if (!(activity instanceof BaseMiniAppActivity)) return;

        if (getMiniAppMaxCount() <= 0) {
            // The pages are finished first and the data is removed last, because
            // onMiniAppBackground still needs the stack entry to resolve the key.
            removeMiniApp(activity.getClass(), false);

            onMiniAppBackground(activity.getClass());

            removeMiniAppData(activity.getClass());

        } else {
            // Otherwise the whole task goes behind, with its pages and data intact, and comes back
            // later through the reuse flags from getFlags.
            activity.moveTaskToBack(true);
            activity.overridePendingTransition(R.anim.maia_webkit_activity_fade_in, R.anim.maia_webkit_activity_slide_out_to_bottom);
        }
    }

    public void resetMiniApp(FragmentActivity activity) {
        if (activity == null) return;

        if (ActivityUtils.isActivityDestroyed(activity)) return;

        Bundle bundle = MiniAppUtils.getArguments(activity);

        // The arguments are cloned, so the values written into the bundle for the reopen do not
        // change the finishing activity's own arguments.
        Bundle miniBundle = bundle != null ? (Bundle) bundle.clone() : new Bundle();

        // Type, version, key and launch source are read now. removeMiniApp below finishes the
        // activity before the delayed reopen runs.
        // A stand-mode page (MiniAppActivity00, host task) is tracked by MiniAppPageManagerStand
        // under its key, not by route.
        final boolean isStand = activity instanceof MiniAppActivity00;
        MiniAppInfo miniAppInfo = isStand
                ? MiniAppPageManagerStand.getInstance().getMiniAppInfoMap().get(((MiniAppActivity00) activity).getMiniAppKey())
                : findMiniAppInfo(activity.getClass());
        if (miniAppInfo == null) return;

        int miniAppType = miniAppInfo.getMiniAppVersionType();

        int versionCode = miniAppInfo.getVersionCode();

        String appKey = miniAppInfo.getMiniAppKey();

        String launchFromAppKey = miniAppInfo.getLaunchFromAppKey();

        // The reopen is posted 1500 ms ahead on the main thread, while the removal at the end of
        // this method runs at once. The old pages are therefore already being finished when the
        // reopen starts from whatever activity is on top then.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = TopActivityProvider.getInstance().getTopActivity();

                if (topActivity == null) return;

                // With no cached URL the value is empty, and openPageAsMiniAppEntry then logs and
                // returns without reopening.
                // A stand-mode open caches no url; its page's own launch url is used then.
                String url = MiniAppCache.getMiniUrl(appKey, isStand ? miniBundle.getString("url", "") : "");

                // Replaces any url in the cloned arguments with the one just looked up, and adds
                // the app this one was launched from.
                miniBundle.putString("url", url);
                miniBundle.putString("launch_from_miniapp_id", launchFromAppKey);

                // version type 0 is a regular mini app, otherwise a test build
                if (isStand && miniAppType == 0) {
                    MiniAppPageManagerStand.getInstance().openPageAsMiniAppEntry(topActivity, miniBundle, null);
                } else if (miniAppType == 0) {
                    openPageAsMiniAppEntry(topActivity, miniBundle, null);
                } else {
                    // If openTestAppEntry takes its cold-run branch, it reads the old and now
                    // versions back from MiniAppStatistics, so setting all three here makes that
                    // record carry versionCode for each.
                    MiniAppStatistics.setMiniAppNowVersion(appKey, String.valueOf(versionCode));
                    MiniAppStatistics.setMiniAppOldVersion(appKey, String.valueOf(versionCode));
                    MiniAppStatistics.setMiniAppNewVersion(appKey, String.valueOf(versionCode));
                    if (isStand) {
                        MiniAppPageManagerStand.getInstance().openTestAppEntry(appKey, "", "", versionCode, miniBundle, topActivity, null);
                    } else {
                        // Name and icon are passed empty, because only the key and version are
                        // kept in MiniAppInfo.
                        openTestAppEntry(appKey, "", "", versionCode, miniBundle, topActivity, null);
                    }
                }
            }
        }, 1500L);

        // Data is kept here. For a non-stand page, the destroy callback clears it once the class's
        // page count reaches zero.
        if (isStand) {
            MiniAppPageManagerStand.getInstance().removeMiniApp(appKey, false);
        } else {
            removeMiniApp(activity.getClass(), false);
        }
    }

    /**
     * Returns an empty string, never null, when the class has no route or no stack entry.
     */
    private String getMiniAppKey(Class<? extends Activity> activityClass) {
        MiniAppInfo miniAppInfo = findMiniAppInfo(activityClass);

        if (miniAppInfo != null) {
            return miniAppInfo.getMiniAppKey();
        } else {
            return "";
        }
    }

    /**
     * Finds the route mapped to the class with a linear scan of the seven routes, then returns the
     * first stack entry holding that route. It returns null for a class that is not in the
     * mapping, such as MiniAppActivity00, or one whose route is free.
     */
    private MiniAppInfo findMiniAppInfo(Class<? extends Activity> activityClass) {
        String routePath = null;

        Iterator<Map.Entry<String, Class<? extends Activity>>> iterator = ACTIVITY_ROUTE_MAPPING.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Class<? extends Activity>> entry = iterator.next();

            if (activityClass == entry.getValue()) {
                routePath = entry.getKey();
                break;
            }
        }

        if (TextUtils.isEmpty(routePath)) return null;

        for (MiniAppInfo miniAppInfo : getMiniAppStack()) {
            if (miniAppInfo == null) continue;

            if (TextUtils.equals(miniAppInfo.getRoutePath(), routePath)) {
                return miniAppInfo;
            }
        }

        return null;
    }

    /**
     * Linear scan that skips null records. TextUtils.equals lets a null key match only a record
     * whose key is null.
     */
    public int indexOfCurrentStack(String miniAppKey) {
        for (int i = 0; i < getMiniAppStack().size(); i++) {

            MiniAppInfo miniAppInfo = getMiniAppStack().get(i);

            if (miniAppInfo == null) continue;

            if (TextUtils.equals(miniAppKey, miniAppInfo.getMiniAppKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the route the key already occupies, so reopening lands in the same activity class
     * and task. Otherwise it returns the first route held by no stack entry, or null when all
     * seven are held.
     */
    private String getRoutePath(String miniAppKey) {

        int index = indexOfCurrentStack(miniAppKey);

        if (index != -1) {
            return getMiniAppStack().get(index).getRoutePath();
        }

        Iterator<Map.Entry<String, Class<? extends Activity>>> iterator = ACTIVITY_ROUTE_MAPPING.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Class<? extends Activity>> entry = iterator.next();

            String routPath = entry.getKey();

            if (TextUtils.isEmpty(routPath)) continue;

            boolean contains = false;

            for (MiniAppInfo miniAppInfo : getMiniAppStack()) {
                if (miniAppInfo == null) continue;

                if (TextUtils.equals(miniAppInfo.getRoutePath(), routPath)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                return routPath;
            }
        }

        return null;
    }

    /**
     * A key already in the stack, opened without a target page, gets only NEW_TASK, so its
     * existing task comes forward unchanged. Every other case also adds CLEAR_TASK, which empties
     * the task before the new page starts. For example, a key in the stack whose URL carries a
     * path gets NEW_TASK|CLEAR_TASK.
     */
    private int getFlags(String miniAppKey, boolean withTargetPage) {
        int index = indexOfCurrentStack(miniAppKey);

        if (index != -1 && !withTargetPage) {
            return Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    /**
     * True only when the URL has a non-empty "path" query parameter. Empty or null URLs give
     * false.
     */
    public static boolean urlWithTargetPage(String miniAppUrl) {
        if (!TextUtils.isEmpty(miniAppUrl)) {
            return !TextUtils.isEmpty(Uri.parse(miniAppUrl).getQueryParameter("path"));
        }
        return false;
    }

    /**
     * finishAndRemoveTask is used only on API 23 and above. Below that the activity is just
     * finished.
     */
    private void finishAndRemoveTask(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.finish();
        } else {
            activity.finishAndRemoveTask();
        }
    }

    private void removeMiniAppStack(String miniAppKey) {
        int index = indexOfCurrentStack(miniAppKey);

        if (index != -1) {
            getMiniAppStack().remove(index);
        }
    }

    private void removeMiniAppCallback(String miniAppKey) {
        getMiniAppKeyCallbackMapping().remove(miniAppKey);
    }

    /**
     * Returns null both for an unknown key and for a key stored with a null callback.
     */
    public IMiniAppCallback getMiniAppKeyCallback(String miniAppKey) {
        return getMiniAppKeyCallbackMapping().get(miniAppKey);
    }

    public Map<String, IMiniAppCallback> getMiniAppKeyCallbackMapping() {
        return mMiniAppKeyCallbackMapping;
    }

    public Map<String, Integer> getMiniAppActivityCountMapping() {
        return mMiniAppActivityCountMapping;
    }

    public Map<String, Integer> getMiniAppBackgroundCount() {
        return mMiniAppBackgroundCount;
    }

    public List<MiniAppInfo> getMiniAppStack() {
        return mMiniAppStack;
    }

    public List<WeakReference<BaseMiniAppActivity>> getMiniAppActivityList() {
        return mMiniAppActivityList;
    }

    /**
     * Classes are collected from the stack first, then each one's pages are finished without
     * per-key cleanup. clearAllData then wipes all state in one pass instead. It returns early
     * without clearing anything when no stack entry maps to a class.
     */
    public void removeAllMiniApp() {
        List<Class<? extends Activity>> miniAppClassList = new ArrayList<>();

        for (MiniAppInfo miniAppInfo : getMiniAppStack()) {
            if (miniAppInfo == null) continue;

            Class<? extends Activity> cls = ACTIVITY_ROUTE_MAPPING.get(miniAppInfo.getRoutePath());

            if (cls == null) continue;

            miniAppClassList.add(cls);
        }

        if (miniAppClassList.isEmpty()) return;

        Iterator<Class<? extends Activity>> iterator = miniAppClassList.iterator();

        while (iterator.hasNext()) {
            Class<? extends Activity> activityClass = iterator.next();

            if (activityClass == null) {
                iterator.remove();
                continue;
            }

            removeMiniApp(activityClass, false);
        }

        clearAllData();
    }

    /**
     * Empties the tracked pages, stack, page counts, callbacks, foreground counts and launch
     * sources, then clears the global config center and all statistics.
     */
    private void clearAllData() {

        if (!CollectionUtils.isEmpty(mMiniAppActivityList)) {
            mMiniAppActivityList.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppStack)) {
            mMiniAppStack.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppActivityCountMapping)) {
            mMiniAppActivityCountMapping.clear();
        }

        if (!CollectionUtils.isEmpty(mMiniAppKeyCallbackMapping)) {
            mMiniAppKeyCallbackMapping.clear();
        }

        getMiniAppBackgroundCount().clear();
        getMinAppStartFromSource().clear();


        MiniAppConfigCenter.getInstance().clear();
        MiniAppStatistics.removeAll();

    }

    /**
     * Callback order: onStart first. Each early failure sends error and then onCompleted.
     * Otherwise MiniAppTestProvider loads the package for the QR string, and onComplete always
     * ends with onCompleted.
     */
    public void openPageAsMiniAppTestEntry(Activity activity, String QRCodeStr, Bundle extras,
                                           IMiniAppCallback miniAppCallback, IMiniAppLoadMessageCallback loadMessageCallback) {

        if (loadMessageCallback != null) {
            loadMessageCallback.onStart();
        }

        if (TextUtils.isEmpty(QRCodeStr)) {

            if (loadMessageCallback != null) {
                loadMessageCallback.error("QRCodeStr can not be NULL");
                loadMessageCallback.onCompleted();
            }

            LogUtils.e("QRCodeStr can not be NULL");
            return;
        }

        if (!(activity instanceof FragmentActivity)) {

            if (loadMessageCallback != null) {
                loadMessageCallback.error("The activity cannot be instanceof FragmentActivity");
                loadMessageCallback.onCompleted();
            }

            LogUtils.e("The activity cannot be instanceof FragmentActivity");
            return;
        }

        MiniAppTestProvider
                .get((FragmentActivity) activity, QRCodeStr)
                .startTask(new MiniAppTestProvider.LoadWatcher() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(File cachePath, String miniAppKey, int versionCode, String appName, String miniAppIcon, BridgeOffLineStatus status) {

                        // The test entry opens only when the loaded package path exists on disk.
                        // Otherwise an error is reported, except for the KEEP and UPDATED
                        // statuses.
                        if (cachePath != null && cachePath.exists()) {
                            openTestAppEntry(miniAppKey, appName, miniAppIcon, versionCode, extras, activity, miniAppCallback);
                        } else {
                            if (loadMessageCallback != null && status.getStatus() != BridgeOffLineStatus.KEEP.getStatus() && status.getStatus() != BridgeOffLineStatus.UPDATED.getStatus()) {
                                loadMessageCallback.error(status.getMessage());
                            }
                        }

                        if (loadMessageCallback != null) {
                            loadMessageCallback.onCompleted();
                        }
                    }
                });
    }

    /**
     * Opens a test build with version type 1. The built URL carries no query of its own, so
     * urlWithTargetPage normally gives false and getFlags reuses an existing task for the key.
     */
    private void openTestAppEntry(String appKey, String appName, String miniAppIcon, int versionCode, Bundle extras, Activity activity, IMiniAppCallback miniAppCallback) {
        StringBuilder sb = new StringBuilder();

        sb.append("longfor://");
        sb.append(appKey);
        sb.append(".miniapp");

        Bundle bundle = new Bundle();
        bundle.putAll(extras == null ? new Bundle() : extras);
        bundle.putString("url", sb.toString());
        bundle.putString("mini_app_name", appName);
        bundle.putString("mini_app_icon", miniAppIcon);
        bundle.putInt("mini_app_version_type", 1);
        bundle.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
        bundle.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
        bundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        bundle.putString("appkey", appKey);

        final int index = indexOfCurrentStack(appKey);

        LogUtils.e(String.valueOf(versionCode));

        // It counts as a hot run only when the stack already holds this key as a test build with
        // the same version code. Any other case records a cold run with source code "3".
        if (index != -1 && getMiniAppStack().get(index).getMiniAppVersionType() == 1 && getMiniAppStack().get(index).getVersionCode() == versionCode) {
            MiniAppStatistics.miniAppRunHot(appKey, String.valueOf(versionCode));

            getAppMiniStartType().put(appKey, "1");
        } else {
            MiniAppStatistics.miniAppRun(appKey, "3",
                    MiniAppStatistics.getMiniAppOldVersion(appKey),
                    MiniAppStatistics.getMiniAppNowVersion(appKey));

            getAppMiniStartType().put(appKey, "0");
        }

        // A stacked regular build, or a test build with another version, is removed with its data.
        // After that, getFlags sees the key as absent and returns NEW_TASK|CLEAR_TASK, and
        // getRoutePath hands out a free route.
        if (index != -1 &&
                (getMiniAppStack().get(index).getMiniAppVersionType() != 1 ||
                        getMiniAppStack().get(index).getVersionCode() != versionCode)) {
            removeMiniApp(appKey);
        }

        if (miniAppCallback != null) {
            miniAppCallback.onLaunch();
        }

        // Stored after the removal above, so the old app's onExit goes to the previous callback
        // and removeMiniAppCallback cannot drop this one. A null callback is stored as well.
        getMiniAppKeyCallbackMapping().put(appKey, miniAppCallback);

        getMinAppStartFromSource().put(appKey, "3");

        RouteProvider.getInstance().
                getService(JsBridgeService.class).
                open(activity, bundle, getFlags(appKey, urlWithTargetPage(sb.toString())), getRoutePath(appKey), R.anim.maia_webkit_activity_slide_in_from_bottom, android.R.anim.fade_out, new NavCallback() {
                    @Override
                    public void onArrival(com.alibaba.android.arouter.facade.Postcard postcard) {

                        // The route is taken from the postcard that actually arrived, so later
                        // lookups match the slot in use.
                        MiniAppInfo miniAppInfo = new MiniAppInfo();
                        miniAppInfo.setMiniAppKey(appKey);
                        miniAppInfo.setVersionCode(versionCode);
                        miniAppInfo.setRoutePath(postcard.getPath());
                        miniAppInfo.setMiniAppVersionType(1);

                        addMiniApp(miniAppInfo);
                    }

                    @Override
                    public void onFound(Postcard postcard) {
                        super.onFound(postcard);
                        // 路由目标被发现时调用
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        super.onLost(postcard);
                        // 路由页面丢失时调用
                    }
                });
    }

    /**
     * Requires a "url" extra from which an app key can be derived, and logs and returns otherwise.
     * The bundle passed in is modified and handed on to the page.
     */
    public void openPageAsMiniAppEntry(Activity activity, Bundle extras, IMiniAppLaunchCallback miniAppLaunchCallback) {
        final String miniAppUrl = extras.getString("url", "");

        if (TextUtils.isEmpty(miniAppUrl)) {
            LogUtils.e("URL can not be NULL");
            return;
        }

        final String appKey = BridgeUtil.getAppKeyFromUrl(miniAppUrl);

        if (TextUtils.isEmpty(appKey)) {
            LogUtils.e("Is not a legal URL");
            return;
        }

        final int index = indexOfCurrentStack(appKey);

        // A stacked test build of the same key is removed with its data, so a regular open never
        // reuses a test task.
        if (index != -1 && getMiniAppStack().get(index).getMiniAppVersionType() != 0) {
            removeMiniApp(appKey);
        }

        setMiniAppLaunchCallback(appKey, miniAppLaunchCallback);

        extras.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
        extras.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
        extras.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        extras.putInt("miniapp_type", MiniAppType.NEW_TASK.ordinal());
        extras.putString("appkey", appKey);

        // The entry URL is saved here so resetMiniApp can read it back when it reopens the app.
        MiniAppCache.saveMiniUrl(appKey, miniAppUrl);

        boolean withTargetPage = urlWithTargetPage(miniAppUrl);

        String versionCode = MiniAppCache.getTempVersionCode(appKey, String.valueOf(0));

        String miniAppStartFromSource;

        long postDelayed = 0;

        // The key is looked up again because the removal above may have taken it out of the stack.
        int mIndex = indexOfCurrentStack(appKey);
        // Flags and route are computed before the target-page removal below. That removal keeps
        // the stack entry, so the reopen goes into the key's same route with NEW_TASK|CLEAR_TASK.
        int miniAppFlags = getFlags(appKey, withTargetPage);
        String routePath = getRoutePath(appKey);

        // An open with a target page is always recorded as a cold run with source "2". If the app
        // is already running, its pages are finished without clearing data and navigation waits
        // 1000 ms.
        if (withTargetPage) {
            MiniAppStatistics.remove(appKey);
            MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
            MiniAppStatistics.miniAppRun(appKey, "2", versionCode, versionCode);

            if (mIndex != -1) {
                removeMiniApp(appKey, false);
                postDelayed = 1000;
            }

            getAppMiniStartType().put(appKey, "0");
            miniAppStartFromSource = "2";
        } else {
            // Without a target page, an app already in the stack gets a hot-run record, and a new
            // one gets a cold run with source "1".
            if (mIndex != -1) {
                // set type
                MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
                // statistics
                MiniAppStatistics.miniAppRunHot(appKey, MiniAppStatistics.getMiniAppNowVersion(appKey));
                // set type
                getAppMiniStartType().put(appKey, "1");
            } else {
                // remove statistics
                MiniAppStatistics.remove(appKey);
                // set type
                MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
                // statistics
                MiniAppStatistics.miniAppRun(appKey, "1", versionCode, versionCode);
                // set type
                getAppMiniStartType().put(appKey, "0");
            }
            miniAppStartFromSource = "1";
        }

        getMinAppStartFromSource().put(appKey, miniAppStartFromSource);

        // Navigation is posted to the main thread, with no delay or with the 1000 ms delay set
        // above.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteProvider.getInstance().
                        getService(JsBridgeService.class).
                        open(activity, extras, miniAppFlags, routePath, R.anim.maia_webkit_activity_slide_in_from_bottom, android.R.anim.fade_out, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {

                                // addMiniApp replaces any record for this key, so the launch-from
                                // key is taken from the extras every time.
                                MiniAppInfo miniAppInfo = new MiniAppInfo();

                                miniAppInfo.setMiniAppKey(appKey);
                                miniAppInfo.setRoutePath(postcard.getPath());
                                miniAppInfo.setMiniAppVersionType(0);
                                miniAppInfo.setLaunchFromAppKey(extras.getString("launch_from_miniapp_id"));

                                addMiniApp(miniAppInfo);
                            }

                            @Override
                            public void onFound(Postcard postcard) {
                                super.onFound(postcard);
                                // 路由目标被发现时调用
                            }

                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                                // 路由页面丢失时调用
                            }
                        });
            }
        }, postDelayed);
    }

    /**
     * Follows the same flow as the Activity overload, but opens from a Context with no transition
     * animations. The arrival record stores no launch-from key.
     */
    public void openPageAsMiniAppEntry(Context context, Bundle extras, IMiniAppLaunchCallback miniAppLaunchCallback) {
        final String miniAppUrl = extras.getString("url", "");

        if (TextUtils.isEmpty(miniAppUrl)) {
            LogUtils.e("URL can not be NULL");
            return;
        }

        final String appKey = BridgeUtil.getAppKeyFromUrl(miniAppUrl);

        if (TextUtils.isEmpty(appKey)) {
            LogUtils.e("Is not a legal URL");
            return;
        }

        final int index = indexOfCurrentStack(appKey);

        if (index != -1 && getMiniAppStack().get(index).getMiniAppVersionType() != 0) {
            removeMiniApp(appKey);
        }

        setMiniAppLaunchCallback(appKey, miniAppLaunchCallback);

        extras.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
        extras.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
        extras.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        extras.putInt("miniapp_type", MiniAppType.NEW_TASK.ordinal());
        extras.putString("appkey", appKey);

        MiniAppCache.saveMiniUrl(appKey, miniAppUrl);

        boolean withTargetPage = urlWithTargetPage(miniAppUrl);

        String versionCode = MiniAppCache.getTempVersionCode(appKey, String.valueOf(0));

        String miniAppStartFromSource;

        long postDelayed = 0;

        int mIndex = indexOfCurrentStack(appKey);
        int miniAppFlags = getFlags(appKey, withTargetPage);
        String routePath = getRoutePath(appKey);

        if (withTargetPage) {
            MiniAppStatistics.remove(appKey);
            MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
            MiniAppStatistics.miniAppRun(appKey, "2", versionCode, versionCode);

            if (mIndex != -1) {
                removeMiniApp(appKey, false);
                postDelayed = 1000;
            }

            getAppMiniStartType().put(appKey, "0");
            miniAppStartFromSource = "2";
        } else {
            if (mIndex != -1) {
                // set type
                MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
                // statistics
                MiniAppStatistics.miniAppRunHot(appKey, MiniAppStatistics.getMiniAppNowVersion(appKey));
                // set type
                getAppMiniStartType().put(appKey, "1");
            } else {
                // remove statistics
                MiniAppStatistics.remove(appKey);
                // set type
                MiniAppStatistics.setMiniAppType(appKey, MiniAppType.NEW_TASK);
                // statistics
                MiniAppStatistics.miniAppRun(appKey, "1", versionCode, versionCode);
                // set type
                getAppMiniStartType().put(appKey, "0");
            }
            miniAppStartFromSource = "1";
        }

        getMinAppStartFromSource().put(appKey, miniAppStartFromSource);

        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteProvider.getInstance().
                        getService(JsBridgeService.class).
                        open(context, extras, miniAppFlags, routePath, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {

                                MiniAppInfo miniAppInfo = new MiniAppInfo();

                                miniAppInfo.setMiniAppKey(appKey);
                                miniAppInfo.setRoutePath(postcard.getPath());
                                miniAppInfo.setMiniAppVersionType(0);

                                addMiniApp(miniAppInfo);
                            }

                            @Override
                            public void onFound(Postcard postcard) {
                                super.onFound(postcard);
                                // 路由目标被发现时调用
                            }

                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                                // 路由页面丢失时调用
                            }
                        });
            }
        }, postDelayed);
    }

    /**
     * The route is the one the key already holds, or a free one when the key has no stack entry.
     */
    public void openPageAsMiniAppSecondary(Activity activity, MiniAppConfigModel miniAppConfigModel, int targetAnim, Bundle extras) {
        MiniAppPageManagerUtil.openPageAsMiniAppSecondary(activity, miniAppConfigModel, targetAnim, getRoutePath(miniAppConfigModel.getMiniAppKey()), extras);
    }

    public void openPageAsMiniAppRedirect(Activity activity, MiniAppConfigModel miniAppConfigModel, int targetAnim, Bundle extras) {
        MiniAppPageManagerUtil.openPageAsMiniAppRedirect(activity, miniAppConfigModel, targetAnim, extras, getRoutePath(miniAppConfigModel.getMiniAppKey()));
    }

    public void openPageAsMiniAppReLaunch(Activity activity, MiniAppConfigModel miniAppConfigModel, int targetAnim, Bundle extras) {
        MiniAppPageManagerUtil.openPageAsMiniAppReLaunch(activity, miniAppConfigModel, targetAnim, getRoutePath(miniAppConfigModel.getMiniAppKey()), extras);
    }

    /**
     * Clamps the configured count to 0–6 and turns negatives into 3. For example, -1 gives 3, 4
     * stays 4, and 10 gives 6.
     */
    public int getMiniAppMaxCount() {
        int miniAppMaxCount = BridgeManager.getInstance().getWebKitConfig().miniAppMaxCount;

        if (miniAppMaxCount < 0) {
            return MINIAPP_DEFAULT_COUNT;
        } else if (miniAppMaxCount > MINIAPP_MAX_COUNT) {
            return MINIAPP_MAX_COUNT;
        } else {
            return miniAppMaxCount;
        }
    }

    /**
     * On API 23 and above, removes this app's tasks that report no activities, so emptied mini-app
     * tasks do not stay in recents.
     */
    private void clearMiniAppHistory() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        ActivityManager manager = (ActivityManager) GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

        if (manager == null) return;

        List<ActivityManager.AppTask> appTasks = manager.getAppTasks();

        if (appTasks == null || appTasks.isEmpty()) return;

        for (ActivityManager.AppTask task : appTasks) {

            if (task == null) continue;

            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();

            if (taskInfo == null) continue;

            if (taskInfo.numActivities == 0) {
                task.finishAndRemoveTask();
            }
        }
    }

    /**
     * Returns a new Stack of this class's live pages in creation order, so the most recently
     * created page is on top. Emptying it does not change the tracked list.
     */
    public Stack<BaseMiniAppActivity> getTaskActivity(Class<? extends Activity> activityClass) {
        Stack<BaseMiniAppActivity> stack = new Stack<>();

        for (WeakReference<BaseMiniAppActivity> reference : mMiniAppActivityList) {

            if (reference == null) continue;

            BaseMiniAppActivity miniAppActivity = reference.get();

            if (miniAppActivity == null) continue;

            if (miniAppActivity.getClass() == activityClass) {
                stack.add(reference.get());
            }
        }
        return stack;
    }

    /**
     * A delta of 0 is handled like 1: only the top page is finished.
     */
    public void navigateBack(Class<? extends Activity> activityClass) {
        navigateBack(activityClass, 0);
    }

    /**
     * Larger deltas are capped at one less than the number of pages, so one page is always left.
     * For example, with 4 pages a delta of 10 finishes 3 and a delta of 2 finishes 2. With a
     * single page and a delta of 5 nothing is finished. With no tracked page and a delta of 1 or
     * less, pop throws EmptyStackException.
     */
    public void navigateBack(Class<? extends Activity> activityClass, int delta) {

        Stack<BaseMiniAppActivity> stack = getTaskActivity(activityClass);

        if (delta <= 1) {
            finishActivity(stack);
        } else {
            int mDelta = delta >= stack.size() ? stack.size() - 1 : delta;

            for (int i = 0; i < mDelta; i++) {
                finishActivity(stack);
            }
        }
    }

    /**
     * Finishes the most recently created tracked page. The lifecycle callbacks then update the
     * counts when it is destroyed.
     */
    private void finishActivity(Stack<BaseMiniAppActivity> stack) {
        BaseMiniAppActivity activity = stack.pop();

        activity.finish();
    }

    public Map<String, String> getAppMiniStartType() {
        return mMiniAppStartType;
    }

    public Map<String, String> getMinAppStartFromSource() {
        return mMiniAppStartFromSource;
    }

    private Map<String, IMiniAppLaunchCallback> getMiniAppLaunchCallbackMap() {
        return mMiniAppLaunchCallback;
    }

    /**
     * Overwrites any earlier callback for the key and also stores null.
     */
    public void setMiniAppLaunchCallback(String appKey, IMiniAppLaunchCallback miniAppLaunchCallback) {
        getMiniAppLaunchCallbackMap().put(appKey, miniAppLaunchCallback);
    }

    public IMiniAppLaunchCallback getMiniAppLaunchCallback(String appKey) {
        return getMiniAppLaunchCallbackMap().get(appKey);
    }

    /**
     * Holder is loaded on the first call, so the instance is created lazily and only once by the
     * class-loading rules.
     */
    public static MiniAppPageManager getInstance() {
        return MiniAppPageManager.Holder.mInstance;
    }

    private static class Holder {
        private final static MiniAppPageManager mInstance = new MiniAppPageManager();
    }


}
