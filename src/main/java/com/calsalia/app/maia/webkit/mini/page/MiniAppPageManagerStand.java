/*
 * Tracks the open activities of each mini-app, grouped by mini-app key, and opens mini-app pages
 * through the JsBridgeService router. init registers application lifecycle callbacks. Each created
 * MiniAppActivity00 is pushed as a weak reference onto its key's stack. Starts and stops move a
 * per-key visible count that fires SHOW and HIDE on the key's QuickJS instance. A destroy removes
 * the activity, and an empty stack removes the QuickJS instance and all of the key's data. The
 * open methods fill a Bundle with page flags and route to one fixed path, and entry launches
 * record a MiniAppInfo only when navigation arrives. All of this state lives in the four maps of
 * the singleton, so nothing is tracked until init has run.
 */
package com.calsalia.app.maia.webkit.mini.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.IMiniAppLaunchCallback;
import com.calsalia.app.maia.webkit.IMiniAppLoadMessageCallback;
import com.calsalia.app.maia.webkit.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MiniAppPageManagerStand {
    /**
     * Key to MiniAppInfo, filled by addMiniApp from the entry routes' onArrival and cleared by
     * removeMiniAppData.
     */
    private final Map<String, MiniAppInfo> mMiniAppStackInfoMap = new HashMap<String, MiniAppInfo>();
    /**
     * Per-key stack of activities, oldest at index 0 and newest on top. Weak references keep the
     * map from holding finished activities alive, so every reader must handle cleared entries.
     */
    private final Map<String, Stack<WeakReference<MiniAppActivity00>>> mMiniAppStack =
            new HashMap<String, Stack<WeakReference<MiniAppActivity00>>>();
    /**
     * Per-key count of activities that are started but not yet stopped: 0 means the mini-app is in
     * the background, and any positive value means at least one of its pages is visible.
     */
    private final Map<String, Integer> mMiniAppBackgroundFlag = new HashMap<String, Integer>();
    /**
     * Launch callback per key, stored by openPageAsMiniAppEntry before routing and dropped
     * together with the key's other data.
     */
    private final Map<String, IMiniAppLaunchCallback> mMiniAppLaunchCallback =
            new HashMap<String, IMiniAppLaunchCallback>();

    private MiniAppPageManagerStand() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * the JVM's class initialization makes the creation happen only once.
     */
    public static MiniAppPageManagerStand getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Call once with the application before any mini-app page opens. Calling it twice registers
     * the callbacks twice, so each activity would be pushed twice and counted twice.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MiniAppActivity00) {
                    MiniAppPageManagerStand.getInstance().attach((MiniAppActivity00) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity instanceof MiniAppActivity00) {
                    onMiniAppFront(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof MiniAppActivity00) {
                    // Fragments get onPageHide before the visible count drops, so page-level hide
                    // reaches them before any mini-app-level HIDE.
                    onPageHide(activity);
                    onMiniAppBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MiniAppActivity00) {
                    String key = getMiniAppKey(activity);
                    Stack<WeakReference<MiniAppActivity00>> stack = getMiniAppStackMap().get(key);

                    // Popped entries or an unknown key leave nothing to remove here.
                    if (null != stack && !stack.empty()) {
                        removeActivity(stack, activity);
                    }

                    // This check runs after the removal, so exit fires when this was the last
                    // tracked activity, or when no stack exists for the key at all.
                    if (null == stack || stack.isEmpty()) {
                        notifyMiniAppExit(activity);
                    }
                }
            }
        });

        // All three bodies are empty, so memory-trim and configuration events have no effect on
        // tracked mini-apps.
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });
    }


    /**
     * The first activity of a key creates its stack, and later activities push onto it, so index 0
     * stays the oldest page.
     */
    private void attach(MiniAppActivity00 activity) {
        String key = getMiniAppKey(activity);

        if (getMiniAppStackMap().containsKey(key)) {
            getMiniAppStackMap().get(key)
                    .push(new WeakReference<MiniAppActivity00>(activity));
        } else {
            Stack<WeakReference<MiniAppActivity00>> stack = new Stack<WeakReference<MiniAppActivity00>>();
            stack.push(new WeakReference<MiniAppActivity00>(activity));
            getMiniAppStackMap().put(key, stack);
        }
    }

    /**
     * Scans from the bottom, dropping cleared references as it passes and stopping at the first
     * match. After each drop, i is stepped back so the element that shifts into slot i is not
     * skipped. Example: with [cleared, A, B] and B as the target, i=0 drops the cleared entry and
     * i returns to 0, A does not match, and i=1 removes B, leaving [A]. Cleared entries above the
     * match stay in place.
     */
    private void removeActivity(Stack<WeakReference<MiniAppActivity00>> stack, Activity activity) {
        for (int i = 0; i < stack.size(); i++) {
            WeakReference<MiniAppActivity00> reference = stack.get(i);
            MiniAppActivity00 current = reference.get();
            if (null != current) {
                if (current == activity) {
                    stack.remove(reference);
                    break;
                }
            } else {
                stack.remove(reference);
                i--;
            }
        }
    }

    /**
     * A count of 0 means this is the first visible page of the key, so SHOW fires with this
     * activity's argument before the count rises. Example: page 1 starts (0, SHOW, now 1), page 2
     * starts before page 1 stops (1 to 2), then page 1 stops (2 to 1), so switching pages fires no
     * extra events.
     */
    private void onMiniAppFront(Activity activity) {
        final String key = getMiniAppKey(activity);
        Integer foreground = getMiniAppBackgroundFlag().get(key);

        if (foreground == null) {
            foreground = 0;
        }

        if (foreground == 0) {
            // Only MiniAppActivity00 instances reach here, so the cast needs that type to be a
            // BaseMiniAppActivity.
            BaseMiniAppActivity MiniAppActivity = (BaseMiniAppActivity) activity;
            MiniAppQuickJS quickJS = MiniAppQuickJSFactor.getQuickJS(MiniAppType.STAND, key);
            if (null != quickJS) {
                quickJS.bindMiniAppLifeCycle(MiniAppLifeCycle.SHOW, MiniAppActivity.getMiniAppArgument());
            }

            LogUtils.d("非独立栈小程序切换到前台：" + key);
        }

        foreground += 1;
        getMiniAppBackgroundFlag().put(key, foreground);
    }

    /**
     * Only fragments added directly to the activity's support FragmentManager are visited, because
     * getFragments does not return nested child fragments.
     */
    private void onPageHide(Activity activity) {
        BaseMiniAppActivity miniAppActivity = (BaseMiniAppActivity) activity;
        List<Fragment> fragmentList = miniAppActivity.getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof JsBridgeFragment) {
                JsBridgeFragment jsBridgeFragment = (JsBridgeFragment) fragment;
                jsBridgeFragment.onPageHide();
            }
        }
    }

    /**
     * A missing count is treated as 1, so a stop with no recorded start still reaches 0 and fires
     * HIDE. The count is floored at 0. Example: 2 becomes 1 with no event, and 1 becomes 0 and
     * fires HIDE.
     */
    private void onMiniAppBackground(Activity activity) {
        final String key = getMiniAppKey(activity);

        if (TextUtils.isEmpty(key)) {
            return;
        }

        Integer foreground = getMiniAppBackgroundFlag().get(key);

        if (foreground == null) {
            foreground = 1;
        }

        if (foreground >= 1) {
            foreground -= 1;
        }

        getMiniAppBackgroundFlag().put(key, foreground);

        if (foreground == 0) {
            MiniAppQuickJS quickJS = MiniAppQuickJSFactor.get(MiniAppType.STAND, key);
            quickJS.bindMiniAppLifeCycle(MiniAppLifeCycle.HIDE);

            LogUtils.d("非独立栈小程序切换到后台： " + key);
        }
    }

    /**
     * The QuickJS instance is removed first. removeMiniApp then finishes any activities still on
     * the stack and clears all four maps for the key.
     */
    private void notifyMiniAppExit(Activity activity) {
        final String key = getMiniAppKey(activity);
        MiniAppQuickJSFactor.remove(MiniAppType.STAND, key);

        removeMiniApp(key, true);

        LogUtils.d("小程序退出: " + key);
    }

    /**
     * Returns the live map rather than a copy, so callers share and can change the tracked stacks.
     */
    public Map<String, Stack<WeakReference<MiniAppActivity00>>> getMiniAppStackMap() {
        return mMiniAppStack;
    }

    public Stack<WeakReference<MiniAppActivity00>> getMiniAppStackMap(String key) {
        return getMiniAppStackMap().get(key);
    }

    /**
     * Pops every entry and finishes each activity that is still alive. With cleanSelf false, the
     * now-empty stack, the info, the count and the callback all stay. Each finished activity's
     * later destroy callback then finds its stack empty or gone, so notifyMiniAppExit runs again
     * for the same key.
     */
    public void removeMiniApp(String key, boolean cleanSelf) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Stack<WeakReference<MiniAppActivity00>> stack = getMiniAppStackMap(key);

        while (null != stack && !stack.empty()) {
            WeakReference<MiniAppActivity00> reference = stack.pop();
            Activity miniAppActivity = reference.get();

            if (null != miniAppActivity) {
                finishAndRemoveTask(miniAppActivity);
            }
        }

        if (cleanSelf) {
            removeMiniAppData(key);
        }
    }

    /**
     * Removes the key from all four maps, so a later launch with the same key starts with no
     * count, info, stack or callback.
     */
    private void removeMiniAppData(String key) {
        getMiniAppBackgroundFlag().remove(key);
        getMiniAppInfoMap().remove(key);
        getMiniAppStackMap().remove(key);
        getMiniAppLaunchCallbackMap().remove(key);
    }

    /**
     * Below API level M only finish is called, which closes the activity but leaves its task in
     * place.
     */
    private void finishAndRemoveTask(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.finish();
        } else {
            activity.finishAndRemoveTask();
        }
    }

    private Map<String, Integer> getMiniAppBackgroundFlag() {
        return mMiniAppBackgroundFlag;
    }

    /**
     * The activity's own key wins. Otherwise the key is parsed from the "url" extra, with "" as
     * the default argument. A non-MiniAppActivity00, a missing intent or missing extras all give
     * "", which onMiniAppBackground and removeMiniApp ignore.
     */
    private String getMiniAppKey(Activity activity) {
        if (activity instanceof MiniAppActivity00) {
            final MiniAppActivity00 miniAppActivity00 = (MiniAppActivity00) activity;
            String key = miniAppActivity00.getMiniAppKey();

            if (TextUtils.isEmpty(key)) {
                Intent intent = miniAppActivity00.getIntent();
                if (null != intent) {
                    Bundle bundle = intent.getExtras();
                    if (null != bundle) {
                        key = BridgeUtil.getAppKeyFromUrl(bundle.getString("url"), "");
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }

            return key;
        }

        return "";
    }

    /**
     * Replaces any earlier info for the same key, and is called only from the onArrival callbacks
     * of the entry routes.
     */
    private void addMiniApp(String key, MiniAppInfo info) {
        getMiniAppInfoMap().put(key, info);
    }

    public Map<String, MiniAppInfo> getMiniAppInfoMap() {
        return mMiniAppStackInfoMap;
    }

    /**
     * Delegates to the shared helper with this class's route path. Note that the helper takes
     * routePath before the bundle here but after it in the redirect helper.
     */
    public void openPageAsMiniAppSecondary(Activity activity,
                                           MiniAppConfigModel miniAppConfigModel,
                                           int miniAppVersionType,
                                           Bundle realBundle) {
        MiniAppPageManagerUtil.openPageAsMiniAppSecondary(activity, miniAppConfigModel, miniAppVersionType,
                getARoutePath(), realBundle);
    }

    public void openPageAsMiniAppRedirect(final Activity activity,
                                          final MiniAppConfigModel miniAppConfigModel,
                                          final int miniAppVersionType,
                                          final Bundle fromBundle) {
        MiniAppPageManagerUtil.openPageAsMiniAppRedirect(activity, miniAppConfigModel, miniAppVersionType,
                fromBundle, getARoutePath());
    }

    /**
     * Builds the same Bundle as MiniAppPageManagerUtil.openPageAsMiniAppReLaunch, but routes to
     * this class's path. A caller-supplied bundle is modified in place.
     */
    public void openPageAsMiniAppReLaunch(final Activity activity, final MiniAppConfigModel miniAppConfigModel,
                                          final int miniAppVersionType, final Bundle fromBundle) {
        final Bundle realBundle;
        if (null == fromBundle) {
            realBundle = new Bundle();
        } else {
            realBundle = fromBundle;
        }

        // The URL always points at the config's secondary entry page path, even for a relaunch.
        realBundle.putString("url", MiniAppUtils.buildMiniPageUrl(miniAppConfigModel.getMiniAppKey(),
                miniAppConfigModel.getSecondaryEntryPagePath()));
        realBundle.putInt("page_cell_type", PageCellType.RELAUNCH_PAG.ordinal());
        realBundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        realBundle.putInt("mini_app_version_type", miniAppVersionType);

        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        jsBridgeService.open(activity, realBundle, getARoutePath());
    }

    /**
     * A delta of 1 or less closes the top page. A larger delta is capped at size minus 1, so the
     * bottom page stays: with size 4, delta 5 closes 3 and delta 2 closes 2. Entries are popped
     * here before their activities are destroyed, so the destroy callback has nothing to remove
     * and only checks whether the stack is now empty.
     */
    public void navigateBack(final String key, final int delta) {
        Stack<WeakReference<MiniAppActivity00>> stack = getMiniAppStackMap(key);

        if (delta <= 1) {
            finishActivity(stack);
        } else {
            final int size = stack.size();
            final int steps = (delta < size) ? delta : size - 1;
            for (int i = 0; i < steps; i++) {
                finishActivity(stack);
            }
        }
    }

    private Map<String, IMiniAppLaunchCallback> getMiniAppLaunchCallbackMap() {
        return mMiniAppLaunchCallback;
    }

    public void setMiniAppLaunchCallback(String key, IMiniAppLaunchCallback callback) {
        getMiniAppLaunchCallbackMap().put(key, callback);
    }

    public IMiniAppLaunchCallback getMiniAppLaunchCallback(String key) {
        return getMiniAppLaunchCallbackMap().get(key);
    }

    /**
     * Pops the top entry even when its referent has been cleared, and calls finish only on an
     * activity that is still alive.
     */
    private void finishActivity(Stack<WeakReference<MiniAppActivity00>> stack) {
        final WeakReference<MiniAppActivity00> reference = stack.pop();

        if (null != reference.get() && null != reference.get()) {
            reference.get().finish();
        }
    }


    /**
     * Rejects an empty url or a url with no key. It then records the mini-app type and launch
     * callback before routing, so both already exist when the page comes up. The passed args
     * bundle is modified in place.
     */
    public void openPageAsMiniAppEntry(final Activity activity,
                                       final Bundle args,
                                       final IMiniAppLaunchCallback callback) {
        final String url = args.getString("url", "");

        if (TextUtils.isEmpty(url)) {
            LogUtils.e("URL can not be NULL");
            return;
        }

        final String miniAppKey = BridgeUtil.getAppKeyFromUrl(url);
        if (TextUtils.isEmpty(miniAppKey)) {
            LogUtils.e("Is not a legal URL");
            return;
        }

        MiniAppStatistics.setMiniAppType(miniAppKey, MiniAppType.STAND);
        setMiniAppLaunchCallback(miniAppKey, callback);

        args.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
        args.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
        args.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        args.putInt("miniapp_type", MiniAppType.STAND.ordinal());
        args.putInt("titleBarType", 0);
        args.putString("appkey", miniAppKey);

        final String routePath = getARoutePath();

        // Starts the page in a new task with a slide-in-from-right and fade-out transition, routed
        // to this class's fixed path.
        RouteProvider.getInstance().getService(JsBridgeService.class).open(activity,
                args, Intent.FLAG_ACTIVITY_NEW_TASK, routePath,
                R.anim.maia_webkit_activity_slide_in_from_right,
                android.R.anim.fade_out, new NavCallback() {
                    // Info is recorded only once routing has arrived, with version type 0 and the
                    // launching mini-app id taken from args.
                    @Override
                    public void onArrival(Postcard postcard) {
                        MiniAppInfo info = new MiniAppInfo();
                        info.setMiniAppKey(miniAppKey);
                        info.setRoutePath(postcard.getPath());
                        info.setMiniAppVersionType(0);
                        info.setLaunchFromAppKey(args.getString("launch_from_miniapp_id"));

                        MiniAppPageManagerStand.getInstance().addMiniApp(miniAppKey, info);
                    }

                    // onFound and onLost only defer to the NavCallback defaults.
                    @Override
                    public void onFound(Postcard postcard) {
                        super.onFound(postcard);
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        super.onLost(postcard);
                    }
                });
    }

    /**
     * msgCallback, when given, is bracketed by onStart and onCompleted on every path: each early
     * return sends error and then onCompleted. startTask reports the file and its metadata to
     * onComplete.
     */
    public void openPageAsMiniAppTestEntry(final Activity activity,
                                           final String miniAppQRCodeStr,
                                           final Bundle args,
                                           final IMiniAppCallback callback,
                                           final IMiniAppLoadMessageCallback msgCallback) {
        if (null != msgCallback) {
            msgCallback.onStart();
        }

        if (TextUtils.isEmpty(miniAppQRCodeStr)) {
            if (null != msgCallback) {
                msgCallback.error("QRCodeStr can not be NULL");
                msgCallback.onCompleted();
            }
            LogUtils.e("QRCodeStr can not be NULL");
            return;
        }

        // MiniAppTestProvider.get takes a FragmentActivity, so any other activity is rejected
        // here.
        if (!(activity instanceof FragmentActivity)) {
            if (null != msgCallback) {
                msgCallback.error("The activity cannot be instanceof FragmentActivity");
                msgCallback.onCompleted();
            }

            LogUtils.e("The activity cannot be instanceof FragmentActivity");
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        MiniAppTestProvider miniAppTestProvider = MiniAppTestProvider.get(fragmentActivity, miniAppQRCodeStr);
        miniAppTestProvider.startTask(new MiniAppTestProvider.LoadWatcher() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(File file,
                                   String miniAppKey,
                                   int miniAppVersion,
                                   String miniAppName,
                                   String miniAppIcon,
                                   BridgeOffLineStatus result) {
                // With no usable file, an error is reported only for statuses other than KEEP and
                // UPDATED. Those two statuses end with onCompleted alone, and nothing is launched.
                if (null == file || !file.exists()) {
                    if (null != msgCallback &&
                            result.getStatus() != BridgeOffLineStatus.KEEP.getStatus() &&
                            result.getStatus() != BridgeOffLineStatus.UPDATED.getStatus()) {
                        msgCallback.error(result.getMessage());
                    }
                } else {
                    openTestAppEntry(miniAppKey, miniAppName, miniAppIcon, miniAppVersion, args, activity, callback);
                }

                // onCompleted fires right after routing has been started, not after the page
                // arrives.
                if (null != msgCallback) {
                    msgCallback.onCompleted();
                }
            }
        });
    }

    /**
     * Unlike openPageAsMiniAppEntry, copies args into a new Bundle, so the caller's bundle is left
     * unchanged. It marks the launch with version type 1 and records the version code on arrival.
     */
    void openTestAppEntry(final String miniAppKey,
                                  final String miniAppName,
                                  final String miniAppIcon,
                                  final int miniAppVersion,
                                  final Bundle args,
                                  final Activity activity,
                                  final IMiniAppCallback callback) {
        // The URL is the key wrapped in a fixed scheme prefix and a ".miniapp" suffix.
        final StringBuilder urlStr = new StringBuilder("longfor://");
        urlStr.append(miniAppKey);
        urlStr.append(".miniapp");

        final Bundle fromBundle = args;
        final Bundle bundle = new Bundle();

        // putAll copies the mappings shallowly. Keys written afterwards, such as "url" and the
        // type flags, override any same-named keys from args.
        bundle.putAll(null == fromBundle ? new Bundle() : fromBundle);

        bundle.putString("url", urlStr.toString());

        bundle.putString("mini_app_name", miniAppName);
        bundle.putString("mini_app_icon", miniAppIcon);

        bundle.putInt("mini_app_version_type", 1);
        bundle.putInt("page_cell_type", PageCellType.ENTRY_PAG.ordinal());
        bundle.putInt("page_cell_title_type", PageCellTitleType.ENTRY_PAG.ordinal());
        bundle.putInt("webkit_type", WebkitType.MINI_APP.ordinal());
        bundle.putInt("miniapp_type", MiniAppType.STAND.ordinal());
        bundle.putInt("titleBarType", 0);
        bundle.putString("appkey", miniAppKey);

        MiniAppStatistics.setMiniAppType(miniAppKey, MiniAppType.STAND);

        final String routePath = getARoutePath();

        RouteProvider.getInstance().getService(JsBridgeService.class)
                .open(activity, bundle,
                        Intent.FLAG_ACTIVITY_NEW_TASK, routePath,
                        R.anim.maia_webkit_activity_slide_in_from_right,
                        android.R.anim.fade_out, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                MiniAppInfo info = new MiniAppInfo();
                                info.setMiniAppKey(miniAppKey);
                                info.setVersionCode(miniAppVersion);
                                info.setRoutePath(postcard.getPath());
                                info.setMiniAppVersionType(1);

                                MiniAppPageManagerStand.getInstance().addMiniApp(miniAppKey, info);
                            }

                            @Override
                            public void onFound(Postcard postcard) {
                                super.onFound(postcard);
                            }

                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                            }
                        });
    }

    /**
     * Needs API level M or above, a stack for appKey, and a live activity at index 0. It finds the
     * app task whose id matches the bottom activity's task id and moves that task to the front.
     */
    private void moveTaskToFont(final String appKey) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ActivityManager mActivityManager = (ActivityManager) GlobalConfig.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);

        final MiniAppActivity00 activity00 = getMiniAppStackMap(appKey).get(0).get();

        List<ActivityManager.AppTask> tasks = mActivityManager.getAppTasks();

        if (null == tasks || tasks.isEmpty()) {
            return;
        }

        ActivityManager.AppTask appTask = null;

        for (ActivityManager.AppTask task : tasks) {
            if (task.getTaskInfo().id == activity00.getTaskId()) {
                appTask = task;
                break;
            }
        }

        if (null != appTask) {
            appTask.moveToFront();
        }
    }

    /**
     * Returns the raw stack size, which still counts cleared references, and returns 0 for a key
     * with no stack.
     */
    public int getCurrentMiniAppPageCount(String miniAppKey) {
        int count = 0;
        final Stack<WeakReference<MiniAppActivity00>> stack = getMiniAppStackMap(miniAppKey);

        if (stack != null) {
            count = stack.size();
        }

        return count;
    }

    /**
     * Every page opened by this class uses this single route path.
     */
    private String getARoutePath() {
        return "/maia_jsbridge/page/miniapp_00";
    }

    /**
     * Lazy-holder singleton, whose INSTANCE is created when Holder is first touched by
     * getInstance.
     */
    private static class Holder {
        private static MiniAppPageManagerStand INSTANCE = new MiniAppPageManagerStand();
    }
}
