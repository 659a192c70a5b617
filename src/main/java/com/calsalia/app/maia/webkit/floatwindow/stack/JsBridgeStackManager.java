/*
 * Manages a fixed pool of six router routes, each tied to its own JsBridge activity class, so that
 * web pages can open in separate tasks and be collected into a floating window. stackList holds
 * the routes that are still free. currentStackMap holds collected pages and is mirrored to shared
 * preferences as JSON. A route moves from the pool into the map on collect, and back to the front
 * of the pool on removal, so it is never in both. openPageNewStack records the page being shown,
 * and getCurrentPageConfigs later maps the top task's base activity back to a route to tell which
 * page is on screen, so iniPageStack must run first to fill the pool and restore saved
 * collections.
 */
package com.calsalia.app.maia.webkit.floatwindow.stack;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.SharePreferenceUtils;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsBridgeStackManager {

    /**
     * Result codes returned by the collection methods: SUCCESS, no resolvable current page,
     * collection limit or free-route pool exhausted, and page not collected.
     */
    public static final int FAIL_CURRENT_PAGE_EMPTY = 2;
    public static final int FAIL_STACK_COUNT_EXCEEDED = 3;
    public static final int FAIL_STACK_NO_CONTAIN_PAGE = 4;
    public static final int SUCCESS = 1;
    public static final String KEY_FLOAT_BEAN_JSON = "key_float_json";

    /**
     * Routes not held by any collected page. Index 0 is where the next uncollected page opens, and
     * recycled routes are pushed back there. The list is static and shared across all calls.
     */
    private static ArrayList<String> stackList = new ArrayList<>();
    /**
     * Upper bound on collected pages, clamped to 1..5 by both iniPageStack and setStackCountMax.
     */
    private int stackCount = 3;
    /**
     * fw id-->bean
     */
    private static Map<String, WebFloatBean> currentStackMap = new HashMap<>();

    /**
     * Bean of the page most recently opened through openPageNewStack; until one is opened,
     * getCurrentPageConfigs always returns null.
     */
    private WebFloatBean currentBean;

    /**
     * Private constructor; the single instance comes from get().
     */
    private JsBridgeStackManager() {

    }

    /**
     * Each call registers another set of lifecycle callbacks and appends the six routes again, so
     * it belongs once at startup, before any other method.
     */
    public void iniPageStack(Application application, int count) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming a JsBridge page that resolves to a current page hides the float window;
                // resuming anything else shows it.
                WebFloatBean tempCurrentPageConfigs = getCurrentPageConfigs();
                if (tempCurrentPageConfigs == null) {
                    FloatWindowManager.getInstance().showByMaiaInner();
                } else {
                    FloatWindowManager.getInstance().hideByMaiaInner();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                FloatWindowManager.getInstance().dismissAppFloatForItem();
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

        // Clamps the limit: count 8 gives 5, count 0 gives 1, and count 3 stays 3.
        this.stackCount = Math.max(Math.min(count, 5), 1);

        //init stack
        stackList.add("/maia_jsbridge/page/jsbridge01");
        stackList.add("/maia_jsbridge/page/jsbridge02");
        stackList.add("/maia_jsbridge/page/jsbridge03");
        stackList.add("/maia_jsbridge/page/jsbridge04");
        stackList.add("/maia_jsbridge/page/jsbridge05");
        stackList.add("/maia_jsbridge/page/jsbridge06");


        //sp初始化
        Map<String, WebFloatBean> mapTemp = jsonToMap(SharePreferenceUtils.getString(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, ""));

        if (mapTemp != null && mapTemp.size() > 0) {
            currentStackMap = mapTemp;
            //堆栈名初始化
            for (Map.Entry<String, WebFloatBean> item : mapTemp.entrySet()) {
                // Routes held by restored pages leave the pool so that getPagePath never hands
                // them to a new page.
                stackList.remove(item.getValue().getStackName());
            }
        }
    }


    /**
     * Collecting moves the current page's route from the free pool into currentStackMap, persists
     * the map, and sends the current task to the back so the previous task shows.
     */
    public int addCurrentCollection() {
        WebFloatBean current = getCurrentPageConfigs();
        if (current != null) {
            // Both limits must hold. With stackCount 3, two collected pages and four free routes,
            // the page is collected; with three collected pages, or with only one free route left,
            // it returns FAIL_STACK_COUNT_EXCEEDED.
            if (stackList.size() > 1 && currentStackMap.size() < stackCount) {
                // The route is taken from the top task, which is the task the current page
                // already runs in.
                String stackName = getTopStackName();
                current.setStackName(stackName);

                currentStackMap.put(current.getFloatWindowId(), current);

                SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));

                moveTaskToBack();

                // Once removed, the route is no longer the default picked by getPagePath for new
                // pages.
                stackList.remove(stackName);

                return SUCCESS;
            } else {
                return FAIL_STACK_COUNT_EXCEEDED;
            }
        }
        return FAIL_CURRENT_PAGE_EMPTY;
    }


    /**
     * Un-collects the current page without closing its task. Its route returns to the front of the
     * pool, so the page resolves again as the uncollected current page.
     */
    public int removeCurrentPageCollection() {

        WebFloatBean current = getCurrentPageConfigs();
        if (current != null) {

            if (currentStackMap.containsKey(current.getFloatWindowId())) {

                WebFloatBean webFloatBean = currentStackMap.get(current.getFloatWindowId());
                String stackName = webFloatBean.getStackName();

                currentStackMap.remove(current.getFloatWindowId());
                stackList.add(0, stackName);

                SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));

                return SUCCESS;
            } else {
                return FAIL_STACK_NO_CONTAIN_PAGE;
            }
        }
        return FAIL_CURRENT_PAGE_EMPTY;
    }


    /**
     * Unlike removeCurrentPageCollection, this also finishes the collected page's task, located by
     * mapping its route back to its activity class name. A null bean, or one that is not
     * collected, gives FAIL_STACK_NO_CONTAIN_PAGE.
     */
    public int removePageCollection(WebFloatBean current) {
        if (current != null) {

            if (currentStackMap.containsKey(current.getFloatWindowId())) {

                WebFloatBean webFloatBean = currentStackMap.get(current.getFloatWindowId());
                String stackName = webFloatBean.getStackName();

                currentStackMap.remove(current.getFloatWindowId());
                //回收堆栈名
                stackList.add(0, stackName);

                SharePreferenceUtils.put(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON, mapToJson(currentStackMap));

                //关掉activity
                Activity activity = PageManager.getInstance().findActivity(getActivityNameForStackName(stackName));
                // removeTask ignores a null activity, so a route with no live activity is just
                // recycled.
                removeTask(activity);

                return SUCCESS;
            }
        }
        return FAIL_STACK_NO_CONTAIN_PAGE;
    }


    /**
     * Returns every collected route to the front of the pool and finishes each collected task,
     * then clears the map and deletes the saved JSON. It returns SUCCESS even when nothing was
     * collected.
     */
    public int clearAllPageCollection() {
        for (Map.Entry<String, WebFloatBean> item : currentStackMap.entrySet()) {
            String stackName = item.getValue().getStackName();
            //回收堆栈名
            stackList.add(0, stackName);

            //关掉activity
            Activity activity = PageManager.getInstance().findActivity(getActivityNameForStackName(stackName));
            removeTask(activity);
        }

        currentStackMap.clear();
        SharePreferenceUtils.remove(GlobalConfig.getApplication(), KEY_FLOAT_BEAN_JSON);

        return SUCCESS;
    }


    /**
     * True only when a current page resolves and its window id is a key of currentStackMap.
     */
    public boolean isCollectionCurrentPage() {
        WebFloatBean current = getCurrentPageConfigs();
        if (current != null) {
            return currentStackMap.containsKey(current.getFloatWindowId());
        }
        return false;
    }


    public int getStackCountMax() {
        return stackCount;
    }


    public void setStackCountMax(int count) {
        this.stackCount = Math.max(Math.min(count, 5), 1);
    }


    /**
     * Returns the live map: changes made by a caller alter the manager's state but are not
     * persisted.
     */
    public Map<String, WebFloatBean> getCurrentStackMap() {
        return currentStackMap;
    }


    /**
     * Identifies the page on screen from the base activity of the top running task, whose class
     * name maps to a route. A route still in the free pool means the uncollected page last opened
     * (currentBean); a route held by a collected page returns that page's bean. Returns null when
     * nothing was opened yet, the task list is empty, or the top task is not a JsBridge activity.
     */
    public WebFloatBean getCurrentPageConfigs() {

        if (currentBean != null) {

            ActivityManager am = (ActivityManager) TopActivityProvider.getInstance().getTopActivity().getSystemService(Activity.ACTIVITY_SERVICE);
            // Only the single top task is needed.
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

            if (!tasksInfo.isEmpty() && tasksInfo.get(0) != null) {

                String top = tasksInfo.get(0).baseActivity.getClassName();
                String stackName = getStackNameForActivityName(top);
                LogUtils.d(top + "||" + stackName);
                if (stackName != null) {

                    if (stackList.contains(stackName)) {
                        //如果堆栈名还是maia原来的，则为webkit内的当前业务页面

                        LogUtils.d(currentBean.getFloatWindowId());
                        // The task's running-activity count is stored on whichever bean is
                        // returned.
                        currentBean.setCurrentStackActivitySize(tasksInfo.get(0).numRunning);
                        return currentBean;

                    } else {
                        //否则则为收藏过的堆栈页面
                        for (Map.Entry<String, WebFloatBean> item : currentStackMap.entrySet()) {
                            if (stackName.equals(item.getValue().getStackName())) {

                                LogUtils.d(item.getValue().getFloatWindowId());

                                WebFloatBean tempBean = item.getValue();
                                tempBean.setCurrentStackActivitySize(tasksInfo.get(0).numRunning);
                                return tempBean;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passing true moves the whole task back even when the top activity is not its root.
     */
    public void moveTaskToBack() {

        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        topActivity.moveTaskToBack(true);
    }


    /**
     * Opens a page in its own task. A collected page reuses its route with FLAG_ACTIVITY_NEW_TASK
     * alone, bringing its existing task forward. Any other page takes the first free route with
     * FLAG_ACTIVITY_CLEAR_TASK added, replacing whatever that task held. In both cases the bean
     * then becomes the current page.
     */
    public void openPageNewStack(Context context, Bundle mBundle, WebFloatBean bean) {

        LogUtils.d("open:" + bean.getFloatWindowId());


        int stackFlag;
        String pagePath;

        if (currentStackMap.containsKey(bean.getFloatWindowId())) {
            stackFlag = getNewStackFlag();
            pagePath = currentStackMap.get(bean.getFloatWindowId()).getStackName();

        } else {
            stackFlag = getNewStackClearFlag();
            pagePath = getPagePath();
        }

        LogUtils.d("pagePath:" + pagePath);

        // A null bundle is replaced; a given bundle is filled in place, so the caller's object
        // gains these keys.
        if (mBundle == null) {
            mBundle = new Bundle();
        }

        mBundle.putString("url", bean.getUrl());
        mBundle.putBoolean("is_float_window", true);
        if ("3".equals(bean.getType())) {
            //区分快应用
            mBundle.putBoolean("is_fast_app_entry", true);
        }

        ARouter.getInstance()
                .build(pagePath)
                .with(mBundle)
                .withFlags(stackFlag)
                .navigation(context);

        setCurrentPageConfigs(bean);
    }


    /**
     * Same as the Context overload, but with the activity as the navigation context.
     */
    public void openPageNewStack(Activity activity, Bundle mBundle, WebFloatBean bean) {

        LogUtils.d("open:" + bean.getFloatWindowId());

        int stackFlag;
        String pagePath;

        if (currentStackMap.containsKey(bean.getFloatWindowId())) {
            stackFlag = getNewStackFlag();
            pagePath = currentStackMap.get(bean.getFloatWindowId()).getStackName();
        } else {
            stackFlag = getNewStackClearFlag();
            pagePath = getPagePath();
        }

        LogUtils.d("pagePath:" + pagePath);

        if (mBundle == null) {
            mBundle = new Bundle();
        }

        mBundle.putString("url", bean.getUrl());
        mBundle.putBoolean("is_float_window", true);
        if ("3".equals(bean.getType())) {
            //区分快应用
            mBundle.putBoolean("is_fast_app_entry", true);
        }

        ARouter.getInstance()
                .build(pagePath)
                .with(mBundle)
                .withFlags(stackFlag)
                .navigation(activity);

        setCurrentPageConfigs(bean);
    }

    /**
     * Finishes the activity and removes its task; a null activity, or an API level below 21,
     * changes nothing.
     */
    public void removeTask(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask();
            }
        }
    }

    private int getNewStackFlag() {
        return Intent.FLAG_ACTIVITY_NEW_TASK;
    }

    private int getNewStackClearFlag() {
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    /**
     * Empty string when every route is held by collected pages.
     */
    private String getPagePath() {
        if (stackList.size() > 0) {
            return stackList.get(0);
        }
        return "";
    }

    /**
     * Null when the top task's base activity is not one of the six JsBridge activities.
     */
    private String getTopStackName() {
        ActivityManager am = (ActivityManager) TopActivityProvider.getInstance().getTopActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (!tasksInfo.isEmpty() && tasksInfo.get(0) != null) {
            return getStackNameForActivityName(tasksInfo.get(0).baseActivity.getClassName());
        }
        return null;
    }

    private void setCurrentPageConfigs(WebFloatBean bean) {
        this.currentBean = bean;
    }

    /**
     * Maps each route to the JsBridge activity class with the same two-digit suffix. Unknown
     * routes give null, and a null route throws NullPointerException from the string switch.
     */
    private String getActivityNameForStackName(String stackName) {
        switch (stackName) {
            case "/maia_jsbridge/page/jsbridge01":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "01";
            case "/maia_jsbridge/page/jsbridge02":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "02";
            case "/maia_jsbridge/page/jsbridge03":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "03";
            case "/maia_jsbridge/page/jsbridge04":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "04";
            case "/maia_jsbridge/page/jsbridge05":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "05";
            case "/maia_jsbridge/page/jsbridge06":
                return "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "06";
            default:
                return null;

        }
    }

    /**
     * Inverse of getActivityNameForStackName; for example, class JsBridgeActivity03 gives route
     * /maia_jsbridge/page/jsbridge03.
     */
    private String getStackNameForActivityName(String stackName) {
        switch (stackName) {
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "01":
                return "/maia_jsbridge/page/jsbridge01";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "02":
                return "/maia_jsbridge/page/jsbridge02";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "03":
                return "/maia_jsbridge/page/jsbridge03";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "04":
                return "/maia_jsbridge/page/jsbridge04";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "05":
                return "/maia_jsbridge/page/jsbridge05";
            case "com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeActivity" + "06":
                return "/maia_jsbridge/page/jsbridge06";
            default:
                return null;

        }
    }


    private static String mapToJson(Map<String, WebFloatBean> map) {//map转字符串
        String json;
        Gson gson = new Gson();
        // A freshly created Gson always passes the instanceof test, so serialization runs through
        // NBSGsonInstrumentation.
        if (!(gson instanceof Gson)) {
            json = gson.toJson(map);
        } else {
            json = NBSGsonInstrumentation.toJson((Gson) gson, map);
        }
        LogUtils.d(json);
        return json;
    }

    /**
     * Returns null for null or empty input; otherwise it parses a map from window id to bean.
     */
    private static Map<String, WebFloatBean> jsonToMap(String json) {//字符串转map
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the Map<String, WebFloatBean> type, so Gson
            // builds WebFloatBean values rather than generic maps.
            Type type = new TypeToken<Map<String, WebFloatBean>>() {
            }.getType();
            Map<String, WebFloatBean> map;
            if (!(gson instanceof Gson)) {
                map = gson.fromJson(json, type);
            } else {
                map = NBSGsonInstrumentation.fromJson((Gson) gson, json, type);
            }
            LogUtils.d(json);
            return map;
        }
        return null;
    }

    public static JsBridgeStackManager get() {
        return Holder.mInstance;
    }

    /**
     * The JVM initializes Holder on the first get() call, so the instance is created lazily,
     * exactly once.
     */
    private static class Holder { // 静态类
        private static final JsBridgeStackManager mInstance = new JsBridgeStackManager();
    }
}
