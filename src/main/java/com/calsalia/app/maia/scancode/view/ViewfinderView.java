/*
 * Full-screen overlay that, while no result bitmap is set, draws an optional label and a scan-line
 * bitmap sliding down the screen, and schedules its own redraw every 5 ms to animate it. The line
 * position lives in the static fields scannerStart and scannerEnd, which all instances share and
 * which outlive the view, so a new view carries on from the old position unless they are reset to
 * zero. drawResultBitmap stops the animation because onDraw then posts no further redraw;
 * drawViewfinder clears the bitmap and restarts it. XML attributes supply colours, label and text
 * size, with fixed defaults.
 */
package com.calsalia.app.maia.scancode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.scancode.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * This view is overlaid on top of the camera preview. It draws the label text and the laser
 * scanner animation, or the result bitmap once one is set.
 */
public final class ViewfinderView extends View {

    private static final int OPAQUE = 0xFF;

    /**
     * 刷新界面的时间
     */
    private static final long ANIMATION_DELAY = 5L;
    /**
     * 中间那条线每次刷新移动的距离
     */
    private static final int SCANNER_LINE_MOVE_DISTANCE = 7;

    private final Paint paint;

    private int maskColor;

    /**
     * 得到的二维码的四角和兴趣点的颜色
     */
    private int resultPointColor;
    private int resultColor;

    private String labelText;
    private int labelTextColor;
    private int labelTextSize;

    private Bitmap resultBitmap;

    private Bitmap scannerBitmap;

    public static int scannerStart;

    public static int scannerEnd;

    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 屏幕宽度
     */
    private int screenWidth;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        resultPointColor = a.getColor(R.styleable.ViewfinderView_maia_scancode_dkResultPointColor, 0xC0FFFF00);
        maskColor = a.getColor(R.styleable.ViewfinderView_maia_scancode_dkMaskColor, 0x60000000);
        resultColor = a.getColor(R.styleable.ViewfinderView_maia_scancode_dkResultColor, 0xB0000000);
        labelTextColor = a.getColor(R.styleable.ViewfinderView_maia_scancode_dkLabelTextColor,
                0x90FFFFFF);
        labelText = a.getString(R.styleable.ViewfinderView_maia_scancode_dkLabelText);
        // The default of 24 is in pixels, because getDimensionPixelSize returns its fallback
        // unchanged.
        labelTextSize = a.getDimensionPixelSize(R.styleable.ViewfinderView_maia_scancode_dkLabelTextSize,
                24);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        // Screen size is read once here, so later rotation or resizing does not change the frame.
        screenHeight = ScreenUtils.getScreenHeightPixels(context);
        screenWidth = ScreenUtils.getScreenWidthPixels(getContext());

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // The frame spans the full screen, so the delayed invalidate below also covers the full
        // screen.
        Rect frame = new Rect(0, 0, screenWidth, screenHeight);
        // 初始化中间线滑动的最上边和最下边
        if (scannerStart == 0 || scannerEnd == 0) {
            scannerStart = frame.top + screenHeight/5;
            scannerEnd = frame.bottom - screenHeight/5;
        }
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            drawTextInfo(canvas, frame);
            drawLaserScanner(canvas, frame);
            paint.setAlpha(OPAQUE);
            paint.setColor(resultPointColor);
            // 只刷新扫描框的内容，其他地方不刷新
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * 文字提示信息
     *
     * @param canvas
     * @param frame
     */
    private void drawTextInfo(Canvas canvas, Rect frame) {
        if (TextUtils.isEmpty(labelText)) {
            return;
        }
        // When the label is wider than the screen, breakText counts how many characters fit, and
        // all but the last of those are kept before "...". For example, 20 fitting characters keep
        // 19. The field itself is overwritten, so the shortened text persists. If subLen is 0,
        // substring throws, the error is logged and the text is left unchanged.
        int subLen = 1;
        paint.setTextSize(labelTextSize);
        if (labelText != null && labelText.length() > 0) {
            if (paint.measureText(labelText) > screenWidth) {
                try {
                    subLen = paint.breakText(labelText, 0, labelText.length(), true, screenWidth, null);
                    labelText = labelText.substring(0, subLen - 1) + "...";
                } catch (Exception e) {
                    LogUtils.d("截取前长度：labelText.length|" + labelText.length() + "subIndex.length|" + subLen);
                }
            }
        }

        paint.setColor(labelTextColor);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred horizontally and drawn 150dp above the bottom of the screen.
        canvas.drawText(labelText, frame.left + frame.width() / 2, frame.bottom - ScreenUtils.dpToPxInt(150f), paint);
    }

    /**
     * 画扫描线
     *
     * @param canvas
     * @param frame
     */
    private void drawLaserScanner(Canvas canvas, Rect frame) {
        // Draws the bitmap with its bottom edge at scannerStart and moves it down 7 px per frame.
        // For example, with start 400, end 1600 and a 20 px bitmap, it keeps drawing until
        // scannerStart passes 1620. It then resets to the top position and draws nothing for that
        // frame.
        int resHeight = getScannerBitmap(frame).getHeight();
        if (scannerStart <= scannerEnd + resHeight) {
            canvas.drawBitmap(getScannerBitmap(frame), 0, scannerStart - resHeight, paint);
            scannerStart += SCANNER_LINE_MOVE_DISTANCE;
        } else {
            scannerStart = frame.top + screenHeight/5;
        }
    }

    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * 设置提示文字
     *
     * @param text
     */
    public void setLabelText(String text) {
        this.labelText = text;
        invalidate();
    }

    /**
     * 显示扫描结果图片
     *
     * @param barcode
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    private Bitmap getScannerBitmap(Rect frame) {
        if (scannerBitmap == null) {
            // Decoded once and stretched to the full frame width while keeping its own height;
            // later calls reuse the cached bitmap whatever frame they get.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_scan_code_scan);
            scannerBitmap = zoomImg(bitmap, frame.right - frame.left, bitmap.getHeight());
        }
        return scannerBitmap;
    }

    /**
     * 图片缩放
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        //获取bitmap大小
        int width = bm.getWidth();
        int height = bm.getHeight();
        //创建操作图片用的matirx对象
        Matrix matrix = new Matrix();
        //计算缩放比例
        float sx = ((float) newWidth / width);
        float sy = ((float) newHeight / height);
        //缩放图片动作
        matrix.postScale(sx, sy);
        bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return bm;
    }
}
