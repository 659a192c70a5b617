/*
 * Custom view that draws a circular progress indicator: a background ring, a progress arc in a
 * second color starting at the top, and the percentage text in the middle. Colors, stroke width
 * and text size come from the CircleProgressBar styleable, with defaults when they are not set.
 * setProgress stores the value and invalidates, and onDraw recomputes the geometry from the
 * measured size on every pass.
 */
package com.calsalia.app.maia.webkit.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calsalia.app.maia.webkit.R;

public class ProgressView extends View {
    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 半径
     */
    private float mRadius;
    /**
     * 画笔边缘宽度
     */
    private float mStrokeWidth;

    /**
     * 字符大小
     */
    private float mTextSize;
    /**
     * 圆圈背景色
     */
    private int mBackgroundColor;
    /**
     * 进度圆弧颜色
     */
    private int mProgressColor;

    /**
     * 字符颜色
     */
    private int mTextColor;


    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyleAttr, 0);
        // Defaults are a white ring, a blue arc, white text, a 3dp stroke and 13dp text, converted
        // to pixels with dpToPx.
        mBackgroundColor = typedArray.getColor(R.styleable.CircleProgressBar_backgroundColor, Color.WHITE);
        mProgressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.BLUE);
        mStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, dpToPx(3));
        mTextSize = typedArray.getDimension(R.styleable.CircleProgressBar_textSize, dpToPx(13));
        mTextColor = typedArray.getColor(R.styleable.CircleProgressBar_textColor, Color.WHITE);
        // Recycling returns the TypedArray to the framework, so every attribute must be read
        // before this line.
        typedArray.recycle();

        // One Paint is built here and reused by every onDraw, which changes its style, color and
        // width for each element.
        setPaint();

    }

    private void setPaint() {

        //画笔抗锯齿
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画背景圆圈
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Half the smaller side minus half the stroke keeps the ring inside the view; e.g. 100x80
        // px with a 6 px stroke gives 40 - 3 = 37.
        mRadius = (Math.min(getMeasuredWidth(), getMeasuredHeight()) >> 1) - mStrokeWidth / 2;
        canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, mRadius, mPaint);

        //画进度圆弧
        mPaint.setColor(mProgressColor);
        // The arc's box has side 2*radius around the view's center, so the arc lies on the
        // background ring's stroke.
        RectF oval = new RectF(getMeasuredWidth() / 2.0f - mRadius, getMeasuredHeight() / 2.0f - mRadius, getMeasuredWidth() / 2.0f + mRadius, getMeasuredHeight() / 2.0f + mRadius);
        // Integer sweep in degrees; 25 gives 90, and 33 gives 118 because 11880 / 100 truncates.
        int progress = mProgress * 360 / 100;
        // A start of -90 puts 0% at 12 o'clock with the arc running clockwise; useCenter false
        // draws only the arc stroke, not a filled wedge.
        canvas.drawArc(oval, -90, progress, false, mPaint);


        //画进度文本
        /** 最好使用boundsf.width() boundsf.height()*/
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect();
        mPaint.getTextBounds(getText(), 0, getText().length(), rect);
        int width = rect.width();
        int height = rect.height();
        // Placing the baseline at the center plus half the bounds height roughly centers the
        // glyphs; e.g. 30x12 px bounds in a 100x100 view draw at (35, 56).
        canvas.drawText(getText(), getMeasuredWidth() / 2.0f - (width / 2.0f), getMeasuredHeight() / 2.0f + (height / 2.0f), mPaint);
    }

    /**
     * 将dp值转化为px
     *
     * @param dp
     * @return
     */
    private float dpToPx(float dp) {
        // E.g. 3dp at density 2.0 gives 6 px.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }


    /**
     * 进度
     */
    private int mProgress;

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // invalidate() schedules onDraw, so the arc and text pick up the new value.
        mProgress = progress;
        invalidate();
    }

    /**
     * 返回进度值
     *
     * @return
     */
    public String getText() {
        // 45 gives "45%"; onDraw measures and draws this same string.
        return mProgress + "%";
    }


}
