/*
 * Pager adapter for the image preview that creates one IMGPreviewItemView per page and pairs it
 * with a new IMGPreviewPresenter. Each presenter forwards taps on its page to the adapter's
 * listener. The listener is read only when a tap happens, so one set after the pages exist still
 * receives taps.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.view.ViewGroup;

import com.calsalia.app.maia.core.mvp.pager.BasePagerAdapter;
import com.calsalia.app.maia.core.mvp.pager.BasePagerItemPresenter;
import com.calsalia.app.maia.core.mvp.pager.BasePagerItemView;

/**
 * 照片预览 Adapter.
 */
public class IMGPreviewAdapter extends BasePagerAdapter<IMGPreviewItemModel> {
    private OnItemClickListener mOnPhotoItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnPhotoItemClickListener = onItemClickListener;
    }

    /**
     * Holds only the most recently created page view, so with several pages built getItemView
     * returns the last one made, not necessarily the one on screen.
     */
    private IMGPreviewItemView imgPreviewItemView;

    @Override
    protected BasePagerItemView newView(ViewGroup parent, int viewType) {
        imgPreviewItemView = IMGPreviewItemView.newInstance(parent);
        return imgPreviewItemView;
    }

    @Override
    protected BasePagerItemPresenter newPresenter(int viewType) {
        IMGPreviewPresenter photoPreviewPresenter = new IMGPreviewPresenter();
        photoPreviewPresenter.setItemClickListener(new IMGPreviewPresenter.OnItemClickListener() {
            @Override
            public void onClickItem(IMGPreviewItemView photoPreviewItemView) {
                if (mOnPhotoItemClickListener != null) {
                    mOnPhotoItemClickListener.onClickItem(photoPreviewItemView);
                }
            }
        });
        return photoPreviewPresenter;
    }

    public IMGPreviewItemView getItemView() {
        return imgPreviewItemView;
    }


    public interface OnItemClickListener {
        void onClickItem(IMGPreviewItemView photoPreviewItemView);
    }
}
