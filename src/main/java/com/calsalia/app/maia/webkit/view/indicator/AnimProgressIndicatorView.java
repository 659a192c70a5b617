/*
 * A horizontal, determinate ProgressBar on a 0 to 1000 scale, driven by one ValueAnimator at a
 * time. start() runs from 0 to 900 over three seconds, decelerating. complete() runs from the
 * current progress to 1000 in 300 ms, then hides the bar and resets it to 0. Each new animation
 * cancels the one before it.
 */
package com.calsalia.app.maia.webkit.view.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * The thin loading bar over a page: start() runs it towards 90% while the page loads, complete()
 * fills it and hides it.
 */
public class AnimProgressIndicatorView extends ProgressBar {

    private static final int MAX = 1000;
    private ValueAnimator animator;

    public AnimProgressIndicatorView(Context context) {
        this(context, null);
    }

    public AnimProgressIndicatorView(Context context, AttributeSet attrs) {
        // The defStyleAttr supplies the horizontal bar style; without it a ProgressBar draws as a
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(MAX);
    }

    public void start() {
        animateTo(MAX * 9 / 10, 3000, false);
        // Made visible after animateTo because cancelling a running complete() fires its end
        // listener, which sets GONE; this order leaves the bar shown.
        setVisibility(View.VISIBLE);
    }

    public void complete() {
        animateTo(MAX, 300, true);
    }

    private void animateTo(int target, long duration, final boolean hideAtEnd) {
        if (animator != null) {
            // cancel() also delivers onAnimationEnd, so a hiding animator still hides and resets
            // when it is interrupted.
            animator.cancel();
        }
        // complete() continues from where the bar stands, for example 640 to 1000, while start()
        // always restarts from 0.
        int from = hideAtEnd ? getProgress() : 0;
        animator = ValueAnimator.ofInt(from, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                    // Reset after hiding so the next start begins from an empty bar.
                    setProgress(0);
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further progress updates once the view has left the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
