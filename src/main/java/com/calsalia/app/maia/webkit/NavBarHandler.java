/*
 * Dispatches navBar bridge messages by path. /buttons parses JSON arrays of ButtonBean from the
 * left and right query values and forwards them to the callback. /title applies a numeric title
 * mode and title text, and /setMode and /getMode set or report a mode through the callback. The
 * title mode set here is also written into the BundleHandlerContainer singleton, where
 * NavigationHandler reads it when opening a new web page. Each branch does nothing when the
 * callback is absent, and parse failures are logged rather than thrown, so a bad value from the
 * page leaves that setting unchanged.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航栏操作
 */
public class NavBarHandler implements IBridgehandler {

    /**
     * Name identifying this handler; the path constants below are compared with Message.getPath()
     * by exact string match in the switch.
     */
    public static final String HANDLER_NAME = "navBar";

    private static final String BUTTONS = "/buttons";

    private static final String TITLE = "/title";

    private static final String SET_MODE = "/setMode";

    private static final String GET_MODE = "/getMode";

    private IMaiaWebView maiaWebView;

    private Context ctx;

    private INavBarCallBack iNavBarCallBack;

    public NavBarHandler(final IMaiaWebView maiaWebView, INavBarCallBack iNavBarCallBack) {
        this.maiaWebView = maiaWebView;
        // The context is taken once at construction, so maiaWebView must be non-null when this
        // handler is built.
        this.ctx = maiaWebView.getContext();
        this.iNavBarCallBack = iNavBarCallBack;
    }

    @Override
    public void handler(Message msg) {
        LogUtils.d("handler|" + JSON.toJSONString(msg));
        String path = msg.getPath();
        // A switch on a String throws NullPointerException for a null path; unknown paths fall to
        // default and are ignored.
        switch (path) {
            case BUTTONS:
                if (iNavBarCallBack != null && msg.getQueryMap() != null) {
                    String left = msg.getQueryMap().get("left");
                    String right = msg.getQueryMap().get("right");
                    // Maia#buttons 设置左右按钮
                    List<ButtonBean> leftButtons = null;
                    List<ButtonBean> rightButtons = null;
                    // Each side is parsed on its own: a missing or empty value skips that side,
                    // and malformed JSON leaves the list null after logging, so the per-side
                    // setter is not called.
                    if (!TextUtils.isEmpty(left)) {
                        try {
                            LogUtils.d("leftJson|" + left);
                            leftButtons = JSON.parseArray(left, ButtonBean.class);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        if (leftButtons != null) {
                            iNavBarCallBack.setLeftButtons(leftButtons);
                        }
                    }
                    if (!TextUtils.isEmpty(right)) {
                        try {
                            LogUtils.d("rightJson|" + right);
                            rightButtons = JSON.parseArray(right, ButtonBean.class);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        if (rightButtons != null) {
                            iNavBarCallBack.setRightButtons(rightButtons);
                        }
                    }

                    // The combined call fires when at least one side parsed, and the other may be
                    // null: left="[...]" with right absent gives setButtons(list, null).
                    if (leftButtons != null || rightButtons != null) {
                        iNavBarCallBack.setButtons(leftButtons, rightButtons);
                    }
                }
                break;
            case TITLE:
                if (iNavBarCallBack != null && msg.getQueryMap() != null) {
                    String title = msg.getQueryMap().get("title");
                    String mode = msg.getQueryMap().get("mode");
                    String titleRightImage = msg.getQueryMap().get("titleRightImage");
                    // Defaults to 0 when no mode is given, so a /title call without mode resets
                    // the stored mode to 0.
                    int titleMode = 0;
                    if (!TextUtils.isEmpty(mode)) {
                        try {
                            // A non-numeric mode throws here before either store, so the shared
                            // container and the callback both keep their previous mode.
                            titleMode = Integer.parseInt(mode);
                            BundleHandlerContainer.getInstance().setTitleMode(titleMode);
                            iNavBarCallBack.setTitleMode(titleMode, titleRightImage);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    } else {
                        try {
                            BundleHandlerContainer.getInstance().setTitleMode(titleMode);
                            iNavBarCallBack.setTitleMode(titleMode, titleRightImage);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }

                    // Title text is applied after the mode and only when non-empty, so a mode-only
                    // call leaves the current title as it is.
                    if (!TextUtils.isEmpty(title)) {
                        iNavBarCallBack.setTitle(title);
                    }

                }
                break;
            case SET_MODE:
                if (iNavBarCallBack != null && msg.getQueryMap() != null) {
                    String mode = (String) msg.getQueryMap().get("mode");
                    // Unlike /title, an absent mode does nothing here, and this mode is not copied
                    // into BundleHandlerContainer.
                    if (!TextUtils.isEmpty(mode)) {
                        try {
                            int titleMode = Integer.parseInt(mode);
                            iNavBarCallBack.setMode(titleMode);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                }
                break;
            case GET_MODE:
                if (iNavBarCallBack != null) {
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    // Status is always the string "0". The mode is whatever getMode returns for
                    // this message, sent as a string to the JS function named by the callback
                    // query value.
                    resultMap.put("status", String.valueOf(0));
                    resultMap.put("mode", String.valueOf(iNavBarCallBack.getMode(msg)));
                    if ((maiaWebView instanceof IMaiaWebView)) {
                        BridgeUtil.requestJsMethod(
                                maiaWebView, msg.getQueryMap().get("callback"), resultMap);
                    }
                }
                break;
            default:
                break;
        }
    }
}
