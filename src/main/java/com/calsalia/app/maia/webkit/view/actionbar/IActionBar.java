/*
 * Declares what a web page title bar offers its host: its title, back and optional extra views;
 * styling of text, background and a title-side icon; four button slots filled from ButtonBean
 * descriptions or custom views; and control of the close button. Getters marked Nullable may
 * return null, and DefaultActionBar returns null for the more, close and go-home views.
 * showCloseView relies on the beans stored by the bean form of showButtons.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;

import javax.annotation.Nullable;

public interface IActionBar {

    TextView getHomeTitleView();

    TextView getTitleView();

    @Nullable
    ImageView getMoreView();

    @Nullable
    ImageView getBackView();

    /**
     * In DefaultActionBar, true keeps the close slot visible regardless of the flag later passed
     * to showCloseView.
     */
    void setShowCloseAlway(boolean show);

    boolean isShowCloseAlway();

    @Nullable
    View getCloseView();

    /**
     * 设置标题栏文字颜色
     */
    void setTitleBarTextColor(int color);

    /**
     * 设置标题栏文字大小
     */
    void setTitleBarTextSize(float textSize);


    /**
     * 设置标题栏背景颜色
     */
    void setTitleBarBg(int resId);

    /**
     * 设置标题栏背景颜色
     */
    void setTitleBarBackgroundColor(int colorString);

    /**
     * 设置标题栏的右边显示
     */
    void setTitleRightDrawable(String drawableUrl);

    /**
     * 设置标题栏返回按钮图片
     */
    void setTitleBarBackImageResource(int resId);

    /**
     * 清除标题栏图片
     */
    void cleanTitleRightDrawable();

    @Nullable
    ButtonBean getLeftFirstButtonBean();

    @Nullable
    ButtonBean getLeftSecondButtonBean();

    @Nullable
    ButtonBean getRightFirstButtonBean();

    @Nullable
    ButtonBean getRightSecondButtonBean();

    @Nullable
    ActionBarButton getLeftFirstBtnView();

    @Nullable
    ActionBarButton getLeftSecondBtnView();

    @Nullable
    ActionBarButton getRightFirstBtnView();

    @Nullable
    ActionBarButton getRightSecondBtnView();

    @Nullable
    ImageView getGoHomeView();

    View getActionBar();


    void showButtons(WebTitleButton... params);

    void showButtons(ButtonBean first, ButtonBean second, ButtonBean third, ButtonBean fourth, boolean show);

    void showCenterButtons(ButtonBean first, ButtonBean second, boolean showClostIcon);

    /**
     * 关闭窗口按钮是否显示
     */
    void showCloseView(boolean close);
}
