/*
 * One page of the image preview: a RelativeLayout inflated from maia_image_pager_item that holds
 * the IMGPreviewView and a loading spinner. The spinner starts rotating as soon as inflation
 * finishes. IMGPreviewUtils calls stopAnimation when the image load succeeds or fails, which hides
 * the spinner. The presenter records the page position on the view through setPosition.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalia.app.maia.core.mvp.pager.BasePagerItemView;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.view.IMGPreviewView;

/**
 * 图片预览 ItemView.
 */
public class IMGPreviewItemView extends RelativeLayout implements BasePagerItemView {
    private int mPosition;

    private IMGPreviewView mPhotoView;
    private ImageView ivLoading;

    public IMGPreviewItemView(Context context) {
        super(context);
    }

    public IMGPreviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGPreviewItemView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the page layout into parent. The cast holds only while that layout's root element
     * is this class.
     */
    public static IMGPreviewItemView newInstance(ViewGroup parent) {
        return (IMGPreviewItemView) ViewUtils
                .newInstance(parent, R.layout.maia_image_pager_item);
    }

    /**
     * Looks up the child views here, once inflation has attached them, because they do not exist
     * yet when a constructor runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoView = findViewById(R.id.ph_photo);
        ivLoading = findViewById(R.id.iv_loading);

        startAnimation();
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }


    public IMGPreviewView getPhotoView() {
        return mPhotoView;
    }

    @Override
    public View getView() {
        return this;
    }

    private void startAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.maia_image_loading);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (rotateAnimation != null && ivLoading != null) {
            ivLoading.startAnimation(rotateAnimation);
        }
    }


    /**
     * Once stopped, the spinner stays hidden; in this class only onFinishInflate starts it.
     */
    public void stopAnimation() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
        }
    }

}
