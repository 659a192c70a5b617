/*
 * An empty or error status view with an optional image and a text line. After inflation it binds
 * its two children and a click handler. The setters only store values, and show() applies them to
 * the children. A tap calls the refresh listener and then hides the view with dismiss().
 */
package com.calsalia.app.maia.webkit.view.tipsview.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * 空状态、错误状态
 */

public class CommonEmptyView extends LinearLayout {


    private String mText = "数据获取失败，点击重试";
    /**
     * A value of 0 means no image; show() hides the ImageView in that case.
     */
    private int mImageResid;
    private ImageView mEmptyImageView;
    private TextView mEmptyTextView;
    private OnEmptyRefreshListener mRefreshListener;


    public CommonEmptyView(Context context) {
        super(context);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CommonEmptyView newInstance(ViewGroup parent) {
        return (CommonEmptyView) ViewUtils.newInstance(parent, R.layout.maia_webkit_tip_empty_view);
    }

    public static CommonEmptyView newInstance(Context context) {
        return (CommonEmptyView) ViewUtils.newInstance(context, R.layout.maia_webkit_tip_empty_view);
    }

    /**
     * Runs when inflation completes, so the children looked up by id exist before they are used.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initListener();
    }

    private void initView() {
        mEmptyTextView = (TextView) findViewById(R.id.empty_view_text);
        mEmptyImageView = (ImageView) findViewById(R.id.empty_view_image);
        mEmptyTextView.setText(mText);
        mEmptyImageView.setVisibility(GONE);
    }

    private void initListener() {
        // With no listener set, a tap does nothing. Otherwise it fires the listener and then hides
        // this view, which stays in its container as GONE.
        setOnClickListener(v -> {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
                dismiss();
            }
        });
    }


    public interface OnEmptyRefreshListener {
        void onRefresh();
    }

    /**
     * 点击重试监听
     * @param listener
     */
    public void setOnRefreshListener(OnEmptyRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * The string is resolved immediately and shown only on the next show().
     */
    public void setText(int textResid) {
        mText = StringUtils.getString(textResid);
    }
    public void setText(String text) {
        mText = text;
    }

    public void setImage(int imageResid) {
        mImageResid = imageResid;
    }

    /**
     * A null or empty text hides the text line. A zero image id hides the image; otherwise the
     * image resource is decoded into a bitmap from the application's resources.
     */
    public void show() {
        if (TextUtils.isEmpty(mText)) {
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(mText);
        }

        if (mImageResid == 0) {
            mEmptyImageView.setVisibility(View.GONE);
        } else {
            mEmptyImageView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeResource(GlobalConfig.getApplication().getResources(), mImageResid));
        }

        setVisibility(View.VISIBLE);

    }

    public void dismiss() {
        mEmptyImageView.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

}
