/*
 * Animates an IMGHoming by interpolating its x, y, scale and rotate fields linearly between the
 * start and end values.
 */
package com.calsalia.app.maia.image.core.homing;

import android.animation.TypeEvaluator;

public class IMGHomingEvaluator implements TypeEvaluator<IMGHoming> {

    private IMGHoming homing;

    public IMGHomingEvaluator() {}

    public IMGHomingEvaluator(IMGHoming homing) {
        this.homing = homing;
    }

    @Override
    public IMGHoming evaluate(float fraction, IMGHoming startValue, IMGHoming endValue) {
        float x = startValue.x + (endValue.x - startValue.x) * fraction;
        float y = startValue.y + (endValue.y - startValue.y) * fraction;
        float scale = startValue.scale + (endValue.scale - startValue.scale) * fraction;
        float rotate = startValue.rotate + (endValue.rotate - startValue.rotate) * fraction;
        // If no instance was passed in, one is created on the first call and stored. Every later
        // call then mutates and returns that same object, so a result kept by a caller changes on
        // the next frame.
        if(this.homing == null) {
            this.homing = new IMGHoming(x, y, scale, rotate);
        } else {
            this.homing.set(x, y, scale, rotate);
        }
        return this.homing;
    }

}
