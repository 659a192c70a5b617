/*
 * Draws one filled dot in a color taken from a resource, with a default radius of 3dp converted to
 * pixels. The dot's center is kept at (radius, radius), so the dot touches the view's top-left
 * corner. onMeasure sizes the view to the dot's diameter plus padding, whatever the parent asks
 * for.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppCircleView extends View {

    private Paint mProgressPaint;
    private float mRadius;
    private PointF mPointF;

    public MiniAppCircleView(Context context) {
        this(context, null);
    }

    public MiniAppCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniAppCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius must be set before initPaint, which uses it for both the stroke width and the
        // center point.
        mRadius = ScreenUtils.dpToPx(3f);
        initPaint();
    }

    private void initPaint() {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.maia_base_green_52B259));
        mProgressPaint.setStrokeWidth(mRadius);
        mPointF = new PointF(mRadius, mRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces the parent's measure specs: with the default 3dp radius the view is 6dp
        // square plus padding, even when its layout params say MATCH_PARENT.
        int width = getPaddingLeft() + (int) (2 * mRadius) + getPaddingRight();
        int height = getPaddingTop() + (int) (2 * mRadius) + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mPointF.x, mPointF.y, mRadius, mProgressPaint);
    }

    /**
     * The center moves with the radius, so the dot stays anchored at the view's top-left corner.
     */
    public void setRadius(float radius) {
        this.mRadius = radius;
        mPointF.set(radius, radius);
    }

    public float getRadius() {
        return mRadius;
    }
}
