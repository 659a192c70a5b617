/*
 * Turns two-finger gestures into scale and rotation for a sticker view. A second pointer going
 * down starts a pinch: it clears the baseline spacing and angle and records the current scale.
 * Each later two-pointer move measures finger distance and angle, derives the new scale and
 * rotation, and pushes both to the container. Events with any other pointer count return false.
 */
package com.calsalia.app.maia.image.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.view.IMGStickerView;

public class IMGStickerAdjustHelper {

    private IMGStickerView mContainer;

    private float mDegree;
    private float mSpacing;

    /**
     * mInitScale is the scale at pinch start. mScale and mRotation persist between pinches, so a
     * new gesture continues from the last result.
     */
    private float mInitScale = 1;
    private float mScale = 1;
    private float mRotation;

    private boolean mIsTwoPointer;

    public IMGStickerAdjustHelper(IMGStickerView container) {
        this.mContainer = container;
    }

    public boolean onTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // onDown
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // onPointerDown
                if(event.getPointerCount() != 2) {
                    return false;
                }
                mIsTwoPointer = true;
                // A value of -1 marks the baseline as unset, so the first move records the current
                // spacing and angle instead of jumping.
                mSpacing = mDegree = -1;
                mInitScale = mScale;
                return true;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() != 2) {
                    return false;
                }
                // onPointerMove
                float spacing = getSpacing(event);
                float degree = getDegree(event);
                if(mSpacing == -1) {
                    mSpacing = spacing;
                }
                if(mDegree == -1) {
                    mDegree = degree;
                }
                // Scale is relative to the pinch start: a starting scale of 1.5, a baseline
                // spacing of 200 px and a current spacing of 300 px give 2.25.
                mScale = mInitScale * spacing / mSpacing;
                // Rotation adds only the angle change since the previous move. The checks below
                // then pull it back inside roughly -360 to 360.
                mRotation = mRotation + degree - mDegree;
                mDegree = degree;
                if(mRotation > 360) {
                    mRotation -= 360;
                }
                if(mRotation < -360) {
                    mRotation += 360;
                }
                mContainer.addScale(mScale);
                mContainer.setRotation(mRotation);
                return true;
            case MotionEvent.ACTION_UP:
                // onUp
                mIsTwoPointer = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // onPointUp
                break;
        }
        return false;
    }

    public boolean isTwoPointer() {
        return mIsTwoPointer;
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float getDegree(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

}
