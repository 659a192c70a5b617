package com.calsalia.app.maia.watermark.common;

import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;

/**
 * @brief：通用参数
 */
public final class CommonParameter {
	/** 用户Account */
	public static String userAccount;
	/** 自动渲染水印sdk初始化 */
	public static boolean applicationInit;
	/** 水印配置 */
	public static WaterMarkConfig waterMarkConfig;
	/** 手机是否开启高对比度文字 */
	public static boolean isHighTextContrastEnabled;
}
