/*
 * Turns router bridge messages from mini-app web pages into page-stack actions: push, redirect,
 * relaunch, go back, switch tab, and open, return to or exit another mini app. handler stores the
 * message and dispatches on its path. Each branch checks the target path against
 * MiniAppConfigCenter, then works on MiniAppPageManager in new-task mode, or otherwise on
 * MiniAppPageManagerStand, keyed by app key. Pages open through openWebViewActivity, which hands
 * them to the navigation listener and sets a flag that redirectTo and reLaunch read before closing
 * old pages. Replies go through requestJsMethod, which reads the message that handler stored.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.handler.NavigationStatus;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.mini.model.MiniAppConfigCenter;
import com.calsalia.app.maia.webkit.mini.model.MiniAppInfo;
import com.calsalia.app.maia.webkit.mini.page.MiniAppActivity00;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManager;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerStand;
import com.calsalia.app.maia.webkit.mini.page.MiniAppPageManagerUtil;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.MiniAppType;
import com.calsalia.app.maia.webkit.type.PageCellType;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Holds the host activity and web view only weakly, so the handler does not keep them reachable.
 * The app key and mini-app type, fixed at construction, select the config entries and the page
 * stack that every operation works on.
 */
public class MiniAppRouterHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "router";

    /**
     * These are the message paths matched by the switch in handler. A path must equal one of them
     * exactly, leading slash included, or handler returns false.
     */
    private static final String PATH_SWITCH_TAB = "/switchTab";
    private static final String PATH_REDIRECT_TO = "/redirectTo";
    private static final String PATH_NAVIGATE_TO = "/navigateTo";
    private static final String PATH_NAVIGATE_BACK = "/navigateBack";
    private static final String PATH_NAVI_TO_MINI_PROGRAM = "/navigateToMiniProgram";
    private static final String PATH_NAVI_BACK_MINI_PROGRAM = "/navigateBackMiniProgram";
    private static final String PATH_EXIT_MINI_PROGRAM = "/exitMiniProgram";
    private static final String PATH_RE_LAUNCH = "/reLaunch";

    protected WeakReference<Activity> activityReference;

    protected INavigationListener iNavigationListener;

    private WeakReference<IMaiaWebView> mWebviewWeekReference;

    private WebkitType mWebkitType;

    private String mAppkey;

    private MiniAppType mMiniAppType;

    /**
     * This is the last message given to handler. requestJsMethod reads its isInvokeFromQuickJs
     * flag, so each reply uses the invocation mode of the most recent request.
     */
    private Message mMessage;

    /**
     * Whether the last openWebViewActivity call handed the page to the navigation listener.
     */
    private boolean mLastOpenSucceeded;

    /**
     * This is the upper bound on the page-stack limit. getMiniAppPageMaxCount replaces any
     * configured value outside 1 to 10 with this value.
     */
    private static final int MAX_TASK_SIZE = 10;//UI栈最大值

    /**
     * The activity and web view are held weakly, so methods that need them call get() when they
     * run and may find null after the host is collected.
     */
    public MiniAppRouterHandler(Activity activity, String appkey, INavigationListener iNavigationListener, IMaiaWebView iMaiaWebView, WebkitType webkitType, MiniAppType miniAppType) {
        this.activityReference = new WeakReference<>(activity);
        this.mWebviewWeekReference = new WeakReference<>(iMaiaWebView);
        this.iNavigationListener = iNavigationListener;
        this.mWebkitType = webkitType;
        this.mAppkey = appkey;
        this.mMiniAppType = miniAppType;
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // The message is stored before any check so that requestJsMethod, which reads mMessage,
        // also works for the NO_SUPPORT reply below.
        mMessage = message;
        String path = message.getPath();
        // Outside the MINI_APP webkit type, every router path is answered with NO_SUPPORT and
        // reported as handled, so it is never treated as unmatched. An empty query map gets no
        // reply.
        if (!supportMiniApp()) {
            if (!CollectionUtils.isEmpty(message.getQueryMap())) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.NO_SUPPORT);
            }
            return true;
        }
        // A known path returns true whatever its branch did. Only an unmatched path returns false.
        switch (path) {
            case PATH_NAVIGATE_TO:
                navigateTo(message);
                break;
            case PATH_REDIRECT_TO:
                redirectTo(message);
                break;
            case PATH_SWITCH_TAB:
                switchTab(message);
                break;
            case PATH_NAVIGATE_BACK:
                navigateBack(message);
                break;
            case PATH_RE_LAUNCH:
                reLaunch(message);
                break;
            case PATH_NAVI_TO_MINI_PROGRAM:
                navigateToMiniProgram(message);
                break;
            case PATH_NAVI_BACK_MINI_PROGRAM:
                navigateBackMiniProgram(message);
                break;
            case PATH_EXIT_MINI_PROGRAM:
                exitMiniProgram(message);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 是否支持小程序
     */
    private boolean supportMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    /**
     * 跳转到tabbar页面
     */
    private void switchTab(Message message) {
        if (activityReference == null) {
            return;
        }

        // switchTab acts only when the host activity is a BaseMiniAppActivity. Otherwise, or when
        // there is no query map, it returns without any callback.
        if (!(activityReference.get() instanceof BaseMiniAppActivity)) {
            return;
        }

        if (message.getQueryMap() == null) {
            return;
        }
        String url = message.getQueryMap().get("url");
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage(url + " url传参非法"));
            return;
        }

        // The target url is split into a path and a query. Only the path is checked against the
        // app's configured pages and its tab pages, and each failed check has its own status.
        Message urlMessage = getUrlMessage(url);
        String patch = urlMessage.getPath();
        HashMap<String, String> params = urlMessage.getQueryMap();
        if (!MiniAppConfigCenter.pathIsValid(mMiniAppType, mAppkey, patch)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
            return;
        }

        if (!MiniAppConfigCenter.isSwitchTabPath(mMiniAppType, mAppkey, patch)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能跳转到非tabbar页面"));
            return;
        }

        // Secondary pages are finished first, which leaves the top first-level page to host the
        // tab switch.
        BaseMiniAppActivity currentActivity = closeSecondPage(mMiniAppType);

        if (!CollectionUtils.isEmpty(params)) {
            //提示跳转到目标页面的url不能携带参数
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " switchTab: url 不支持 queryString"));
        }
        // This is null when no first-level page was left, in which case no tab is shown.
        if (currentActivity != null) {
            MiniAppUtils.showSwitchTab(currentActivity, mMiniAppType, patch);
        }
    }

    /**
     * 关闭二级页面
     *
     * @param miniAppType
     * @return 返回栈顶一级页面
     */
    private BaseMiniAppActivity closeSecondPage(MiniAppType miniAppType) {
        // The page manager is picked by mode. New-task types track pages in one shared list and
        // filter it by activity class, while the standard mode keeps a separate stack per app key.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(miniAppType)) {
            return closeSecondPageNewTask();
        } else {
            return closeSecondPageStand();
        }
    }

    /**
     * newtask模式下关闭2级页面
     */
    private BaseMiniAppActivity closeSecondPageNewTask() {
        // The method walks the shared list in order and prunes entries whose activity has been
        // collected. Among pages of the host's class, secondary pages are removed and finished,
        // and the last first-level page met is returned. For example, with [A1 first-level, A2
        // secondary, A3 secondary], A2 and A3 are finished and A1 is returned.
        Activity activity = activityReference.get();
        List<WeakReference<BaseMiniAppActivity>> miniAppList = MiniAppPageManager.getInstance().getMiniAppList();
        BaseMiniAppActivity miniAppActivity00 = null;
        if (miniAppList.isEmpty()) {
            return null;
        } else {
            Iterator<WeakReference<BaseMiniAppActivity>> iterator = miniAppList.iterator();
            while (iterator.hasNext()) {
                WeakReference<BaseMiniAppActivity> next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                BaseMiniAppActivity miniAppActivity = next.get();
                if (miniAppActivity == null) {
                    iterator.remove();
                    continue;
                }
                if (miniAppActivity.getClass() == activity.getClass()) {//只针对当前lanunchmode的栈
                    if (miniAppActivity.getPageCellType() == PageCellType.SECONDARY_PAG) {
                        iterator.remove();
                        miniAppActivity.finish();
                    } else {
                        miniAppActivity00 = miniAppActivity;
                    }
                }
            }
        }
        return miniAppActivity00;
    }

    /**
     * 普通标识模式下关闭2级页面
     */
    private BaseMiniAppActivity closeSecondPageStand() {
        // The same pass runs over the stack stored for this app key. A Stack iterates from bottom
        // to top, so the page returned is the topmost first-level page that survives.
        Stack<WeakReference<MiniAppActivity00>> miniAppActivity00WeakReferences = MiniAppPageManagerStand.getInstance().getMiniAppStackMap().get(mAppkey);
        // With no stack for the key, there are no pages to close and no page to show the tab on.
        if (miniAppActivity00WeakReferences == null) {
            return null;
        }
        MiniAppActivity00 currentActivity = null;
        Iterator<WeakReference<MiniAppActivity00>> iterator = miniAppActivity00WeakReferences.iterator();
        while (iterator.hasNext()) {
            WeakReference<MiniAppActivity00> next = iterator.next();
            if (next == null || next.get() == null) {
                iterator.remove();
                continue;
            }
            MiniAppActivity00 miniAppActivity00 = next.get();
            if (miniAppActivity00.getPageCellType() == PageCellType.SECONDARY_PAG) {
                iterator.remove();
                miniAppActivity00.finish();
                continue;
            }
            currentActivity = miniAppActivity00;

        }
        return currentActivity;
    }

    /**
     * 关闭当前页，返回上一级或多级页面。
     */
    private void navigateBack(Message message) {
        LogUtils.d("####pop");
        if (activityReference == null || activityReference.get() == null) {
            return;
        }
        if (message.getQueryMap() != null) {
            String step = message.getQueryMap().get("delta");
            LogUtils.d("####pop|step|" + step);
            // delta defaults to 1 when it is absent or empty. Zero, negative or non-numeric values
            // get URL_INVALID, and nothing is popped.
            int mStep = 1;
            if (!TextUtils.isEmpty(step)) {
                try {
                    mStep = Integer.parseInt(step);
                    if (mStep <= 0) {//不校验大于最大堆栈层数
                        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage("delta传参非法"));
                        return;
                    }
                } catch (Exception e) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID.setMessage("delta传参非法"));
                    return;
                }
            }
            // New-task mode refuses to go back from a one-page task whatever the delta is. With 3
            // pages and delta 2, for example, the manager is asked to pop 2 pages of this activity
            // class.
            if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                int currentMiniAppPageCount = MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(activityReference.get().getClass());
                if (currentMiniAppPageCount == 1) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage("当前已经是首页,无法再返回"));
                } else {
                    MiniAppPageManager.getInstance().navigateBack(activityReference.get().getClass(), mStep);
                }
            } else {
                // Standard mode refuses only when delta is above 1 and the stack holds one page.
                // With delta 1, the request is passed to the manager even on a single page.
                int currentCount = MiniAppPageManagerStand.getInstance().getCurrentMiniAppPageCount(mAppkey);
                if (mStep > 1 && currentCount == 1) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage("当前已经是首页,无法再返回"));
                } else {
                    MiniAppPageManagerStand.getInstance().navigateBack(mAppkey, mStep);
                }
            }
        } else {
            // With no query map there is neither a delta nor a callback, so a single step back is
            // requested by activity class.
            MiniAppPageManager.getInstance().navigateBack(activityReference.get().getClass());
        }
    }

    /**
     * 关闭当前页面，跳转到应用内的某个页面。
     */
    private void redirectTo(final Message message) {
        // An empty or missing query map makes redirectTo do nothing, and no callback is sent.
        if (!CollectionUtils.isEmpty(message.getQueryMap())) {
            String url = message.getQueryMap().get("url");
            if (TextUtils.isEmpty(url)) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
                return;
            }
            Message urlMessage = getUrlMessage(url);
            String patch = urlMessage.getPath();
            HashMap<String, String> params = urlMessage.getQueryMap();
            if (MiniAppConfigCenter.pathIsValid(mMiniAppType, mAppkey, patch)) {
                if (MiniAppConfigCenter.isSwitchTabPath(mMiniAppType, mAppkey, patch)) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能重定向到tabbar页面"));
                    return;
                }
                // pageType 2 marks a redirect for the listener. follow is false, so the page-stack
                // limit is not checked; the current page is closed afterwards, so the count does
                // not grow.
                openWebViewActivity(message, false, 2, patch, params);
                // If the listener never received the new page, the current page has to stay open,
                // so the close is skipped. That happens when there is no activity, the offline url
                // is bad, the mode is bad or there is no listener.
                if (!mLastOpenSucceeded) {
                    return;
                }
                // The close is posted to the main thread 100 ms after the open request instead of
                // running at once. closeWebViewActivity re-checks the activity when it runs.
                MainThreadPostUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWebViewActivity(message);
                    }
                }, 100);
                return;
            } else {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
                return;
            }
        }
    }


    /**
     * 关闭所有页面，打开到应用内的某个页面
     */
    private void reLaunch(Message message) {
        if (activityReference == null || activityReference.get() == null) {
            return;
        }

        if (CollectionUtils.isEmpty(message.getQueryMap())) {
            return;
        }

        String url = message.getQueryMap().get("url");
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
            return;
        }

        Message urlMessage = getUrlMessage(url);
        String patch = urlMessage.getPath();
        HashMap<String, String> params = urlMessage.getQueryMap();

        if (MiniAppConfigCenter.pathIsValid(mMiniAppType, mAppkey, patch)) {
            if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                // Old task pages are finished only after the open succeeded, so a failed relaunch
                // leaves the existing stack in place.
                Stack<BaseMiniAppActivity> taskActivity = MiniAppPageManager.getInstance().getTaskActivity(activityReference.get().getClass());

                openWebViewActivity(message, false, 3, patch, params);
                if (!mLastOpenSucceeded) {
                    return;
                }

                for (BaseMiniAppActivity ma00 : taskActivity) {
                    if (ma00 == null) continue;
                    ma00.finish();
                }
            } else {

                // The standard stack for this key is fetched before opening and emptied by popping
                // afterwards. Each page still alive is finished, and collected entries are just
                // dropped.
                Stack<WeakReference<MiniAppActivity00>> miniAppStackMap = MiniAppPageManagerStand.getInstance().getMiniAppStackMap(mAppkey);

                openWebViewActivity(message, false, 3, patch, params);
                if (!mLastOpenSucceeded) {
                    return;
                }

                while (!miniAppStackMap.isEmpty()) {
                    WeakReference<MiniAppActivity00> weakReference = miniAppStackMap.pop();
                    MiniAppActivity00 ma00 = weakReference.get();
                    if (ma00 == null) continue;

                    ma00.finish();
                }
            }

        } else {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + " 路径不存在"));
            return;
        }

    }

    /**
     * 保留当前页面，跳转到应用内的某个页面。但是不能跳到 tabbar 页面
     */
    private void navigateTo(Message message) {
        // navigateTo runs the same checks as redirectTo, but tab pages are refused. follow is true
        // here, so the page-stack limit applies, and pageType 1 marks a plain push.
        if (!CollectionUtils.isEmpty(message.getQueryMap())) {
            String url = message.getQueryMap().get("url");
            if (TextUtils.isEmpty(url)) {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.URL_INVALID);
                return;
            }
            Message urlMessage = getUrlMessage(url);
            String patch = urlMessage.getPath();
            HashMap<String, String> params = urlMessage.getQueryMap();
            if (MiniAppConfigCenter.pathIsValid(mMiniAppType, mAppkey, patch)) {
                if (MiniAppConfigCenter.isSwitchTabPath(mMiniAppType, mAppkey, patch)) {
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATH_FAIL.setMessage(url + " 不能跳转到tabbar页面"));
                } else {
                    openWebViewActivity(message, true, 1, patch, params);
                }
            } else {
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.PATCH_NO_EXIST.setMessage(url + "路径不存在"));
            }
        }
    }

    /**
     * 获取url的path、param
     */
    private Message getUrlMessage(String url) {
        // Splits a target url into a Message whose path and query map the callers read separately.
        return WebViewUtils.creatMessage(url);
    }

    /**
     * 打开新Webview
     *
     * @param message  消息
     * @param follow   是否限制页面栈上限
     * @param pageType 打开方式：1 navigateTo，2 redirectTo，3 reLaunch
     * @param url      地址
     * @param queryMap 参数
     */
    private void openWebViewActivity(final Message message, boolean follow, int pageType, String url, HashMap<String, String> queryMap) {
        // The flag is reset first so that every early return below leaves it false for redirectTo
        // and reLaunch.
        mLastOpenSucceeded = false;
        if (activityReference == null || activityReference.get() == null) {

            return;
        }

        if (message.getQueryMap() != null) {
            // Only navigateTo passes follow as true. With the limit at 10, a stack already holding
            // 10 pages gets TASK_FULL and nothing opens. In standard mode, a missing stack for the
            // key counts as room left.
            if (follow) {

                if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
                    int currentMiniAppPageCount = MiniAppPageManager.getInstance().getCurrentMiniAppPageCount(activityReference.get().getClass());
                    if (currentMiniAppPageCount >= getMiniAppPageMaxCount()) {
                        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.TASK_FULL.setMessage("小程序中页面栈最多" + getMiniAppPageMaxCount() + "层"));
                        return;
                    }
                } else {
                    Stack<WeakReference<MiniAppActivity00>> miniAppActivity00WeakReferences = MiniAppPageManagerStand.getInstance().getMiniAppStackMap().get(mAppkey);
                    if (miniAppActivity00WeakReferences != null && miniAppActivity00WeakReferences.size() >= getMiniAppPageMaxCount()) {
                        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.TASK_FULL.setMessage("小程序中页面栈最多" + getMiniAppPageMaxCount() + "层"));
                        return;
                    }
                }
            }

            // Presentation options come from the caller's own query map, not from the target url.
            // The target url's query is forwarded untouched to the listener as queryMap.
            String title = message.getQueryMap().get("title");
            String htmlTitleStaus = message.getQueryMap().get("htmlTitle");
            String orientation = message.getQueryMap().get("orientation");
            String mode = message.getQueryMap().get("mode");
            String scrollMonitor = message.getQueryMap().get("scrollMonitor");
            String closeVisible = message.getQueryMap().get("closeVisible");
            String isUseX5Webkit = message.getQueryMap().get("isUseX5Webkit");
            String isUseX5FileBrowse = message.getQueryMap().get("isUseX5FileBrowse");
            boolean webErrorMonitor = TextUtils.equals("1", message.getQueryMap().get("webErrorMonitor"));
            String extra = message.getQueryMap().get("extra");
            int titleMode = BundleHandlerContainer.getInstance().getTitleMode();
            LogUtils.w(JSON.toJSONString(message.getQueryMap()));
            // Here url is the target path. An empty path returns without any callback.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            boolean isFastAppEntry = false;
            // A url of any type other than OTHER must parse as valid offline data; otherwise the
            // user sees a toast and the page gets FAIL. Only such urls can set the fast-app entry
            // flag, which is true when is_fastapp_entry equals "1".
            UrlType urlType = UrlType.typeOfUrl(url);
            if (urlType != UrlType.OTHER) {
                BridgeLocalOfflineModel parse = BridgeLocalOfflineModel.parse(url);
                if (parse == null || !parse.isValidData()) {
                    MainThreadPostUtils.toast("页面加载失败");
                    requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL);

                    return;
                }
                isFastAppEntry = TextUtils.equals(Uri.parse(url).getQueryParameter("is_fastapp_entry"), String.valueOf(1));
            }

            // Without a navigation listener, nothing is opened and no callback is sent.
            if (iNavigationListener != null) {

                if (StringUtils.isEmpty(htmlTitleStaus)) {
                    htmlTitleStaus = String.valueOf(0);
                }

                // The html title flag is 1 only for the exact string "1". Anything else, including
                // a missing value, gives 0.
                int isHasHtmlTitle = (String.valueOf(1)).equals(htmlTitleStaus) ? 1 : 0;

                final int screenop;
                // str2Int falls back to Integer.MAX_VALUE, so a missing or non-numeric orientation
                // is detected by comparing with that same value. The value is then forwarded as
                // the screen option.
                if (MiniAppUtils.isMiniApp(mWebviewWeekReference.get()) && StringUtils.str2Int(orientation, Integer.MAX_VALUE) == Integer.MAX_VALUE) {
                    //小程序未指定方向时不转换屏幕方向
                    screenop = Integer.MAX_VALUE;
                } else {
                    screenop = BridgeUtil.screenOrient(orientation);
                }

                final int mModeStatus;
                // A missing mode means 0. An unparsable mode becomes -1, which the range check
                // below rejects.
                if (mode == null) {
                    mModeStatus = 0;
                } else {
                    mModeStatus = StringUtils.str2Int(mode, -1);
                }

                // scrollMonitor turns on the translucent status bar only when it parses to 1. A
                // parse error is logged and treated as off.
                boolean mTranslucentStatusBar;
                if (!TextUtils.isEmpty(scrollMonitor)) {
                    try {
                        mTranslucentStatusBar = (Integer.parseInt(scrollMonitor) == 1);
                    } catch (Exception e) {
                        LogUtils.e(e);
                        mTranslucentStatusBar = false;
                    }
                } else {
                    mTranslucentStatusBar = false;
                }

                // closeVisible defaults to 0 and stays 0 when the value cannot be parsed.
                int mcloseVisible = 0;

                if (!TextUtils.isEmpty(closeVisible)) {
                    try {
                        mcloseVisible = Integer.parseInt(closeVisible);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each X5 option starts from the global webkit config and is overridden only by a
                // parsable value. For example, "1" enables it, "0" disables it, and "yes" leaves
                // the config value.
                boolean mUseX5Webkit = BridgeManager.getInstance().getWebKitConfig().useX5Webkit;
                if (!TextUtils.isEmpty(isUseX5Webkit)) {
                    try {
                        mUseX5Webkit = Integer.parseInt(isUseX5Webkit) == 1;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                boolean mIsUseX5FileBrowse = BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse;
                if (!TextUtils.isEmpty(isUseX5FileBrowse)) {
                    try {
                        mIsUseX5FileBrowse = Integer.parseInt(isUseX5FileBrowse) == 1;
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

                // Only modes 0, 1 and 2 are accepted. Any other mode gets REQUEST_MODE_FAIL
                // through the listener's jsCallBack rather than through requestJsMethod.
                if (mModeStatus != 0 && mModeStatus != 1 && mModeStatus != 2) {
                    iNavigationListener.jsCallBack(message, NavigationStatus.Mode.REQUEST_MODE_FAIL);
                    return;
                }

                iNavigationListener.jumpToWeb(url, title,
                        screenop, isHasHtmlTitle, mModeStatus, titleMode, mcloseVisible,
                        isFastAppEntry, mUseX5Webkit, mIsUseX5FileBrowse, mTranslucentStatusBar,
                        pageType, webErrorMonitor, extra, queryMap);
                // The flag is set right after the hand-off, and the success callback follows. This
                // way redirectTo and reLaunch close old pages only for opens the listener
                // received.
                mLastOpenSucceeded = true;
                requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
            }
        }

    }

    /**
     * Runs from the delayed task in redirectTo. An optional js value from the original request
     * goes to the listener as a result before PageManager pops the current page with the flag
     * true.
     */
    private void closeWebViewActivity(final Message message) {
        if (activityReference == null || activityReference.get() == null) {
            return;
        }
        if (message.getQueryMap() != null) {
            String js = message.getQueryMap().get("js");
            if (!TextUtils.isEmpty(js)) {
                if (iNavigationListener != null) {
                    iNavigationListener.setJsResult(js);
                }
            }
        }
        PageManager.getInstance().pop(activityReference != null ? activityReference.get() : null, true);
    }

    /**
     * Opens another mini app by appId, with an optional start path. The current app key is
     * recorded as the launch source, which navigateBackMiniProgram later reads. Opening the
     * current app, or in standard mode an app that already has a stack entry, fails with a
     * callback.
     */
    private void navigateToMiniProgram(final Message message) {
        HashMap<String, String> queryMap = message.getQueryMap();
        if (queryMap == null) {
            return;
        }
        String appId = queryMap.get("appId");
        String path = queryMap.get("path");
        if (TextUtils.isEmpty(appId)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("appId为空"));
            return;
        }
        if (TextUtils.equals(appId, mAppkey) || standMiniProgramOpened(appId)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("当前小程序已打开"));
            return;
        }
        String url = getMiniAppUrl(appId, path);
        launchMiniApp(activityReference.get(), url, mAppkey);
        requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
    }

    /**
     * New-task mode reports false here without checking. Standard mode counts an app as open when
     * its key has an entry in the stack map, even if that stack is empty.
     */
    private boolean standMiniProgramOpened(String appId) {
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            return false;
        }

        return MiniAppPageManagerStand.getInstance().getMiniAppStackMap().containsKey(appId);
    }

    /**
     * 退出当前小程序，返回上一个小程序。此 API 不支持navigateToMiniProgram 携带的 url 中的参数。
     */
    private void navigateBackMiniProgram(Message message) {
        // The current app's info holds the key it was launched from. Missing info, or an empty
        // launch key, which gives an empty url, fails with a callback.
        MiniAppInfo miniAppInfo = getMiniAppInfo();
        if (miniAppInfo == null) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("未获取到当前小程序信息"));
            return;
        }
        String launchFromAppKey = miniAppInfo.getLaunchFromAppKey();
        String url = getMiniAppUrl(launchFromAppKey, null);
        if (TextUtils.isEmpty(url)) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.FAIL.setMessage("返回appId为空"));
            return;
        }
        // New-task mode launches the source app again with an empty launch-from key. Standard mode
        // exits this app through exitMiniProgram instead of opening anything.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            launchMiniApp(activityReference.get(), url, "");
        } else {
            exitMiniProgram(message);
        }
        if (message.getQueryMap() != null) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
        }
    }

    private MiniAppInfo getMiniAppInfo() {
        MiniAppInfo miniAppInfo;
        // New-task mode finds the app key's position in the shared mini-app stack, where a
        // negative index means absent. Standard mode looks the key up in the info map.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            int index = MiniAppPageManager.getInstance().indexOfCurrentStack(mAppkey);
            miniAppInfo = index < 0 ? null : MiniAppPageManager.getInstance().getMiniAppStack().get(index);
        } else {
            miniAppInfo = MiniAppPageManagerStand.getInstance().getMiniAppInfoMap().get(mAppkey);
        }
        return miniAppInfo;
    }

    /**
     * 退出当前小程序
     */
    private void exitMiniProgram(Message message) {
        // Removes this app key from whichever manager tracks it, passing false as the second
        // argument, then reports success when a query map is present.
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            MiniAppPageManager.getInstance().removeMiniApp(mAppkey, false);
        } else {
            MiniAppPageManagerStand.getInstance().removeMiniApp(mAppkey, false);
        }
        if (message.getQueryMap() != null) {
            requestJsMethod(message.getQueryMap().get("callback"), null, MiniAppRouterStatus.SUCCESS);
        }
    }

    /**
     * Packs the target url and the launching app key into a Bundle. It opens them through the
     * JsBridgeService that RouteProvider returns, choosing the open call by the same new-task
     * versus standard mode as the page stacks.
     */
    private void launchMiniApp(Activity activity, String url, String launchFromAppKey) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("launch_from_miniapp_id", launchFromAppKey);
        JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
        if (MiniAppPageManagerUtil.isNewTaskMiniApp(mMiniAppType)) {
            jsBridgeService.openPageAsMiniApp(activity, bundle, null);
        } else {
            jsBridgeService.openPageAsMiniAppStand(activity, bundle, null);
        }

    }

    /**
     * Builds the custom-scheme address of a mini app from its id. For example, appId abc with path
     * pages/home gives an address ending in abc.miniapp?path=pages%2Fhome. The path is decoded
     * before being encoded, so an already encoded path is not encoded twice, and an empty appId
     * yields an empty string.
     */
    private String getMiniAppUrl(String appId, String path) {
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        String url = String.format("longfor://%s.miniapp", appId);
        if (!TextUtils.isEmpty(path)) {
            url += "?path=" + Uri.encode(Uri.decode(path));
        }
        return url;
    }

    /**
     * 设置小程序中页面栈中最大页面数量
     */
    private int getMiniAppPageMaxCount() {
        // Config values from 1 to 10 are used as they are. Zero, negative values and anything
        // above 10 fall back to 10, so 15 gives 10 and 4 stays 4.
        int miniAppPageMaxCount = BridgeManager.getInstance().getWebKitConfig().miniAppPageMaxCount;

        if (miniAppPageMaxCount <= 0 || miniAppPageMaxCount > MAX_TASK_SIZE) {
            miniAppPageMaxCount = MAX_TASK_SIZE;
        }

        return miniAppPageMaxCount;
    }

    /**
     * 调用JS回调
     */
    private void requestJsMethod(String Callback, Map<String, Object> maps, TypeStatus status) {
        // Replies only while the web view is alive and the page supplied a callback name;
        // otherwise the status is dropped. The status code and message go to BridgeUtil with the
        // quick-js flag of the last stored message. The message is logged at error level even for
        // SUCCESS.
        if (mWebviewWeekReference == null) return;
        IMaiaWebView webView = mWebviewWeekReference.get();
        if (webView == null || TextUtils.isEmpty(Callback)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView,
                Callback,
                maps,
                status.status(),
                status.message(),
                mMessage.isInvokeFromQuickJs()
        );
        LogUtils.e(status.message());
    }
}
