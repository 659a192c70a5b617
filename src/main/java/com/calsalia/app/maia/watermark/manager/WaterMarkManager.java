/*
 * Makes watermark text from the last 10 characters of an MD5 digest of the device ID plus a
 * caller-supplied flag. It records the key and flag in a WaterMarkStack. setWaterMark then
 * replaces a view's background with a drawable that tiles this text. The text color differs from
 * the background by a small offset on each channel. update has to run before setWaterMark, because
 * the drawables take whatever text the last update produced.
 */
package com.calsalia.app.maia.watermark.manager;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.watermark.drawables.TranslucentDrawable;
import com.calsalia.app.maia.watermark.drawables.WMColorDrawable;
import com.calsalia.app.maia.watermark.stack.WaterMarkStack;
import com.calsalia.app.maia.watermark.type.WaterMarkRequestType;
import com.calsalia.app.maia.core.util.DigestUtils;

import java.util.Map;

/**
 * @brief：根据设备ID + 水印标志位拼接后进行 md5 加密，裁剪得到的字符串作为水印文字
 * 参数:
 * mWMKey : 水印加密 key
 * mBackgroundColor：背景图的颜色，以整数"aarrggbb"的 int 表示
 * mWMColor：水印画笔的颜色，以整数"aarrggbb"的int表示
 * mWaterMarkOffset：背景图和画笔颜色之间的色差
 * mWaterMarkStack：水印堆栈记录器
 */
@SuppressWarnings("unused")
public class WaterMarkManager {
	private String mWMKey;
	private String mWMKeyText;
	private int mBackgroundColor;
	private int mWMColor;
	/**
	 * Replaced in the constructor by the offset from WaterMarkRequestType. Each color channel of
	 * the watermark is moved by this amount.
	 */
	private int mWaterMarkOffset = 1;
	// 水印渲染背景默认透明
	private static final String WATER_MARK_DEFAULT_BACKGROUND_COLOR = "#00FFFFFF";
	// 水印文字取 md5 末尾的位数
	private static final int WATER_MARK_MAX_MD5_DIGIT = 10;

	private int mTargetWidth;
	private int mTargetHeight;

	private WaterMarkStack mWaterMarkStack = new WaterMarkStack();

	public void update(String flag) {
		// 水印 key = md5(设备ID + 水印标志位)
		this.mWMKey = createKey(flag);
		// 末尾取 10位字符串
		this.mWMKeyText = (mWMKey.substring(mWMKey.length() - WATER_MARK_MAX_MD5_DIGIT));
		mWaterMarkStack.update(mWMKey, flag);
	}

	public WaterMarkManager() {
		// 获取 水印偏移位标志字
		this.mWaterMarkOffset = WaterMarkRequestType.get().getOffset();
	}

	public void addExtendValue(Map<String, Object> values) {
		mWaterMarkStack.addExtendValue(values);
	}

	/**
	 * Records the mask and change flag on the stack alongside the key and flag from the last
	 * update.
	 */
	public void push(int mask, boolean isChanged) {
		// 对水印相关内容放入堆栈
		mWaterMarkStack.push(mask, isChanged);
	}

	public void push(int sn) {
		push(sn, false);
	}

	/**
	 * 根据view背景颜色和偏移值生成水印画笔颜色，并设置水印背景
	 */
	public void setWaterMark(View view) {
		// 为view的水印参数塞入初始记录
		push(0);
		// 高度 = view的测量高度
		mTargetHeight = view.getMeasuredHeight();
		// 宽度 = view的测量宽度
		mTargetWidth = view.getMeasuredWidth();
		// There are three cases. A ColorDrawable keeps its color with text drawn over it. A
		// GradientDrawable or BitmapDrawable is left as it is and gets no watermark. Anything
		// else, including no background, becomes a transparent background carrying the text.
		Drawable viewBackgroundDrawable = view.getBackground();
		if (viewBackgroundDrawable instanceof ColorDrawable) {
			// view为 ColorDrawable 类型
			mBackgroundColor = ((ColorDrawable) (view.getBackground())).getColor();
			// With offset 1, background 0xFF336699 gives alpha 254 (255 exceeds 254, so it goes
			// down) and RGB 52, 103, 154. That makes a pen of 0xFE34679A. The transparent default
			// #00FFFFFF gives 0x01FEFEFE.
			mWMColor = createWaterMarkColor();
			// 水印背景
			viewBackgroundDrawable = new WMColorDrawable(mWMKeyText, mBackgroundColor, mWMColor, mTargetWidth, mTargetHeight);
			view.setBackgroundDrawable(viewBackgroundDrawable);
		} else if (!(viewBackgroundDrawable instanceof GradientDrawable) && !(viewBackgroundDrawable instanceof BitmapDrawable)) {
			// 获取颜色的图片格式(加透明度)  00000000 00000000 00000000 00000000
			mBackgroundColor = Color.parseColor(WATER_MARK_DEFAULT_BACKGROUND_COLOR);
			// 设置水印颜色
			mWMColor = createWaterMarkColor();
			// 半透明水印背景
			viewBackgroundDrawable = new TranslucentDrawable(mWMKeyText, mBackgroundColor, mWMColor, mTargetWidth, mTargetHeight);
			view.setBackgroundDrawable(viewBackgroundDrawable);
		}
	}

	/**
	 * 对mBackgroundColor进行透明度，颜色进行偏移处理
	 */
	private int createWaterMarkColor() {
		// 背景色alpha通道值按偏移量做色差处理
		int alpha = Color.alpha(mBackgroundColor) > (0xff - mWaterMarkOffset) ? Color.alpha(mBackgroundColor) - mWaterMarkOffset : Color.alpha(mBackgroundColor) + mWaterMarkOffset;
		// 背景色red通道值按偏移量做色差处理
		int red = Color.red(mBackgroundColor) > (0xff - mWaterMarkOffset) ? Color.red(mBackgroundColor) - mWaterMarkOffset : Color.red(mBackgroundColor) + mWaterMarkOffset;
		// 背景色green通道值按偏移量做色差处理
		int green = Color.green(mBackgroundColor) > (0xff - mWaterMarkOffset) ? Color.green(mBackgroundColor) - mWaterMarkOffset : Color.green(mBackgroundColor) + mWaterMarkOffset;
		// 背景色blue通道值按偏移量做色差处理
		int blue = Color.blue(mBackgroundColor) > (0xff - mWaterMarkOffset) ? Color.blue(mBackgroundColor) - mWaterMarkOffset : Color.blue(mBackgroundColor) + mWaterMarkOffset;
		// 返回对颜色做色差处理后的画笔颜色
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * The same device and flag always give the same key, so the text is stable across calls.
	 */
	private String createKey(String flag) {
		return DigestUtils.md5(PhoneUtils.getDeviceId(GlobalConfig.getApplication()) + flag);
	}
}
