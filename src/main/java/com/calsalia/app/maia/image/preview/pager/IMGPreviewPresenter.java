/*
 * Binds one IMGPreviewItemModel to its page view. It starts the watermarked image load through
 * IMGPreviewUtils, records the page position on the view and turns taps on the photo into a call
 * on the item click listener. The listener is read at tap time, so it may also be set after bind.
 */
package com.calsalia.app.maia.image.preview.pager;

import android.view.View;

import com.calsalia.app.maia.core.mvp.pager.BasePagerItemPresenter;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.image.preview.view.IMGPreviewViewTapListener;

/**
 * 大图预览Presenter.
 */
public class IMGPreviewPresenter extends BasePagerItemPresenter<IMGPreviewItemView, IMGPreviewItemModel> {
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onClickItem(IMGPreviewItemView photoPreviewItemView);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public void bind(IMGPreviewItemView itemView, IMGPreviewItemModel model) {
        IMGPreviewUtils.buildGlideRequestBuilder(model.getPath(), model.getThumb(),
                model.getWaterMark(), model.getWaterMarkColor(), model.isUseCache(), itemView.getPhotoView(), itemView);
        // mPosition is inherited from BasePagerItemPresenter.
        itemView.setPosition(mPosition);
        itemView.getPhotoView().setOnViewTapListener(new IMGPreviewViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickItem(itemView);
                }
            }
        });

    }


}
