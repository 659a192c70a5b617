/*
 * Interpolates between two PointF values linearly on each coordinate, for use by Android property
 * animations.
 */
package com.calsalia.app.maia.image.core.elastic;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class IMGPointFEvaluator implements TypeEvaluator<PointF> {

    /**
     * When set, this point is overwritten and returned on every evaluate call, so all results
     * share one instance. When null, each call allocates a fresh PointF.
     */
    private PointF mPoint;

    public IMGPointFEvaluator() {}

    public IMGPointFEvaluator(PointF point) {
        this.mPoint = point;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float x = startValue.x + (endValue.x - startValue.x) * fraction;
        float y = startValue.y + (endValue.y - startValue.y) * fraction;
        if(mPoint != null) {
            mPoint.set(x, y);
        } else {
            return new PointF(x, y);
        }
        return mPoint;
    }

}
