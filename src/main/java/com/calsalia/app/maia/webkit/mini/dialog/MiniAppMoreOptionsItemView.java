/*
 * Lays out one entry of the options sheet: an icon inside a rounded white container, and a name.
 * It is inflated from a layout through ViewUtils.newInstance, and onFinishInflate then looks up
 * its children. The fragment fills the name and icon through the getters and stores the entry's
 * position in its strip, which the click handler reads back.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppMoreOptionsItemView extends LinearLayout {
    /**
     * Position within its strip, set by the fragment; position 0 in the common strip marks the
     * reload entry.
     */
    private int mPosition;
    //这个布局显示一个操作项，图标和名字动态展示
    private ViewGroup mOptionIconContainerView; //操作显示背景
    private ImageView mOptionIconView; //操作图标显示，动态图标展示

    private TextView mOptionNameView; //操作名字显示，动态

    public MiniAppMoreOptionsItemView(Context context) {
        super(context);
    }

    public MiniAppMoreOptionsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniAppMoreOptionsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both factories cast the inflated root, so that layout's root must be this class; the
     * fragment casts the result's layout parameters to LinearLayout.LayoutParams and uses this
     * parent form for its strips.
     */
    public static MiniAppMoreOptionsItemView newInstance(ViewGroup parent) {
        return (MiniAppMoreOptionsItemView) ViewUtils.newInstance(parent, R.layout.maia_webkit_mini_app_option_item_view);
    }

    public static MiniAppMoreOptionsItemView newInstance(Context context) {
        return (MiniAppMoreOptionsItemView) ViewUtils.newInstance(context, R.layout.maia_webkit_mini_app_option_item_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation finishes, so the getters return null before this
        // runs.
        mOptionIconView = (ImageView) findViewById(R.id.iv_option_app_icon);
        mOptionNameView = (TextView) findViewById(R.id.iv_option_app_name);
        mOptionIconContainerView = (ViewGroup) findViewById(R.id.rl_option_app_icon_container);
        mOptionIconContainerView.setBackground(getGradientDrawable());
    }

    public TextView getOptionNameView() {
        return mOptionNameView;
    }

    public ImageView getOptionIconView() {
        return mOptionIconView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * 获取圆角背景
     */
    public GradientDrawable getGradientDrawable() {
        // 10dp rounded white fill behind the icon.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(10));
        gradientDrawable.setColor(Color.WHITE);
        return gradientDrawable;
    }

}
