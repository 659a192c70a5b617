/*
 * Dispatches navigation bridge messages by path to rotate the screen, reload, go back, pop or
 * close pages, open a URL in an outside app, or open a new web page. Pages are popped through the
 * PageManager singleton. Opening a web page gathers query values into typed options and hands them
 * to the listener's jumpToWeb. The activity and web view are held through SoftReference, so
 * branches check that the referent is still alive before acting and silently skip when it has been
 * cleared. Results go back to the page through the listener's jsCallBack with NavigationStatus
 * codes.
 */
package com.calsalia.app.maia.webkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;

import java.lang.ref.SoftReference;

/**
 * 页面跳转操作
 */
public class NavigationHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "navigation";

    protected static final String WEB = "/web";

    protected static final String JUMP_OUT = "/jumpOut";

    protected static final String CLOSE = "/close";

    protected static final String BACK = "/back";

    protected static final String POP = "/pop";

    protected static final String ROTATE = "/rotate";

    protected static final String RELOAD = "/reload";

    /**
     * Not set by the constructor; /reload and /back touch it only when it is non-null and its
     * referent is still alive.
     */
    protected SoftReference<WebView> webViewReference;

    /**
     * Held softly so this handler does not keep the activity reachable on its own; most branches
     * re-check get() before using it.
     */
    protected SoftReference<Activity> activityReference;

    protected INavigationListener iNavigationListener;

    public NavigationHandler(Activity activity, INavigationListener iNavigationListener) {
        this.activityReference = new SoftReference<Activity>(activity);
        this.iNavigationListener = iNavigationListener;
    }

    @Override
    public void handler(Message msg) {
        String path = msg.getPath();
        switch (path) {
            case ROTATE:
                if (activityReference != null && activityReference.get() != null && msg.getQueryMap() != null) {
                    String orient = msg.getQueryMap().get("orientation");
                    if (!TextUtils.isEmpty(orient)) {
                        // The orientation string is mapped to an int by BridgeUtil.screenOrient
                        // and applied to the activity. The int is then written back into the query
                        // map under "orient", so it travels with msg into the success callback.
                        int orientInt = BridgeUtil.screenOrient(orient);
                        BridgeUtil.setRequestedOrientation(activityReference.get(), orientInt);
                        msg.getQueryMap().put("orient", String.valueOf(orientInt));
                        iNavigationListener.jsCallBack(msg, NavigationStatus.Rotate.SUCCESS);
                    }
                }
                break;
            case RELOAD:
                // Reload happens in two places: directly on the held web view when there is one,
                // then through the listener, which is notified even when no web view is held.
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().reload();
                }
                if (iNavigationListener != null) {
                    iNavigationListener.reLoad();
                }
                break;
            case BACK:
                // The web view steps back in its own history when held, while the listener's
                // goBack is called only while the activity is still alive.
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().goBack();
                }
                if (activityReference != null && activityReference.get() != null) {
                    if (iNavigationListener != null) {
                        iNavigationListener.goBack();
                    }
                }
                break;
            case POP:
                LogUtils.d("####pop");
                if (activityReference != null && activityReference.get() != null) {
                    if (msg.getQueryMap() != null) {
                        String stepStr = msg.getQueryMap().get("step");
                        LogUtils.d("####pop|step|" + stepStr);
                        // An absent, empty or non-positive step pops one level via pop(true), and
                        // a non-numeric step is logged and pops nothing.
                        if (!TextUtils.isEmpty(stepStr)) {
                            try {
                                int step = Integer.parseInt(stepStr);
                                if (step > 0) {
                                    // The step is clamped to stackSize - 1. With 3 pages on the
                                    // stack, step 5 becomes pop(2) and step 1 stays pop(1).
                                    int stackSize = PageManager.getInstance().currentStackSize();
                                    PageManager.getInstance().pop((step >= stackSize ? stackSize - 1 : step), true);
                                } else {
                                    PageManager.getInstance().pop(true);
                                }
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        } else {
                            PageManager.getInstance().pop(true);
                        }
                    } else {
                        PageManager.getInstance().pop(true);
                    }
                }
                break;
            case CLOSE:
                if (activityReference != null && activityReference.get() != null) {
                    if (msg.getQueryMap() != null) {
                        // Any non-empty js value is handed to setJsResult before the pop; the
                        // activity is popped whether or not js was given.
                        String js = msg.getQueryMap().get("js");
                        if (!TextUtils.isEmpty(js)) {
                            if (iNavigationListener != null) {
                                iNavigationListener.setJsResult(js);
                            }
                        }
                    }
                    PageManager.getInstance().pop(activityReference.get(), true);
                }
                break;
            case JUMP_OUT:
                if (activityReference != null && activityReference.get() != null && msg.getQueryMap() != null) {
                    String url = msg.getQueryMap().get("url");
                    // Three outcomes are possible. An empty url reports PARAM_URL_ERROR. A URL
                    // that no installed app can open with ACTION_VIEW reports START_ACTIVITY_FAIL.
                    // Otherwise SUCCESS is reported before startActivity is called.
                    if (TextUtils.isEmpty(url)) {
                        if (iNavigationListener != null) {
                            iNavigationListener.jsCallBack(msg, NavigationStatus.JumpOut.PARAM_URL_ERROR);
                        }
                    } else {
                        Intent toOutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // resolveActivity with flags 0 returns null when no activity matches the
                        // intent, so startActivity is only reached when it can find a target.
                        if (GlobalConfig.getApplication().getPackageManager(
                        ).resolveActivity(toOutIntent, 0) == null) {
                            if (iNavigationListener != null) {
                                iNavigationListener.jsCallBack(
                                        msg, NavigationStatus.JumpOut.START_ACTIVITY_FAIL);
                            }
                        } else {
                            if (iNavigationListener != null) {
                                iNavigationListener.jsCallBack(msg, NavigationStatus.JumpOut.SUCCESS);
                            }
                            activityReference.get().startActivity(toOutIntent);
                        }
                    }
                }
                break;
            case WEB:
                if (activityReference != null && activityReference.get() != null && msg.getQueryMap() != null) {
                    String url = (String) msg.getQueryMap().get("url");
                    String title = (String) msg.getQueryMap().get("title");//页面标题
                    String htmlTitle = msg.getQueryMap().get("htmlTitle");//网页内容标题
                    String orient = msg.getQueryMap().get("orientation");
                    String mode = (String) msg.getQueryMap().get("mode");

                    String isScrollMonitor = (String) msg.getQueryMap().get("scrollMonitor");
                    // 设定导航栏关闭位置
                    String closeVisibleStr = (String) msg.getQueryMap().get("closeVisible");
                    String isUseX5Webkit = (String) msg.getQueryMap().get("isUseX5Webkit");
                    String isUseX5FileBrowse = (String) msg.getQueryMap().get("isUseX5FileBrowse");
                    // Title mode last stored by NavBarHandler's /title handling, read here and
                    // passed on unchanged as the new page's title setting.
                    int isShowTitleModule = BundleHandlerContainer.getInstance().getTitleMode();
                    LogUtils.w(JSON.toJSONString(msg.getQueryMap()));
                    // An empty url does nothing at all, with no callback to the page.
                    if (!TextUtils.isEmpty(url)) {
                        //如果是离线方案 校验离线数据并判断是否为入口页
                        boolean isFastOrNot = false;
                        // For offline-package URLs the local data must parse and validate;
                        // otherwise a toast is shown and the method returns without a callback. A
                        // valid page counts as an entry page only when its is_fastapp_entry query
                        // parameter equals "1".
                        if (BridgeUtil.isFastApp(url)) {
                            BridgeLocalOfflineModel localOfflineModel = BridgeLocalOfflineModel.parse(url);
                            if (localOfflineModel == null || !localOfflineModel.isValidData()) {
                                MainThreadPostUtils.toast("页面加载失败");
                                return;
                            } else {
                                Uri fastAppUri = Uri.parse(url);
                                String isFastAppEntry = fastAppUri.getQueryParameter("is_fastapp_entry");
                                if (TextUtils.equals(isFastAppEntry, String.valueOf(1))) {
                                    isFastOrNot = true;
                                } else {
                                    isFastOrNot = false;
                                }
                            }

                        }
                        if (iNavigationListener != null) {
                            // An absent or empty htmlTitle defaults to "1", so only an explicit
                            // other value such as "0" turns it off. It is passed on as 1 or 0.
                            if (StringUtils.isEmpty(htmlTitle)) {
                                htmlTitle = String.valueOf(1);
                            }
                            boolean htmlTitleLong = String.valueOf(1).equals(htmlTitle);
                            int orientInt = BridgeUtil.screenOrient(orient);
                            // These numeric options fall back to defaults when absent or
                            // non-numeric: mode 0, closeVisible 0, scroll monitoring off.
                            int modeVal = 0;
                            if (!TextUtils.isEmpty(mode)) {
                                try {
                                    modeVal = Integer.parseInt(mode);
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            }
                            boolean isScrollMonitorVal = false;
                            if (!TextUtils.isEmpty(isScrollMonitor)) {
                                try {
                                    int val = Integer.parseInt(isScrollMonitor);
                                    if (1 == val) {
                                        isScrollMonitorVal = true;
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }

                            }

                            int closeVisible = 0;
                            if (!TextUtils.isEmpty(closeVisibleStr)) {
                                try {
                                    closeVisible = Integer.parseInt(closeVisibleStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Both X5 flags start from the global webkit config and are overridden
                            // only by a numeric query value. "1" turns a flag on and any other
                            // integer turns it off, while text such as "yes" keeps the config
                            // value.
                            boolean useX5WebKitFlag = BridgeManager.getInstance().getWebKitConfig().useX5Webkit;
                            if (!TextUtils.isEmpty(isUseX5Webkit)) {
                                try {
                                    int val = Integer.parseInt(isUseX5Webkit);
                                    if (1 == val) {
                                        useX5WebKitFlag = true;
                                    } else {
                                        useX5WebKitFlag = false;
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            }

                            boolean isUseX5FileBrowseVal = BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse;
                            if (!TextUtils.isEmpty(isUseX5FileBrowse)) {
                                try {
                                    int val = Integer.parseInt(isUseX5FileBrowse);
                                    if (1 == val) {
                                        isUseX5FileBrowseVal = true;
                                    } else {
                                        isUseX5FileBrowseVal = false;
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            }
                            // 离线方案通过isFastOrNot传递进去
                            if (modeVal == 0 || modeVal == 1 || modeVal == 2) {
                                iNavigationListener.jumpToWeb(url, title, orientInt, htmlTitleLong ? 1 : 0, modeVal, isShowTitleModule, closeVisible, isFastOrNot, useX5WebKitFlag, isUseX5FileBrowseVal, isScrollMonitorVal);
                            } else {
                                iNavigationListener.jsCallBack(msg, NavigationStatus.Mode.REQUEST_MODE_FAIL);
                            }
                        }
                    }
                }
                break;
            default:
                //do nothing
                break;
        }
    }
}
