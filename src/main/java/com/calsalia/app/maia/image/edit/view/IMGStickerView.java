/*
 * Base class for stickers: a transparent FrameLayout whose single content view is supplied by a
 * subclass and stretched to fill it. Showing, removing, dismissing, the stroke and frame queries
 * go to an IMGStickerHelper; two-finger handling goes to IMGStickerAdjustHelper and dragging to
 * IMGStickerMoveHelper. onTouchEvent feeds those helpers and drives a message handler that turns
 * held touches into long-press callbacks and two quick taps into onContentTap. Subclasses react
 * through the empty hook methods. Children are drawn, and touches intercepted, only while the
 * helper reports the sticker as showing.
 */
package com.calsalia.app.maia.image.edit.view;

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

import com.calsalia.app.maia.image.edit.core.sticker.IMGSticker;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerAdjustHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerMoveHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerPortrait;

import java.lang.ref.WeakReference;

public abstract class IMGStickerView extends FrameLayout implements IMGSticker {

    //--------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------
    public IMGStickerView(Context context) {
        this(context, null);
    }

    public IMGStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitialize(context);
    }

    /**
     * This runs from the three-argument constructor, before any subclass constructor body, so
     * overrides must call super first. IMGStickerHelper receives mContentView, so the content view
     * has to exist before that helper is built.
     */
    public void onInitialize(Context context) {

        // 设置背景色
        setBackgroundColor(Color.TRANSPARENT);

        // 创建布局,子类实现
        mContentView = onCreateContentView(context);

        // 添加布局
        addView(mContentView, getContentLayoutParams());

        //track helper
        mAdjustHelper = new IMGStickerAdjustHelper(this);

        // 贴纸框架辅助
        mStickerHelper = new IMGStickerHelper<>(this, mContentView);

        // 手势
        mMoveHelper = new IMGStickerMoveHelper(this);

        // 消息
        mViewHandler = new ViewHandler(this);
    }


    //--------------------------------------------------
    //
    // About Scale
    //
    //--------------------------------------------------
    private float mScale = 1;

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void setScale(float scale) {
        // The value is kept in mScale and applied equally to scaleX and scaleY.
        this.mScale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void addScale(float scale) {
        // The argument becomes the new absolute scale; it is not multiplied with the current one.
        setScale(scale);
    }


    //--------------------------------------------------
    //
    // About Content
    //
    //--------------------------------------------------
    protected View mContentView;

    private FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 创建自定义内容布局
     * @param context context
     * @return View
     */
    public abstract View onCreateContentView(Context context);


    //--------------------------------------------------
    //
    // Handle Gesture
    //
    //--------------------------------------------------
    private static final int MESSAGE_WHAT_START_LONG_PRESS = 0x3E9;
    /**
     * Handler message codes for the long-press states. The three values are distinct, so each kind
     * can be removed or sent on its own.
     */
    private static final int MESSAGE_WHAT_STOP_LONG_PRESS = 0x3EA;
    private static final int MESSAGE_WHAT_LONG_PRESSING = 0x3EB;

    private IMGStickerMoveHelper mMoveHelper;
    /**
     * Only the handler sets this, when the delayed start message fires; ACTION_UP clears it.
     */
    private boolean mIsLongPressing;
    private ViewHandler mViewHandler;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the 5 px movement
     * threshold.
     */
    private float mActionX;
    private float mActionY;
    private IMGStickerAdjustHelper mAdjustHelper;

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return isShowing() && super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down on a hidden sticker shows it first, so the same gesture can then be intercepted.
        if (!isShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            show();
        }
        return (isShowing() && super.onInterceptTouchEvent(ev));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //if adjust handle event return start
        if (mAdjustHelper.onTouch(event) || mAdjustHelper.isTwoPointer()) {
            // While the adjust helper handles the event or two pointers are down, pending
            // long-press messages are dropped and the handler is discarded. getViewHandler creates
            // a fresh one on the next single-finger event.
            if (mViewHandler != null) {
                mViewHandler.removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                mViewHandler.removeMessages(MESSAGE_WHAT_LONG_PRESSING);
                mViewHandler = null;
            }
            return true;
        }

        // The move helper sees every event that gets past the adjust check, and its result is
        // combined into the return value.
        boolean helperResult = mMoveHelper.onTouch(event);
        int action = event.getActionMasked();


        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Movement counts only beyond 5 raw pixels from the down point on either axis.
                // Before the long press fires, this cancels it, so a drag does not turn into a
                // long press; after it has fired, each further move sends a long-pressing message.
                if (Math.abs(event.getRawX() - mActionX) > 5 || Math.abs(event.getRawY() - mActionY) > 5) {
                    if (mIsLongPressing) {
                        getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                        // 发送消息通知
                        getViewHandler().sendEmptyMessage(MESSAGE_WHAT_LONG_PRESSING);
                    } else {
                        getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                mActionX = event.getRawX();
                mActionY = event.getRawY();
                // Tap counting: a down more than the long-press timeout after the first counted
                // tap starts a new count, and the first tap of a count records its time. With a
                // 400 ms timeout, downs at 0 and 300 ms give a count of 2, while a down at 600 ms
                // would reset the count to 1.
                if (System.currentTimeMillis() - mFirstClickContentTapTime > ViewConfiguration.getLongPressTimeout()) {
                    mDownShowing = 0;
                }
                if (mDownShowing == 0) {
                    mFirstClickContentTapTime = System.currentTimeMillis();
                }
                // Any earlier pending start message is replaced, so the long press fires one
                // timeout after the most recent down.
                mDownShowing++;
                // 先移除当前消息
                getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                // 长按超时过后 发送一个空消息
                getViewHandler().sendEmptyMessageDelayed(MESSAGE_WHAT_START_LONG_PRESS, ViewConfiguration.getLongPressTimeout());
            }
            break;
            case MotionEvent.ACTION_UP: {
                //移除当前的
                getViewHandler().removeMessages(MESSAGE_WHAT_START_LONG_PRESS);
                // Lifting cancels any pending long press. If one had already fired, the flag is
                // cleared here and the stop message is posted, so onStopLongPress runs from the
                // handler.
                getViewHandler().removeMessages(MESSAGE_WHAT_LONG_PRESSING);
                if (mIsLongPressing) {
                    mIsLongPressing = false;
                    getViewHandler().sendEmptyMessage(MESSAGE_WHAT_STOP_LONG_PRESS);
                }
                // In the example above, an up at 350 ms falls within the timeout from the first
                // tap, so onContentTap fires and the count resets.
                if (mDownShowing == 2) {//two click
                    if (System.currentTimeMillis() - mFirstClickContentTapTime < ViewConfiguration.getLongPressTimeout()) {
                        mDownShowing = 0;
                        onContentTap();
                    }
                }
            }
            break;
        }
        // Both results are already computed, so the event is consumed if either the framework
        // handler or the move helper took it.
        return super.onTouchEvent(event) | helperResult;
    }

    public ViewHandler getViewHandler() {
        if (mViewHandler == null) {
            mViewHandler = new ViewHandler(this);
        }
        return mViewHandler;
    }

    // This static inner class avoid the inner handler member reference leak
    private static class ViewHandler extends Handler {

        /**
         * The reference is weak, so messages still queued do not keep the view in memory;
         * handleMessage ignores them once the view has been collected.
         */
        private WeakReference<IMGStickerView> reference;

        ViewHandler(IMGStickerView IMGStickerView) {
            reference = new WeakReference<>(IMGStickerView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) return;
            IMGStickerView IMGStickerView = reference.get();
            if (IMGStickerView == null) return;

            switch (msg.what) {
                case MESSAGE_WHAT_START_LONG_PRESS: {
                    // The flag is set before the hook runs, so later ACTION_MOVE events treat the
                    // long press as started.
                    IMGStickerView.mIsLongPressing = true;
                    IMGStickerView.onStartLongPress();
                }
                break;
                case MESSAGE_WHAT_STOP_LONG_PRESS: {
                    IMGStickerView.onStopLongPress();
                }
                break;
                case MESSAGE_WHAT_LONG_PRESSING: {
                    IMGStickerView.onLongPressing();
                }
                break;
            }
        }
    }

    protected void onStartLongPress() {

    }

    protected void onStopLongPress() {

    }

    protected void onLongPressing() {

    }

    private long mFirstClickContentTapTime;
    /**
     * Number of downs counted toward the two-tap gesture. It is reset by the timeout check on
     * ACTION_DOWN or after a content tap.
     */
    private int mDownShowing = 0;

    public void onContentTap() {

    }


    //--------------------------------------------------
    //
    // Show | Dismiss
    //
    //--------------------------------------------------
    private IMGStickerHelper mStickerHelper;

    /**
     * 显示贴纸
     */
    @Override
    public boolean show() {
        return mStickerHelper.show();
    }

    /**
     * 移除贴纸
     */
    @Override
    public boolean remove() {
        return mStickerHelper.remove();
    }

    public void onRemove() {
        // Works like remove but ignores the helper's result; the text sticker calls it from its
        // delete click and from setText.
        mStickerHelper.remove();
    }

    /**
     * 隐藏贴纸
     */
    @Override
    public boolean dismiss() {
        return mStickerHelper.dismiss();
    }

    /**
     * 是否展示
     * @return 是否展示
     */
    @Override
    public boolean isShowing() {
        return mStickerHelper.isShowing();
    }

    /**
     * 隐藏描边
     */
    @Override
    public void onStickerStrokeDismiss() {
        mStickerHelper.onStickerStrokeDismiss();
    }

    /**
     *  显示描边
     */
    @Override
    public void onStickerStrokeShowing() {
        mStickerHelper.onStickerStrokeShowing();
    }

    /**
     *  获取ContentView的frame
     */
    @Override
    public RectF getFrame() {
        return mStickerHelper.getFrame();
    }


    //--------------------------------------------------
    //
    // Drawing
    //
    //--------------------------------------------------

    @Override
    public void onSticker(Canvas canvas) {
        canvas.translate(mContentView.getX(), mContentView.getY());
        // The canvas is translated without save and restore, so the content's offset stays applied
        // after this returns.
        mContentView.draw(canvas);
    }

    /**
     *  注册管理者回调
     */
    @Override
    public void registerCallback(IMGStickerPortrait.Callback callback) {
        mStickerHelper.registerCallback(callback);
    }

    /**
     * 注销管理者回调
     */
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
}
