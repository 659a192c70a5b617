/*
 * Handles the "/canScreenShot" bridge route sent from web content: it reads the "state" query
 * value, turns the web view's screenshot setting on or off, and reports the outcome to the page's
 * named JavaScript callback through BridgeUtil. Any other path returns false, which leaves the
 * message unhandled.
 */
package com.calsalia.app.maia.webkit.handler;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;

/**
 *  <pre>
 *     desc   : logr 日志
 *  </pre>
 */
public class LogrHandler implements IBridgehandler {

    public final static String HANDLER_NAME = "logr";
    /**
     * 是否允许截屏
     */
    private final static String CAN_SCREENSHOT = "/canScreenShot";


    /**
     * Held weakly so this handler does not keep the web view alive; get() yields null once the
     * view has been collected.
     */
    private WeakReference<IMaiaWebView> mWebViewReference;

    public LogrHandler(IMaiaWebView webView) {
        mWebViewReference = new WeakReference<>(webView);
    }


    @Override
    public boolean handler(Message message) {
        LogUtils.d("handler|" + JSON.toJSONString(message));
        switch (message.getPath()) {
            case CAN_SCREENSHOT:
                if (mWebViewReference == null) {
                    return false;
                }
                IMaiaWebView webView = mWebViewReference.get();
                String state = message.getQueryMap().get("state");
                if (!StringUtils.isEmpty(state)) {
                    // Only the exact strings "0" and "1" pass, and each is answered with code 0:
                    // "1" turns screenshots on and "0" turns them off. Values such as "2" or
                    // "true" get code 1000.
                    if ("0".equals(state) || "1".equals(state)) {
                        webView.setScreenShot(Integer.parseInt(state) == 1);
                        BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 0, "成功", message.isInvokeFromQuickJs());
                    } else {
                        BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 1000, "state传参非法", message.isInvokeFromQuickJs());
                    }
                } else {
                    BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 1000, "state传参非法", message.isInvokeFromQuickJs());
                }
                // Returns true even for an invalid state, because the error has already gone to
                // the callback.
                return true;
            default:
                break;
        }
        return false;
    }

}
