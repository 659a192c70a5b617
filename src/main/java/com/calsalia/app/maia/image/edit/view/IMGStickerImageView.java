/*
 * Image sticker whose content is a plain ImageView showing the fixed launcher mipmap. All gesture,
 * scale and show or dismiss handling comes from IMGStickerView.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calsalia.app.maia.image.R;

public class IMGStickerImageView extends IMGStickerView {

    private ImageView mImageView;


    public IMGStickerImageView(Context context) {
        super(context);
    }

    public IMGStickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGStickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateContentView(final Context context) {
        // This runs from the IMGStickerView constructor, so mImageView is set before this class's
        // own constructor body runs.
        mImageView = new ImageView(context);
        mImageView.setImageResource(R.mipmap.ic_image_launcher);
        return mImageView;
    }
}
