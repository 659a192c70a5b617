/*
 * Acts as a loading indicator: a thin gray ring with a small dot, a MiniAppCircleView child, that
 * orbits around it. The constructor must call initPaint before initRotateAnim, because the
 * animator targets the child that initPaint creates. The animation is cancelled on detach and
 * restarted on reattach only if it was spinning unpaused.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppStartLoadingView extends RelativeLayout {
    private float mCircleRadius;
    private PointF mCircleCenterPoint;
    private Paint mCirclePaint;
    private Context mContext;
    private ObjectAnimator mRotateAnim; // rotate animation
    private boolean mRestartOnAttach;
    private MiniAppCircleView circleView;

    public MiniAppStartLoadingView(Context context) {
        this(context, null);
    }

    public MiniAppStartLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleRadius = ScreenUtils.dpToPx(32f);
        mContext = context;
        initPaint();
        initRotateAnim();
    }

    private void initPaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setFilterBitmap(true);
        mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.maia_base_gainsboro));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = ScreenUtils.dpToPx(0.5f);
        mCirclePaint.setStrokeWidth(strokeWidth);

        //set Circle
        circleView = new MiniAppCircleView(mContext);
        LayoutParams lp= new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // With margins (R, 2R) and the dot drawn r inside its own view, the dot's center lands at
        // (R + r, 2R + r), the bottom of the ring.
        lp.leftMargin = (int)mCircleRadius;
        lp.topMargin = (int)(mCircleRadius * 2);
        circleView.setLayoutParams(lp);
        this.addView(circleView);

        // Ring center is (R + r, R + r); with R = 32dp and r = 3dp that is 35dp in, and the ring's
        // bottom at 67dp meets the dot's center.
        mCircleCenterPoint = new PointF(mCircleRadius + circleView.getRadius(), mCircleRadius + circleView.getRadius());
         // ViewGroups skip onDraw by default; without this call the ring would not be drawn.
         this.setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCircleCenterPoint.x, mCircleCenterPoint.y, mCircleRadius, mCirclePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Default size is the ring's 64dp diameter plus the dot's 6dp, giving 70dp square plus
        // padding.
        int width = getPaddingLeft() + (int) (mCircleRadius * 2 + circleView.getRadius()*2) + getPaddingRight();
        int height = getPaddingTop() + (int) ( mCircleRadius * 2 + circleView.getRadius()*2) + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    private void initRotateAnim() {
        mRotateAnim = ObjectAnimator.ofFloat(circleView, "rotation", 0, 360);
        float x = circleView.getRadius();
        // The pivot (r, r - R) is relative to the dot's view; adding its top-left (R, 2R) gives (R
        // + r, R + r), the ring's center, so the dot orbits once every two seconds.
        float y = circleView.getRadius() - mCircleRadius;
        circleView.setPivotX(x);
        circleView.setPivotY(y);
        mRotateAnim.setDuration(2000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void start() {
        if (mRotateAnim == null) {
            return;
        }
        mRotateAnim.start();
    }

    public void pause() {
        if (mRotateAnim == null) {
            return;
        }
        if (!mRotateAnim.isRunning()) {
            return;
        }
        mRotateAnim.pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRestartOnAttach && mRotateAnim != null) {
            mRestartOnAttach = false;
            mRotateAnim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRotateAnim != null && mRotateAnim.isStarted()) {
            // Remembers whether the animation was spinning rather than paused, so that only then
            // does onAttachedToWindow start it again.
            mRestartOnAttach = !mRotateAnim.isPaused();
            mRotateAnim.cancel();
        }
        super.onDetachedFromWindow();
    }
}
