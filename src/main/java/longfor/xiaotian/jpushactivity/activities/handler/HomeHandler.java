/*
 * Drives the home web container through the guarded lifecycle hooks of its base class. On register
 * it clears the launcher badge, remembers the local H5 version and uploads logs when storage
 * access is granted. On stop it pushes the badge count and checks the app version, which may clear
 * the web cache and set a flag. The next start reads that flag and reloads the page. Between start
 * and stop it receives EventBus reload and load-URL events. Each finished page can push the device
 * id and user info into H5, set the status bar colour, start NFC reading, open a pending web view
 * and send a page-view statistic.
 */
package longfor.xiaotian.jpushactivity.activities.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.ui.widget.statusbar.StatusBarColor;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.download.EncodeUtils;

import java.util.HashMap;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.beans.AppVersionBean;
import longfor.xiaotian.jpushactivity.beans.LoadUrlWrap;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.beans.ReloadWrap;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.services.BadgeIntentService;
import longfor.xiaotian.jpushactivity.tool.CameraUtils;
import longfor.xiaotian.jpushactivity.tool.CommonUtil;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.LoginUserUtils;
import longfor.xiaotian.jpushactivity.tool.PermissionUtils;
import longfor.xiaotian.jpushactivity.tool.UpLoadLogUtils;
import longfor.xiaotian.jpushactivity.tool.WebCacheUtils;
import longfor.xiaotian.jpushactivity.tool.XiaoTianTool;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeHandler extends IHandler {

    /**
     * Only used as a log label.
     */
    private static String TAG = "" + HomeHandler.class.getSimpleName();
    private int unReadCount;
    private boolean isReloadWebView;
    /**
     * H5 version known to this container; it is compared with the server version to decide whether
     * the web cache must be cleared.
     */
    private String h5LoaclVersion;


    /**
     * A tag read with non-empty text opens the NFC scan page in the top activity, with the text
     * URL-encoded and appended to that page's address. Failures are ignored.
     */
    private MaiaNfcReadCallback nfcReadCallback = new MaiaNfcReadCallback() {
        @Override
        public void onRead(NfcBean nfcBean) {
            if (nfcBean != null && !TextUtils.isEmpty(nfcBean.Info)) {
                LogUtils.d("info:[" + nfcBean.Info + "]");
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", APIConstantUtil.getScanNFCPage() + EncodeUtils.urlEncode(nfcBean.Info));
                WebViewHelper.get().startJsBridgeWebView(TopActivityProvider.getInstance().getTopActivity(), bundle);
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };

    @Override
    public void onIRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        init();
    }

    /**
     * Log upload runs only when both external-storage permission checks pass; otherwise it is
     * skipped silently and nothing is requested here.
     */
    private void init() {
        //隐藏小红点
        ShortcutBadger.removeCount(act);
        //初始化
        initRuleBean();
        //自动上传日志
        if (PermissionUtils.onlyCheckPermission("android.permission.READ_EXTERNAL_STORAGE") && PermissionUtils.onlyCheckPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            UpLoadLogUtils.get().uploadLogg();
        }
    }

    /**
     * If Finals.RULE_BEAN is still null, h5LoaclVersion stays null, and the cache-clear check in
     * updateConfigSerive never fires.
     */
    private void initRuleBean() {
        LogUtils.d("initRuleBean ruleBean = " + Finals.RULE_BEAN);
        if (Finals.RULE_BEAN != null) {
            h5LoaclVersion = Finals.RULE_BEAN.getH5Version();
        }
    }

    @Override
    public void onIStart(Activity activity, IMaiaWebView iMaiaWebView) {
        checkReloadWebView();
        // EventBus rejects a second registration of the same subscriber, so every start must be
        // matched by the unregister in onIStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIStop(Activity activity, IMaiaWebView iMaiaWebView) {
        showUnreadNumber(unReadCount, true);
        updateConfigSerive(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onIResult(ResultMessage message) {
        onActivityResult(message.getRequestCode(), message.getResultCode(), message.getData());
    }

    @Override
    public void onIUnRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        MaiaHelper.statisticsTrack("H5容器销毁_" + "Android");
    }

    /**
     * On devices whose manufacturer is Xiaomi, a positive count goes to BadgeIntentService.
     * Everywhere else ShortcutBadger applies a positive count and removes the badge for zero or
     * less. The work is posted to the main thread.
     */
    private void showUnreadNumber(final int count, boolean touch) {
        unReadCount = count;
        if (unReadCount != count || touch) {
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && count > 0) {//小米手机
                        startService(new Intent(act, BadgeIntentService.class).putExtra("badgeCount", count));
                    } else {
                        if (count > 0) {
                            ShortcutBadger.applyCount(act, count);
                        } else {
                            ShortcutBadger.removeCount(act);
                        }
                    }
                }
            });
        }
    }


    /**
     * 安全检测更新
     */
    private void updateConfigSerive(final boolean touch) {
        // A null callback is passed when touch is false. With a callback, the cache is cleared
        // only if all three hold: the server marks H5ClearCache as "10A", a local version is
        // known, and CommonUtil.isClearCache approves the old/new pair. The local version then
        // moves to the server's, and a reload is flagged for the next onIStart.
        XiaoTianTool.checkAppVersion(act, touch ? new XiaoTianTool.CheckAppVersionCallback() {
            @Override
            public void onCheckAppVersionCallback(AppVersionBean ruleBean) {
                LogUtils.d("onpause and checkClearCache, localH5Version = " + h5LoaclVersion + ", newH5Version = " + ruleBean.getH5Version());
                boolean clear = "10A".equals(ruleBean.getH5ClearCache());
                if (!TextUtils.isEmpty(h5LoaclVersion) && clear && CommonUtil.isClearCache(h5LoaclVersion, ruleBean.getH5Version())) {
                    h5LoaclVersion = ruleBean.getH5Version();
                    WebCacheUtils.cleanCache(act);
                    isReloadWebView = true;
                }
            }
        } : null);
    }

    /**
     * The flag is reset before reloading, so one cache clear causes exactly one reload.
     */
    private void checkReloadWebView() {
        if (isReloadWebView) {
            isReloadWebView = false;
            reloadWebView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadWebView(ReloadWrap reloadWrap) {
        reloadWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadWebView(LoadUrlWrap loadUrlWrap) {
        loadUrl(loadUrlWrap.getUrl(), loadUrlWrap.getExtraHeaders());
    }

    private void reloadWebView() {
        reload();
    }

    @Override
    public void onPageFinished(String url) {
        if (act == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.d("onPageFinished url=" + url);
        //首页加载完成后 给H5 传deviceId 给getDeviceId 方法
        if (url.equals(APIConstantUtil.getIndexPage())) {
            if (App.getInstance() != null) {
                String deviceId = PhoneUtils.getDeviceId(App.getInstance());
                if (!TextUtils.isEmpty(deviceId)) {
                    callJs("getDeviceId", deviceId, true);
                }
            }

            // One-shot: user info is pushed to H5 only on the first index-page load for this
            // handler. The flag is consumed even when the user is not logged in.
            if (submitUserInfo) {//上传userInfo信息到H5
                submitUserInfo = false;
                if (LoginParser.get().isLogin()) {
                    String userFromPre = LoginParser.get().getUserFromPre();
                    callJs("getAppUserInfo(" + userFromPre + ")", true);
                }
            }
        }

        // A logged-out user gets the white status bar and no NFC or pending-page handling. A
        // logged-in user gets the blue bar, NFC reading started on every finished page, and the
        // pending web view check.
        if (!LoginParser.get().isLogin()) {
            setStatBarBlue(false);
        } else {
            setStatBarBlue(true);
            //注册nfc监听获取顶层activity
            MaiaHelper.getNFCService().startNfcRead(nfcReadCallback);
            //打开webview界面
            checkOpenWebView();
        }
        zhugeStatistic(url);
    }

    /**
     * Opens the pending URL at most once: the three Finals fields are emptied after launch.
     * showNav is true only for the exact string "true".
     */
    private void checkOpenWebView() {
        if (!TextUtils.isEmpty(Finals.HOME_OPEN_WEBVIEW_URL)) {
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", EncodeUtils.urlDecode(Finals.HOME_OPEN_WEBVIEW_URL));
            bundle.putBoolean("showNav", "true".equals(Finals.HOME_OPEN_WEBVIEW_SHOW_NAV));
            WebViewHelper.get().startJsBridgeWebView(act, bundle);
            Finals.HOME_OPEN_WEBVIEW_URL = "";
            Finals.HOME_OPEN_WEBVIEW_SHOW_NAV = "";
            Finals.HOME_OPEN_WEBVIEW_QUERY = "";
        }
    }

    /**
     * Builds the page name for tracking from the URL's last path segment. For example,
     * ".../detail.html?id=1" gives page "detail.html?id=1" and pageUrl "detail_html". Likewise
     * ".../list.html#top" gives "list_html#top", then cut at "#" to "list_html". Any URL
     * containing "index.html" maps to "personalCenter_html" or "index_html".
     */
    private void zhugeStatistic(String url) {
        String[] urls = url.split("/");
        String pag = urls[(urls.length - 1)];
        String pageUrl = "";
        if (url.contains("index.html")) {
            if (url.contains("personalCenter")) {
                pageUrl = "personalCenter_html";
            } else {
                pageUrl = "index_html";
            }
        } else if (pag.contains("?")) {
            String[] ss = pag.split("\\?");
            if (ss.length > 0) {
                String s = ss[0];
                // A query-bearing segment whose base has no dot leaves pageUrl empty.
                if (s.contains(".")) {
                    pageUrl = s.replace(".", "_");
                }
            }
        } else {
            pageUrl = pag.replace(".", "_");
        }
        if (pageUrl.contains("#")) {
            String[] ss = pageUrl.split("\\#");
            if (ss.length > 0) {
                pageUrl = ss[0];
            }
        }

        // For a logged-in user with a project code, two specific codes map to fixed labels and any
        // other code to a catch-all label. Otherwise the label stays empty.
        String labelStr = "";
        if (LoginParser.get().isLogin()) {
            if (LoginUserUtils.getProjectCode() != null) {
                String projectCode = LoginUserUtils.getProjectCode();
                if (projectCode.equals("35AF4498-B2C2-E211-B6D5-005056AD02C3")) {
                    labelStr = "长楹天街";
                } else if (projectCode.equals("BB48FBA4-295C-E311-8D79-0050568001F7")) {
                    labelStr = "大兴天街";
                } else {
                    labelStr = "其他";
                }
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", pag);
        map.put("pageUrl", pageUrl);
        map.put("labelStr", labelStr);
        MaiaHelper.statisticsTrack("跳转_" + "Android", map);
    }

    /**
     * Starts true, so the first logged-in page load posts nothing, and only a logged-out page
     * triggers a change.
     */
    private boolean isStatBarBlue = true;

    /**
     * The state flag is updated inside the posted task, and only when act is still non-null. Calls
     * made before that task runs compare against the old value and may post again.
     */
    private void setStatBarBlue(final boolean blue) {
        if (blue != isStatBarBlue) {
            MainThreadPostUtils.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(" blue" + blue);
                    if (act != null) {
                        StatusBarColor.setStatusBarColor(act, blue ? R.drawable.stat_bar_color : R.color.white, !blue);
                        isStatBarBlue = blue;
                    }
                }
            });
        }
    }

    /**
     * Activity results that pass the base class's top-activity check are forwarded to CameraUtils
     * together with the bound activity and web view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("requestCode: " + requestCode + " | resultCode:" + resultCode);
        CameraUtils.onActivityResult(act, iMaiaWebView, requestCode, resultCode, data);
    }


    /**
     * Reset only by onPageFinished on the index page.
     */
    private boolean submitUserInfo = true;

    /**
     * These overloads forward directly to the JS bridge service; throughProtocol is passed through
     * unchanged.
     */
    private void callJs(String function, String body) {
        MaiaHelper.getJsBridgeService().callJs(function, body);
    }

    private void callJs(String function, String body, boolean throughProtocol) {
        MaiaHelper.getJsBridgeService().callJs(function, body, throughProtocol);
    }

    private void callJs(String body) {
        MaiaHelper.getJsBridgeService().callJs(body);
    }

    private void callJs(String body, boolean throughProtocol) {
        MaiaHelper.getJsBridgeService().callJs(body, throughProtocol);
    }


}
