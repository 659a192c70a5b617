/*
 * Paints the color given to ColorDrawable and then tiles the watermark text over it, using the
 * same row and column layout as TranslucentDrawable. The text color is a separate value. Rows are
 * counted from the target height and spaced 1.5 text sizes apart. Columns begin 1.5 text sizes
 * from the left and step 6.2 text sizes while a full step fits in the target width.
 */
package com.calsalia.app.maia.watermark.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * @brief：水印背景
 */
@SuppressWarnings("unused")
public class WMColorDrawable extends ColorDrawable {
	private int mWmColor;
	private String mWMKeyText;
	private int mTargetWidth;
	private int mTargetHeight;
	private static final int VALUE_TEXT_SIZE = ScreenUtils.dpToPxInt(26);

	public WMColorDrawable(String WMKeyText, int color, int wmColor, int targetWidth, int targetHeight) {
		super(color);
		this.mWMKeyText = WMKeyText;
		this.mWmColor = wmColor;
		this.mTargetWidth = targetWidth;
		this.mTargetHeight = targetHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		// The inherited color fill must run first, so the text lands on top of it rather than
		// being covered.
		super.draw(canvas);
		Paint paint = new Paint();
		paint.setColor(mWmColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(VALUE_TEXT_SIZE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		final float valueStrIntervalX = VALUE_TEXT_SIZE * 6.2f;
		final float valueStrMarginLeft = VALUE_TEXT_SIZE * 1.5f;
		int startX = (int) valueStrMarginLeft;
		int count = mTargetHeight / VALUE_TEXT_SIZE;
		int line = 0;
		// startX 在每行循环之后需要恢复初始值
		while (line < count) {
			float y = VALUE_TEXT_SIZE + line * 1.5f * VALUE_TEXT_SIZE;
			while (mTargetWidth > startX + valueStrIntervalX) {
				canvas.drawText(mWMKeyText, startX, y, paint);
				startX += valueStrIntervalX;
			}
			startX = (int) valueStrMarginLeft;
			line++;
		}
	}
}
