/*
 * Dispatches navigation commands that web pages send over the bridge, choosing the action by the
 * message path. An action can be a direct platform call (starting an external activity, WebView
 * back or reload, screen orientation), a change to the shared PageManager stack, or a call on the
 * INavigationListener supplied by the host. The activity is held weakly, so most branches first
 * check that it is still alive and do nothing once it is gone. /web and /redirectTo open pages
 * through openWebViewActivity, which turns the string query parameters into typed options before
 * calling jumpToWeb. /redirectTo first runs closeWebViewActivity to pop the current page. Results
 * reach the page through the listener's jsCallBack with NavigationStatus codes.
 */
package com.calsalia.app.maia.webkit.handler;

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
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.offline.BridgeLocalOfflineModel;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 导航模块
 */
public class NavigationHandler implements IBridgehandler {

    /**
     * Public name of this handler; the path constants below are compared with Message.getPath()
     * inside handler.
     */
    public static final String HANDLER_NAME = "navigation";

    /**
     * Weak references, so this handler does not keep an Activity or WebView reachable; each use
     * calls get() and checks for null first.
     */
    protected WeakReference<WebView> webViewReference;
    protected WeakReference<Activity> activityReference;

    /**
     * native端的回调
     */
    protected INavigationListener iNavigationListener;


    /**
     * Each value is compared exactly against the message path, so the leading slash and the letter
     * case are part of the match.
     */
    protected static final String JUMP_OUT = "/jumpOut";
    protected static final String WEB = "/web";
    protected static final String BACK = "/back";
    protected static final String LOCK = "/lock";
    protected static final String CLOSE = "/close";
    protected static final String STATUS_BAR = "/statusBar";
    protected static final String RELOAD = "/reload";
    protected static final String REDIRECT_TO = "/redirectTo";
    protected final static String POP = "/pop";
    protected final static String ROTATE = "/rotate";


    /**
     * The activity is wrapped weakly while the listener is kept as a strong reference;
     * webViewReference stays null here, so BACK and RELOAD skip their WebView calls unless the
     * field is set later.
     */
    public NavigationHandler(Activity activity, INavigationListener iNavigationListener) {
        this.activityReference = new WeakReference<>(activity);
        this.iNavigationListener = iNavigationListener;
    }

    /**
     * @return 是否处理了该路径，未知路径返回false
     */
    @Override
    public boolean handler(Message message) {
        // Returns true for every recognised path, even when a branch does nothing because the
        // activity is gone or a parameter is missing; only unknown paths return false. A null path
        // makes the String switch throw NullPointerException.
        String path = message.getPath();
        switch (path) {
            case JUMP_OUT:
                // Without a live activity and a query map the branch ends with no callback at all.
                if (activityReference != null && activityReference.get() != null && message.getQueryMap() != null) {
                    String url = message.getQueryMap().get("url");
                    if (TextUtils.isEmpty(url)) {
                        if (iNavigationListener != null) {
                            iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.PARAM_URL_ERROR);
                        }
                        break;
                    }
                    // resolveActivity checks that some installed app can handle the VIEW intent,
                    // so startActivity is never reached without a handler; a url whose scheme
                    // nothing handles produces START_ACTIVITY_FAIL instead of an
                    // ActivityNotFoundException.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (GlobalConfig.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
                        if (iNavigationListener != null) {
                            iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.START_ACTIVITY_FAIL);
                        }
                        break;
                    }
                    // The SUCCESS callback is sent before startActivity runs, so the page hears
                    // success as soon as a handler is found.
                    if (iNavigationListener != null) {
                        iNavigationListener.jsCallBack(message, NavigationStatus.JumpOut.SUCCESS);
                    }
                    activityReference.get().startActivity(intent);
                }
                break;
            case WEB:
                openWebViewActivity(message, 0);
                break;
            case BACK:
                // The WebView history step and the listener's goBack are independent: the listener
                // is told even when no WebView is attached, and both run when both exist.
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().goBack();
                }
                if (activityReference != null && activityReference.get() != null) {
                    if (iNavigationListener != null) {
                        iNavigationListener.goBack();
                    }
                }
                break;
            case LOCK:
                if (activityReference != null && activityReference.get() != null && message.getQueryMap() != null) {
                    // back "1" calls lockBack(true); any other non-empty value such as "0" calls
                    // lockBack(false). An empty or missing value sends no callback.
                    String back = message.getQueryMap().get("back");
                    if (!TextUtils.isEmpty(back)) {
                        if (iNavigationListener != null) {
                            iNavigationListener.lockBack(TextUtils.equals(back, String.valueOf(1)));
                            iNavigationListener.jsCallBack(message, NavigationStatus.BackLock.SUCCESS);
                        }
                    }
                }
                break;
            case CLOSE:
                if (activityReference != null && activityReference.get() != null) {
                    if (message.getQueryMap() != null) {
                        // The js value is handed to the listener before close(), so it is already
                        // stored when the page closes.
                        String js = message.getQueryMap().get("js");
                        if (!TextUtils.isEmpty(js) && iNavigationListener != null) {
                            iNavigationListener.setJsResult(js);
                        }
                    }
                    if (iNavigationListener != null) {
                        iNavigationListener.close();
                    }
                }
                break;
            case STATUS_BAR:
                if (activityReference != null && activityReference.get() != null && message.getQueryMap() != null) {
                    String visibility = message.getQueryMap().get("visibility");
                    // Only the exact strings "0" and "1" are accepted; a missing parameter or a
                    // value like "true" falls to PARAM_VISIBILITY_ERROR.
                    if (TextUtils.equals(visibility, String.valueOf(0))) {
                        if (iNavigationListener != null) {
                            iNavigationListener.hideStatusBar();
                            iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.SUCCESS);
                        }
                    } else if (TextUtils.equals(visibility, String.valueOf(1))) {
                        if (iNavigationListener != null) {
                            iNavigationListener.showStatusBar();
                            iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.SUCCESS);
                        }
                    } else {
                        if (iNavigationListener != null) {
                            iNavigationListener.jsCallBack(message, NavigationStatus.StatusBar.PARAM_VISIBILITY_ERROR);
                        }
                    }
                }
                break;
            case RELOAD:
                // As with BACK, the listener's reLoad runs whether or not a WebView is attached.
                if (webViewReference != null && webViewReference.get() != null) {
                    webViewReference.get().reload();
                }
                if (iNavigationListener != null) {
                    iNavigationListener.reLoad();
                }
                break;
            case REDIRECT_TO:
                // 关闭当前h5页面，跳转新h5
                closeWebViewActivity(message);
                openWebViewActivity(message, 2);
                break;
            case POP:
                LogUtils.d("####pop");
                if (activityReference == null || activityReference.get() == null) {
                    break;
                }
                // Without a query map or a step value, this pops a single page with pop(true).
                if (message.getQueryMap() == null) {
                    PageManager.getInstance().pop(true);
                    break;
                }
                String step = message.getQueryMap().get("step");
                LogUtils.d("####pop|step|" + step);
                if (TextUtils.isEmpty(step)) {
                    PageManager.getInstance().pop(true);
                    break;
                }
                // A non-numeric step throws NumberFormatException, which is logged, and no page is
                // popped.
                try {
                    int stepInt = Integer.parseInt(step);
                    if (stepInt > 0) {
                        // The step is clamped to the stack size minus one: with 4 pages, step 2
                        // gives toIndex 2 and step 9 gives toIndex 3. Zero or negative steps fall
                        // back to pop(true).
                        int currStackSize = PageManager.getInstance().currentStackSize();

                        // 当前只有1个页面，回退位置为0，否则回到当前索引page之前的位置
                        int toIndex = stepInt < currStackSize ? stepInt : currStackSize - 1;

                        PageManager.getInstance().pop(toIndex, true);
                    } else {
                        PageManager.getInstance().pop(true);
                    }

                } catch (Exception e) {
                    LogUtils.e(e);
                }

                break;
            case ROTATE:
                if (activityReference != null && activityReference.get() != null && message.getQueryMap() != null) {
                    String orientation = message.getQueryMap().get("orientation");
                    // The orientation name is converted by BridgeUtil.screenOrient and applied to
                    // the activity. The resulting number is written into the query map as "orient"
                    // before the message is passed to jsCallBack.
                    if (!TextUtils.isEmpty(orientation)) {
                        int orient = BridgeUtil.screenOrient(orientation);
                        BridgeUtil.setRequestedOrientation(activityReference.get(), orient);
                        message.getQueryMap().put("orient", String.valueOf(orient));
                        iNavigationListener.jsCallBack(message, NavigationStatus.Rotate.SUCCESS);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 打开webViewActivity
     *
     * @param type 打开方式，/web 为0，/redirectTo 为2
     */
    private void openWebViewActivity(Message message, int type) {
        // Does nothing without a live activity, a query map and a non-empty url; url is the only
        // parameter that must be present.
        if (activityReference != null && activityReference.get() != null && message.getQueryMap() != null) {
            String url = message.getQueryMap().get("url");
            String title = message.getQueryMap().get("title");
            String htmlTitle = message.getQueryMap().get("htmlTitle");
            String orientation = message.getQueryMap().get("orientation");
            String mode = message.getQueryMap().get("mode");
            String scrollMonitor = message.getQueryMap().get("scrollMonitor");
            String closeVisible = message.getQueryMap().get("closeVisible");
            String isUseX5Webkit = message.getQueryMap().get("isUseX5Webkit");
            String isUseX5FileBrowse = message.getQueryMap().get("isUseX5FileBrowse");
            // webErrorMonitor is true only for the exact string "1"; any other value, or none,
            // gives false.
            boolean webErrorMonitor = TextUtils.equals("1", (CharSequence) message.getQueryMap().get("webErrorMonitor"));
            String extra = message.getQueryMap().get("extra");

            // The title mode is read from the shared BundleHandlerContainer at the time of
            // opening, not from the message.
            int titleMode = BundleHandlerContainer.getInstance().getTitleMode();
            // Logs the whole query map as JSON at warning level, including every parameter the
            // page sent.
            LogUtils.w(JSON.toJSONString(message.getQueryMap()));

            if (!TextUtils.isEmpty(url)) {
                boolean isFastAppEntry = false;
                // A URL classified as anything but UrlType.OTHER must parse into a valid
                // BridgeLocalOfflineModel; otherwise a toast is shown and the method returns
                // without any jsCallBack. Only these URLs are checked for is_fastapp_entry=1.
                if (UrlType.typeOfUrl(url) != UrlType.OTHER) {
                    BridgeLocalOfflineModel model = BridgeLocalOfflineModel.parse(url);
                    if (null == model || !model.isValidData()) {
                        MainThreadPostUtils.toast("页面加载失败");
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    String flag = uri.getQueryParameter("is_fastapp_entry");
                    if (TextUtils.equals(flag, String.valueOf(1))) {
                        isFastAppEntry = true;
                    }
                }

                if (null != iNavigationListener) {
                    // A missing or empty htmlTitle defaults to "1", so the HTML title is shown
                    // unless the page sends another value such as "0".
                    if (StringUtils.isEmpty(htmlTitle)) {
                        htmlTitle = String.valueOf(1);
                    }
                    boolean isShowHtmlTitle = String.valueOf(1).equals(htmlTitle);
                    // 屏幕方向
                    int orient = BridgeUtil.screenOrient(orientation);
                    // 打开模式，默认0
                    int openType;
                    try {
                        // A missing mode means 0; an unparsable one, including an empty string,
                        // becomes -1 so that the range check below rejects it.
                        openType = mode == null ? 0 : Integer.parseInt(mode);
                    } catch (NumberFormatException e) {
                        LogUtils.e(e);
                        openType = -1;
                    }
                    // These optional flags keep their defaults when absent or unparsable:
                    // scrollMonitor stays false and closeVisible stays 0. closeVisible is passed
                    // on as the parsed number, not reduced to 0 or 1.
                    boolean isScrollMonitor = false;
                    if (!TextUtils.isEmpty(scrollMonitor)) {
                        try {
                            isScrollMonitor = Integer.parseInt(scrollMonitor) == 1;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }

                    int isCloseVisible = 0;
                    if (!TextUtils.isEmpty(closeVisible)) {
                        try {
                            isCloseVisible = Integer.parseInt(closeVisible);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Both X5 options start from the global WebKitConfig and are overridden only
                    // by a parsable value: "1" turns one on, any other number such as "0" turns it
                    // off, and text such as "yes" leaves the config value.
                    boolean useX5Webkit = BridgeManager.getInstance().getWebKitConfig().useX5Webkit;
                    if (!TextUtils.isEmpty(isUseX5Webkit)) {
                        try {
                            useX5Webkit = Integer.parseInt(isUseX5Webkit) == 1;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }

                    boolean configUseX5FileBrowse = BridgeManager.getInstance().getWebKitConfig().isUseX5FileBrowse;
                    if (!TextUtils.isEmpty(isUseX5FileBrowse)) {
                        try {
                            configUseX5FileBrowse = Integer.parseInt(isUseX5FileBrowse) == 1;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }

                    // Only modes 0, 1 and 2 open a page; for example mode "3", or the -1 from a
                    // bad mode, produces REQUEST_MODE_FAIL and nothing is opened.
                    if (openType != 0 && openType != 1 && openType != 2) {
                        iNavigationListener.jsCallBack(message, NavigationStatus.Mode.REQUEST_MODE_FAIL);
                    } else {
                        // The type argument (0 for /web, 2 for /redirectTo) is forwarded
                        // unchanged, and a new empty map is passed as the last argument.
                        iNavigationListener.jumpToWeb(url, title, orient, isShowHtmlTitle ? 1 : 0, openType,
                                titleMode, isCloseVisible, isFastAppEntry, useX5Webkit, configUseX5FileBrowse, isScrollMonitor, type, webErrorMonitor, extra, new HashMap<>());
                    }
                }
            }
        }
    }

    /**
     * 关闭当前h5页面
     */
    private void closeWebViewActivity(Message message) {
        // The js result is handed to the listener before the pop, so it is already set when
        // PageManager pops the page, which it is given as the current activity.
        if (activityReference != null && activityReference.get() != null) {
            if (message.getQueryMap() != null) {
                String js = message.getQueryMap().get("js");
                if (!TextUtils.isEmpty(js) && iNavigationListener != null) {
                    iNavigationListener.setJsResult(js);
                }
            }
            PageManager.getInstance().pop(activityReference.get(), true);
        }
    }

}
