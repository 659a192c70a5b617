/*
 * Title bar for mini-app secondary pages: a back icon, a centered title, a more icon and a close
 * icon, each looked up in onFinishInflate from the layout that the newInstance factories inflate.
 * It implements IActionBar but has no button slots: all eight left and right button and bean
 * getters return null, the go-home and home-title getters return null, and the three
 * button-showing methods do nothing. Text color and size reach only the title, and the back icon
 * image can be replaced. The background and the title's right drawable follow the same resource
 * and url rules as the entry-page bar.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import javax.annotation.Nullable;

/**
 * 新版自定义标题栏，二级页面左侧返回图标，中间固定标题，右侧关闭图标
 *
 * IMPORTANT：实例化必须从 xml 文件里实例化，这里需要 onFinishInflate!!!
 */
public class MiniAppSecondaryPageActionBar extends RelativeLayout implements IActionBar {

    private ImageView mMoreView;

    /// 标题栏标题
    private TextView mTitleView;

    private ImageView mBackView;

    /// 关闭按钮控件
    private ImageView mCloseView;

    /**
     * Only stored and returned through setShowCloseAlway and isShowCloseAlway; nothing else here
     * reads it.
     */
    private boolean isShowCloseAlway;

    /**
     * 创建自定义标题栏
     */
    public static MiniAppSecondaryPageActionBar newInstance(ViewGroup parent) {
        // Inflates the secondary-page layout through ViewUtils so that onFinishInflate runs; a
        // direct constructor call never runs it and leaves the child fields null.
        return ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_mini_app_secondary_page_action_bar);
    }

    public static MiniAppSecondaryPageActionBar newInstance(Context context) {
        return ViewUtils.newInstance(context, R.layout.maia_webkit_layout_mini_app_secondary_page_action_bar);
    }

    public MiniAppSecondaryPageActionBar(Context context) {
        super(context);
    }

    public MiniAppSecondaryPageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppSecondaryPageActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Until this runs, the title, back, more and close fields are null, and the setters that
        // dereference them would throw a NullPointerException.
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mMoreView = (ImageView) findViewById(R.id.iv_mini_more);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mCloseView = findViewById(R.id.iv_mini_close);
    }

    @Nullable
    @Override
    public ActionBarButton getLeftFirstBtnView() {
        return null;
    }

    @Nullable
    @Override
    public ButtonBean getLeftFirstButtonBean() {
        return null;
    }

    @Nullable
    @Override
    public ActionBarButton getLeftSecondBtnView() {
        return null;
    }

    @Nullable
    @Override
    public ButtonBean getLeftSecondButtonBean() {
        return null;
    }

    @Nullable
    @Override
    public ActionBarButton getRightFirstBtnView() {
        // Right slots report null, just like the left ones, so callers get no ActionBarButton or
        // ButtonBean from this bar.
        return null;
    }

    @Nullable
    @Override
    public ButtonBean getRightFirstButtonBean() {
        return null;
    }

    @Nullable
    @Override
    public ActionBarButton getRightSecondBtnView() {
        return null;
    }

    @Nullable
    @Override
    public ButtonBean getRightSecondButtonBean() {
        return null;
    }

    @Nullable
    @Override
    public ImageView getBackView() {
        return mBackView;
    }

    @Nullable
    @Override
    public ImageView getMoreView() {
        return mMoreView;
    }

    @Override
    public ImageView getGoHomeView() {
        return null;
    }

    @Override
    public TextView getHomeTitleView() {
        return null;
    }

    @Override
    public View getActionBar() {
        return this;
    }

    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    public View getCloseView() {
        return mCloseView;
    }

    @Override
    public void setShowCloseAlway(boolean isShowCloseAlway) {
        this.isShowCloseAlway = isShowCloseAlway;
    }

    @Override
    public boolean isShowCloseAlway() {
        return isShowCloseAlway;
    }

    @Override
    public void showCloseView(boolean isjudge) {

    }

    @Override
    public void setTitleBarTextColor(int color) {
        // Only the title is recolored, since this bar has no button views to update.
        mTitleView.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float size) {
        mTitleView.setTextSize(size);
    }

    @Override
    public void setTitleBarBg(int id) {
        // A color resource id becomes a flat background color through setTitleBarBackgroundColor;
        // any other id is loaded as a drawable and set as the background.
        if (PhoneUtils.isColorRes(getContext(), id))
            setTitleBarBackgroundColor(ContextCompat.getColor(getContext(), id));
        else
            ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), id));
    }

    @Override
    public void setTitleBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setTitleBarBackImageResource(int resId){
        // Replaces the back icon image, which needs onFinishInflate to have bound mBackView.
        mBackView.setImageResource(resId);
    }

    @Override
    public void setTitleRightDrawable(String url) {
        // A non-empty url is loaded asynchronously and shown to the right of the title, capped at
        // 24dp per side; any other value clears the title's drawables at once.
        if (StringUtils.isNotEmpty(url)) {
            final int width = ScreenUtils.dpToPxInt(24);
            final int height = ScreenUtils.dpToPxInt(24);
            WebViewUtils.loadImage(getContext(), url, new WebViewUtils.ImageLoadListener() {
                @Override
                public void onLoadResource(int resId) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                    // Bounds must be set before setCompoundDrawables; each side is the smaller of
                    // its intrinsic size and 24dp, e.g. where 24dp is 72px a 90x50px icon gets
                    // bounds 72x50.
                    drawable.setBounds(0, 0,
                            Math.min(drawable.getIntrinsicWidth(), width),
                            Math.min(drawable.getIntrinsicHeight(), height));
                    mTitleView.setCompoundDrawables(null, null, drawable, null);
                    mTitleView.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
                }

                @Override
                public void onLoadDrawable(Drawable drawable) {
                    drawable.setBounds(0, 0,
                            Math.min(drawable.getIntrinsicWidth(), width),
                            Math.min(drawable.getIntrinsicHeight(), height));
                    mTitleView.setCompoundDrawables(null, null, drawable, null);
                    // This drawable path pads by 3dp while the resource-id path above pads by 6dp,
                    // so the gap depends on which callback the loader fires.
                    mTitleView.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }
            });
        } else {
            cleanTitleRightDrawable();
        }
    }

    @Override
    public void cleanTitleRightDrawable() {
        // Removes all four compound drawables from the title.
        mTitleView.setCompoundDrawables(null, null, null, null);
    }
    /**
     * With no button slots, this method, the other showButtons overload and showCenterButtons
     * ignore their arguments.
     */
    @Override
    public void showButtons(ButtonBean leftFirstButton, ButtonBean leftSecondButton, ButtonBean rightFirstButton, ButtonBean rightSecondButton, boolean isShowCloseAlway) {

    }

    @Override
    public void showButtons(WebTitleButton... buttons) {

    }

    @Override
    public void showCenterButtons(ButtonBean rightFirstButton, ButtonBean rightSecondButton, boolean isShowCloseAlway) {

    }
}
