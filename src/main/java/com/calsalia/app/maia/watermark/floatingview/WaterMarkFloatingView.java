/*
 * Puts a screen-sized, non-interactive watermark view into the window system through WindowManager
 * and takes it out again. The isAdd flag records whether the view is currently attached. Because
 * of it, repeated show or dismiss calls do nothing and never reach the callback. Each attempt that
 * does run reports its result through the Callback: onSuccess gets the content view and onFail
 * gets nothing.
 */
package com.calsalia.app.maia.watermark.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * @brief：悬浮水印
 * 利用 WindowManager 往窗口上增加一个铺满屏幕的悬浮水印布局。
 */
@SuppressWarnings("unused")
public class WaterMarkFloatingView {
	private WindowManager mWindowManager;
	private WaterMarkFloatingChildView mContentView;
	private boolean isAdd;
	private Callback mCallback;

	public WaterMarkFloatingView(Context context) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mContentView = WaterMarkFloatingChildView.newInstance(context);
	}

	/**
	 * 展示悬浮视图
	 */
	public void show(Callback callback) {
		// Exceptions from addView are swallowed, so isAdd stays false and the finally block
		// reports onFail. The callback must be non-null whenever this branch runs.
		if ((mWindowManager != null) && !isAdd) {
			try {
				mWindowManager.addView(mContentView, getParams());
				isAdd = true;
			} catch (Exception e) {
			} finally {
				if (isAdd) {
					callback.onSuccess(mContentView);
				} else {
					callback.onFail();
				}
			}
		}
	}

	/**
	 * 隐藏悬浮视图
	 */
	public void dismiss(Callback callback) {
		if (mWindowManager != null && isAdd) {
			try {
				// If removeView throws, isAdd stays true, the view counts as still shown, and
				// onFail is called.
				mWindowManager.removeView(mContentView);
				isAdd = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!isAdd) {
					callback.onSuccess(mContentView);
				} else {
					callback.onFail();
				}
			}
		}
	}

	/**
	 * Builds parameters for a window anchored at the top-left origin and sized to the full screen.
	 * It neither takes touches nor input focus, so taps reach the windows underneath.
	 */
	public WindowManager.LayoutParams getParams() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				PixelFormat.TRANSLUCENT);
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE // 表示window不能接收触屏事件
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 表示window不需要获得焦点，也不需要接收各种输入事件
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR // 布局时考虑系统装饰区域
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;// 反转输入法的可聚焦状态
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = ScreenUtils.getScreenWidth();
		layoutParams.height = ScreenUtils.getScreenHeight();
		return layoutParams;
	}

	public interface Callback {
		void onSuccess(View view);

		void onFail();
	}
}
