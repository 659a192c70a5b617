/*
 * Drags a sticker view with one finger while keeping it inside the view's max frame. On down, it
 * records the raw touch point, estimates the scaled, rotated view's bounding size with getRect,
 * and derives translation limits from that size. Each move adds the finger delta to the stored
 * translation, clamps it, applies it to the view and makes the new point the reference. Events
 * with more than one pointer are ignored.
 */
package com.calsalia.app.maia.image.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.view.IMGStickerView;

public class IMGStickerMoveHelper {

    /**
     * The accumulated translation is not reset on down, so each drag continues from where the
     * previous one ended.
     */
    private float mTranslationX;
    private float mTranslationY;

    private float mActionX;
    private float mActionY;

    private float mMinTranslationX;
    private float mMinTranslationY;
    private float mMaxTranslationX;
    private float mMaxTranslationY;

    private IMGStickerView mView;
    private int mViewWith;
    private int mViewHeight;

    /**
     * Width in degrees of each angle band that getRect uses.
     */
    private final static float MIN_ROTATION = 30;

    public IMGStickerMoveHelper(IMGStickerView view) {
        this.mView = view;
    }

    public boolean onTouch(MotionEvent event) {
        if(event.getPointerCount() != 1) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActionX = event.getRawX();
                mActionY = event.getRawY();
                // Size is the measured size times the view's scale, so 200 x 120 at scale 0.5
                // gives 100 x 60 before rotation is applied.
                float[] rect = getRect(mView.getMeasuredWidth() * mView.getScale(), mView.getMeasuredHeight() * mView.getScale(), mView.getRotation());
                mViewWith = (int) rect[0];
                mViewHeight = (int) rect[1];

                // The limits sit symmetrically around zero, each half of the spare room: a 1000 px
                // wide frame and a 113 px wide box give -443.5 to 443.5.
                mMinTranslationX = -(mView.getMaxFrame().right - mView.getMaxFrame().left - mViewWith) / 2f;
                mMaxTranslationX = (mView.getMaxFrame().right - mView.getMaxFrame().left - mViewWith) / 2f;

                mMinTranslationY = -(mView.getMaxFrame().bottom - mView.getMaxFrame().top - mViewHeight) / 2f;
                mMaxTranslationY = (mView.getMaxFrame().bottom - mView.getMaxFrame().top - mViewHeight) / 2f;

                return true;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // Raw screen coordinates are used, so the delta is unaffected by the view's own
                // translation or rotation.
                mTranslationX += (moveX - mActionX);
                mTranslationY += (moveY - mActionY);
                if (mTranslationX < mMinTranslationX) {
                    mTranslationX = mMinTranslationX;
                }
                if (mTranslationX > mMaxTranslationX) {
                    mTranslationX = mMaxTranslationX;
                }
                if (mTranslationY < mMinTranslationY) {
                    mTranslationY = mMinTranslationY;
                }
                if (mTranslationY > mMaxTranslationY) {
                    mTranslationY = mMaxTranslationY;
                }
                mView.setTranslationX(mTranslationX);
                mView.setTranslationY(mTranslationY);
                // Updating the reference point makes each move add only the distance covered since
                // the previous event.
                mActionX = moveX;
                mActionY = moveY;
                return true;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Returns a bounding width and height for a w by h box at the given rotation by choosing one
     * of three shapes per 30 degree band. The size is kept near 0 and 180 degrees and swapped near
     * 90 and 270 degrees. In the diagonal bands, both sides become (w + h) * cos 45.
     */
    public float[] getRect(float w, float h, float rotated) {

//        0-30       矩形宽  = 原宽  矩形高  = 原高
//        30-60      矩形宽  = (原宽 + 原高 )*(cos45度)  矩形高      =(原宽 + 原高 )*(sin45度)
//        60-120     矩形宽  = 原高  矩形高  = 原宽
//        120-150    矩形宽  = (原宽 + 原高 )*(cos45度)      矩形高  =(原宽 + 原高 )*(sin45度)
//        150-210    矩形宽  = 原宽  矩形高  = 原高
//        210-240    矩形宽  = (原宽 + 原高 )*(cos45度)      矩形高  =(原宽 + 原高 )*(sin45度)
//        240-300    矩形宽  = 原高  矩形高  = 原宽
//        300-330    矩形宽  = (原宽 + 原高 )*(cos45度)      矩形高  =(原宽 + 原高 )*(sin45度)
//        330-360    矩形宽  = 原宽  矩形高  = 原高
        float[] rect = new float[2];
        // Normalises the angle to [0, 360): -45 becomes 315, which falls in the 300-330 band, so a
        // 100 x 60 box maps to about 113.1 x 113.1.
        rotated = rotated % 360;
        if (rotated < 0) {
            rotated += 360;
        }
        if(rotated >= 0 && rotated < MIN_ROTATION ){
            rect[0] = w;
            rect[1] = h;
        } else if (rotated >= MIN_ROTATION && rotated < MIN_ROTATION * 2) {
            rect[0] = (float)((w + h) * (Math.cos(Math.PI / 4)));
            rect[1] = (float)((w + h) * (Math.sin(Math.PI / 4)));

        } else if (rotated >= MIN_ROTATION * 2 && rotated < MIN_ROTATION * 4) {
            rect[0] = h;
            rect[1] = w;
        } else if (rotated >= MIN_ROTATION * 4 && rotated < MIN_ROTATION * 5) {
            rect[0] = (float)((w + h) * (Math.cos(Math.PI / 4)));
            rect[1] = (float)((w + h) * (Math.sin(Math.PI / 4)));
        } else if (rotated >= MIN_ROTATION * 5 && rotated < MIN_ROTATION * 7) {
            rect[0] = w;
            rect[1] = h;
        } else if (rotated >= MIN_ROTATION * 7 && rotated < MIN_ROTATION * 8) {
            rect[0] = (float)((w + h) * (Math.cos(Math.PI / 4)));
            rect[1] = (float)((w + h) * (Math.sin(Math.PI / 4)));

        } else if (rotated >= MIN_ROTATION * 8 && rotated < MIN_ROTATION * 10) {
            rect[0] = h;
            rect[1] = w;
        } else if (rotated >= MIN_ROTATION * 10 && rotated < MIN_ROTATION * 11) {
            rect[0] = (float)((w + h) * (Math.cos(Math.PI / 4)));
            rect[1] = (float)((w + h) * (Math.sin(Math.PI / 4)));
        } else {
            // The final band, 330 up to 360, keeps the original size like the first band.
            rect[0] = w;
            rect[1] = h;
        }

        return rect;
    }

}
