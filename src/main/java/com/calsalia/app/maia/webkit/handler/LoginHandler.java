/*
 * Handles the "login" bridge paths for fetching the access token, opening the login screen and
 * logging out, all through the AuthService obtained from RouteProvider. has separately decides
 * whether a URL's host is on an allow list. It picks the production or test list from the AUTH_ENV
 * meta-data of the web view's context. handler dispatches on the path: the token and login paths
 * answer asynchronously from AuthService callbacks, while logout answers immediately.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 登录
 */
public class LoginHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "login";

    private WeakReference<IMaiaWebView> webViewReference;

    private static final String GET_TOKEN = "/getToken";
    private static final String OPEN_LOGIN = "/openLogin";
    private static final String LOGOUT = "/logout";
    /**
     * Hosts used for any non-zero AUTH_ENV; each entry matches the exact host or any subdomain of
     * it.
     */
    String[] testHostWhiteList = {"company-a-sit.example", "company-a-uat.example", "company-a.example","company-b.example","local-offline"};
    /**
     * Hosts used when AUTH_ENV is 0.
     */
    String[] hostWhiteList = {"company-b.example","company-a.example","local-offline"};

    public LoginHandler(IMaiaWebView iMaiaWebView) {
        this.webViewReference = new WeakReference<>(iMaiaWebView);
    }

    /**
     * Returns false for an empty URL or one that yields no message or host; otherwise it returns
     * true only if the host matches a list entry.
     */
    public boolean has(String url) {
        if (!StringUtils.isNotEmpty(url)) {
            LogUtils.w("url为空|" + url);
            return false;
        }
        Message message = WebViewUtils.creatMessage(url);
        if (message == null || !StringUtils.isNotEmpty(message.getHost())) {
            LogUtils.w("message或host为空|" + url + "|" + message);
            return false;
        }
        // AUTH_ENV is read from the context's meta-data and cast to int, so it must be stored as
        // an integer; 0 selects hostWhiteList.
        String[] whiteList;
        //Authorization环境 0-正式环境，其他-测试环境
        int authType = (int) AppUtils.readMetaData(webViewReference.get().getContext(),"AUTH_ENV");
        if (authType == 0){
            whiteList = hostWhiteList;
        }else{
            whiteList = testHostWhiteList;
        }
        LogUtils.d(message.getHost() + "|" + whiteList);
        if (whiteList != null) {
            String messageHost = message.getHost().toLowerCase(Locale.ROOT);
            for (String host : whiteList) {
                String allowedHost = host.toLowerCase(Locale.ROOT);
                // The comparison ignores case and requires a dot before a suffix match: with entry
                // foo.example, "Shop.Foo.Example" matches but "xfoo.example" does not.
                if (messageHost.equals(allowedHost) || messageHost.endsWith("." + allowedHost))
                    return true;
            }
        }
        return false;
    }

    /**
     * A null message and every recognised path return true, even when a guard stops the work
     * early; only an unrecognised path returns false.
     */
    @Override
    public boolean handler(Message message) {
        if (message != null) {
            // Resolved before the path check so all three branches share it; each branch returns
            // early when it is null.
            AuthService authService = RouteProvider.getInstance().getService(AuthService.class);
            if (GET_TOKEN.equals(message.getPath())) {
                if (webViewReference == null || authService == null) {
                    return true;
                }
                IMaiaWebView iMaiaWebView = this.webViewReference.get();
                if (iMaiaWebView == null) {
                    return true;
                }
                LogUtils.w("webViewReference url=" + iMaiaWebView.getUrl());
                authService.getAccessToken(new AuthService.LoginTokenCallback() {
                    @Override
                    public void onSuccess(String token) {
                        Map map = new HashMap();
                        map.put("token", token);
                        // The reply is {"token": token} with status 0.
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), map, 0, "成功", message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        // Non-numeric codes fall back to -1: "401" is sent as 401 and "E01" as -1,
                        // with the service's message and empty data.
                        int code = -1;
                        try {
                            code = Integer.parseInt(errorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HashMap hashMap = new HashMap();
                        BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), hashMap, code, errorMessage, message.isInvokeFromQuickJs());
                    }
                });
            } else if (OPEN_LOGIN.equals(message.getPath())) {
                IMaiaWebView iMaiaWebView = this.webViewReference.get();
                if (iMaiaWebView == null || authService == null) {
                    return true;
                }
                // The login screen is launched from this activity, so the branch stops when the
                // web view is not inside a FragmentActivity.
                FragmentActivity currentActivity = ActivityUtils.findActivity(iMaiaWebView.getWebView(),FragmentActivity.class);
                if (currentActivity == null){
                    return true;
                }

                authService.checkAccessToken(new AuthService.AuthCallback() {
                    // A valid token means no login is needed; this outcome only shows a toast and
                    // sends no callback to the page.
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(iMaiaWebView.getContext(), "应用异常");
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        Postcard loginPostcard = authService.loginPostcard();
                        if (loginPostcard != null) {
                            // The new screen replaces the current task and carries the page's
                            // callback name under login_js_callback; navigation is called with
                            // currentActivity and request code 1501.
                            loginPostcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .withString("login_js_callback", message.getQueryMap().get("callback"))
                                    .navigation(currentActivity, 1501);
                        }
                    }

                    @Override
                    public void onNetworkFailed(String errorCode, String errorMessage) {
                        ToastUtils.show(iMaiaWebView.getContext(), errorMessage);
                    }
                });
            } else if (LOGOUT.equals(message.getPath())) {
                if (webViewReference == null || authService == null) {
                    return true;
                }
                IMaiaWebView iMaiaWebView = this.webViewReference.get();
                if (iMaiaWebView == null) {
                    return true;
                }
                //退出登录
                authService.logout(new AuthService.LogoutCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        
                    }
                });
                // The logout callbacks above are empty and this success reply is sent without
                // waiting, so the page sees status 0 whatever logout reports.
                HashMap hashMap = new HashMap();
                // Without a query map there is no callback name to answer, so the reply is
                // skipped.
                if(message.getQueryMap()!=null){
                    BridgeUtil.requestJsMethod(iMaiaWebView, message.getQueryMap().get("callback"), hashMap, 0, "成功", message.isInvokeFromQuickJs());
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
