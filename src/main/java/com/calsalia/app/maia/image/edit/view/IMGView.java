/*
 * mHoming maps image pixels onto the view through matrixOf; homingOf works out the homing that
 * fits a region, and homing moves mHoming there, animated or not. Touches are mapped back through
 * its inverse, so strokes and frame edges are kept in image pixels and survive any later fit.
 * Entering CLIP copies mClip and mRotate into mClipFrame and mFrameRotate; edge drags, doRotate
 * and resetClip change only the copies, which doClip commits and cancelClip drops. Every child
 * must be an IMGSticker: dispatchDraw draws the unselected ones, and drawImage maps all of them
 * back to image pixels when baking or saving.
 */
package com.calsalia.app.maia.image.edit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calsalia.app.maia.image.edit.core.IMGMode;
import com.calsalia.app.maia.image.edit.core.IMGText;
import com.calsalia.app.maia.image.edit.core.homing.IMGHoming;
import com.calsalia.app.maia.image.edit.core.homing.IMGHomingEvaluator;
import com.calsalia.app.maia.image.edit.core.sticker.IMGSticker;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerPortrait;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing surface. The image is shown fitted to the view (its clip region, turned by the
 * rotation); doodle and mosaic strokes are kept in image coordinates and text stickers are child
 * views. In CLIP mode the whole image is shown with a frame whose edges follow the finger; doClip
 * bakes the edits into the image and keeps the framed part, turned.
 */
public class IMGView extends FrameLayout implements IMGStickerPortrait.Callback {

    /**
     * Bit flags that combine: a touch near the top-left corner gives EDGE_LEFT | EDGE_TOP, 3, and
     * moves both edges.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;

    /**
     * 画笔：颜色与宽度（屏幕像素）.
     */
    public static class Pen {
        private int color;
        private final float width;

        public Pen(int color, float width) {
            this.color = color;
            this.width = width;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public float getWidth() {
            return width;
        }
    }

    /**
     * A path in image pixels with its width in image pixels; mosaic strokes keep color 0, since
     * the shader paints them.
     */
    private static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private Bitmap mImage;
    /**
     * Built on first use from the current image and dropped whenever the image changes.
     */
    private BitmapShader mMosaicShader;
    private final List<Stroke> mDoodles = new ArrayList<>();
    private final List<Stroke> mMosaics = new ArrayList<>();
    private Stroke mStroke;
    private Pen mPen;
    private IMGMode mMode = IMGMode.NONE;
    /**
     * The mode that cancelClip and doClip go back to.
     */
    private IMGMode mModeBeforeClip = IMGMode.NONE;
    /** The kept region of the image and its rotation in degrees (a multiple of 90). */
    private final RectF mClip = new RectF();
    private float mRotate;
    /** The frame and rotation being chosen in CLIP mode. */
    private final RectF mClipFrame = new RectF();
    private float mFrameRotate;
    /**
     * Bits of the frame edges that the current touch drags, 0 when none.
     */
    private int mTouchEdges;
    /**
     * Replaced whole when not animated but written in place by the running animator, so a held
     * reference can go stale.
     */
    private IMGHoming mHoming = new IMGHoming(0, 0, 1, 0);
    private ValueAnimator mHomingAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMGView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, and the image is drawn there.
        setWillNotDraw(false);
        mPen = new Pen(Color.RED, dp(6));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public static IMGView newInstance(ViewGroup parent) {
        IMGView view = new IMGView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setImageBitmap(Bitmap image) {
        mImage = image;
        mMosaicShader = null;
        mDoodles.clear();
        mMosaics.clear();
        // Strokes go and the kept region becomes the whole image, but the mode and any stickers
        // stay; a null image throws NullPointerException.
        mClip.set(0, 0, image.getWidth(), image.getHeight());
        mRotate = 0;
        // Before layout this does nothing; onSizeChanged fits the image later.
        homing(false);
    }

    public IMGMode getMode() {
        return mMode;
    }

    public void setMode(IMGMode mode) {
        applyMode(mode, true);
    }

    public void setModeWithoutHoming(IMGMode mode) {
        applyMode(mode, false);
    }

    private void applyMode(IMGMode mode, boolean animate) {
        // Only a change into CLIP takes the snapshot, so setting CLIP again keeps the frame being
        // edited; stickers are deselected first.
        if (mode == IMGMode.CLIP && mMode != IMGMode.CLIP) {
            mModeBeforeClip = mMode;
            mClipFrame.set(mClip);
            mFrameRotate = mRotate;
            dismissStickers();
        }
        mMode = mode;
        for (int i = 0; i < getChildCount(); i++) {
            // Stickers are hidden in CLIP, which also keeps dispatchDraw from drawing them.
            getChildAt(i).setVisibility(mode == IMGMode.CLIP ? INVISIBLE : VISIBLE);
        }
        homing(animate);
    }

    public Pen getPen() {
        return mPen;
    }

    /**
     * Strokes already drawn keep their own colour and width.
     */
    public void setPen(Pen pen) {
        mPen = pen;
    }

    public void setPenColor(int color) {
        mPen.setColor(color);
    }

    public void undoDoodle() {
        undo(mDoodles);
    }

    public void undoMosaic() {
        undo(mMosaics);
    }

    private void undo(List<Stroke> strokes) {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * A text sticker in the middle of the view, selected; empty text adds nothing.
     */
    public void addStickerText(IMGText text) {
        if (text == null || text.getText() == null || text.getText().isEmpty()) {
            return;
        }
        IMGStickerTextView sticker = new IMGStickerTextView(getContext());
        sticker.setText(text);
        sticker.registerCallback(this);
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Before layout the width is 0 and the frame stays empty until onSizeChanged sets a new
        // one.
        sticker.setMaxFrame(new RectF(0, 0, getWidth(), getHeight()));
        // Selecting it through onShowing deselects every other sticker.
        sticker.show();
    }

    public void cancelClip() {
        // mClip and mRotate were never touched, so going back discards the frame edits.
        if (mMode == IMGMode.CLIP) {
            applyMode(mModeBeforeClip, true);
        }
    }

    /**
     * Bakes the strokes and stickers into the image, then keeps the framed part at the chosen
     * rotation and leaves CLIP mode.
     */
    public void doClip() {
        if (mMode != IMGMode.CLIP) {
            return;
        }
        Bitmap baked = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        // Baked at the image's full size with the stickers, which are hidden in CLIP but still
        // mapped through the fitted mClip display they were placed in.
        drawImage(new Canvas(baked), true);
        removeAllViews();
        mImage = baked;
        mMosaicShader = null;
        mDoodles.clear();
        mMosaics.clear();
        // The baked image has the old size, so the frame's image coordinates still hold.
        mClip.set(mClipFrame);
        mRotate = mFrameRotate;
        applyMode(mModeBeforeClip, true);
    }

    public void resetClip() {
        if (mMode == IMGMode.CLIP) {
            // Only the frame resets; the committed clip stays until doClip.
            mClipFrame.set(0, 0, mImage.getWidth(), mImage.getHeight());
            mFrameRotate = 0;
            homing(true);
        }
    }

    /**
     * Turns the image a quarter anticlockwise (CLIP mode only).
     */
    public void doRotate() {
        if (mMode == IMGMode.CLIP) {
            // Not normalised: -90, -180, -270 and on; the turned tests use abs % 180, so -270
            // counts as turned.
            mFrameRotate -= 90;
            homing(true);
        }
    }

    /**
     * The edited image: the clip region with the strokes and stickers, turned by the rotation, at
     * the image's own resolution.
     */
    public Bitmap saveBitmap() {
        if (mImage == null) {
            return null;
        }
        dismissStickers();
        boolean turned = Math.abs(mRotate) % 180 != 0;
        // Turned output swaps sides, so a 400×300 clip at -90 gives a 300×400 bitmap; Math.max
        // keeps createBitmap from a zero size, which it rejects.
        int width = Math.max(1, Math.round(turned ? mClip.height() : mClip.width()));
        int height = Math.max(1, Math.round(turned ? mClip.width() : mClip.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // Traced: clip (100,50)-(500,350) has centre (300,200); it goes to the origin, turns, and
        // lands at (150,200), the centre of the 300×400 bitmap.
        matrix.setTranslate(-mClip.centerX(), -mClip.centerY());
        matrix.postRotate(mRotate);
        matrix.postTranslate(width / 2f, height / 2f);
        canvas.concat(matrix);
        // After concat the clip is in image pixels and cuts away everything outside the kept
        // region.
        canvas.clipRect(mClip);
        drawImage(canvas, true);
        return bitmap;
    }

    /**
     * Draws the image and its strokes in image coordinates; stickers, which sit in view
     * coordinates, through the view's fitted display.
     */
    private void drawImage(Canvas canvas, boolean withStickers) {
        canvas.drawBitmap(mImage, 0, 0, null);
        // onDraw leaves the paint filled after shading, so the style is set again here.
        mPaint.setStyle(Paint.Style.STROKE);
        // Mosaics first, so doodles lie above them; each mosaic stroke shows the pixelated copy
        // under it.
        if (!mMosaics.isEmpty()) {
            mPaint.setShader(getMosaicShader());
            for (Stroke stroke : mMosaics) {
                mPaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, mPaint);
            }
            // Cleared so doodles paint in their own colour.
            mPaint.setShader(null);
        }
        for (Stroke stroke : mDoodles) {
            mPaint.setColor(stroke.color);
            mPaint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, mPaint);
        }
        // A view of width 0 would give a fit scale of 0, whose matrix cannot be inverted.
        if (withStickers && getWidth() > 0 && getChildCount() > 0) {
            Matrix inverse = new Matrix();
            // The fitted mClip display, not mHoming, which in CLIP or mid-animation can be another
            // transform.
            matrixOf(homingOf(mClip, mRotate, 1f)).invert(inverse);
            canvas.save();
            canvas.concat(inverse);
            for (int i = 0; i < getChildCount(); i++) {
                drawSticker(canvas, getChildAt(i));
            }
            canvas.restore();
        }
    }

    /**
     * The image in blocks of about a sixty-fourth of its longer side.
     */
    private BitmapShader getMosaicShader() {
        if (mMosaicShader == null) {
            // Traced: 1920×1080 gives block 30, a 64×36 copy, stretched back without filtering
            // into hard 30-pixel squares; with a longer side under 128 the block is 1 and nothing
            // changes.
            int block = Math.max(1, Math.max(mImage.getWidth(), mImage.getHeight()) / 64);
            Bitmap small = Bitmap.createScaledBitmap(mImage, Math.max(1, mImage.getWidth() / block),
                    Math.max(1, mImage.getHeight() / block), false);
            Bitmap mosaic = Bitmap.createScaledBitmap(small, mImage.getWidth(), mImage.getHeight(), false);
            mMosaicShader = new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return mMosaicShader;
    }

    private static void drawSticker(Canvas canvas, View child) {
        canvas.save();
        // The same placement as the child's own drawing: its position, then its translation, scale
        // and rotation from getMatrix.
        canvas.translate(child.getLeft(), child.getTop());
        canvas.concat(child.getMatrix());
        ((IMGSticker) child).onSticker(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrixOf(mHoming));
        // CLIP shows the whole image, and the translucent shade covers only what lies outside the
        // frame, because even-odd fill leaves the overlap of the two rectangles unpainted.
        if (mMode == IMGMode.CLIP) {
            drawImage(canvas, false);
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, mImage.getWidth(), mImage.getHeight(), Path.Direction.CW);
            shade.addRect(mClipFrame, Path.Direction.CW);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawPath(shade, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            // Divided by scale so the border stays 2 dp on screen.
            mPaint.setStrokeWidth(dp(2) / mHoming.scale);
            canvas.drawRect(mClipFrame, mPaint);
        } else {
            canvas.clipRect(mClip);
            drawImage(canvas, false);
        }
        canvas.restore();
    }

    /**
     * A sticker draws its own content only while selected; the others are drawn here.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The visibility test skips stickers hidden in CLIP; this runs after onDraw, so
            // stickers appear above the image.
            if (child.getVisibility() == VISIBLE && !((IMGSticker) child).isShowing()) {
                drawSticker(canvas, child);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return false;
        }
        // Mapped into image pixels through the current, possibly animating, mHoming.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrixOf(mHoming).invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dismissStickers();
                if (mMode == IMGMode.DOODLE || mMode == IMGMode.MOSAIC) {
                    // Widths are screen sizes turned into image pixels: a pen of 18 px at scale 2
                    // draws 9 image pixels, 18 on screen at that scale; mosaic is a fixed 24 dp.
                    mStroke = mMode == IMGMode.DOODLE ? new Stroke(mPen.getColor(), mPen.getWidth() / mHoming.scale)
                            : new Stroke(0, dp(24) / mHoming.scale);
                    // Added on down, so it draws while it grows and one undo removes it whole.
                    mStroke.path.moveTo(point[0], point[1]);
                    (mMode == IMGMode.DOODLE ? mDoodles : mMosaics).add(mStroke);
                } else if (mMode == IMGMode.CLIP) {
                    mTouchEdges = edgesNear(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            // UP adds the last point too; in NONE mode neither branch runs.
            case MotionEvent.ACTION_UP:
                if (mStroke != null) {
                    mStroke.path.lineTo(point[0], point[1]);
                } else if (mTouchEdges != 0) {
                    moveEdges(point[0], point[1]);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mStroke = null;
                    mTouchEdges = 0;
                }
                break;
            // Cancel or a second finger ends the gesture; later moves then change nothing.
            default:
                mStroke = null;
                mTouchEdges = 0;
                break;
        }
        invalidate();
        // Consuming the down is what brings the rest of the gesture here, even in NONE.
        return true;
    }

    private int edgesNear(float x, float y) {
        // 24 dp of screen turned into image pixels.
        float slop = dp(24) / mHoming.scale;
        RectF f = mClipFrame;
        int edges = 0;
        if (y > f.top - slop && y < f.bottom + slop) {
            // Left wins when both sides are in reach: frame 100 to 120, slop 24, x 110 picks
            // EDGE_LEFT.
            edges |= Math.abs(x - f.left) < slop ? EDGE_LEFT : Math.abs(x - f.right) < slop ? EDGE_RIGHT : 0;
        }
        if (x > f.left - slop && x < f.right + slop) {
            edges |= Math.abs(y - f.top) < slop ? EDGE_TOP : Math.abs(y - f.bottom) < slop ? EDGE_BOTTOM : 0;
        }
        return edges;
    }

    private void moveEdges(float x, float y) {
        RectF f = mClipFrame;
        // 32 dp, but at most half the image's smaller side, so the minimum frame fits in the
        // image.
        float min = Math.min(dp(32) / mHoming.scale, Math.min(mImage.getWidth(), mImage.getHeight()) / 2f);
        if ((mTouchEdges & EDGE_LEFT) != 0) {
            // Clamped to the image and to min from the opposite edge: right 400, min 50, a finger
            // at 380 sets left 350, at -20 sets 0.
            f.left = Math.max(0, Math.min(x, f.right - min));
        }
        if ((mTouchEdges & EDGE_RIGHT) != 0) {
            f.right = Math.min(mImage.getWidth(), Math.max(x, f.left + min));
        }
        if ((mTouchEdges & EDGE_TOP) != 0) {
            f.top = Math.max(0, Math.min(y, f.bottom - min));
        }
        if ((mTouchEdges & EDGE_BOTTOM) != 0) {
            f.bottom = Math.min(mImage.getHeight(), Math.max(y, f.top + min));
        }
    }

    /**
     * Casts every child, so any child that is not an IMGSticker throws ClassCastException.
     */
    private void dismissStickers() {
        for (int i = 0; i < getChildCount(); i++) {
            ((IMGSticker) getChildAt(i)).dismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // New bounds for every sticker, then an unanimated fit to the new size.
        for (int i = 0; i < getChildCount(); i++) {
            ((IMGSticker) getChildAt(i)).setMaxFrame(new RectF(0, 0, w, h));
        }
        homing(false);
    }

    /**
     * Moves the display to fit the current mode: the clip region, or in CLIP mode the whole image
     * with a margin for the frame's edges.
     */
    private void homing(boolean animate) {
        if (mImage == null || getWidth() == 0) {
            return;
        }
        // CLIP fits the whole image at 80%, leaving room outside the frame's edges.
        IMGHoming target = mMode == IMGMode.CLIP
                ? homingOf(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()), mFrameRotate, 0.8f)
                : homingOf(mClip, mRotate, 1f);
        if (mHomingAnimator != null) {
            mHomingAnimator.cancel();
        }
        if (!animate) {
            mHoming = target;
            invalidate();
            return;
        }
        // Starts from a copy, because the update listener writes each frame into mHoming itself.
        mHomingAnimator = ValueAnimator.ofObject(new IMGHomingEvaluator(),
                new IMGHoming(mHoming.x, mHoming.y, mHoming.scale, mHoming.rotate), target);
        mHomingAnimator.setDuration(200);
        mHomingAnimator.addUpdateListener(animation -> {
            IMGHoming homing = (IMGHoming) animation.getAnimatedValue();
            // Written in place so onDraw and onTouchEvent see the latest frame.
            mHoming.set(homing.x, homing.y, homing.scale, homing.rotate);
            invalidate();
        });
        mHomingAnimator.start();
    }

    private IMGHoming homingOf(RectF region, float rotate, float fit) {
        boolean turned = Math.abs(rotate) % 180 != 0;
        // Traced: view 1080×1920, region 2000×1000, no turn, fit 1: scale min(0.54, 1.92) = 0.54.
        float scale = fit * Math.min(getWidth() / (turned ? region.height() : region.width()),
                getHeight() / (turned ? region.width() : region.height()));
        // Scaled then turned as matrixOf does, so the translation puts the region's centre,
        // (540,270) here, at the view's centre, giving x 0 and y 690.
        float[] center = {region.centerX() * scale, region.centerY() * scale};
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        matrix.mapPoints(center);
        return new IMGHoming(getWidth() / 2f - center[0], getHeight() / 2f - center[1], scale, rotate);
    }

    private static Matrix matrixOf(IMGHoming homing) {
        Matrix matrix = new Matrix();
        matrix.setScale(homing.scale, homing.scale);
        matrix.postRotate(homing.rotate);
        matrix.postTranslate(homing.x, homing.y);
        return matrix;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public <V extends View & IMGSticker> void onShowing(V stickerView) {
        // Only one sticker is selected at a time.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != stickerView) {
                ((IMGSticker) getChildAt(i)).dismiss();
            }
        }
        stickerView.onStickerStrokeShowing();
        // Redrawn so dispatchDraw stops drawing the selected sticker itself.
        invalidate();
    }

    @Override
    public <V extends View & IMGSticker> void onDismiss(V stickerView) {
        stickerView.onStickerStrokeDismiss();
        invalidate();
    }

    @Override
    public <V extends View & IMGSticker> boolean onRemove(V stickerView) {
        removeView(stickerView);
        return true;
    }
}
