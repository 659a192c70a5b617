/*
 * Interpolates position, scale and rotation linearly between two IMGHoming values for an animator,
 * writing each frame's result into one held instance.
 */
package com.calsalia.app.maia.image.edit.core.homing;

import android.animation.TypeEvaluator;

/**
 * 回正动画估值器
 *
 */

public class IMGHomingEvaluator implements TypeEvaluator<IMGHoming> {


    private IMGHoming homing;

    public IMGHomingEvaluator() {

    }

    public IMGHomingEvaluator(IMGHoming homing) {
        this.homing = homing;
    }

    @Override
    public IMGHoming evaluate(float fraction, IMGHoming startValue,
                              IMGHoming endValue) {
        float x = startValue.x + (endValue.x - startValue.x) * fraction;
        float y = startValue.y + (endValue.y - startValue.y) * fraction;
        float scale = startValue.scale + (endValue.scale - startValue.scale) * fraction;
        float rotate = startValue.rotate + (endValue.rotate - startValue.rotate) * fraction;
        // The first call creates the held instance if none was passed in, and later calls
        // overwrite it, so callers must copy a returned value before keeping it.
        if (homing == null) {
            homing = new IMGHoming(x, y, scale, rotate);
        } else {
            homing.set(x, y, scale, rotate);
        }
        return homing;

    }


}
