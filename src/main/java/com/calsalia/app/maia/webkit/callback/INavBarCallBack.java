/*
 * Declares the callbacks a navigation bar implements: title mode with an optional Base64 image,
 * titles, a mode value, and left and right button lists.
 */
package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.Message;

import java.util.List;

public interface INavBarCallBack {

    void setTitleMode(int titleMode,String base64Image);

    void setTitle(String title);

    void setLeftTitle(String title);

    void setMode(int mode);

    /**
     * canGoBack arrives together with both button lists, so all three are set in one call.
     */
    void setButtons(List<ButtonBean> leftButtons,List<ButtonBean> rightButtons,boolean canGoBack);

    void setLeftButtons(List<ButtonBean> leftButtons);

    void setRightButtons(List<ButtonBean> rightButtons);

    int getMode(Message message);
}
