/*
 * Handles the "/login" bridge message from a web page: it reads a JSON payload from the "data"
 * query parameter, checks it for a token, asks the host's SSOLoginListener to handle it, and
 * reports the outcome to the page. Each outcome maps to a JsCallback constant whose status and msg
 * requestJsMethod sends to the JavaScript function named in the "callback" query parameter.
 * Messages with any other path are ignored.
 */
package com.calsalia.app.maia.webkit.common;

import androidx.collection.ArrayMap;

import com.google.gson.JsonSyntaxException;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

public class SSOloginProvider {

    private static final String LOGIN = "/login";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_CALLBACK = "callback";

    private SSOloginProvider() {
    }

    private static final class InstanceHolder {
        private static final SSOloginProvider INSTANCE = new SSOloginProvider();
    }

    public static SSOloginProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Outcomes: no data gives 1000, unparsable JSON or a null parse result gives 1001, a missing
     * token 1002, no listener 1003, a listener returning false 1004, and a listener returning true
     * 0. A null message or null query map returns before anything is reported.
     */
    public static void ssoLogin(IMaiaWebView webView, Message message, SSOLoginListener ssoLoginListener) {
        if (message == null) {
            return;
        }
        switch (message.getPath()) {
            case LOGIN:
                if (message.getQueryMap() == null) {
                    return;
                }
                String data = message.getQueryMap().get(PARAM_DATA);
                if (StringUtils.isNotEmpty(data)) {
                    try {
                        SSOloginProvider.SSOLoginInfo ssoLoginInfo = JsonUtils.fromJson(data, SSOloginProvider.SSOLoginInfo.class);
                        // Example: a payload with token "abc" and a listener whose deal returns
                        // true reports status 0; the same payload with deal returning false
                        // reports 1004.
                        if (ssoLoginInfo != null) {
                            //成功的数据类型
                            if (StringUtils.isEmpty(ssoLoginInfo.getToken())) {
                                // An empty token is reported as FAILS_TOKEN_NULL (1002).
                                requestJsMethod(webView, message, JsCallback.FAILS_TOKEN_NULL);
                            } else {
                                if (ssoLoginListener != null) {
                                    if (ssoLoginListener.deal(ssoLoginInfo)) {
                                        requestJsMethod(webView, message, JsCallback.SUCCESS);
                                    } else {
                                        requestJsMethod(webView, message, JsCallback.FAILS_DEAL);
                                    }
                                } else {
                                    requestJsMethod(webView, message, JsCallback.FAILS_NO_DEAL);
                                }
                            }
                        } else {
                            //错误的数据格式
                            requestJsMethod(webView, message, JsCallback.FAILS_DATA_FORMAT);

                        }
                    } catch (JsonSyntaxException e) {
                        // Only JsonSyntaxException is caught here; the error is logged and the
                        // page receives 1001.
                        LogUtils.e(e);
                        //错误的数据格式
                        requestJsMethod(webView, message, JsCallback.FAILS_DATA_FORMAT);
                    }
                } else {
                    //数据为空
                    requestJsMethod(webView, message, JsCallback.FAILS_DATA_EMPTY);
                }
                break;
            default:
                break;
        }
    }


    /**
     * The result reaches the page only when the message carries a non-empty callback parameter;
     * otherwise only the log line records it. The map passed along is always empty, so the page
     * learns the outcome solely from status and msg.
     */
    private static void requestJsMethod(IMaiaWebView webView, Message message, JsCallback jsCallback) {
        if (message != null && message.getQueryMap() != null) {
            ArrayMap<String, Object> arrayMap = new ArrayMap<>();
            String uri = message.getQueryMap().get(PARAM_CALLBACK);
            if (StringUtils.isNotEmpty(uri)) {
                BridgeUtil.requestJsMethod(webView, uri, arrayMap, jsCallback.status, jsCallback.msg, message.isInvokeFromQuickJs());
            }
        }
        LogUtils.d(jsCallback.status + "|" + jsCallback.msg);
    }


    //登录回调
    public interface SSOLoginListener {
        /* @param 登录信息 不为空，token 不为空
         * @return 回调是否处理成功
         */
        boolean deal(SSOloginProvider.SSOLoginInfo ssoLoginInfo);
    }



    /**
     * Target type of the JSON parse; token is its only field, and a non-empty token is the sole
     * condition for handing the payload to the listener.
     */
    public static final class SSOLoginInfo {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Result codes sent to the page: status and msg are passed to the callback, while desc is kept
     * only on the constant.
     */
    private enum JsCallback {

        SUCCESS(0, "成功", "登录成功的状态码"),

        FAILS_DATA_EMPTY(1000, "数据段为空", "JS传⼊的数据段为空"),
        FAILS_DATA_FORMAT(1001, "错误的数据格式", "JS传⼊的数据不是JSON串，或者传⼊的是JSON串但不是Map字典类型"),
        FAILS_TOKEN_NULL(1002, "缺少token信息", "JS传⼊的数据没有token信息"),
        FAILS_NO_DEAL(1003, "接⼊⽅未进⾏处理", "接⼊⽅未进⾏任何逻辑处理"),

        FAILS_DEAL(1004, "由接⼊⽅⾃定义处理失败的错误消息", "接⼊接收到数据处理失败的错误码"),
        ;

        private int status;
        private String msg;
        private String desc;

        JsCallback(int status, String msg, String desc) {
            this.status = status;
            this.msg = msg;
            this.desc = desc;

        }
    }
}
