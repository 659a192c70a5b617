/*
 * Turns a two-finger gesture into scale and rotation for a sticker view. When a second pointer
 * goes down, the helper resets its reference spacing and angle and remembers the current scale.
 * Each later move with two pointers scales by the ratio of current to reference spacing and adds
 * the change in angle to a running rotation. It then applies both values to the container.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.edit.view.IMGStickerView;

/**
 * 贴图缩放旋转工具处理
 *
 */
public class IMGStickerAdjustHelper {

    private IMGStickerView mContainer;
    private boolean mIsTwoPointer;
    private float mRotation;
    private float mScale = 1.0F;
    private float mInitScale = 1.0F;
    private float mSpacing;
    private float mDegree;

    public IMGStickerAdjustHelper(IMGStickerView container) {
        mContainer = container;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() != 2) {
                    break;
                }
                mIsTwoPointer = true;
                // -1 marks the reference angle and spacing as unset, so the first two-pointer move
                // captures them.
                mDegree = -1F;
                mSpacing = -1F;
                mInitScale = mScale;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() != 2) {
                    break;
                }
                if (mSpacing == -1F) {
                    mSpacing = getSpacing(event);
                }
                if (mDegree == -1F) {
                    mDegree = getDegree(event);
                }
                // For example, a reference spacing of 100 px, a current spacing of 150 px and a
                // starting scale of 1.2 give a scale of 1.2 * 150 / 100 = 1.8.
                mScale = mInitScale * getSpacing(event) / mSpacing;
                float degree = getDegree(event);
                mRotation = mRotation + degree - mDegree;
                mDegree = degree;
                // Wraps the accumulated rotation back by one full turn once it passes 360 or -360.
                if (mRotation > 360) {
                    mRotation = mRotation - 360;
                }
                if (mRotation < -360) {
                    mRotation = mRotation + 360;
                }
                mContainer.addScale(mScale);
                mContainer.setRotation(mRotation);
                return true;
            // Falls through to default, so ACTION_UP clears the two-pointer flag but still reports
            // the event as unhandled.
            case MotionEvent.ACTION_UP:
                mIsTwoPointer = false;
            default:
                return false;
        }
        return false;
    }

    public boolean isTwoPointer() {
        return mIsTwoPointer;
    }

    /**
     * 获得两指距离
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获得两指方向
     */
    private float getDegree(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 gives the direction of the line from the second finger to the first, in the range
        // -180 to 180 degrees.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
}
