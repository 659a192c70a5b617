/*
 * Renders one action bar button in one of three exclusive modes: an image, a text label with an
 * optional back arrow, or a custom view. setButton chooses image or text from a ButtonBean, and
 * setCustomButton swaps in a caller's view. Both the image and the text container forward clicks
 * to the bean's click listener with the bean's action and JavaScript. Child views are bound in
 * onFinishInflate, so every other method needs an inflated instance.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.ButtonBean;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.OnMultiClickListener;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.lang.reflect.Field;

public class ActionBarButton extends FrameLayout {

    /**
     * Bean from the last non-null setButton call; it stays set after setButton(null), and both
     * click handlers read it.
     */
    private ButtonBean button;

    private ImageView imgTv;
    private TextView nameTv;
    private ImageView nameDrawable;

    private LinearLayout customLL;
    private LinearLayout nameLL;

    /**
     * Holds the bean's action during a click so that it can be restored after the listener runs.
     */
    private String buttonAction;

    public ActionBarButton(Context context) {
        this(context, null);
    }

    public ActionBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        customLL = (LinearLayout) findViewById(R.id.web_action_bar_custom_button_layout);
        nameLL = (LinearLayout) findViewById(R.id.web_action_bar_button_name_layout);
        nameDrawable = (ImageView) findViewById(R.id.web_action_bar_button_text_left_drawable);
        nameTv = (TextView) findViewById(R.id.web_action_bar_button_name);
        imgTv = (ImageView) findViewById(R.id.web_action_bar_button_img);
        // When the bean's customized flag is "1", the action becomes "js" only for the listener
        // call and is then put back. The bean's stored action, which setButton checks for back
        // buttons, therefore stays the same afterwards.
        nameLL.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (button != null) {
                    ButtonBean.onBtnClickListener buttonClickListener = button.getOnBtnClickListener();
                    if (buttonClickListener != null) {
                        buttonAction = button.getAction();
                        if (!TextUtils.isEmpty(button.getCustomized()) && TextUtils.equals(button.getCustomized(), "1")) {
                            //修改switch进入js代码逻辑
                            button.setAction("js");
                        }
                        buttonClickListener.onClick(button.getAction(), button.getJs());
                        //同一个button设置代码逻辑
                        button.setAction(buttonAction);
                    }
                }
            }
        });
        // Handled the same way as the text container, so a tap on the image and a tap on the label
        // behave alike.
        imgTv.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (button != null) {
                    ButtonBean.onBtnClickListener buttonClickListener = button.getOnBtnClickListener();
                    if (buttonClickListener != null) {
                        buttonAction = button.getAction();
                        if (!TextUtils.isEmpty(button.getCustomized()) && TextUtils.equals(button.getCustomized(), "1")) {
                            //修改switch进入js代码逻辑
                            button.setAction("js");
                        }
                        buttonClickListener.onClick(button.getAction(), button.getJs());
                        //同一个button设置代码逻辑
                        button.setAction(buttonAction);
                    }
                }
            }
        });
    }

    public void setCustomButton(View view) {
        nameLL.setVisibility(GONE);
        imgTv.setVisibility(GONE);
        customLL.setVisibility(VISIBLE);
        // The custom container holds one view at a time; earlier custom views are removed before
        // the new one is added.
        customLL.removeAllViews();
        customLL.addView(view);
    }

    public void setButton(ButtonBean button) {
        customLL.setVisibility(GONE);
        // A null bean hides the image and text modes, but the previously set bean is kept.
        if (button == null) {
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(GONE);
            return;
        }
        this.button = button;
        String imageContent = button.getImage();
        String titleContent = button.getTitle();
        // An image takes precedence over a title; text is used only when the image string is
        // empty.
        if (!TextUtils.isEmpty(imageContent)) {
            //展示图片的方式
            nameLL.setVisibility(GONE);
            imgTv.setVisibility(VISIBLE);
            loadImage(imageContent);
        } else {
            //展示文字的方式
            imgTv.setVisibility(GONE);
            if (!TextUtils.isEmpty(titleContent)) {
                nameLL.setVisibility(VISIBLE);
                imgTv.setVisibility(GONE);
                nameTv.setVisibility(VISIBLE);
                nameTv.setText(titleContent);
                // The actions "back" and "backclose" show the arrow drawable beside the title. It
                // uses the bean's own resource, or the light back icon when getBackRes() is 0.
                if ("backclose".equals(button.getAction())
                        || "back".equals(button.getAction())) {
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes() == 0
                            ? R.mipmap.maia_webkit_icon_back_light
                            : button.getBackRes());
                } else {
                    nameDrawable.setVisibility(GONE);
                }
            } else {
                // Without a title, a back action still shows the arrow on its own, while any other
                // action leaves nothing visible.
                if ("backclose".equals(button.getAction())
                        || "back".equals(button.getAction())) {
                    nameLL.setVisibility(VISIBLE);
                    imgTv.setVisibility(GONE);
                    nameTv.setVisibility(GONE);
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes() == 0
                            ? R.mipmap.maia_webkit_icon_back_light
                            : button.getBackRes());
                } else {
                    nameLL.setVisibility(GONE);
                }
            }
        }
    }

    public void setTextColor(int color) {
        // A value of 0 keeps the current color, so a fully transparent color cannot be set through
        // this method.
        if (color != 0) {
            nameTv.setTextColor(color);
        }
    }

    public void setTextSize(float size) {
        nameTv.setTextSize(size);
    }

    public int getResourceByReflect(String resourceName) {
        int imageId = 0;
        Field field;
        try {
            // Looks up a public static field of R.mipmap by name; getInt ignores its argument for
            // a static field. Any failure, such as an unknown name, returns 0.
            field = R.mipmap.class.getField(resourceName);
            imageId = field.getInt(resourceName);
        } catch (Throwable e) {
        }
        return imageId;
    }

    public ImageView getImgTv() {
        return imgTv;
    }

    public void loadImage(String url) {
        // Loads the image from a string source through WebViewUtils, while the int overload below
        // sets a drawable resource directly.
        WebViewUtils.loadImage(getContext(), imgTv, url);
    }

    public void loadImage(int drawable) {
        imgTv.setImageResource(drawable);
    }
}
