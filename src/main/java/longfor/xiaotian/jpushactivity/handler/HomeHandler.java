/*
 * Drives the home web page through the IHandler lifecycle hooks. Registering asks for location
 * permission when the user is logged in, clears the launcher badge, reads the local H5 version
 * from the shared rule bean, and uploads logs if storage permission is already held. Stopping
 * republishes the badge count and runs the app version check. If that check decides the H5 cache
 * must be cleared, it sets a reload flag that the next start consumes. Start and stop also
 * register and unregister this handler for the EventBus reload and load-URL events.
 */
package longfor.xiaotian.jpushactivity.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.NFCService;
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

/**
 * Home page handler. When a page finishes it sets the status bar by login state, keeps NFC
 * reading, reopens a pending page and records a page view. It also keeps the app badge, the H5
 * cache version check, the log upload and the device and user info of the index page.
 */
public class HomeHandler extends IHandler {
    private static String TAG = "" + HomeHandler.class.getSimpleName();
    /**
     * Stored again by showUnreadNumber, which onIStop calls with this same field.
     */
    private int unReadCount;
    /**
     * Set by the version check when it clears the cache, then consumed and reset by
     * checkReloadWebView on the next start.
     */
    private boolean isReloadWebView;
    /**
     * While this is null or empty, the clear-cache branch in updateConfigSerive never runs,
     * because that branch requires a non-empty value.
     */
    private String h5LoaclVersion;


    /**
     * One instance is reused, so every finished page passes the same callback to startNfcRead.
     */
    private MaiaNfcReadCallback nfcReadCallback = new MaiaNfcReadCallback() {
        @Override
        public void onRead(NfcBean nfcBean) {
            if (nfcBean != null && !TextUtils.isEmpty(nfcBean.Info)) {
                LogUtils.d("info:[" + nfcBean.Info + "]");
                Bundle bundle = new Bundle();
                // The NFC text is URL-encoded and appended to the scan page address, then opened
                // over whichever activity is on top, which need not be this handler's activity.
                bundle.putString("webUrl", APIConstantUtil.getScanNFCPage() + EncodeUtils.urlEncode(nfcBean.Info));
                WebViewHelper.get().startJsBridgeWebView(TopActivityProvider.getInstance().getTopActivity(), bundle);
            }
        }

        @Override
        public void onFail(int responseCode, String errorMsg) {

        }
    };
    /**
     * Starts true, so a logged-in first page posts no color change; only a change from the last
     * applied color posts one.
     */
    private boolean isStatBarBlue = true;

    @Override
    public void onIRegister(Activity activity, IMaiaWebView iMaiaWebView) {
        //首页定位权限申请
        if (LoginParser.get().isLogin()) {
            // Done before init, whose steps run whether or not the user is logged in.
            PermissionUtils.locationRequestPermission();
        }
        init();
    }

    private void init() {
        //隐藏小红点
        ShortcutBadger.removeCount(act);
        //初始化
        initRuleBean();
        //自动上传日志
        if (PermissionUtils.onlyCheckPermission("android.permission.READ_EXTERNAL_STORAGE") && PermissionUtils.onlyCheckPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Runs only when both storage permissions are already granted; no permission request
            // is made here.
            UpLoadLogUtils.get().uploadLogg();
        }
    }

    private void initRuleBean() {
        LogUtils.d("initRuleBean ruleBean = " + Finals.RULE_BEAN);
        if (Finals.RULE_BEAN != null) {
            // Left unchanged when the rule bean is null, which keeps the clear-cache check off.
            h5LoaclVersion = Finals.RULE_BEAN.getH5Version();
        }
    }

    @Override
    public void onIStart(android.app.Activity activity, IMaiaWebView iMaiaWebView) {
        // Runs before EventBus registration, so a reload flagged during the last stop happens as
        // soon as the page starts again.
        checkReloadWebView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIStop(android.app.Activity activity, IMaiaWebView iMaiaWebView) {
        // Passes the stored count with touch set to true, so a badge update is always posted.
        showUnreadNumber(unReadCount, true);
        // Only touch=true supplies a callback; with false the version check gets null and the
        // cache logic below is skipped.
        updateConfigSerive(true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onIUnRegister(android.app.Activity activity, IMaiaWebView iMaiaWebView) {
        MaiaHelper.statisticsTrack("H5容器销毁_Android");
    }

    @Override
    public void onIResult(ResultMessage message) {
        onActivityResult(message.getRequestCode(), message.getResultCode(), message.getData());
    }


    private void showUnreadNumber(final int count, boolean touch) {
        unReadCount = count;
        // unReadCount was set to count on the line above, so the first test is false here and the
        // update is posted only when touch is true.
        if (unReadCount != count || touch) {
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    // For that one manufacturer with a positive count the badge goes through
                    // BadgeIntentService; a count of zero or less on any device goes to
                    // ShortcutBadger.removeCount.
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
        XiaoTianTool.checkAppVersion(act, touch ? new XiaoTianTool.CheckAppVersionCallback() {
            @Override
            public void onCheckAppVersionCallback(AppVersionBean ruleBean) {
                LogUtils.d("onpause and checkClearCache, localH5Version = " + h5LoaclVersion + ", newH5Version = " + ruleBean.getH5Version());
                // The server's clear flag must equal this fixed value exactly; any other value
                // skips the clear.
                boolean clear = "10A".equals(ruleBean.getH5ClearCache());
                // All three must hold: a known local version, the clear flag, and
                // CommonUtil.isClearCache judging the pair. The local version then advances, so
                // the same new version does not clear the cache a second time.
                if (!TextUtils.isEmpty(h5LoaclVersion) && clear && CommonUtil.isClearCache(h5LoaclVersion, ruleBean.getH5Version())) {
                    h5LoaclVersion = ruleBean.getH5Version();
                    WebCacheUtils.cleanCache(act);
                    // The reload is deferred to checkReloadWebView on the next onIStart.
                    isReloadWebView = true;
                }
            }
        } : null);
    }

    private void checkReloadWebView() {
        if (isReloadWebView) {
            // The flag is cleared before reloading, so one flag gives exactly one reload.
            isReloadWebView = false;
            reloadWebView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadWebView(ReloadWrap message) {
        reloadWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadWebView(LoadUrlWrap message) {
        // loadUrl and reload in IHandler do nothing while the handler has no bound activity and
        // web view.
        loadUrl(message.getUrl(), message.getExtraHeaders());
    }

    private void reloadWebView() {
        reload();
    }

    @Override
    public void onPageFinished(String url) {
        if (act != null && !TextUtils.isEmpty(url)) {
            LogUtils.d("onPageFinished url=" + url);
            //首页加载完成后 给H5 传deviceId 给getDeviceId 方法
            if (url.equals(APIConstantUtil.getIndexPage())) {
                if (App.getInstance() != null) {
                    String deviceId = PhoneUtils.getDeviceId(App.getInstance());
                    if (!TextUtils.isEmpty(deviceId)) {
                        callJs("getDeviceId", deviceId, true);
                    }
                }
                // One-shot per handler. The flag is cleared even when the user is not logged in,
                // so a later index load by this instance does not retry.
                if (submitUserInfo) {//上传userInfo信息到H5
                    submitUserInfo = false;
                    if (LoginParser.get().isLogin()) {
                        String userFromPre = LoginParser.get().getUserFromPre();
                        // The stored user string is inserted as the call's argument text, so it
                        // must already be a valid JS expression.
                        callJs("getAppUserInfo(" + userFromPre + ")", true);
                    }
                }
            }

            //进入首页逻辑
            if (!LoginParser.get().isLogin()) {
                //未登录状态黑色状态栏
                setStatBarBlue(false);
            } else {
                //登录状态蓝色状态栏
                setStatBarBlue(true);
                //nfc常驻
                NFCService nfcService = MaiaHelper.getNFCService();
                if (nfcService != null) {
                    // Called on every finished page while logged in.
                    nfcService.startNfcRead(nfcReadCallback);
                }
                //打开小程序，返回工作台，此时在打开一个webview提示页时，再点击打开小程序，再回到工作台，自动弹出之前的webview提示框
                checkOpenWebView();
            }
            // Runs for every non-empty url, whether or not the user is logged in.
            zhugeStatistic(url);
        }
    }

    private void checkOpenWebView() {
        if (!TextUtils.isEmpty(Finals.HOME_OPEN_WEBVIEW_URL)) {
            Bundle args = new Bundle();
            // The pending URL is stored encoded and is decoded before opening; showNav is true
            // only for the exact string "true".
            args.putString("webUrl", EncodeUtils.urlDecode(Finals.HOME_OPEN_WEBVIEW_URL));
            args.putBoolean("showNav", "true".equals(Finals.HOME_OPEN_WEBVIEW_SHOW_NAV));
            WebViewHelper.get().startJsBridgeWebView(act, args);

            //恢复初始数据
            Finals.HOME_OPEN_WEBVIEW_URL = "";
            // Clearing these fields makes the check above fail on later pages, so the pending page
            // opens only once.
            Finals.HOME_OPEN_WEBVIEW_SHOW_NAV = "";
            Finals.HOME_OPEN_WEBVIEW_QUERY = "";
        }
    }

    /**
     * Builds a page-view event from the url. For example, ".../detail.html?id=1" gives page
     * "detail.html?id=1" and pageUrl "detail_html". ".../list.html#top" gives "list_html#top",
     * which is then cut at "#" to "list_html". Any url containing "index.html" maps to one of two
     * fixed names.
     */
    private void zhugeStatistic(String url) {
        String[] strings = url.split("/");
        String page = strings[strings.length - 1];
        String pageUrl = "";
        String label = "";
        if (url.contains("index.html")) {
            if (url.contains("personalCenter")) {
                pageUrl = "personalCenter_html";
            } else {
                pageUrl = "index_html";
            }
        } else if (page.contains("?")) {
            String[] substring = page.split("\\?");
            if (substring.length > 0) {
                String only = substring[0];
                // If the part before the query has no dot, pageUrl stays empty.
                if (only.contains("."))
                    pageUrl = only.replace(".", "_");
            }
        } else {
            pageUrl = page.replace(".", "_");
        }
        if (pageUrl.contains("#")) {
            String[] split = pageUrl.split("\\#");
            if (split.length > 0)
                pageUrl = split[0];
        }

        if (LoginParser.get().isLogin()) {
            // label stays empty when logged out or when no project code is stored; the two known
            // codes pick fixed labels and any other code gets the generic one.
            if (LoginUserUtils.getProjectCode() != null) {
                String code = LoginUserUtils.getProjectCode();
                if ("35AF4498-B2C2-E211-B6D5-005056AD02C3".equals(code))
                    label = "长楹天街";
                else if ("BB48FBA4-295C-E311-8D79-0050568001F7".equals(code))
                    label = "大兴天街";
                else
                    label = "其他";
            }
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("page", page);
        properties.put("pageUrl", pageUrl);
        properties.put("labelStr", label);
        MaiaHelper.statisticsTrack("跳转_Android", properties);
    }

    private void setStatBarBlue(boolean blue) {
        // Compared with the last color applied, not the last one requested, because isStatBarBlue
        // changes only inside the posted runnable.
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("requestCode: " + requestCode + " | resultCode:" + resultCode);
        // Reached through onIResult, which IHandler calls only while this handler's activity is on
        // top.
        CameraUtils.onActivityResult(act, iMaiaWebView, requestCode, resultCode, data);
    }

    /**
     * Starts true, so the first index-page load of this instance sends the user info.
     */
    private boolean submitUserInfo = true;

    private void callJs(String strMethod, String strParam) {
        MaiaHelper.getJsBridgeService().callJs(strMethod, strParam);
    }

    private void callJs(String strMethod, String strParam, boolean preLoad) {
        MaiaHelper.getJsBridgeService().callJs(strMethod, strParam, preLoad);
    }

    private void callJs(String strParam) {
        MaiaHelper.getJsBridgeService().callJs(strParam);
    }

    /**
     * Sends a whole JS call string with the preload flag; the user info call above uses this form.
     */
    private void callJs(String strParam, boolean preLoad) {
        MaiaHelper.getJsBridgeService().callJs(strParam, preLoad);
    }
}
