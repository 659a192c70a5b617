/*
 * Applies navigation-bar requests from a web page to the native bar through an INavBarCallBack.
 * Left, right and center buttons arrive as JSON arrays in query parameters and are parsed with
 * fastjson into ButtonBean lists. Mode and title requests parse integer modes, and the title mode
 * is also stored in the BundleHandlerContainer singleton. Only getMode replies to the page.
 * Handled paths return true even when the callback or query map is missing, so such requests are
 * dropped quietly; only unknown paths return false.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.INavBarCallBack;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavBarHandler implements IBridgehandler {
  /** handler name */
  public static final String HANDLER_NAME = "navBar";
  private static final String BUTTONS = "/buttons";
  private static final String CENTER_BUTTONS = "/centerButtons";
  private static final String SET_MODE = "/setMode";
  private static final String GET_MODE = "/getMode";
  private static final String TITLE = "/title";
  /**
   * May be null; every branch checks it first and returns true without doing anything.
   */
  private INavBarCallBack iNavBarCallBack;
  private Context ctx;
  private IMaiaWebView maiaWebView;

  /**
   * getContext() is called immediately, so maiaWebView must be non-null at construction.
   */
  public NavBarHandler(final IMaiaWebView maiaWebView, INavBarCallBack callBack) {
    this.maiaWebView = maiaWebView;
    this.ctx = maiaWebView.getContext();
    this.iNavBarCallBack = callBack;
  }

  @Override
  public boolean handler(Message message) {
    // Logs the whole message serialized as JSON on every request, before dispatch.
    LogUtils.d("handler|" + JSON.toJSONString(message));
    switch (message.getPath()) {
      case BUTTONS:
        if (iNavBarCallBack == null) {
          return true;
        }

        if (message.getQueryMap() == null) {
          return true;
        }
        String leftJson = message.getQueryMap().get("left");
        String rightJson = message.getQueryMap().get("right");
        List<ButtonBean> leftButtons = null;
        List<ButtonBean> rightButtons = null;
        if (!TextUtils.isEmpty(leftJson)) {
          try {
            LogUtils.d("leftJson|" + leftJson);
            leftButtons = JSON.parseArray(leftJson, ButtonBean.class);
          } catch (Exception e) {
            LogUtils.e(e);
          }
          // Only the first left button is checked: [{"action":"backclose"}] gets a default title,
          // while [{"action":"share"},{"action":"backclose"}] is left untouched, and a non-empty
          // title is kept.
          if (leftButtons != null && !leftButtons.isEmpty() && TextUtils.equals(leftButtons.get(0).getAction(), "backclose")) {
            ButtonBean buttonBean = leftButtons.get(0);
            String title = buttonBean.getTitle();
            buttonBean.setTitle(!TextUtils.isEmpty(title) ? title : "返回");
          }
          // leftButtons stays null when the JSON is empty or fails to parse; an empty array "[]"
          // parses to an empty list and is still passed on.
          if (leftButtons != null) {
            iNavBarCallBack.setLeftButtons(leftButtons);
          }
        }
        if (!TextUtils.isEmpty(rightJson)) {
          try {
            LogUtils.d("rightJson|" + rightJson);
            rightButtons = JSON.parseArray(rightJson, ButtonBean.class);
          } catch (Exception e) {
            LogUtils.e(e);
          }
          if (rightButtons != null) {
            iNavBarCallBack.setRightButtons(rightButtons);
          }
        }
        // After the per-side setters, setButtons receives both lists with false; a side that was
        // absent or unparsable passes null. For example, a message with only "right" results in
        // setButtons(null, right, false).
        if (leftButtons != null || rightButtons != null) {
          iNavBarCallBack.setButtons(leftButtons, rightButtons, false);
        }
        return true;
      case CENTER_BUTTONS:
        if (iNavBarCallBack == null) {
          return true;
        }

        if (message.getQueryMap() == null) {
          return true;
        }

        String buttonsJson = message.getQueryMap().get("buttons");
        List<ButtonBean> buttons  = null;
        if (!TextUtils.isEmpty(buttonsJson)) {
          try {
            LogUtils.d("rightJson|" + buttonsJson);
            buttons = JSON.parseArray(buttonsJson, ButtonBean.class);
          } catch (Exception e) {
            LogUtils.e(e);
          }
        }
        if (buttons != null) {
          // Center buttons travel in the right-hand argument, with left null and the flag true.
          iNavBarCallBack.setButtons(null, buttons, true);
        }
        return true;
      case SET_MODE:
        if (iNavBarCallBack == null) {
          return true;
        }

        if (message.getQueryMap() == null) {
          return true;
        }
        String mode = message.getQueryMap().get("mode");
        // Declared in this case, but it is also reused by the TITLE case because switch cases
        // share one scope. setMode runs only after a successful parse, so mode "abc" just logs the
        // NumberFormatException.
        int modeInt = 0;
        if (!TextUtils.isEmpty(mode)) {
          try {
            modeInt = Integer.parseInt(mode);
            iNavBarCallBack.setMode(modeInt);
          } catch (Exception e) {
            LogUtils.e(e);
          }
        }

        return true;
      case TITLE:
        //设置标题,参数：标题,模式,按钮图片
        if (iNavBarCallBack == null) {
          return true;
        }

        if (message.getQueryMap() == null) {
          return true;
        }
        String title = message.getQueryMap().get("title");
        String mode2 = message.getQueryMap().get("mode");
        String titleRightImage = message.getQueryMap().get("titleRightImage");

        // The container's title mode is set before the callback. A missing mode resets both to 0,
        // while a non-numeric mode such as "x" changes neither. titleRightImage is passed through
        // even when null.
        if (!TextUtils.isEmpty(mode2)) {
          try {
            modeInt = Integer.parseInt(mode2);
            BundleHandlerContainer.getInstance().setTitleMode(modeInt);
            iNavBarCallBack.setTitleMode(modeInt, titleRightImage);
          } catch (Exception e) {
            LogUtils.e(e);
          }
        } else {
          try {
            BundleHandlerContainer.getInstance().setTitleMode(0);
            iNavBarCallBack.setTitleMode(0, titleRightImage);
          } catch (Exception e) {
            LogUtils.e(e);
          }

        }
        // setTitle is called only for a non-empty title, so mode and image can be changed without
        // touching the title text.
        if (!TextUtils.isEmpty(title)) {
          iNavBarCallBack.setTitle(title);
        }
        return true;
      case GET_MODE:
        if (iNavBarCallBack == null) {
          return true;
        }
        // Both values are sent as strings, for example {"status":"0","mode":"1"}. getMode is
        // called even when no reply can be sent, and a missing "callback" parameter passes null to
        // BridgeUtil.
        Map<String, Object> map = new HashMap<>();
        map.put("status", String.valueOf(0));
        map.put("mode", String.valueOf(iNavBarCallBack.getMode(message)));
        // This check is false when maiaWebView is null or there are no query parameters.
        if(this.maiaWebView instanceof IMaiaWebView && message.getQueryMap() != null) {
          BridgeUtil.requestJsMethod(this.maiaWebView, message.getQueryMap().get("callback"), map, message.isInvokeFromQuickJs());
        }
        return true;
      default:
        // Tells the caller this handler did not handle the path.
        return false;
    }
  }
}
