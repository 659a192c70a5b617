/*
 * Bridges calls from the embedded web page into native actions: session changes through
 * LoginParser, phone calls after a permission check, cache clearing and size queries, share web
 * views, external upgrade links, and two payment flows through a WeChat mini program or the cash
 * register SDK. Answers go back to the page through the callJs helpers, which hand a JS function
 * name and argument to the Maia JS bridge service. Methods annotated with JavascriptInterface are
 * called on a WebView worker thread, so loginData, href and quitLogin post their work to the main
 * thread first. jsToPay and DYPaySDK share the static Finals.JSTOPAY_NOTIFY field, which the first
 * sets and the second clears.
 */
package longfor.xiaotian.jpushactivity.jsinterface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.FunType;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calreno.cashregistersdk.CashregisterSDK;
import com.calreno.cashregistersdk.bean.EventMessage;
import com.calreno.cashregistersdk.constant.ENVIR;
import com.calreno.cashregistersdk.listener.PayListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.MyDataCleanManager;
import longfor.xiaotian.jpushactivity.tool.PermissionUtils;
import longfor.xiaotian.jpushactivity.tool.WebCacheUtils;
import longfor.xiaotian.jpushactivity.tool.XiaoTianTool;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeJSInterface implements JSInterface {
    @JavascriptInterface
    @Override
    public void uploadLog(final String jsonObject) {
    }

    @Override
    @JavascriptInterface
    public void loginData(String data) {
        LogUtils.d("data:" + data);
        // The raw data string is passed unparsed to LoginParser.onLogin, which runs on the main
        // thread.
        MainThreadPostUtils.post(() -> LoginParser.get().onLogin(data));
    }

    @Override
    @JavascriptInterface
    public void phone(final String phone) {
        LogUtils.d("phone:" + phone);
        // The top activity is cast to FragmentActivity for the permission helper; the call is
        // placed only if CALL_PHONE is granted, otherwise the user gets a toast asking for it.
        PermissionUtils.checkPermission((FragmentActivity) TopActivityProvider.getInstance().getTopActivity(), Manifest.permission.CALL_PHONE, new PermissionUtils.Result() {
            @Override
            public void onResult(boolean aBoolean) {
                if (aBoolean) {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    // ACTION_CALL with a tel: URI dials directly instead of opening the dialer,
                    // which is why CALL_PHONE is needed; a phone value of 12345 becomes tel:12345.
                    phoneIntent.setData(Uri.parse("tel:" + phone));
                    TopActivityProvider.getInstance().getTopActivity().startActivity(phoneIntent);
                } else {
                    MainThreadPostUtils.toast("请允许拨打电话权限");
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void clearCache() {
        LogUtils.d("clearCache:");
        // The toast is queued before cleanCache runs on the calling thread.
        MainThreadPostUtils.toast("清除成功！");
        WebCacheUtils.cleanCache(App.getInstance());
    }

    @Override
    @JavascriptInterface
    public void href(final String url) {
        LogUtils.d("href:" + url);
        MainThreadPostUtils.post(() -> {
            // A JSON argument carries share details; any other string is used as the page address
            // itself.
            if (XiaoTianTool.isJson(url)) {
                try {
                    String webUrl = null;
                    String adTitle = null;
                    String imgUrl = null;
                    String adContent = null;
                    // Each of the four keys is read only if present, so missing ones stay null in
                    // the bundle; {"url":"u","adTitle":"t"} gives webUrl u, adTitle t and null
                    // imgUrl and adContent. Malformed JSON is only printed and nothing opens.
                    JSONObject jsonObject = new JSONObject(url);
                    if (jsonObject.has("url"))
                        webUrl = jsonObject.optString("url");
                    if (jsonObject.has("adTitle"))
                        adTitle = jsonObject.optString("adTitle");
                    if (jsonObject.has("imgUrl"))
                        imgUrl = jsonObject.optString("imgUrl");
                    if (jsonObject.has("adContent"))
                        adContent = jsonObject.optString("adContent");
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", webUrl);
                    bundle.putString("adTitle", adTitle);
                    bundle.putString("imgUrl", imgUrl);
                    bundle.putString("adContent", adContent);
                    WebViewHelper.get().startShareWebView(TopActivityProvider.getInstance().getTopActivity(), bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", url);
                WebViewHelper.get().startShareWebView(TopActivityProvider.getInstance().getTopActivity(), bundle);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void dbNumber(String number) {
        LogUtils.d("dbNumber:" + number);
        // The number must be a decimal integer string such as "3"; any other text makes parseInt
        // throw NumberFormatException back to the caller.
        showUnreadNumber(Integer.parseInt(number), false);
    }

    @Override
    @JavascriptInterface
    public void BeginUpgrade(String url) {
        //home页的升级
        LogUtils.d("BeginUpgrade:" + url);
        // The upgrade URL is opened by whatever app handles ACTION_VIEW for it, such as a browser.
        Intent intentForm = new Intent("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intentForm.setData(content_url);
        TopActivityProvider.getInstance().getTopActivity().startActivity(intentForm);
    }

    @Override
    @JavascriptInterface
    public void quitLogin() {
        //退出登陆
        LogUtils.d("quitLogin");
        MainThreadPostUtils.post(() -> {
            // The session is cleared before loginOut triggers the reload, so the reload comes
            // after logout.
            LoginParser.get().onLogout();
            loginOut();
        });
    }

    @Override
    @JavascriptInterface
    public void getCacheSize() {
        LogUtils.d("getCacheSize");
        // Replies through the page's initCacheSize function with the measured size, which is null
        // when measuring failed.
        callJs("initCacheSize", getCacheSi());
    }

    @Override
    @JavascriptInterface
    public void getVersion() {
        LogUtils.d("getVersion");
        // Replies through the page's queryVersion function with the local app version constant.
        callJs("queryVersion", Finals.LOCAL_APP_VERSION);
    }

    //调用微信小程序支付
    @Override
    @JavascriptInterface
    public void jsToPay(String path, String notify, String appUserName) {
        LogUtils.i("appUserName: " + appUserName);
        final String APP_ID = Finals.APP_ID_WECHAT; // 填应用AppId
        LogUtils.i("path: " + path + " APP_ID_WECHAT:" + APP_ID);
        // Stores the page's notify address in a shared static field that DYPaySDK resets to null.
        Finals.JSTOPAY_NOTIFY = notify;
        LogUtils.i("notify: " + notify);
        // The API is bound to the top activity and the app's WeChat AppId; appUserName picks the
        // mini program and path the page inside it.
        IWXAPI api = WXAPIFactory.createWXAPI(TopActivityProvider.getInstance().getTopActivity(), APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appUserName;

        req.path = path; // path为H5传过来的字段
        // Always opens the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // sendReq only reports whether the request was handed to WeChat; the result is logged, not
        // returned to the page.
        boolean r = api.sendReq(req); // 发送微信
        LogUtils.i("wx send r: " + r);
    }

    //大洋乐车宝支付
    @Override
    @JavascriptInterface
    public void DYPaySDK(String passInfo, String notify) {
        LogUtils.i("passInfo: " + passInfo + "  | notify：" + notify);
        Finals.JSTOPAY_NOTIFY = null;
        CashregisterSDK sdk = CashregisterSDK.getInstance();
        // The SDK is initialised on every call with the top activity and WeChat AppId, then set to
        // its PRO environment before paying.
        sdk.init(TopActivityProvider.getInstance().getTopActivity(), Finals.APP_ID_WECHAT);
        sdk.setEnvironment(ENVIR.PRO);
        //设置收银台背景色
        sdk.setBgColor(Color.parseColor("#00574B"));
        // passInfo goes to the SDK unchanged; success and failure are handled alike, by opening
        // the notify page.
        sdk.checkOrderInfoAndPay(passInfo, new PayListener() {
            @Override
            public void onSuccess(EventMessage eventMessage) {
                Bundle bundle = new Bundle();
                bundle.putString("url", notify);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target page and
                // closes everything above it instead of stacking a new copy.
                MaiaHelper.getJsBridgeService().openPageWithFlag(
                        TopActivityProvider.getInstance().getTopActivity(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            @Override
            public void onFailed(EventMessage eventMessage) {
                Bundle bundle = new Bundle();
                bundle.putString("url", notify);
                MaiaHelper.getJsBridgeService().openPageWithFlag(
                        TopActivityProvider.getInstance().getTopActivity(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
    }

    /**
     * The four callJs overloads differ only in whether a function name is given and whether the
     * call is sticky; each forwards to the shared JS bridge service.
     */
    private void callJs(final String strMethod, final String strParam) {
        MaiaHelper.getJsBridgeService().callJs(strMethod, strParam);
    }

    private void callJs(final String strMethod, final String strParam, boolean sticky) {
        MaiaHelper.getJsBridgeService().callJs(strMethod, strParam, sticky);
    }

    private void callJs(final String strParam) {
        MaiaHelper.getJsBridgeService().callJs(strParam);
    }

    private void callJs(final String strParam, boolean sticky) {
        MaiaHelper.getJsBridgeService().callJs(strParam, sticky);
    }

    private String getCacheSi() {
        // Any exception while measuring is printed and swallowed, leaving null as the result.
        String cacheSize = null;
        try {
            cacheSize = MyDataCleanManager.getTotalCacheSize(TopActivityProvider.getInstance().getTopActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    private void showUnreadNumber(final int number, boolean showDot) {
        if (showDot) {
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    private void loginOut() {
        LogUtils.d("loginOut  ");
        MaiaHelper.getJsBridgeService().call(FunType.reload);
        // The single-argument callJs is given a javascript: URL forcing a full page reload, in
        // addition to the bridge's own reload call.
        callJs("javascript:window.location.reload(true)");
        showUnreadNumber(0, false);
    }

}
