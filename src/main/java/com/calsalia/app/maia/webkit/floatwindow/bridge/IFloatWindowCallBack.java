/*
 * Receiver for the three float-window bridge paths; each method gets the page-supplied callback
 * string, which may be null or empty.
 */
package com.calsalia.app.maia.webkit.floatwindow.bridge;

import com.calsalia.app.maia.base.entity.WebBottomButtonBean;

import java.util.List;

public interface IFloatWindowCallBack {

  /**
   * @param custom 配置
   */
  void configCustom(List<WebBottomButtonBean> custom, String callback);

  void showAction(String callback);

  void addFloatWindow(String callback);
}
