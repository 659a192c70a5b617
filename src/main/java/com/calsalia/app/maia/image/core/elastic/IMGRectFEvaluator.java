/*
 * Interpolates each edge of a RectF linearly for Android property animations, optionally writing
 * into one reused rectangle.
 */
package com.calsalia.app.maia.image.core.elastic;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

public class IMGRectFEvaluator implements TypeEvaluator<RectF> {

    /**
     * If non-null, this rectangle is mutated and returned on each call. If null, evaluate
     * allocates a new RectF every time.
     */
    private RectF mRect;

    public IMGRectFEvaluator() {}

    public IMGRectFEvaluator(RectF rect) {
        this.mRect = rect;
    }

    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        // Each edge is start + (end - start) * fraction, so a left edge going from 0 to 100 at
        // fraction 0.25 gives 25.
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;
        if(mRect == null) {
            return new RectF(left, top, right, bottom);
        } else {
            mRect.set(left, top, right, bottom);
        }
        return mRect;
    }

}
