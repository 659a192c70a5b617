/*
 * Hosts one content view, supplied by a subclass, as a sticker inside a transparent frame layout.
 * Showing, framing and callbacks go to IMGStickerHelper, and touch handling goes to
 * IMGStickerAdjustHelper and IMGStickerMoveHelper. Each touch event goes to the adjust helper
 * first. If the adjust helper does not take it, the move helper handles it and this class tracks
 * taps and long presses itself. Long presses are timed by delayed messages on a handler that calls
 * back into the view. onTouchEvent and that handler share the long-press flag and the tap
 * counters, and subclasses react by overriding onContentTap and the long-press hooks.
 */
package com.calsalia.app.maia.image.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calsalia.app.maia.image.core.sticker.IMGSticker;
import com.calsalia.app.maia.image.core.sticker.IMGStickerAdjustHelper;
import com.calsalia.app.maia.image.core.sticker.IMGStickerHelper;
import com.calsalia.app.maia.image.core.sticker.IMGStickerMoveHelper;
import com.calsalia.app.maia.image.core.sticker.IMGStickerPortrait;

import java.lang.ref.WeakReference;

/**
 * Sticker
 */
public abstract class IMGStickerView extends FrameLayout implements IMGSticker {

    /**
     * Created once in onInitialize by the subclass, sized to fill this layout, and drawn into an
     * outside canvas by onSticker.
     */
    protected View mContentView;

    private IMGStickerAdjustHelper mAdjustHelper;
    private IMGStickerMoveHelper mMoveHelper;
    private IMGStickerHelper mStickerHelper;
    /**
     * Last scale passed to setScale, mirrored into scaleX and scaleY; starts at 1.
     */
    private float mScale = 1f;

    public IMGStickerView(Context context) {
        this(context, null);
    }

    public IMGStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The other two constructors chain here, so onCreateContentView runs while the superclass
        // is still being built, before the subclass's own field initializers and constructor body
        // have run.
        onInitialize(context);
    }

    public void onInitialize(Context context) {
        setBackgroundColor(Color.TRANSPARENT); // 背景
        mContentView = onCreateContentView(context);
        addView(mContentView, getContentLayoutParams());
        // The helpers are created after the content view is added, because IMGStickerHelper is
        // given mContentView.
        mAdjustHelper = new IMGStickerAdjustHelper(this);
        mStickerHelper = new IMGStickerHelper(this, mContentView);
        mMoveHelper = new IMGStickerMoveHelper(this);
        // Created eagerly here; onTouchEvent may set it to null during an adjust gesture, and
        // getViewHandler then builds a new one.
        mViewHandler = new ViewHandler(IMGStickerView.this);
    }

    public abstract View onCreateContentView(Context context);

    private LayoutParams getContentLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children are drawn only while the sticker is showing, so a dismissed sticker leaves an
        // empty transparent frame.
        return isShowing() && super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void setScale(float scale) {
        mScale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void addScale(float scaleDiff) {
        setScale(scaleDiff);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The first down on a hidden sticker calls show(), and the return value reads the state
        // after that call, so a sticker that was just shown can intercept the same gesture.
        if (!isShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            show();
        }
        return isShowing() && super.onInterceptTouchEvent(ev);
    }

    // 处理动作
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the adjust helper takes events or two pointers are down, pending long-press
        // messages are dropped along with the handler, so no long-press hook fires during that
        // gesture.
        if (mAdjustHelper.onTouch(event) || mAdjustHelper.isTwoPointer()) {
            if (mViewHandler != null) {
                mViewHandler.removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                mViewHandler.removeMessages(MESSAGE_WHAT_LONG_PRESSING);
                mViewHandler = null;
            }
            return true;
        }
        boolean areaTouch = mMoveHelper.onTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActionX = event.getRawX();
                mActionY = event.getRawY();
                // Counts downs inside one long-press timeout. For example, with a 500 ms timeout:
                // a down at t=0 sets the count to 1 and the first-tap time to 0, and a down at
                // t=300 is within 500, so the count becomes 2; a down more than 500 ms after the
                // first resets the count to 0 and restarts the window.
                if (System.currentTimeMillis() - mFirstClickContentTapTime > ViewConfiguration.getLongPressTimeout()) {
                    mDownShowing = 0;
                }
                if (mDownShowing == 0) {
                    mFirstClickContentTapTime = System.currentTimeMillis();
                }

                ++mDownShowing;
                // Any start message still pending is removed first, so only the latest down can
                // start a long press.
                getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                getViewHandler().sendEmptyMessageDelayed(MESSAGE_WHAT_START_LONG_PRESS,
                        ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Movements of 5 raw pixels or less on either axis from the down point change
                // nothing. A larger move cancels a pending start, or sends a LONG_PRESSING message
                // if the long press has already started, so onLongPressing runs on each such move.
                if (Math.abs(event.getRawX() - mActionX) > 5 || Math.abs(event.getRawY() - mActionY) > 5) {
                    if (mIsLongPressing) {
                        getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                        getViewHandler().sendEmptyMessage(MESSAGE_WHAT_LONG_PRESSING);
                    } else {
                        getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // STOP is sent only if a long press actually started, and the flag is cleared
                // first so the next gesture starts clean.
                getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                getViewHandler().removeMessages(MESSAGE_WHAT_LONG_PRESSING);
                if (mIsLongPressing) {
                    mIsLongPressing = false;
                    getViewHandler().sendEmptyMessage(MESSAGE_WHAT_STOP_LONG_PRESS);
                }
                // a second press within the long-press timeout counts as a content tap
                if (mDownShowing == 2 && System.currentTimeMillis() - mFirstClickContentTapTime
                        < ViewConfiguration.getLongPressTimeout()) {
                    // The count is reset before the hook runs, so a third quick press starts a new
                    // pair and does not tap again.
                    mDownShowing = 0;
                    onContentTap();
                }

                break;
        }
        // The non-short-circuit | makes sure super.onTouchEvent always runs; the event counts as
        // handled if either side handled it.
        return super.onTouchEvent(event) | areaTouch;
    }

    /**
     * Same as remove() but discards the boolean result.
     */
    public void onRemove() {
        mStickerHelper.remove();
    }

    // region IMGSticker Proxy

    @Override
    public boolean show() {
        return mStickerHelper.show();
    }

    @Override
    public boolean remove() {
        return mStickerHelper.remove();
    }

    @Override
    public boolean dismiss() {
        return mStickerHelper.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mStickerHelper.isShowing();
    }

    @Override
    public void onStickerStrokeDismiss() {
        mStickerHelper.onStickerStrokeDismiss();
    }

    @Override
    public void onStickerStrokeShowing() {
        mStickerHelper.onStickerStrokeShowing();
    }

    @Override
    public RectF getFrame() {
        return mStickerHelper.getFrame();
    }

    @Override
    public void onSticker(Canvas canvas) {
        // Shifts the canvas by the content view's position within this layout before drawing it;
        // the shift is not undone here.
        canvas.translate(mContentView.getX(), mContentView.getY());
        mContentView.draw(canvas);
    }

    @Override
    public void registerCallback(IMGStickerPortrait.Callback callback) {
        mStickerHelper.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(IMGStickerPortrait.Callback callback) {
        mStickerHelper.unregisterCallback(callback);
    }

    @Override
    public void setMaxFrame(RectF maxFrame) {
        mStickerHelper.setMaxFrame(maxFrame);
    }

    @Override
    public RectF getMaxFrame() {
        return mStickerHelper.getMaxFrame();
    }

    //endregion

    // region 点击和长按事件

    private static final int MESSAGE_WHAT_START_LONG_PRESS = 1001;
    private static final int MESSAGE_WHAT_STOP_LONG_PRESS = 1002;
    private static final int MESSAGE_WHAT_LONG_PRESSING = 1003;
    /**
     * Set by the handler when the start message fires, and cleared on ACTION_UP.
     */
    private boolean mIsLongPressing;
    private ViewHandler mViewHandler;
    /**
     * Raw screen coordinates of the latest down, used for the 5-pixel move threshold.
     */
    private float mActionX, mActionY;

    private long mFirstClickContentTapTime;
    /**
     * Number of downs in the current tap window; a value of 2 on ACTION_UP triggers onContentTap.
     */
    private int mDownShowing = 0;

    public void onContentTap() {

    }

    protected void onStartLongPress() {

    }

    protected void onStopLongPress() {

    }

    protected void onLongPressing() {

    }

    /**
     * Rebuilds the handler on demand, because onTouchEvent sets the field to null during adjust
     * gestures.
     */
    public ViewHandler getViewHandler() {
        if (null == mViewHandler) {
            mViewHandler = new ViewHandler(this);
        }
        return mViewHandler;
    }

    /**
     * A static class holding only a weak reference, so delayed messages do not keep the view
     * reachable; messages that arrive after the view is collected are ignored.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<IMGStickerView> reference;

        ViewHandler(IMGStickerView view) {
            this.reference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) return;
            IMGStickerView view = reference.get();
            if (view == null) return;

            switch (msg.what) {
                case MESSAGE_WHAT_START_LONG_PRESS: {
                    // The flag is set before the hook so that later ACTION_MOVE and ACTION_UP
                    // events see the long press as started.
                    view.mIsLongPressing = true;
                    view.onStartLongPress();
                    break;
                }
                case MESSAGE_WHAT_STOP_LONG_PRESS: {
                    view.onStopLongPress();
                    break;
                }
                case MESSAGE_WHAT_LONG_PRESSING: {
                    view.onLongPressing();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    //endregion

}
