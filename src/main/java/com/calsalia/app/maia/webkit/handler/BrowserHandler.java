/*
 * Serves the web bridge's "browser" calls: "/setTheme" applies title bar and status bar colours,
 * and "/canIUse" tells the page whether another bridge call is supported. For setTheme, page 0
 * passes the parsed colours straight to the IBroswerCallBack, while page 1 stores them in the
 * BundleHandlerContainer singleton; other page values change nothing and send no reply. canIUse
 * parses the query's url into a Message, looks up the handler registered under its host in the web
 * view's handler map, and uses checkMethods to find a declared field whose value equals the path.
 * getColor turns six- or eight-digit hex strings into colour ints.
 */
package com.calsalia.app.maia.webkit.handler;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorInt;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.IBroswerCallBack;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class BrowserHandler implements IBridgehandler {
        public static final String HANDLER_NAME = "browser";
        private WeakReference<IMaiaWebView> mWebViewReference;
        private static final String SET_THEME = "/setTheme";
        private static final String CAN_IUSE = "/canIUse";
        private IBroswerCallBack iBroswerCallBack;
        public BrowserHandler(IMaiaWebView webView, IBroswerCallBack broswerCallBack) {
            mWebViewReference = new WeakReference<>(webView);
            iBroswerCallBack = broswerCallBack;
        }

        @Override
        public boolean handler(Message message) {
            LogUtils.d("handler|" + JSON.toJSONString(message));
            switch (message.getPath()) {
                case SET_THEME:
                    // Without a callback or query map the call is still reported as handled and
                    // nothing changes.
                    if (iBroswerCallBack != null) {
                        if (message.getQueryMap() != null) {
                            String pageStr = message.getQueryMap().get("page");
                            // A missing or non-numeric page stays -1 and falls to the default
                            // branch, so nothing is applied.
                            int page = -1;
                            try {
                                page = Integer.parseInt(pageStr);
                            } catch (Exception e) {
                            }
                            switch (page) {
                                case 0:
                                case 1:
                                    // Any colour left out of the query stays 0, a fully
                                    // transparent black as a colour int.
                                    @ColorInt int textColor = 0, statusBarColor = 0, barColor = 0;
                                    boolean lightMode = false;
                                    String textColorStr = message.getQueryMap().get("textColor");
                                    String barColorStr = message.getQueryMap().get("barColor");
                                    String statusBarColorStr = message.getQueryMap().get("statusBarColor");
                                    String statusBarLightModeStr = message.getQueryMap().get("statusBarLightMode");
                                    if (StringUtils.isNotEmpty(textColorStr)) {
                                        textColor = getColor(textColorStr);
                                    }
                                    if (StringUtils.isNotEmpty(barColorStr)) {
                                        barColor = getColor(barColorStr);
                                    }
                                    if (StringUtils.isNotEmpty(statusBarColorStr)) {
                                        statusBarColor = getColor(statusBarColorStr);
                                    } else {
                                        // With an empty or missing value getColor returns 0, the
                                        // same as leaving statusBarColor at its default.
                                        statusBarColor = getColor(statusBarColorStr);
                                    }
                                    if (StringUtils.isNotEmpty(statusBarLightModeStr)) {
                                        try {
                                            // parseBoolean gives true only for "true" in any
                                            // letter case; "1" or "yes" give false.
                                            lightMode = Boolean.parseBoolean(statusBarLightModeStr);
                                        } catch (Exception e) {
                                            LogUtils.e(e);
                                        }
                                    }
                                    if (page == 0) {
                                        iBroswerCallBack.setTitle(statusBarColor, textColor, barColor, lightMode);
                                    } else {
                                        // Page 1 values go to the shared container rather than to
                                        // the callback.
                                        BundleHandlerContainer.getInstance().setTitleTextColor(textColor);
                                        BundleHandlerContainer.getInstance().setTitleBarColor(barColor);
                                        BundleHandlerContainer.getInstance().setStatusBarColor(statusBarColor);
                                        BundleHandlerContainer.getInstance().setStatusBarLightMode(lightMode);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case CAN_IUSE:
                    if (mWebViewReference == null) {
                        return false;
                    }
                    IMaiaWebView webView = mWebViewReference.get();
                    View view = webView.getWebView();
                    // The handler map is taken from whichever bridge web view type backs this
                    // IMaiaWebView.
                    Map<String, IBridgehandler> bridgehandlerMap = view instanceof BridgeX5WebView
                            ? ((BridgeX5WebView) view).getMessageHandlers() : ((BridgeWebView) view).getMessageHandlers();
                    String url = message.getQueryMap().get("url");
                    // An empty url replies with code 1000 and skips the lookup.
                    if (TextUtils.isEmpty(url)) {
                        BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 1000, "url传参非法", message.isInvokeFromQuickJs());
                    } else {
                        Message messageTemp = WebViewUtils.creatMessage(url);
                        // The url's host selects the handler by its registered name; an unknown
                        // host replies 1001.
                        IBridgehandler bridgehandler = bridgehandlerMap.get(messageTemp.getHost());
                        if (bridgehandler == null || bridgehandler.getClass() == null) {
                            BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 1001, "不支持此功能", message.isInvokeFromQuickJs());
                        } else {
                            // Code 0 means a matching field was found; otherwise 1001, the same
                            // reply as an unknown host.
                            if (checkMethods(messageTemp, bridgehandler)) {
                                BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 0, "成功", message.isInvokeFromQuickJs());

                            } else {
                                BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), null, 1001, "不支持此功能", message.isInvokeFromQuickJs());

                            }

                        }

                    }

                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Looks only at fields declared by the handler's own class, static and instance alike, and
         * compares each non-null value's toString() with the path. For AudioHandler, RECORD holds
         * "/record", so the path "/record" matches, while "/play" matches none of its fields and
         * gives false. Any reflection error is logged and counts as no match.
         */
        private boolean checkMethods(Message messageTemp, IBridgehandler bridgehandler) {
            try {
                Class cls = bridgehandler.getClass();
                Field[] fields = cls.getDeclaredFields();
                if (fields != null) {
                    for (Field field : fields) {
                        // Path constants are private, so without this field.get would throw
                        // IllegalAccessException.
                        field.setAccessible(true);
                        Object o = field.get(bridgehandler);
                        if (o != null&& o .toString().equals(messageTemp.getPath())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            return false;
        }

        @ColorInt
        private int getColor(String colorStr) {
            // Only 6 (RRGGBB) or 8 (AARRGGBB) hex digits are accepted, with no leading '#';
            // "#FF0000" has 7 characters and returns 0.
            if (colorStr != null && (colorStr.length() == 6 || colorStr.length() == 8)) {
                @ColorInt int color = 0;
                int alpha = 255, red = 0, green = 0, blue = 0;
                try {
                    switch (colorStr.length()) {
                        case 8:
                            // For "80FF0000": alpha 0x80 = 128, red 255, green 0, blue 0, giving
                            // Color.argb(128, 255, 0, 0).
                            alpha = Integer.parseInt(colorStr.substring(0, 2), 16);
                            red = Integer.parseInt(colorStr.substring(2, 4), 16);
                            green = Integer.parseInt(colorStr.substring(4, 6), 16);
                            blue = Integer.parseInt(colorStr.substring(6, 8), 16);
                            break;
                        case 6:
                            // Six digits keep alpha at 255, so "00FF00" becomes opaque green.
                            red = Integer.parseInt(colorStr.substring(0, 2), 16);
                            green = Integer.parseInt(colorStr.substring(2, 4), 16);
                            blue = Integer.parseInt(colorStr.substring(4, 6), 16);
                            break;
                        default:
                            break;
                    }
                    // A non-hex digit makes parseInt throw before this line, so color stays 0.
                    color = Color.argb(alpha, red, green, blue);
                } catch (Exception e) {

                }
                return color;
            }
            return 0;
        }
    }
