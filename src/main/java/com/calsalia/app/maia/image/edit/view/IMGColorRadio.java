/*
 * Reads its colour once from the image_color attribute, white when unset, and draws only two
 * circles in place of the usual radio button and its text.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.calsalia.app.maia.image.R;

/**
 * 颜色选择按钮：画成一个色块圆点，选中时外圈为白色、未选中时为灰色.
 */
public class IMGColorRadio extends RadioButton {

    private final int mColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMGColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IMGColorRadio);
        mColor = a.getColor(R.styleable.IMGColorRadio_image_color, Color.WHITE);
        a.recycle();
        // Removes the standard radio circle from the button's layout and drawing.
        setButtonDrawable(null);
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mPaint.setColor(isChecked() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mColor);
        // Checked leaves an inner circle of 70% of the radius inside a 30% white ring; unchecked
        // uses 80%. A 40 px view has radius 20 and, when checked, an inner circle of 14.
        canvas.drawCircle(cx, cy, radius * (isChecked() ? 0.7f : 0.8f), mPaint);
    }
}
