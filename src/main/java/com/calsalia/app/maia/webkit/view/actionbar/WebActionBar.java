/*
 * Provides a title bar for a web page screen: it inflates a layout holding a title, a back image
 * and four WebActionBarButton slots (two left, two right), and lets callers fill those slots from
 * ButtonBean data or from custom views. Slots filled from beans send taps to each bean's own
 * onBtnClickListener, passing the bean's action and js strings. The beans given to the first two
 * left slots are stored, so that showCloseButton can show or hide the second left slot when the
 * first acts as "back" and the second as "close". On each measure pass the title container is
 * resized so it stays centered between the wider of the two button groups.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.base.entity.WebTitleButton;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.WebViewUtils;
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class WebActionBar extends FrameLayout {
    private static final String TAG = "WebActionBar";
    private RelativeLayout rlRoot;
    private TextView mWebTitle;
    private ImageView mBackImg;
    private WebActionBarButton mLeftFirstBtn;
    private WebActionBarButton mLeftSecondBtn;
    private WebActionBarButton mRightSecondBtn;
    private WebActionBarButton mRightFirstBtn;
    /**
     * Bean last passed to the first left slot; it is stored even when the slot was hidden, and is
     * read by showCloseButton and getBackButton.
     */
    private ButtonBean backButton;
    private ButtonBean mLeftSecondButton;
    private ButtonBean mRightFirstButton;
    private ButtonBean mRightSecondButton;
    /**
     * When true, showCloseButton keeps the second left slot visible even when isHeader is false.
     */
    private boolean isShowCloseAlway;
    private View mBackLayout;
    private LinearLayout mLeftButtonsLayout;
    private RelativeLayout mLeftButtonsContainer;
    private LinearLayout mHeaderTitleContainer;
    private LinearLayout mRightButtonsContainer;


    public WebActionBar(Context context) {
        this(context, null);
    }

    public WebActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this bar, and
     * the lookups below run against that tree.
     */
    private void init(Context context) {
        View actionBarView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_web_action_bar, this, true);
        if (actionBarView == null) {
            throw new RuntimeException("WebActionBar enableX5 failure.");
        }
        rlRoot = actionBarView.findViewById(R.id.id_browser_header_container);
        mWebTitle = actionBarView.findViewById(R.id.id_browser_header_title);
        mBackLayout = actionBarView.findViewById(R.id.id_browser_header_back_layout);
        mBackImg = actionBarView.findViewById(R.id.id_browser_header_back_img);
        mLeftFirstBtn = actionBarView.findViewById(R.id.id_platform_web_view_header_left1_view);
        mLeftSecondBtn = actionBarView.findViewById(R.id.id_platform_web_view_header_left2_view);
        // mRightSecondBtn is bound to the right1 id and mRightFirstBtn to the right2 id;
        // showThirdBtn, showFourthBtn and button positions 3 and 4 follow the field names, not the
        // ids.
        mRightSecondBtn = actionBarView.findViewById(R.id.id_platform_web_view_header_right1_view);
        mRightFirstBtn = actionBarView.findViewById(R.id.id_platform_web_view_header_right2_view);
        mBackLayout = actionBarView.findViewById(R.id.id_browser_header_back_layout);

        // These casts need the layout to use exactly these container types, otherwise construction
        // fails with ClassCastException.
        mLeftButtonsLayout = (LinearLayout) actionBarView.findViewById(R.id.id_browser_header_left_layout);
        mRightButtonsContainer = (LinearLayout)actionBarView.findViewById(R.id.id_platform_web_view_header_right_layout);
        mLeftButtonsContainer = (RelativeLayout) actionBarView.findViewById(R.id.id_platform_web_view_header_left_layout);
        mHeaderTitleContainer = (LinearLayout) actionBarView.findViewById(R.id.id_browser_header_title_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that both button containers have measured widths before
        // setTitleLayoutParams reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setTitleLayoutParams();
    }

    /**
     * Title width is the screen width minus twice the wider button group, margins included, which
     * leaves equal room on both sides. Example: screen 1080, right group 200 plus margins 16 and
     * 16 gives 232, left group 150 with no margins; right is wider, so the width is 1080 - 2*232 =
     * 616.
     */
    private void setTitleLayoutParams() {
        int rightButtonWidth = mRightButtonsContainer.getMeasuredWidth();
        int rightMarginWidth = 0;
        int leftMarginWidth = 0;
        // Assumes both button containers sit in a RelativeLayout; the null check only skips the
        // margins when no params are set.
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams)mRightButtonsContainer.getLayoutParams();
        if (rightLayoutParams != null) {
            rightMarginWidth = rightLayoutParams.rightMargin;
            leftMarginWidth = rightLayoutParams.leftMargin;
            rightButtonWidth += rightMarginWidth + leftMarginWidth;
        }
        int leftButtonWidth = mLeftButtonsContainer.getMeasuredWidth();
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams)mLeftButtonsContainer.getLayoutParams();
        if (leftLayoutParams != null) {
            leftMarginWidth = leftLayoutParams.rightMargin;
            rightMarginWidth = leftLayoutParams.leftMargin;
            leftButtonWidth += leftMarginWidth + rightMarginWidth;
        }
        int maxButtonWith = 0;
        if (rightButtonWidth > leftButtonWidth) {
            maxButtonWith = ScreenUtils.getScreenWidth() - rightButtonWidth * 2;
        } else {
            maxButtonWith = ScreenUtils.getScreenWidth() - leftButtonWidth * 2;
        }
        RelativeLayout.LayoutParams headerTitleLayoutParams = (RelativeLayout.LayoutParams)mHeaderTitleContainer.getLayoutParams();
        headerTitleLayoutParams.width = maxButtonWith;
        mHeaderTitleContainer.setLayoutParams(headerTitleLayoutParams);
    }

    /**
     * A null or empty title is replaced with "", so the previous title is cleared instead of kept.
     */
    public void setTitle(String title) {
        LogUtils.d(title);
        if (mWebTitle == null) {
            LogUtils.e("Web title TextView is null.");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            LogUtils.e("Title args is empty.");
            title = "";
        }
        mWebTitle.setText(title);
    }

    public TextView getTitle() {
        return mWebTitle;
    }

    /**
     * Sets background, back icon and one text colour in a single call; bgRes may be a colour or a
     * drawable resource, as initTitleBarBg decides.
     */
    public void initTitleBarStyle(int bgRes, int backImgRes, int textColor) {
        initTitleBarBg(bgRes);
        mBackImg.setImageResource(backImgRes);
        initTitleBarText(textColor);
    }

    public void initTitleBarBg(int bg) {
        // Colour resources are resolved to an ARGB value and set as a solid background; any other
        // id is loaded as a Drawable onto the root container.
        if (PhoneUtils.isColorRes(getContext(), bg)) {
            initTitleBarColorBg(ContextCompat.getColor(getContext(),bg));
            return;
        }
        Drawable drawable = getResources().getDrawable(bg);
        ViewCompat.setBackground(rlRoot, drawable);
    }

    /**
     * bg is a colour value here, not a resource id.
     */
    public void initTitleBarColorBg(int bg) {
        rlRoot.setBackgroundColor(bg);
    }

    /**
     * The title TextView applies the colour as given, while WebActionBarButton.setTextColor
     * ignores 0, so passing 0 makes the title transparent and leaves the four buttons' text
     * colours unchanged.
     */
    public void initTitleBarText(int color) {
        mWebTitle.setTextColor(color);
        mLeftFirstBtn.setTextColor(color);
        mLeftSecondBtn.setTextColor(color);
        mRightFirstBtn.setTextColor(color);
        mRightSecondBtn.setTextColor(color);
    }

    /**
     * A non-empty URL is loaded through WebViewUtils, which reports either a resource id or a
     * Drawable; both callbacks place the image right of the title text. A null or empty URL clears
     * any existing drawable.
     */
    public void setTitleRightDrawable(String imageUrl) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            final int width = ScreenUtils.dpToPxInt(24);
            final int height = ScreenUtils.dpToPxInt(24);
            WebViewUtils.loadImage(getContext(), imageUrl, new WebViewUtils.ImageLoadListener() {
                @Override
                public void onLoadResource(int resId) {
                    Drawable drawable = getResources().getDrawable(resId);
                    // Width and height are clamped to 24dp each, independently, so the aspect
                    // ratio can change; e.g. at 1x a 48x30 px drawable gets bounds 24x24. Bounds
                    // must be set first because setCompoundDrawables uses them as they are.
                    drawable.setBounds(0, 0, Math.min(drawable.getIntrinsicWidth(), width), Math.min(drawable.getIntrinsicHeight(), height));
                    mWebTitle.setCompoundDrawables(null, null, drawable, null);
                    mWebTitle.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }

                @Override
                public void onLoadDrawable(Drawable drawable) {
                    drawable.setBounds(0, 0, Math.min(drawable.getIntrinsicWidth(), width), Math.min(drawable.getIntrinsicHeight(), height));
                    mWebTitle.setCompoundDrawables(null, null, drawable, null);
                    mWebTitle.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(3));
                }
            });
        } else {
            cleanTitleRightDrawable();
        }
    }

    public void cleanTitleRightDrawable() {
        mWebTitle.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Only the back image gets this listener; showFirstBtn sets a separate bean-driven listener on
     * the surrounding back layout.
     */
    public void setBackOnClickListener(View.OnClickListener clickListener) {
        mBackImg.setOnClickListener(clickListener);
    }

    /**
     * Each WebTitleButton with a non-null view is put into the slot for its position and made
     * visible; null views and positions outside 1 to 4 are skipped. A later button with the same
     * position replaces the earlier one.
     */
    public void showButtons(WebTitleButton... buttons) {
        if (buttons != null && buttons.length > 0) {
            for (WebTitleButton button: buttons) {
                View customBtn = button.getView();
                if (customBtn != null) {
                    // Positions: 1, 2 = left first/second; 3, 4 = right first/second
                    switch (button.getPosition()) {
                        case 1:
                            mLeftFirstBtn.setVisibility(VISIBLE);
                            mLeftFirstBtn.setCustomButton(customBtn);
                            break;
                        case 2:
                            mLeftSecondBtn.setVisibility(VISIBLE);
                            mLeftSecondBtn.setCustomButton(customBtn);
                            break;
                        case 3:
                            mRightFirstBtn.setVisibility(VISIBLE);
                            mRightFirstBtn.setCustomButton(customBtn);
                            break;
                        case 4:
                            mRightSecondBtn.setVisibility(VISIBLE);
                            mRightSecondBtn.setCustomButton(customBtn);
                            break;
                    }
                }
            }
        }
    }


    /**
     * A null bean leaves its slot as it was, while a bean with no title or image hides the slot.
     * showCloseButton runs last so it sees the newly stored first and second beans.
     */
    public void showButtons(ButtonBean firstBean, ButtonBean secondBean, ButtonBean thirdBean, ButtonBean fourthBean, boolean isHeader) {
        if (firstBean != null)
            showFirstBtn(firstBean);
        if (secondBean != null)
            showSecondBtn(secondBean);
        if (thirdBean != null)
            showThirdBtn(thirdBean);
        if (fourthBean != null)
            showFourthBtn(fourthBean);
        showCloseButton(isHeader);
    }

    private void showFirstBtn(ButtonBean bean) {
        // The first slot stays visible for a bean that has only an action, for example a back
        // action with no title, which setButton draws as a back arrow alone; the other slots need
        // a title or an image.
        if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getImage()) && TextUtils.isEmpty(bean.getAction())) {
            mLeftFirstBtn.setVisibility(GONE);
        } else {
            mLeftFirstBtn.setButton(bean);
            // Both the whole back area and the button send taps to the bean's listener.
            mBackLayout.setOnClickListener(new OnClickListener(bean));
            mLeftFirstBtn.setOnClickListener(new OnClickListener(bean));
            mLeftFirstBtn.setVisibility(VISIBLE);
        }
        this.backButton = bean;
    }

    private void showSecondBtn(ButtonBean bean) {
        if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getImage())) {
            mLeftSecondBtn.setVisibility(GONE);
        } else {
            mLeftSecondBtn.setButton(bean);
            mLeftSecondBtn.setOnClickListener(new OnClickListener(bean));
            mLeftSecondBtn.setVisibility(VISIBLE);
        }
        this.mLeftSecondButton = bean;
    }

    public void showCloseButton(boolean isHeader) {
        // Acts only when the first bean's action is exactly "back" and the second's is exactly
        // "close"; otherwise the second slot keeps the visibility its show method gave it.
        // Example: back plus close, isHeader false and isShowCloseAlway false hides the second
        // slot.
        if (backButton != null && "back".equals(backButton.getAction()) && mLeftSecondButton != null && "close".equals(mLeftSecondButton.getAction())) {
            if (isHeader || isShowCloseAlway) {
                showSecondBtn();
            } else {
                hideSecondBtn();
            }
        }
    }

    private void showSecondBtn() {
        mLeftSecondBtn.setVisibility(View.VISIBLE);
    }

    private void hideSecondBtn() {
        mLeftSecondBtn.setVisibility(View.GONE);
    }

    private void showThirdBtn(ButtonBean bean) {
        if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getImage())) {
            mRightFirstBtn.setVisibility(GONE);
        } else {
            mRightFirstBtn.setButton(bean);
            // A bean whose action is "float" gets the OnMultiClickListener-based listener instead
            // of the plain one; both forward the same action and js.
            if ("float".equals(bean.getAction())) {
                mRightFirstBtn.setOnClickListener(new OnDoubleClickListener(bean));
            } else {
                mRightFirstBtn.setOnClickListener(new OnClickListener(bean));
            }
            mRightFirstBtn.setVisibility(VISIBLE);
        }
        this.mRightFirstButton = bean;
    }

    private void showFourthBtn(ButtonBean bean) {
        if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getImage())) {
            mRightSecondBtn.setVisibility(GONE);
        } else {
            mRightSecondBtn.setButton(bean);
            if ("float".equals(bean.getAction())) {
                mRightSecondBtn.setOnClickListener(new OnDoubleClickListener(bean));
            } else {
                mRightSecondBtn.setOnClickListener(new OnClickListener(bean));
            }
            mRightSecondBtn.setVisibility(VISIBLE);
        }
        this.mRightSecondButton = bean;

    }

    public ButtonBean getBackButton() {
        return backButton;
    }
    public WebActionBarButton getmLeftFirstBtn() {
        return mLeftFirstBtn;
    }

    public WebActionBarButton getmLeftSecondBtn() {
        return mLeftSecondBtn;
    }

    public WebActionBarButton getmRightFirstBtn() {
        return mRightFirstBtn;
    }

    public WebActionBarButton getmRightSecondBtn() {
        return mRightSecondBtn;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Has an effect only while this bar's layout params are RelativeLayout params; otherwise both
     * branches do nothing.
     */
    public void setStatusBarTop(boolean needTop) {
        if(needTop){
            setStatusBarTop();
        }else{
            cleanStatusBarTop();
        }

    }

    private void setStatusBarTop() {
        if(getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
            // The top margin is set to the status bar height while the left, right and bottom
            // margins are kept.
            int top = ScreenUtils.getStatusBarHeight();
            rlp.setMargins(rlp.leftMargin,top,rlp.rightMargin,rlp.bottomMargin);
        }
    }

    private void cleanStatusBarTop() {
        if(getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
            rlp.setMargins(rlp.leftMargin,0,rlp.rightMargin,rlp.bottomMargin);
        }
    }

    /**
     * Shadows View.OnClickListener inside this class. Forwards the bean's action and js to the
     * bean's callback and does nothing when the bean or the callback is null; the instrumentation
     * enter and exit calls wrap the forwarding.
     */
    private class OnClickListener implements View.OnClickListener {
        private final ButtonBean button;

        OnClickListener(ButtonBean button) {
            this.button = button;
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (button != null) {
                ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                if (onBtnClickListener != null) {
                    LogUtils.e("走这里了");
                    onBtnClickListener.onClick(button.getAction(), button.getJs());
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void hideFourthBtn(){
        mRightSecondBtn.setVisibility(View.GONE);
    }

    /**
     * Read only by showCloseButton, so it takes effect on the next showButtons or showCloseButton
     * call.
     */
    public void setShowCloseAlway(boolean isShowCloseAlway){
        this.isShowCloseAlway=isShowCloseAlway;
    }

    /**
     * Same forwarding as OnClickListener, but runs through OnMultiClickListener's onMultiClick
     * hook.
     */
    private class OnDoubleClickListener extends OnMultiClickListener {

        private final ButtonBean button;

        OnDoubleClickListener(ButtonBean button) {
            this.button = button;
        }
        public void onMultiClick(View view) {
            if (button != null) {
                LogUtils.e("走这里了onMultiClick");
                ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                if (onBtnClickListener != null) {
                    onBtnClickListener.onClick(button.getAction(), button.getJs());
                }
            }
        }
    }
}
