/*
 * Draws the scan overlay: a translucent mask over the whole view with a clear square window, thick
 * short marks at the window's corners, and one line of tip text centred in a band just below the
 * window. onSizeChanged works out the window and tip rectangles and the text baseline from the
 * screen size and dimension resources. onDraw rebuilds the window path from frame, fills the mask,
 * strokes the border, then clears the path area with a CLEAR-mode paint. The tip comes from
 * setTipFrameTxt, or from a string resource when that is empty; setTipFrameTxt does not
 * invalidate, so new text shows on the next redraw.
 */
package com.calsalia.app.maia.scancode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.scancode.R;

/**
 * 扫码view
 */
public class ScanCodeShadowView extends View {
    private Paint cornersBorder, border, eraser, textPaint;
    private Path path;
    private Rect frame;
    private Rect tipFrame;
    private String tipFrameTxt;
    private int maskColor;
    private int baseLineY;

    public ScanCodeShadowView(Context context) {
        super(context);
        init();
    }

    public ScanCodeShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanCodeShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maskColor = getResources().getColor(R.color.maia_scancode_shadow);
        frame = new Rect();
        tipFrame = new Rect();

        // A software layer gives the view its own bitmap, so the CLEAR eraser makes pixels
        // transparent and shows what lies beneath the view instead of painting black.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(getResources().getColor(R.color.maia_scancode_shadow_border));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(getResources().getDimension(R.dimen.maia_scancode_shadow_border));

        cornersBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornersBorder.setColor(getResources().getColor(R.color.maia_scancode_shadow_border));
        cornersBorder.setStyle(Paint.Style.STROKE);
        cornersBorder.setStrokeWidth(getResources()
                .getDimension(R.dimen.maia_scancode_shadow_corners_border));

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.maia_scancode_scan_tip));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        path = new Path();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Positions come from the screen size, not from w and h. Example: screen 1080x1920, area
        // 600, status bar 60, title 120 gives left 240, right 840, top (1920-600)/2-60-120 = 480,
        // bottom 1080. The subtractions move the window up by the status bar and title heights.
        int left = (ScreenUtils.getScreenWidth() - (int) (getResources()
                .getDimension(R.dimen.maia_scancode_scan_code_area))) / 2;
        int top = (int) ((ScreenUtils.getScreenHeight() - getResources()
                .getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) - ScreenUtils.getStatusBarHeight() - (int) getResources().getDimension(R.dimen.maia_scancode_title_height);

        int right = ScreenUtils.getScreenWidth() / 2 + (int) getResources()
                .getDimension(R.dimen.maia_scancode_scan_code_area) / 2;
        int bottom = (int) (getResources()
                .getDimension(R.dimen.maia_scancode_scan_code_area)) + top;
        frame.left = left;
        frame.top = top;
        frame.right = right;
        frame.bottom = bottom;

        tipFrame.left = left;
        tipFrame.top = bottom;
        tipFrame.right = right;
        tipFrame.bottom = (int) (bottom + getResources()
                .getDimension(R.dimen.maia_scancode_tip_area_height));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;

        // fontMetrics.top is negative and bottom is positive, so subtracting their average centres
        // the text box on the band. For example, top -30 and bottom 8 put the baseline 11 px below
        // centerY.
        baseLineY = (int) (tipFrame.centerY() - fontHeight / 2 - fontBottom / 2);

    }

    public void setTipFrameTxt(String tipFrameTxt) {
        this.tipFrameTxt = tipFrameTxt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = frame.left;
        int top = frame.top;
        int right = frame.right;
        int bottom = frame.bottom;
        fillRectRound(left, top, right, bottom, 0, 0);

        // The mask covers the whole canvas first; the window is cut out of it afterwards.
        canvas.drawColor(maskColor);

        // The border stroke straddles the path edge; the eraser, which fills by default, then
        // clears the inside, so only the outer half of the border stays.
        canvas.drawPath(path, border);
        canvas.drawPath(path, eraser);

        // m is half the difference between corner and border stroke widths, o is the mark length.
        // For example, widths 8 and 2 give m = 3, so each mark starts 3 px beyond the frame corner
        // and runs o px along the edge.
        float m = (getResources().getDimension(R.dimen.maia_scancode_shadow_corners_border) - getResources()
                .getDimension(R.dimen
                        .maia_scancode_shadow_border)) / 2;

        float o = getResources().getDimension(R.dimen.maia_scancode_shadow_corners_border_width);

        canvas.drawLine(left, top - m, left, top - m + o, cornersBorder);
        canvas.drawLine(left - m, top, left - m + o, top, cornersBorder);

        canvas.drawLine(right, top - m, right, top - m + o, cornersBorder);
        canvas.drawLine(right + m - o, top, right + m, top, cornersBorder);

        canvas.drawLine(left, bottom + m - o, left, bottom + m, cornersBorder);
        canvas.drawLine(left - m, bottom, left - m + o, bottom, cornersBorder);

        canvas.drawLine(right, bottom + m - o, right, bottom + m, cornersBorder);
        canvas.drawLine(right + m - o, bottom, right + m, bottom, cornersBorder);

        //draw tip
        canvas.drawText(TextUtils.isEmpty(tipFrameTxt) ? getResources()
                        .getString(R.string.maia_scancode_scan_tip) : tipFrameTxt, tipFrame.centerX(),
                baseLineY, textPaint);

    }

    /**
     * Builds a closed rectangle path with corner radii rx and ry; w and h are the straight edge
     * lengths once both radii are taken off. onDraw passes zero radii, so the quad curves have no
     * length and the path is a plain rectangle.
     */
    private void fillRectRound(float x, float y, float x1, float y1, float rx, float ry) {
        path.reset();

        float w = x1 - x - 2 * rx;
        float h = y1 - y - 2 * ry;

        path.moveTo(x, y + ry);
        path.rQuadTo(0, -ry, rx, -ry);//top_left
        path.rLineTo(w, 0);
        path.rQuadTo(rx, 0, rx, ry);//top_right
        path.rLineTo(0, h);
        path.rQuadTo(0, ry, -rx, ry);//bottom_right
        path.rLineTo(-w, 0);
        path.rQuadTo(-rx, 0, -rx, -ry);//bottom_left
        path.rLineTo(0, -h);
        path.close();

    }

}
