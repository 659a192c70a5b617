/*
 * Hosts one interchangeable action bar inside a LinearLayout and forwards title, button, listener
 * and style requests to it. addChildView must run first: until it stores an IActionBar, the
 * getters return null, setTitleColor, setTitle and setHomeTitle only log, and the other setters
 * and listener hooks return without effect. The bar's own view becomes the sole child, so views
 * fetched through the getters belong to whichever bar was added last. Apart from forwarding, the
 * container controls its own visibility and, under a RelativeLayout parent, a top margin that
 * clears the status bar.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * ActionBar容器
 */

public class WebActionBarContainer extends LinearLayout {

    /**
     * Current bar. It is null until addChildView runs, and each later call replaces it rather than
     * merging with it.
     */
    private IActionBar mIActionBar;

    public WebActionBarContainer(Context context) {
        super(context);
    }

    public WebActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebActionBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IActionBar getIActionBar() {
        return mIActionBar;
    }

    public void addChildView(IActionBar actionBar) {
        mIActionBar = actionBar;
        // Clears any earlier bar's view first, so exactly one bar view is shown and it matches
        // mIActionBar.
        removeAllViews();
        addView(actionBar.getActionBar());
    }

    /**
     * Each view getter follows the same rule: null when no bar is attached, otherwise whatever the
     * attached bar returns, which may itself be null.
     */
    public ImageView getBackView() {
        if(null == mIActionBar) {
            return null;
        }
        return mIActionBar.getBackView();
    }

    public ImageView getMoreView() {
        if(null == mIActionBar) {
            return null;
        }
        return mIActionBar.getMoreView();
    }

    /**
     * 获取回到首页按钮
     *
     * @return
     */
    public ImageView getGoHomeView() {
        if(null == mIActionBar) {
            return null;
        }
        return mIActionBar.getGoHomeView();
    }

    /**
     * 获取标题对象
     *
     * @return
     */
    public TextView getTitleView() {
        if(null == mIActionBar) {
            return null;
        }

        return mIActionBar.getTitleView();
    }


    public TextView getHomeTitleView() {
        if(null == mIActionBar) {
            return null;
        }

        return mIActionBar.getHomeTitleView();
    }

    public View getCloseView() {
        if(null == mIActionBar) {
            return null;
        }
        return mIActionBar.getCloseView();
    }

    /***
     * 页面Title color
     *
     * @param color
     */
    public void setTitleColor(int color) {
        // Logs instead of throwing when either no bar is attached or the bar has no title view.
        TextView textView = getTitleView();
        if (null != textView) {
            textView.setTextColor(color);
        } else {
            LogUtils.e("Web title TextView is null.");
        }
    }

    /***
     * 页面Title
     *
     * @param title
     */
    public void setTitle(String title) {
        TextView textView = getTitleView();
        if (null != textView) {
            // Null and empty titles both become an empty string, so the view is cleared rather
            // than left showing the previous title.
            if (TextUtils.isEmpty(title)) {
                LogUtils.e("Title args is empty.");
                title = "";
            }

            textView.setText(title);
        } else {
            LogUtils.e("Web title TextView is null.");
        }
    }

    /***
     * 页面Title
     *
     * @param title
     */
    public void setHomeTitle(String title) {
        // Same normalisation as setTitle, applied to the home title view instead of the page
        // title.
        TextView textView = getHomeTitleView();
        if (null != textView) {
            if (TextUtils.isEmpty(title)) {
                LogUtils.e("Title args is empty.");
                title = "";
            }

            textView.setText(title);
        } else {
            LogUtils.e("Web title TextView is null.");
        }
    }

    /**
     * 获取页面Title
     *
     * @return
     */
    public String getTitleText() {
        TextView textView = getTitleView();
        if (null == textView) {
            return "";
        }

        CharSequence title = textView.getText();
        // A missing view, null text and empty text all yield an empty string, never null.
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        // Trimmed, so a title set as "  Home " reads back as "Home".
        return title.toString().trim();

    }

    public void setGoHomeViewVisible(boolean visible) {
        // The early returns make this partial: without a go-home view nothing changes, and without
        // a home title view the go-home view toggles but the page title keeps its state.
        ImageView goHome = getGoHomeView();
        if (null == goHome) {
            return;
        }

        goHome.setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView homeTitle = getHomeTitleView();
        if (null == homeTitle) {
            return;
        }

        // The home title follows the go-home button, while the page title takes the opposite
        // state. For example, visible=true shows the button and home title and hides the page
        // title with GONE.
        homeTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView title = getTitleView();
        if (null == title) {
            return;
        }

        title.setVisibility(visible ? View.GONE : View.VISIBLE);

    }


    public void setGoHomeViewClickListener(OnClickListener listener) {
        ImageView goHome = getGoHomeView();
        if (null == goHome) {
            return;
        }
        goHome.setOnClickListener(listener);
    }

    public void setTileViewClickListener(OnClickListener listener) {
        TextView title = getTitleView();
        if (null == title) {
            return;
        }
        title.setOnClickListener(listener);
    }

    public void setCloseViewClickListener(OnClickListener listener) {
        View close = getCloseView();
        if (null == close) {
            return;
        }
        close.setOnClickListener(listener);
    }

    /**
     * 设置导航栏样式
     *
     * @param titleBarBgColor     背景颜色
     * @param titleBarBackIconRes 返回按钮样式
     * @param titleColor          标题色值
     */
    public void setTitleBarStyle(int titleBarBgColor, int titleBarBackIconRes, int titleColor) {
        // Applied in this order: background, back icon, then title text color. Each step is
        // skipped when no bar is attached.
        setTitleBarBg(titleBarBgColor);
        setTitleBarBackImageResource(titleBarBackIconRes);
        setTitleBarTextColor(titleColor);
    }

    /**
     * 设置导航栏标题字体颜色
     *
     * @param titleColor 标题色值
     */
    public void setTitleBarTextColor(int titleColor) {
        if (mIActionBar != null) {
            mIActionBar.setTitleBarTextColor(titleColor);
        }
    }

    /**
     * 设置导航栏背景
     *
     * @param titleBarBgColor 背景色值
     */
    public void setTitleBarBg(int titleBarBgColor) {
        if (mIActionBar != null) {
            mIActionBar.setTitleBarBg(titleBarBgColor);
        }
    }

    /**
     * 设置标题栏后退icon
     *
     * @param titleBarBackIconRes
     */
    public void setTitleBarBackImageResource(int titleBarBackIconRes) {
        if (mIActionBar != null) {
            mIActionBar.setTitleBarBackImageResource(titleBarBackIconRes);
        }
    }

    /**
     * 设置标题栏背景
     *
     * @param color
     */
    public void setTitleBarBackgroundColor(int color) {
        if (mIActionBar != null) {
            mIActionBar.setTitleBarBackgroundColor(color);
        }
    }

    /**
     * 在标题后显示按钮
     *
     * @param base64Image
     */
    public void setTitleRightDrawable(String base64Image) {
        if (mIActionBar != null) {
            mIActionBar.setTitleRightDrawable(base64Image);
        }
    }

    public void cleanTitleRightDrawable() {
        if (mIActionBar != null) {
            mIActionBar.cleanTitleRightDrawable();
        }
    }

    public void setBackViewClickListener(View.OnClickListener listener) {
        // Checks both the bar and its back view, so a bar without a back view silently ignores the
        // listener.
        if (mIActionBar != null && mIActionBar.getBackView() != null) {
            mIActionBar.getBackView().setOnClickListener(listener);
        }
    }

    public void setMoreViewClickListener(OnClickListener listener) {
        View more = getMoreView();
        if (null == more) {
            return;
        }
        more.setOnClickListener(listener);
    }

    public void setShowCloseAlway(boolean isShow) {
        if (mIActionBar != null) {
            mIActionBar.setShowCloseAlway(isShow);
        }
    }

    public void showCloseView(boolean show) {
        if (mIActionBar != null) {
            mIActionBar.showCloseView(show);
        }
    }

    /**
     * Both showButtons overloads and showCenterButtons pass their arguments through unchanged, so
     * the attached bar decides how the buttons are laid out.
     */
    public void showButtons(WebTitleButton... buttons) {
        if (mIActionBar != null) {
            mIActionBar.showButtons(buttons);
        }
    }

    /**
     * 显示按钮
     *
     * @param leftFirstButton
     * @param leftSecondButton
     * @param rightFirstButton
     * @param rightSecondButton
     * @param showConfrirmDialog
     */
    public void showButtons(ButtonBean leftFirstButton, ButtonBean leftSecondButton, ButtonBean rightFirstButton, ButtonBean rightSecondButton, boolean showConfrirmDialog) {
        if (mIActionBar != null) {
            mIActionBar.showButtons(leftFirstButton, leftSecondButton, rightFirstButton, rightSecondButton, showConfrirmDialog);
        }
    }

    /**
     * 显示居中按钮
     *
     * @param leftFirstButton
     * @param leftFirstButton1
     * @param showConfrirmDialog
     */
    public void showCenterButtons(ButtonBean leftFirstButton, ButtonBean leftFirstButton1, boolean showConfrirmDialog) {
        if (mIActionBar != null) {
            mIActionBar.showCenterButtons(leftFirstButton,leftFirstButton1,showConfrirmDialog);
        }
    }
    /**
     * The four ButtonBean getters and the four ActionBarButton view getters below return null when
     * no bar is attached.
     */
    public ButtonBean getLeftFirstButtonBean() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getLeftFirstButtonBean();
    }

    public ButtonBean getLeftSecondButtonBean() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getLeftSecondButtonBean();
    }

    public ButtonBean getRightFirstButtonBean() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getRightFirstButtonBean();
    }

    public ButtonBean getRightSecondButtonBean() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getRightSecondButtonBean();
    }

    /**
     * 获取左侧第一个按钮
     *
     * @return
     */
    public ActionBarButton getLeftFirstBtnView() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getLeftFirstBtnView();
    }

    /**
     * 获取左侧第二个按钮
     *
     * @return
     */
    public ActionBarButton getLeftSecondBtnView() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getLeftSecondBtnView();
    }

    /**
     * 获取右侧第一个按钮
     *
     * @return
     */
    public ActionBarButton getRightFirstBtnView() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getRightFirstBtnView();
    }

    /**
     * 获取右侧第二个按钮
     *
     * @return
     */
    public ActionBarButton getRightSecondBtnView() {
        if (null == mIActionBar) {
            return null;
        }
        return mIActionBar.getRightSecondBtnView();
    }

    public void hide() {
        // Uses GONE rather than INVISIBLE, so the container gives up its space in the parent
        // layout.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setStatusBarTop(boolean isStatusBarFullScreen) {
        // true pushes the bar below the status bar with a top margin, and false resets that margin
        // to zero.
        if (isStatusBarFullScreen) {
            setStatusBarTop();
        } else {
            cleanStatusBarTop();
        }
    }

    private void setStatusBarTop() {
        // Acts only when the parent supplies RelativeLayout params; under any other parent layout,
        // both margin methods do nothing.
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            int top = ScreenUtils.getStatusBarHeight();
            // Replaces just the top margin with the status bar height, keeping the left, right and
            // bottom margins as they were.
            layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
    }

    private void cleanStatusBarTop() {
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Sets the top margin back to 0 while keeping the other three margins.
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
        }
    }
}
