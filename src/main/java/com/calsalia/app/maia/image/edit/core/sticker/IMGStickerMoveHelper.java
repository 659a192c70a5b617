/*
 * Drags a sticker view with one finger and keeps it inside the view's max frame. On down, it
 * records the raw touch point and estimates the sticker's rotated bounding size with getRect. From
 * that size it sets translation limits centred on the frame. Each move adds the pointer's raw
 * delta to the stored translation, clamps it to those limits and applies it to the view.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.edit.view.IMGStickerView;

/**
 * 贴图移动处理
 *
 */

public class IMGStickerMoveHelper {

    /**
     * Lower edge, in degrees, of the first diagonal band in getRect.
     */
    private static final float MIN_ROTATION = 30;

    private IMGStickerView mView;
    /**
     * Translation is kept in this helper across gestures, and each move builds on these values
     * rather than on the view's current translation.
     */
    private float mTranslationX;
    private float mTranslationY;
    private float mActionX;
    private float mActionY;
    private int mViewWith;
    private int mViewHeight;

    private float mMinTranslationX;
    private float mMaxTranslationX;
    private float mMinTranslationY;
    private float mMaxTranslationY;


    public IMGStickerMoveHelper(IMGStickerView view) {
        mView = view;
    }

    public boolean onTouch(MotionEvent event) {
        // Any event with more than one pointer is reported as unhandled here.
        if (event.getPointerCount() != 1) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActionX = event.getRawX();
                mActionY = event.getRawY();
                // (r % 360 + 360) % 360 folds any rotation into 0 to 360; for example, -45 becomes
                // 315.
                float[] rect = getRect(mView.getMeasuredWidth() * mView.getScale(), mView.getMeasuredHeight() * mView.getScale(), (mView.getRotation() % 360 + 360) % 360);
                mViewWith = (int) rect[0];
                mViewHeight = (int) rect[1];
                //移动的最大范围，全屏(中心)
                mMinTranslationX = -(mView.getMaxFrame().right - mView.getMaxFrame().left - mViewWith) / 2.0f;
                // Each limit is half the spare room between frame and sticker; for example, a
                // frame width of 1000 and a sticker width of 400 allow translation from -300 to
                // 300.
                mMaxTranslationX = (mView.getMaxFrame().right - mView.getMaxFrame().left - mViewWith) / 2.0f;
                mMinTranslationY = -(mView.getMaxFrame().bottom - mView.getMaxFrame().top - mViewHeight) / 2.0f;
                mMaxTranslationY = (mView.getMaxFrame().bottom - mView.getMaxFrame().top - mViewHeight) / 2.0f;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw screen coordinates are used, so moving the view does not shift the point the
                // delta is measured from.
                mTranslationX = mTranslationX + (x - mActionX);
                mTranslationY = mTranslationY + (y - mActionY);

                //限制在最大范围内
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
                // The reference point moves forward on every event, so each delta covers only the
                // latest step.
                mActionX = x;
                mActionY = y;
                return true;
            default:
                return false;
        }
    }

    /**
     * 角度旋转后，计算新的宽高
     *
     * @param width      初始宽
     * @param height     初始高
     * @param rotation   旋转角度
     * @return 返回新的宽高
     */
    public float[] getRect(float width,float height,float rotation) {
        // Rotation is expected in 0 to 360; onTouch brings the view's rotation into that range.
        float[] valueArr = new float[2];

        //0-30°
        if(rotation >= 0 && rotation < MIN_ROTATION){
            // Near 0 and 180 degrees the box keeps the original width and height.
            valueArr[0] = width;
            valueArr[1] = height;
        }else if(rotation >= MIN_ROTATION && rotation < 60) {     //30-60°
            valueArr[0] = width+height;
            // Between 30 and 60 degrees both sides become (w + h) * cos 45°, which is the box at
            // exactly 45°; for example, 200 x 100 gives about 212 x 212.
            valueArr[0] = (float) (valueArr[0] * Math.cos(Math.PI / 4));
            valueArr[1] = width+height;
            valueArr[1] = (float) (valueArr[1] * Math.sin(Math.PI / 4));
        }else if(rotation >= 60 && rotation < 120) {   //60-120°
            // Near 90 and 270 degrees width and height swap.
            valueArr[0] = height;
            valueArr[1] = width;
        }else if(rotation >= 120 && rotation < 150) {   //120-150°
            valueArr[0] = width+height;
            valueArr[0] = (float) (valueArr[0] * Math.cos(Math.PI / 4));
            valueArr[1] = width+height;
            valueArr[1] = (float) (valueArr[1] * Math.sin(Math.PI / 4));
        }else if(rotation >= 150 && rotation < 210) {   //150-210°
            valueArr[0] = width;
            valueArr[1] = height;
        }else if(rotation >= 210 && rotation < 240) {   //210-240°
            valueArr[0] = width+height;
            valueArr[0] = (float) (valueArr[0] * Math.cos(Math.PI / 4));
            valueArr[1] = width+height;
            valueArr[1] = (float) (valueArr[1] * Math.sin(Math.PI / 4));
        }else if(rotation >= 240 && rotation < 300) {   //240-300°
            valueArr[0] = height;
            valueArr[1] = width;
        }else if(rotation >= 300 && rotation < 330) {   //300-330°
            valueArr[0] = width+height;
            valueArr[0] = (float) (valueArr[0] * Math.cos(Math.PI / 4));
            valueArr[1] = width+height;
            valueArr[1] = (float) (valueArr[1] * Math.sin(Math.PI / 4));
        }else {    //330-360°
            // Any value outside every earlier band, such as NaN, also lands here and returns the
            // unrotated size.
            valueArr[0] = width;
            valueArr[1] = height;
        }

        return valueArr;
    }
}
