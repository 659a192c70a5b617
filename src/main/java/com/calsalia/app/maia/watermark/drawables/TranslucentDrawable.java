/*
 * A Drawable that fills its whole canvas with one background color and then tiles the watermark
 * text over it in rows. The row count comes from the target height divided by the text size.
 * Within each row, copies are placed one fixed step apart, starting at a left margin, for as long
 * as a full step still fits inside the target width. The width and height are the ones passed in
 * at construction, not the drawable's bounds.
 */
package com.calsalia.app.maia.watermark.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * @brief：半透明背景
 */
public class TranslucentDrawable extends Drawable {
	private String mWMKeyText;
	private int mBgColor;
	private int mWmColor;
	private int mTargetWidth;
	private int mTargetHeight;

	private static final int VALUE_TEXT_SIZE = ScreenUtils.dpToPxInt(26);

	public TranslucentDrawable(String WMKeyText, int bgColor, int wmColor, int targetWidth, int targetHeight) {
		this.mWMKeyText = WMKeyText;
		this.mBgColor = bgColor;
		this.mWmColor = wmColor;
		this.mTargetWidth = targetWidth;
		this.mTargetHeight = targetHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(mBgColor);
		Paint paint = new Paint();
		paint.setColor(mWmColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(VALUE_TEXT_SIZE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Column step is 6.2 text heights and the margin is 1.5. At a 26 px text size with width
		// 400, startX is 39, then 200 (int truncation of 200.2), then 361; 361 + 161.2 is past
		// 400, so the row holds two copies.
		final float valueStrIntervalX = VALUE_TEXT_SIZE * 6.2f;
		final float valueStrMarginLeft = VALUE_TEXT_SIZE * 1.5f;
		int startX = (int) valueStrMarginLeft;
		int count = mTargetHeight / VALUE_TEXT_SIZE;
		int line = 0;
		while (line < count) {
			float y = VALUE_TEXT_SIZE + line * 1.5f * VALUE_TEXT_SIZE;
			while (mTargetWidth > startX + valueStrIntervalX) {
				canvas.drawText(mWMKeyText, startX, y, paint);
				startX += valueStrIntervalX;
			}
			// The next row must start back at the left margin; without this reset, the inner loop
			// would exit at once on every later row.
			startX = (int) valueStrMarginLeft;
			line++;
		}
	}

	@Override
	public void setAlpha(int arg0) {

	}

	@Override
	public void setColorFilter(ColorFilter arg0) {

	}

	@Override
	public int getOpacity() {
		// Reporting TRANSLUCENT tells the framework that pixels may be see-through, so whatever
		// lies behind the view is still drawn.
		return PixelFormat.TRANSLUCENT;
	}
}
