/*
 * Navigation bar operations a bridge can ask its host to perform: setting the title text and mode,
 * the left title, and the left and right button lists, either separately or together.
 */
package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ButtonBean;

import java.util.List;

public interface INavBarCallBack {
    void setTitle(String title);
    int getMode(Message message);
    void setMode(int mode);
    void setTitleMode(int mode, String url);

    void setLeftTitle(String leftTitle);

    void setLeftButtons(List<ButtonBean> list);
    //设置右边的按钮列表
    void setRightButtons(List<ButtonBean> list);

    // 设置左右两边的按钮
    void setButtons(List<ButtonBean> leftButtons, List<ButtonBean> rightButtons);
}
