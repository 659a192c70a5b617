/*
 * Title bar for a mini-app entry page. It is built from an XML layout whose children are looked up
 * in onFinishInflate and cached in fields, and the text, drawable and button methods use those
 * fields, so inflation must have run first. It shows a centered title, a more icon, a close icon,
 * a go-home icon with its own title text, and two right-side ActionBarButton slots, and it reports
 * the back view and both left slots as null. Right slots are filled either from WebTitleButton
 * custom views by position or from ButtonBean data. Clicks on ButtonBean slots go through
 * jsCallback to the bean's own click listener, with the bean's action and js values.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import javax.annotation.Nullable;

/**
 * 新版自定义标题栏，中间固定标题，右侧图标和文字
 *
 * IMPORTANT：实例化必须从 xml 文件里实例化，这里需要 onFinishInflate!!!
 */
public class MiniAppEntryPageActionBar extends RelativeLayout implements IActionBar {

    private ImageView mMoreView;

    /// 标题栏标题
    private TextView mTitleView;
    private TextView mHomeTitleView;

    private ImageView mGomeView;
    /// 关闭按钮控件
    private ImageView mCloseView;

    /// 标题栏右侧按钮控件
    private ActionBarButton mRightFirstBtnView, mRightSecondBtnView;

    // 右侧按钮相关
    private ButtonBean mRightFirstButtonBean, mRightSecondButtonBean;

    /**
     * Only stored and returned through setShowCloseAlway and isShowCloseAlway; nothing else in
     * this class reads it.
     */
    private boolean isShowCloseAlway;

    /**
     * 创建自定义标题栏
     */
    public static MiniAppEntryPageActionBar newInstance(ViewGroup parent) {
        // Inflates the entry-page layout through ViewUtils, which is what gets onFinishInflate
        // called; a bare constructor call never runs onFinishInflate, so the child fields stay
        // null.
        return ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_mini_app_entry_page_action_bar);
    }

    public static MiniAppEntryPageActionBar newInstance(Context context) {
        return ViewUtils.newInstance(context, R.layout.maia_webkit_layout_mini_app_entry_page_action_bar);
    }

    public MiniAppEntryPageActionBar(Context context) {
        super(context);
    }

    public MiniAppEntryPageActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppEntryPageActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids bind the first right button field to fl_right2_view and the second to
        // fl_right1_view, so slot positions 3 and 4 land on those layout ids in that order.
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mHomeTitleView = (TextView) findViewById(R.id.tv_home_title);
        mMoreView = (ImageView) findViewById(R.id.iv_mini_more);

        mCloseView = findViewById(R.id.iv_mini_close);
        mRightFirstBtnView = findViewById(R.id.fl_right2_view);
        mRightSecondBtnView = findViewById(R.id.fl_right1_view);
        mGomeView = findViewById(R.id.iv_go_home);
        // Both right button icons get FIT_CENTER scaling and 3dp padding on every side before any
        // button content is set.
        requestMeasureImageView(mRightFirstBtnView, ScreenUtils.dpToPxInt(3));
        requestMeasureImageView(mRightSecondBtnView, ScreenUtils.dpToPxInt(3));
    }

    @Nullable
    @Override
    public ImageView getBackView() {
        return null;
    }

    @Nullable
    @Override
    public ImageView getMoreView() {
        return mMoreView;
    }

    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    public TextView getHomeTitleView() {
        return mHomeTitleView;
    }

    @Override
    public ImageView getGoHomeView() {
        return mGomeView;
    }

    @Override
    public View getActionBar() {
        return this;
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
        // The color goes to the title and both right-slot buttons but not to the home title view,
        // and this needs onFinishInflate to have bound all three.
        mTitleView.setTextColor(color);
        mRightFirstBtnView.setTextColor(color);
        mRightSecondBtnView.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float size) {
        // TextView.setTextSize(float) reads the value as sp, and the same number is passed on to
        // both right buttons.
        mTitleView.setTextSize(size);
        mRightFirstBtnView.setTextSize(size);
        mRightSecondBtnView.setTextSize(size);
    }

    @Override
    public void setTitleBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setTitleBarBackImageResource(int resId) {
    }

    @Override
    public void setTitleBarBg(int id) {
        // The id may name a color or a drawable: a color id becomes a flat background color, and
        // any other id is loaded as a drawable and set as the background.
        if (PhoneUtils.isColorRes(getContext(), id))
            setTitleBarBackgroundColor(ContextCompat.getColor(getContext(), id));
        else
            ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), id));
    }

    @Override
    public void setTitleRightDrawable(String url) {
        // A non-empty url loads an icon asynchronously through WebViewUtils, which reports either
        // a resource id or a ready drawable; any other value clears the title's compound drawables
        // at once.
        if (StringUtils.isNotEmpty(url)) {
            // The 24dp cap in pixels is worked out once and captured by both callbacks.
            final int width = ScreenUtils.dpToPxInt(24);
            final int height = ScreenUtils.dpToPxInt(24);
            WebViewUtils.loadImage(getContext(), url, new WebViewUtils.ImageLoadListener() {
                @Override
                public void onLoadResource(int resId) {
                    Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
                    // setCompoundDrawables draws with the drawable's existing bounds, so they are
                    // set first; each side is the smaller of its intrinsic size and 24dp, e.g.
                    // where 24dp is 72px a 100x40px icon gets bounds 72x40 and a 30x30px icon
                    // keeps 30x30.
                    drawable.setBounds(0, 0,
                            Math.min(drawable.getIntrinsicWidth(), width),
                            Math.min(drawable.getIntrinsicHeight(), height));
                    // Left, top and bottom compound drawables are set to null, so only the loaded
                    // icon remains, on the right.
                    getTitleView().setCompoundDrawables(null, null, drawable, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
                }

                @Override
                public void onLoadDrawable(Drawable drawable) {
                    drawable.setBounds(0, 0,
                            Math.min(drawable.getIntrinsicWidth(), width),
                            Math.min(drawable.getIntrinsicHeight(), height));
                    getTitleView().setCompoundDrawables(null, null, drawable, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(6));
                }
            });
        } else {
            cleanTitleRightDrawable();
        }
    }

    @Override
    public void cleanTitleRightDrawable() {
        // Clears all four compound drawables on the title, not only the right one.
        mTitleView.setCompoundDrawables(null, null, null, null);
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
        return mRightFirstBtnView;
    }

    @Nullable
    @Override
    public ButtonBean getRightFirstButtonBean() {
        return mRightFirstButtonBean;
    }

    @Nullable
    @Override
    public ActionBarButton getRightSecondBtnView() {
        return mRightSecondBtnView;
    }

    @Nullable
    @Override
    public ButtonBean getRightSecondButtonBean() {
        return mRightSecondButtonBean;
    }

    /**
     * 根据按钮显示样式绘制视图
     */
    @Override
    public void showButtons(WebTitleButton... buttons) {
        // Null or empty input does nothing, and any slot not named by a button keeps its current
        // content and visibility.
        if(buttons != null && buttons.length > 0){
            for(WebTitleButton button : buttons){
                View view = button.getView();
                // Buttons without a custom view are skipped.
                if(null == view){
                    continue ;
                }
                // Position 3 fills the first right slot and 4 the second; every other position is
                // ignored. A duplicate position calls setCustomButton again on the same slot.
                switch (button.getPosition()){
                    case 3:
                        mRightFirstBtnView.setVisibility(VISIBLE);
                        mRightFirstBtnView.setCustomButton(view);
                        break;
                    case 4:
                        mRightSecondBtnView.setVisibility(VISIBLE);
                        mRightSecondBtnView.setCustomButton(view);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 单个按钮点击样式使用
     *
     * @param leftFirst        左侧1
     * @param leftSecond       左侧2
     * @param rightFirstButton 右侧3
     * @param rightSecond      右侧4
     */
    @Override
    public void showButtons(@Nullable ButtonBean leftFirst, @Nullable ButtonBean leftSecond,
                            @Nullable ButtonBean rightFirstButton, @Nullable ButtonBean rightSecond, boolean isShowClose) {
    }

    @Override
    public void showCenterButtons(@Nullable ButtonBean rightFirstButton, @Nullable ButtonBean rightSecond, boolean isShowClose) {
        // A null bean leaves its slot as it was.
        if (rightFirstButton != null) {
            showThirdBtn(rightFirstButton);
        }
        if (rightSecond != null) {
            showFourthBtn(rightSecond);
        }
    }

    /**
     * A bean whose title and image are both empty hides the slot and keeps its old click listener;
     * otherwise the slot is bound to the bean, given a new listener and shown. Either way the bean
     * is stored, so getRightFirstButtonBean returns it even while the slot is hidden.
     */
    private void showThirdBtn(ButtonBean rightFirstButton) {
        if (TextUtils.isEmpty(rightFirstButton.getTitle()) && TextUtils.isEmpty(rightFirstButton.getImage())) {
            mRightFirstBtnView.setVisibility(View.GONE);
        } else {
            mRightFirstBtnView.setButton(rightFirstButton);
            // With the "float" action, an OnMultiClickListener dispatches the bean captured here;
            // with other actions, a plain listener reads mRightFirstButtonBean at click time,
            // which is whichever bean this method stored last.
            if ("float".equals(rightFirstButton.getAction())) {
                mRightFirstBtnView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        jsCallback(rightFirstButton);
                    }
                });
            } else {
                mRightFirstBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click body runs between the instrumentation enter and exit calls.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        jsCallback(mRightFirstButtonBean);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            mRightFirstBtnView.setVisibility(VISIBLE);
        }
        mRightFirstButtonBean = rightFirstButton;
    }

    /**
     * Same flow as showThirdBtn, but for the second right slot and mRightSecondButtonBean.
     */
    private void showFourthBtn(ButtonBean rightsecondButton) {
        if (TextUtils.isEmpty(rightsecondButton.getTitle()) && TextUtils.isEmpty(rightsecondButton.getImage())) {
            mRightSecondBtnView.setVisibility(View.GONE);
        } else {
            mRightSecondBtnView.setButton(rightsecondButton);
            if ("float".equals(rightsecondButton.getAction())) {
                mRightSecondBtnView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        jsCallback(rightsecondButton);
                    }
                });
            } else {
                mRightSecondBtnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        jsCallback(mRightSecondButtonBean);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            mRightSecondBtnView.setVisibility(VISIBLE);
        }
        mRightSecondButtonBean = rightsecondButton;
    }

    /**
     * 向js传递回调数据
     */
    private void jsCallback(ButtonBean actionBarButton) {
        // Returns quietly if the bean or its listener is null; otherwise it hands the bean's
        // action and js strings to that listener, e.g. a bean with action "float" delivers "float"
        // along with its js value.
        if (actionBarButton == null) {
            return;
        }
        ButtonBean.onBtnClickListener onBtnClickListener = actionBarButton.getOnBtnClickListener();
        if (onBtnClickListener == null) {
            return;
        }
        onBtnClickListener.onClick(actionBarButton.getAction(), actionBarButton.getJs());
    }

    /**
     * 图标全填充
     */
    private void requestMeasureImageView(ActionBarButton v, int padding) {
        // Called from onFinishInflate for both right slots, so each ActionBarButton there must
        // already hold its image view.
        ImageView imgTV = v.getImgTv();
        imgTV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgTV.setPadding(padding, padding, padding, padding);
    }

}
