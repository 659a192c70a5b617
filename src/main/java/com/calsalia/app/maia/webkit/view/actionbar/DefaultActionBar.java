/*
 * Implements IActionBar as a RelativeLayout title bar for web pages, with a centered title, a back
 * image and four button slots: two on the left and two on the right. All child views are found by
 * id once inflation finishes. Callers fill the slots through showButtons, either with ButtonBean
 * descriptions or with ready-made views from WebTitleButton. Each bean-filled slot keeps its bean,
 * and a click hands that bean's action and js strings to the bean's own listener through
 * jsCallback. showCloseView then uses the stored left beans and the isShowCloseAlway flag to
 * decide whether the second left slot stays visible, and each measure pass resizes the title
 * container so it stays centered between the button groups.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import javax.annotation.Nullable;

public class DefaultActionBar extends RelativeLayout implements IActionBar {
    private LinearLayout mHeaderTitleContainer;
    private TextView mTitleView;
    private ViewGroup mBackImageViewContainer;
    private ImageView mBackImageView;
    private ActionBarButton mLeftFirstBtn;
    private ActionBarButton mLeftSecondBtn;
    private ActionBarButton mRightFirstBtn;
    private ActionBarButton mRightSecondBtn;
    /**
     * When true, showCloseView keeps the second left slot visible even if the caller passes false.
     */
    private boolean isShowCloseAlway;

    private LinearLayout mRightButtonsContainer;
    private RelativeLayout mLeftButtonsContainer;
    /**
     * Last bean given to each slot by showFirstBtn to showFourthBtn, kept even when the slot was
     * hidden. Most click listeners read these fields at click time, and showCloseView reads the
     * two left ones. Slots filled through showButtons(WebTitleButton...) do not change them.
     */
    private ButtonBean mLeftFirstButton;
    private ButtonBean mLeftSecondButton;
    private ButtonBean mRightFirstButton;
    private ButtonBean mRightSecondButton;

    public DefaultActionBar(Context context) {
        super(context);
    }

    public DefaultActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every view field is bound here, so they stay null on an instance that was not inflated from
     * the layout. The methods below use them without null checks, which is why the newInstance
     * factories, which inflate the layout, are the way to create this bar.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = (TextView) findViewById(R.id.id_browser_header_title);
        mBackImageViewContainer = (ViewGroup) findViewById(R.id.id_browser_header_back_layout);
        mBackImageView = (ImageView) findViewById(R.id.id_browser_header_back_img);
        mLeftFirstBtn = (ActionBarButton) findViewById(R.id.id_platform_web_view_header_left1_view);
        mLeftSecondBtn = (ActionBarButton) findViewById(R.id.id_platform_web_view_header_left2_view);
        mRightSecondBtn = (ActionBarButton) findViewById(R.id.id_platform_web_view_header_right1_view);
        mRightFirstBtn = (ActionBarButton) findViewById(R.id.id_platform_web_view_header_right2_view);

        mRightButtonsContainer = (LinearLayout) findViewById(R.id.id_platform_web_view_header_right_layout);
        mLeftButtonsContainer = (RelativeLayout) findViewById(R.id.id_platform_web_view_header_left_layout);
        mHeaderTitleContainer = findViewById(R.id.id_browser_header_title_container);
    }

    /**
     * 测量，动态设置title的测量规则
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so both button containers have measured widths. The title
        // width set below goes through setLayoutParams, which requests another layout, so it takes
        // effect on a following measure pass rather than this one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int rightButtonsSize = mRightButtonsContainer.getMeasuredWidth();
        RelativeLayout.LayoutParams rightButtonsLayoutParams = (RelativeLayout.LayoutParams) mRightButtonsContainer.getLayoutParams();
        if (rightButtonsLayoutParams != null) {
            rightButtonsSize = rightButtonsSize + rightButtonsLayoutParams.rightMargin + rightButtonsLayoutParams.leftMargin;
        }

        int leftButtonsSize = mLeftButtonsContainer.getMeasuredWidth();
        RelativeLayout.LayoutParams leftButtonsLayoutParams = (RelativeLayout.LayoutParams) mLeftButtonsContainer.getLayoutParams();
        if (leftButtonsLayoutParams != null) {
            leftButtonsSize = leftButtonsSize + leftButtonsLayoutParams.rightMargin + leftButtonsLayoutParams.leftMargin;
        }

        // Subtracts twice the wider side so the title gets equal room on both sides and stays
        // centered. For example, screen 1080 px, right group 200 px with margins and left group
        // 150 px gives 1080 - 2*200 = 680 px. It uses the screen width, not this view's measured
        // width.
        int layoutWidth = (rightButtonsSize > leftButtonsSize) ? ScreenUtils.getScreenWidth() - 2 * rightButtonsSize : ScreenUtils.getScreenWidth() - 2 * leftButtonsSize;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderTitleContainer.getLayoutParams();
        layoutParams.width = layoutWidth;
        mHeaderTitleContainer.setLayoutParams(layoutParams);
    }

    /**
     * Both factories inflate the same layout through ViewUtils.newInstance and cast the result, so
     * that layout's root must be a DefaultActionBar.
     */
    public static DefaultActionBar newInstance(ViewGroup parent) {
        return (DefaultActionBar) ViewUtils.newInstance(parent, R.layout.maia_webkit_layout_default_action_bar);
    }

    public static DefaultActionBar newInstance(Context context) {
        return (DefaultActionBar) ViewUtils.newInstance(context, R.layout.maia_webkit_layout_default_action_bar);
    }

    /**
     * This bar has no home title, more, close or go-home view; those getters return null, so
     * callers must check before use.
     */
    @Override
    public TextView getHomeTitleView() {
        return null;
    }

    @Override
    public TextView getTitleView() {
        return this.mTitleView;
    }

    @Override
    public ImageView getMoreView() {
        return null;
    }

    @Override
    public ImageView getBackView() {
        return this.mBackImageView;
    }

    @Override
    public void setShowCloseAlway(boolean showCloseAlway) {
        this.isShowCloseAlway = showCloseAlway;
    }

    @Override
    public boolean isShowCloseAlway() {
        return isShowCloseAlway;
    }

    @Override
    public View getCloseView() {
        return null;
    }

    /**
     * Applies the same color to the title and to all four slot buttons, whether or not they are
     * currently visible.
     */
    @Override
    public void setTitleBarTextColor(int color) {
        mTitleView.setTextColor(color);
        mLeftFirstBtn.setTextColor(color);
        mLeftSecondBtn.setTextColor(color);
        mRightFirstBtn.setTextColor(color);
        mRightSecondBtn.setTextColor(color);
    }

    @Override
    public void setTitleBarTextSize(float textSize) {
        // Like the color setter, the size goes to the title and all four slots together.
        mTitleView.setTextSize(textSize);
        mLeftFirstBtn.setTextSize(textSize);
        mLeftSecondBtn.setTextSize(textSize);
        mRightFirstBtn.setTextSize(textSize);
        mRightSecondBtn.setTextSize(textSize);
    }

    @Override
    public void setTitleBarBg(int resId) {
        // PhoneUtils.isColorRes picks the branch: a color resource is resolved to a color int and
        // set through setTitleBarBackgroundColor, and any other id is loaded as a drawable and set
        // as the background.
        if (PhoneUtils.isColorRes(getContext(), resId)) {
            setTitleBarBackgroundColor(ContextCompat.getColor(getContext(), resId));
        } else {
            ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), resId));
        }
    }

    @Override
    public void setTitleBarBackgroundColor(int colorString) {

        setBackgroundColor(colorString);
    }

    @Override
    public void setTitleRightDrawable(String drawableUrl) {
        // A URL that StringUtils.isNotEmpty rejects clears the title's drawables instead of
        // starting a load.
        if (StringUtils.isNotEmpty(drawableUrl)) {
            // Both caps are 24 dp, so the icon is shrunk to at most a 24 dp square. At density 2
            // the cap is 48 px, so a 100x30 px drawable gets bounds 48x30.
            final int dip_2 = ScreenUtils.dpToPxInt(24);
            final int dip_2_5 = ScreenUtils.dpToPxInt(24);
            // The loader reports either a resource id or a drawable. Both callbacks size it the
            // same way and show it right of the title with 3 dp padding. setBounds must come first
            // because setCompoundDrawables draws with the drawable's existing bounds.
            WebViewUtils.loadImage(getContext(), drawableUrl, new WebViewUtils.ImageLoadListener() {

                @Override
                public void onLoadResource(int resId) {
                    Drawable image = ContextCompat.getDrawable(getContext(), resId);
                    image.setBounds(0, 0, Math.min(image.getIntrinsicWidth(), dip_2), Math.min(image.getIntrinsicHeight(), dip_2_5));
                    getTitleView().setCompoundDrawables(null, null, image, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }

                @Override
                public void onLoadDrawable(Drawable image) {
                    image.setBounds(0, 0, Math.min(image.getIntrinsicWidth(), dip_2), Math.min(image.getIntrinsicHeight(), dip_2_5));
                    getTitleView().setCompoundDrawables(null, null, image, null);
                    getTitleView().setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }
            });
        } else {
            cleanTitleRightDrawable();
        }

    }

    @Override
    public void setTitleBarBackImageResource(int resId) {
        mBackImageView.setImageResource(resId);
    }

    @Override
    public void cleanTitleRightDrawable() {
        // Clears all four compound drawables of the title, not only the right one.
        getTitleView().setCompoundDrawables(null, null, null, null);
    }


    @Override
    @Nullable
    public ButtonBean getLeftFirstButtonBean() {
        return mLeftFirstButton;
    }

    @Nullable
    @Override
    public ButtonBean getLeftSecondButtonBean() {
        return mLeftSecondButton;
    }

    @Nullable
    @Override
    public ButtonBean getRightFirstButtonBean() {
        return mRightFirstButton;
    }

    @Nullable
    @Override
    public ButtonBean getRightSecondButtonBean() {
        return mRightSecondButton;
    }

    @Nullable
    @Override
    public ActionBarButton getLeftFirstBtnView() {
        return mLeftFirstBtn;
    }

    @Nullable
    @Override
    public ActionBarButton getLeftSecondBtnView() {
        return mLeftSecondBtn;
    }

    @Nullable
    @Override
    public ActionBarButton getRightFirstBtnView() {
        return mRightFirstBtn;
    }

    @Nullable
    @Override
    public ActionBarButton getRightSecondBtnView() {
        return mRightSecondBtn;
    }

    @Nullable
    @Override
    public ImageView getGoHomeView() {
        return null;
    }

    @Override
    public View getActionBar() {
        return this;
    }

    @Override
    public void showCenterButtons(ButtonBean first, ButtonBean second, boolean showClose) {

    }

    /**
     * 支持三方注入自定义的View
     */
    @Override
    public void showButtons(WebTitleButton... params) {
        // Positions 1 and 2 are the left slots, 3 and 4 the right ones; entries with a null view
        // or any other position are skipped. The stored ButtonBean fields are not touched, so the
        // bean getters and showCloseView keep reflecting the last bean-based call.
        if (params != null && params.length > 0) {
            for (WebTitleButton param : params) {
                View view = param.getView();
                if (view != null) {
                    switch (param.getPosition()) {
                        case 1:
                            mLeftFirstBtn.setVisibility(View.VISIBLE);
                            mLeftFirstBtn.setCustomButton(view);
                            break;
                        case 2:
                            mLeftSecondBtn.setVisibility(View.VISIBLE);
                            mLeftSecondBtn.setCustomButton(view);
                            break;
                        case 3:
                            mRightFirstBtn.setVisibility(View.VISIBLE);
                            mRightFirstBtn.setCustomButton(view);
                            break;
                        case 4:
                            mRightSecondBtn.setVisibility(View.VISIBLE);
                            mRightSecondBtn.setCustomButton(view);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void showButtons(ButtonBean first, ButtonBean second, ButtonBean third, ButtonBean fourth, boolean showClose) {
        // 从左往右增加按钮  最多是4个按钮 [1,2] [3,4]
        // 第一个按钮
        if (first != null) {
            // A null argument leaves that slot as it was, with its earlier bean, listener and
            // visibility.
            showFirstBtn(first);
        }
        // 第二个按钮
        if (second != null) {
            showSecondBtn(second);
        }
        // 第三个按钮
        if (third != null) {
            showThirdBtn(third);
        }
        // 第四个按钮
        if (fourth != null) {
            showFourthBtn(fourth);
        }

        // Runs after the slot setters because it reads the beans they just stored.
        showCloseView(showClose);

    }

    /**
     * 关闭窗口按钮是否显示
     */
    public void showCloseView(boolean close) {
        // Acts only when the first left bean's action is back or backclose and the second left
        // bean's action is close; in every other case the second slot's visibility is left
        // unchanged. Example: with actions back and close, close false and the flag false hide the
        // slot, while either one true shows it.
        if (mLeftFirstButton != null && (TextUtils.equals("back", mLeftFirstButton.getAction()) || TextUtils.equals("backclose", mLeftFirstButton.getAction()))) {
            if (mLeftSecondButton != null && TextUtils.equals("close", mLeftSecondButton.getAction())) {
                if (!close && !isShowCloseAlway()) {
                    mLeftSecondBtn.setVisibility(View.GONE);
                } else {
                    mLeftSecondBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 第一个按钮
     */
    private void showFirstBtn(ButtonBean first) {
        // The first slot is hidden only when title, image and action are all empty, while the
        // other three slots ignore the action, so a bean with just an action still shows this
        // slot.
        if (TextUtils.isEmpty(first.getTitle()) && TextUtils.isEmpty(first.getImage()) && TextUtils.isEmpty(first.getAction())) {
            mLeftFirstBtn.setVisibility(View.GONE);
        } else {
            mLeftFirstBtn.setButton(first);
            // Reads mLeftFirstButton at click time, so the click reports whichever bean was stored
            // last.
            mLeftFirstBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback(mLeftFirstButton);
                }
            });
            mLeftFirstBtn.setVisibility(View.VISIBLE);

            // The back image container triggers the same callback as the first left slot.
            mBackImageViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback(mLeftFirstButton);
                }
            });
        }
        // Stored even when the slot was hidden, so showCloseView and the getters still see it.
        mLeftFirstButton = first;
    }

    /**
     * 第二个按钮
     */
    private void showSecondBtn(ButtonBean second) {
        // Hidden when both title and image are empty. If this bean's action is close,
        // showCloseView may still make the slot visible again afterwards.
        if (TextUtils.isEmpty(second.getTitle()) && TextUtils.isEmpty(second.getImage())) {
            mLeftSecondBtn.setVisibility(View.GONE);
        } else {
            mLeftSecondBtn.setButton(second);
            mLeftSecondBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsCallback(mLeftSecondButton);
                }
            });
            mLeftSecondBtn.setVisibility(View.VISIBLE);
        }

        mLeftSecondButton = second;
    }

    /**
     * 第三个按钮
     */
    private void showThirdBtn(final ButtonBean third) {
        if (TextUtils.isEmpty(third.getTitle()) && TextUtils.isEmpty(third.getImage())) {
            mRightFirstBtn.setVisibility(View.GONE);
        } else {
            mRightFirstBtn.setButton(third);

            // For a float action the listener is an OnMultiClickListener and captures this bean
            // directly; other actions read mRightFirstButton at click time.
            if (TextUtils.equals("float", third.getAction())) {
                mRightFirstBtn.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        jsCallback(third);
                    }
                });
            } else {
                mRightFirstBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jsCallback(mRightFirstButton);
                    }
                });
            }


            mRightFirstBtn.setVisibility(View.VISIBLE);
        }
        mRightFirstButton = third;
    }

    /**
     * 第四个按钮
     */
    private void showFourthBtn(final ButtonBean four) {
        if (TextUtils.isEmpty(four.getTitle()) && TextUtils.isEmpty(four.getImage())) {
            mRightSecondBtn.setVisibility(View.GONE);
        } else {
            mRightSecondBtn.setButton(four);
            // Same float handling as the third slot: the listener captures this bean, otherwise it
            // reads mRightSecondButton when clicked.
            if (TextUtils.equals("float", four.getAction())) {
                mRightSecondBtn.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        jsCallback(four);
                    }
                });
            } else {
                mRightSecondBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jsCallback(mRightSecondButton);
                    }
                });
            }
            mRightSecondBtn.setVisibility(View.VISIBLE);
        }
        mRightSecondButton = four;
    }

    /**
     * Passes the bean's action and js to the bean's own listener; a null bean or a bean without a
     * listener makes the click do nothing.
     */
    private void jsCallback(ButtonBean jsButtonBeanTemp) {
        if (jsButtonBeanTemp == null) {
            return;
        }
        ButtonBean.onBtnClickListener listener = jsButtonBeanTemp.getOnBtnClickListener();
        if (listener == null) return;
        listener.onClick(jsButtonBeanTemp.getAction(), jsButtonBeanTemp.getJs());
    }
}
