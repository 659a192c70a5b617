/*
 * Animates a view's layout height linearly between two pixel values, writing the height and
 * requesting a layout on every frame.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private final View view;
    private final int originalHeight;
    private float perValue;

    public HeightAnimation(View v, int fromHeight, int  toHeight) {
        this.view = v;
        this.originalHeight = fromHeight;
        // Stored as the total change. For example, 100 to 300 gives 200, so at interpolatedTime
        // 0.5 the height is 100 + 100 = 200.
        this.perValue = toHeight-fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (originalHeight + perValue * interpolatedTime);
        view.requestLayout();
    }


    /**
     * Tells the framework that the view's bounds change while the animation runs.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
