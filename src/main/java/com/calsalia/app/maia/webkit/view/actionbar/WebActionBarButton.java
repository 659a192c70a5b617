/*
 * Shows one action bar slot holding one of three contents: a custom view, an image loaded from a
 * URL, or a text label with an optional back arrow. setButton picks among these from the
 * ButtonBean's image, title and action, and keeps the bean. Click listeners on the image and the
 * label read that bean when tapped and forward its action and js to its onBtnClickListener.
 * setCustomButton hides both built-in views and puts the given view in their place.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.WebViewUtils;
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;

import java.lang.reflect.Field;

public class WebActionBarButton extends FrameLayout {

    private ImageView imgTv;
    private LinearLayout customLL;
    private LinearLayout nameLL;
    private ImageView nameDrawable;
    private TextView nameTv;
    private ButtonBean button;

    public WebActionBarButton(Context context) {
        this(context, null);
    }

    public WebActionBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebActionBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups search the inflated children.
        View actionBarView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_web_action_bar_button, this);
        customLL = actionBarView.findViewById(R.id.web_action_bar_custom_button_layout);
        nameLL = actionBarView.findViewById(R.id.web_action_bar_button_name_layout);
        nameDrawable = actionBarView.findViewById(R.id.web_action_bar_button_text_left_drawable);
        nameTv = actionBarView.findViewById(R.id.web_action_bar_button_name);
        imgTv = actionBarView.findViewById(R.id.web_action_bar_button_img);
        // The listeners read the button field at tap time, so they follow the latest setButton;
        // before any bean is set, taps do nothing.
        nameLL.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (button != null) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());
                    }
                }
            }
        });
        imgTv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (button != null) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());
                    }
                }
            }
        });
    }


    /**
     * Old custom children are removed first, so the slot holds at most one custom view; the stored
     * bean is left unchanged.
     */
    public void setCustomButton(View customButton) {
        nameLL.setVisibility(GONE);
        imgTv.setVisibility(GONE);
        customLL.setVisibility(VISIBLE);
        customLL.removeAllViews();
        customLL.addView(customButton);
    }

    /**
     * An image takes priority over a title. A non-empty image shows only the image. Otherwise a
     * title shows the label, plus a back arrow for "back" or "backclose". Otherwise those two
     * actions show the arrow alone, and any other bean shows nothing. A null bean hides both views
     * but keeps the previous bean.
     */
    public void setButton(ButtonBean button) {
        customLL.setVisibility(GONE);
        if (button == null) {
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(GONE);
            return;
        }
        this.button = button;
        String img = button.getImage();
        String title = button.getTitle();
        if (!TextUtils.isEmpty(img)) {
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(VISIBLE);
            loadImage(img);
        } else {
            imgTv.setVisibility(GONE);
            if (!TextUtils.isEmpty(title)) {
                nameLL.setVisibility(VISIBLE);
                imgTv.setVisibility(GONE);
                nameTv.setVisibility(VISIBLE);
                nameTv.setText(title);
                if ("backclose".equals(button.getAction()) || "back".equals(button.getAction())) {
                    nameDrawable.setVisibility(VISIBLE);
                    // A backRes of 0 selects the default back icon.
                    nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                } else {
                    nameDrawable.setVisibility(GONE);
                }
            } else {
                if ("backclose".equals(button.getAction()) || "back".equals(button.getAction())) {
                    nameLL.setVisibility(VISIBLE);
                    imgTv.setVisibility(GONE);
                    nameTv.setVisibility(GONE);
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes() == 0 ? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                } else {
                    nameLL.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 0 is ignored, so this cannot make the label transparent; only the text label is affected.
     */
    public void setTextColor(int color) {
        if (color != 0) {
            nameTv.setTextColor(color);
        }
    }

    /**
     * Returns the R.mipmap id whose field name equals imageName, or 0 when there is no such field
     * or it cannot be read; getInt ignores its argument because the field is static.
     */
    public int getResourceByReflect(String imageName) {
        Class drawable = R.mipmap.class;
        Field field;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(imageName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            r_id = 0;
        }
        return r_id;
    }

    /**
     * Hands loading into the image view to WebViewUtils; visibility is not changed here.
     */
    public void loadImage(String url) {
        WebViewUtils.loadImage(getContext(), imgTv, url);
    }

    public void loadImage(int resId) {
        imgTv.setImageResource(resId);
    }
}
