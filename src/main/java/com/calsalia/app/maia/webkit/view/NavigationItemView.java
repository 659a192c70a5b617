/*
 * Presents one tab of a mini app's bottom tab bar: a divider line, an optional icon loaded from a
 * file and an optional label. It also keeps the tab bean and list position it was built from.
 * Child views are bound in onFinishInflate, so every setter here needs an inflated instance, such
 * as one made by newInstance. NavigationView fills each item through these setters and reads the
 * bean and position back when a tab is clicked or reselected.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.view.dialog.Utils;

import java.io.File;

public class NavigationItemView extends RelativeLayout {

    private View mLineView;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Tab definition this view was built from; getPagePath reads through it, and NavigationView
     * uses it to recolor the tab when the selection changes.
     */
    private MiniAppJsonModel.MiniAppTabListBean mAppTabListBean;
    /**
     * Index of this tab in the tab bar's list, set by NavigationView and passed on to its click
     * listener.
     */
    private int mPosition;

    public NavigationItemView(Context context) {
        super(context);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static NavigationItemView newInstance(ViewGroup viewGroup) {
        // The cast requires the root of the tab item layout to be a NavigationItemView; its
        // children are bound once inflation finishes.
        return (NavigationItemView) ViewUtils.newInstance(viewGroup, R.layout.maia_webkit_mini_tabbar_item_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLineView = findViewById(R.id.v_divider_line);
        mImageView = findViewById(R.id.iv_image);
        mTextView = findViewById(R.id.tv_text);
    }

    public void setLineViewBackgroundColor(String colorHex) {
        // An empty value leaves the line color unchanged; the exact string "black" selects the
        // cancel color, and any other value selects the light color.
        if (!TextUtils.isEmpty(colorHex)) {
            //黑色
            if (colorHex.equals("black")) {
                mLineView.setBackgroundColor(getResources().getColor(R.color.maia_webkit_color_cancel_color));
            } else {
                mLineView.setBackgroundColor(getResources().getColor(R.color.maia_webkit_colorLight));
            }
        }
    }

    public void setImageView(File file) {
        // A null or nonexistent file hides the icon rather than leaving the previous image
        // showing; otherwise Glide loads the file into it.
        if (file == null || !file.exists()) {
            mImageView.setVisibility(GONE);
        } else {
            mImageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(file)
                    .into(mImageView);
        }
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void setTextColor(String colorHex) {
        if (TextUtils.isEmpty(colorHex)) {
            return;
        }
        // When Utils.getColor returns Integer.MAX_VALUE for the string, the base black resource is
        // used instead; an empty string keeps the current color.
        mTextView.setTextColor(Utils.getColor(colorHex) == Integer.MAX_VALUE ? getResources().getColor(R.color.maia_base_black) : Utils.getColor(colorHex));
    }

    public void setText(String text) {
        // Empty text both clears and hides the label, so a tab can show only its icon.
        if (TextUtils.isEmpty(text)) {
            mTextView.setText("");
            mTextView.setVisibility(GONE);
        } else {
            mTextView.setText(text);
            mTextView.setVisibility(VISIBLE);
        }

    }

    public void setWidth(int width) {
        // The width is written into the view's current layout params and reapplied with
        // setLayoutParams, so the parent lays the item out again.
        final ViewGroup.LayoutParams itemLayoutParams = getLayoutParams();
        if (itemLayoutParams != null) {
            itemLayoutParams.width = width;
        }
        setLayoutParams(itemLayoutParams);
    }

    public MiniAppJsonModel.MiniAppTabListBean getAppTabListBean() {
        return mAppTabListBean;
    }

    public String getPagePath() {
        final MiniAppJsonModel.MiniAppTabListBean appTabListBean = getAppTabListBean();
        // Returns null when no tab bean has been set.
        if (appTabListBean == null) {
            return null;
        }
        return appTabListBean.getPagePath();
    }

    public void setAppTabListBean(MiniAppJsonModel.MiniAppTabListBean appTabListBean) {
        this.mAppTabListBean = appTabListBean;
    }

    public void setItemViewPosition(int position) {
        this.mPosition = position;
    }

    public int getItemViewPosition() {
        return mPosition;
    }
}
