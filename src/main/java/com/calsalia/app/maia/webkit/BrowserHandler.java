/*
 * Handles "/setTheme" messages from page script that style the navigation bar. It reads a page
 * number, text, bar and status bar colours, and a status bar light-mode flag from the query map,
 * converting hex colours with getColor. For page 0 the values go to the callback; for page 1 they
 * are stored in BundleHandlerContainer. Any other page value ends the call with nothing applied.
 */
package com.calsalia.app.maia.webkit;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;

/**
 * 处理js传递的设置导航栏样式的请求
 * 主要包含文字的颜色,导航栏的颜色,系统状态栏的颜色,以及状态栏亮色模式
 */
public class BrowserHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "browser";

    private static final String SET_THEME = "/setTheme";

    /**
     * May be null, in which case setTheme does nothing.
     */
    private IBroswerCallBack iBroswerCallBack;


    public BrowserHandler (IBroswerCallBack iBrowserCallBack) {
        this.iBroswerCallBack =iBrowserCallBack;
    }

    @Override
    public void handler(Message message) {
        LogUtils.d("handler|"+ JSON.toJSONString(message));
        // Stays -1 if page is missing or not a number, and the check below then rejects it.
        int page = -1;
        switch (message.getPath()){
            case SET_THEME:
                if (iBroswerCallBack == null || message.getQueryMap() == null) return;
                String pageStr = message.getQueryMap().get("page");
                try {
                    page = Integer.parseInt(pageStr);
                }catch (Exception e){

                }
                if (page != 0 && page != 1) {
                    return;
                }
                String textColor = message.getQueryMap().get("textColor");
                String titleBarColor = message.getQueryMap().get("barColor");
                String statusBarColor = message.getQueryMap().get("statusBarColor");
                String statusBarLightMode = message.getQueryMap().get("statusBarLightMode");
                // An absent text or bar colour stays 0, which as ARGB is fully transparent.
                int textInt = 0;
                int barColorInt = 0;
                int statusBarColorInt;
                boolean isBlack_text_color = false;
                if(StringUtils.isNotEmpty(textColor)){
                    textInt = getColor(textColor);
                }
                if(StringUtils.isNotEmpty(titleBarColor)){
                    barColorInt = getColor(titleBarColor);
                }
                // Parsed even when absent, because getColor returns 0 for null.
                statusBarColorInt = getColor(statusBarColor);
                if(StringUtils.isNotEmpty(statusBarLightMode)){
                    try {
                        // parseBoolean does not throw; only "true", in any letter case, gives
                        // true, so the flag is false otherwise.
                        isBlack_text_color = Boolean.parseBoolean(statusBarLightMode);
                    }catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
                if (page == 0) {
                    iBroswerCallBack.setTitle(statusBarColorInt, textInt, barColorInt, isBlack_text_color);
                } else {
                    BundleHandlerContainer.getInstance().setTitleTextColor(textInt);
                    BundleHandlerContainer.getInstance().setTitleBarColor(barColorInt);
                    BundleHandlerContainer.getInstance().setStatusBarColor(statusBarColorInt);
                    BundleHandlerContainer.getInstance().setStatusBarLightMode(isBlack_text_color);

                }
                break;

        }
    }


    /**
     * Accepts RRGGBB or AARRGGBB with no "#"; six digits get alpha 255. For example, "80FF0000"
     * gives alpha 128 and red 255, a half-transparent red. "#FF0000" has 7 characters, so it
     * returns 0, as does a non-hex digit.
     */
    private int getColor(String color) {
        try {
            if (color != null && (color.length() == 6 || color.length() == 8)) {
                int a = 255;
                int r = 0;
                int g = 0;
                int b = 0;
                switch (color.length()) {
                    case 6:
                        r = Integer.parseInt(color.substring(0, 2), 16);
                        g = Integer.parseInt(color.substring(2, 4), 16);
                        b = Integer.parseInt(color.substring(4, 6), 16);
                        break;
                    case 8:
                        a = Integer.parseInt(color.substring(0, 2), 16);
                        r = Integer.parseInt(color.substring(2, 4), 16);
                        g = Integer.parseInt(color.substring(4, 6), 16);
                        b = Integer.parseInt(color.substring(6, 8), 16);
                        break;
                }
                return Color.argb(a, r, g, b);
            }
        } catch (Exception e) {

        }
        return 0;
    }

}
