package com.calsalia.app.maia.watermark.helper;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.calsalia.app.maia.base.biz.service.WaterMarkService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.watermark.WaterMarkConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.watermark.common.CommonParameter;

import java.util.Map;

/**
 * @brief：水印帮助类
 */
public final class WaterMarkHelper {
	private WaterMarkHelper() {
	}

	private static final class WaterMarkServiceHolder {
		/**
		 * The holder class delays the service lookup until SERVICE is first read. JVM class
		 * initialization then makes that lookup happen once and in a thread-safe way.
		 */
		private static final WaterMarkService SERVICE = RouteProvider.getInstance().getService(WaterMarkService.class);
	}

	/**
	 * sdk 初始化
	 *
	 * @param application   上下文
	 * @param waterMarkConfig 水印配置对象
	 */
	public static void init(Application application, WaterMarkConfig waterMarkConfig) {
		// Static facade over the watermark service. init stores the configuration and the
		// high-contrast flag in CommonParameter, then initializes the service. The addWaterMark
		// overloads defer the service call to the view's message queue. isAutoWaterMark decides
		// per activity from the stored configuration, and checkInit throws when setup is
		// incomplete.
		CommonParameter.applicationInit = true;
		CommonParameter.waterMarkConfig = waterMarkConfig;
		CommonParameter.isHighTextContrastEnabled = PhoneUtils.isHighTextContrastEnabled();
		WaterMarkServiceHolder.SERVICE.init(application);
	}

	/**
	 * 绑定登录用户信息
	 */
	public static void registerUserAccount(String userAccount) {
		CommonParameter.userAccount = userAccount;
	}

	/**
	 * 手动添加水印
	 * @param rootView 被渲染的根view 可以是Activity，可以是Layout，可以是View等
	 */
	public static void addWaterMark(final View rootView) {
		// Posting defers the work until the view's queue runs it, which for a view not yet
		// attached means after it attaches. By then it normally has a measured size to draw into.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				WaterMarkServiceHolder.SERVICE.addWaterMark(rootView);
			}
		});
	}

	/**
	 * 手动添加水印,并添加扩展信息
	 * @param rootView 被渲染的根view 可以是Activity，可以是Layout，可以是View等
	 * @param extendValue 扩展信息
	 */
	public static void addWaterMark(final View rootView, final Map<String, Object> extendValue) {
		rootView.post(new Runnable() {
			@Override
			public void run() {
				WaterMarkServiceHolder.SERVICE.addWaterMark(rootView, extendValue);
			}
		});
	}

	/**
	 * 是否自动添加水印
	 *
	 * @param activity 待被渲染的activity
	 * @return 是否启用自动添加，针对全局水印的设定
	 */
	public static boolean isAutoWaterMark(Activity activity) {
		// This reads the configuration stored by init, so calling it before init throws
		// NullPointerException.
		WaterMarkConfig waterMarkConfig = CommonParameter.waterMarkConfig;
		// AUTO and MANUAL decide without looking at the white list.
		if (waterMarkConfig.addType == WaterMarkConfig.AddType.AUTO) {
			return true;
		} else if (waterMarkConfig.addType == WaterMarkConfig.AddType.MANUAL) {
			return false;
		}
		// 根据具体类名判断当前页面是否在白名单中
		boolean inWhiteList = false;
		String[] whiteList = waterMarkConfig.whiteList;
		if (whiteList != null && whiteList.length > 0) {
			for (String key : whiteList) {
				// Entries must match the fully qualified activity class name exactly; empty
				// entries are skipped.
				if (!TextUtils.isEmpty(key) && TextUtils.equals(key, activity.getClass().getName())) {
					inWhiteList = true;
					break;
				}
			}
		}
		// 白名单中的页面自动展示，其他页面手动展示
		if (waterMarkConfig.addType == WaterMarkConfig.AddType.PART_AUTO && inWhiteList) {
			return true;
		}
		// 白名单中的页面手动展示，其他页面自动展示
		return waterMarkConfig.addType == WaterMarkConfig.AddType.PART_MANUAL && !inWhiteList;
	}

	/**
	 * 是否初始化
	 */
	public static void checkInit() {
		// The init flag is checked before the app key, so a missing init is reported first.
		if (!CommonParameter.applicationInit) {
			throw new RuntimeException("Call the init method first to complete the initialization");
		}
		if (TextUtils.isEmpty(GlobalConfig.getAppKey())) {
			throw new RuntimeException("AppKey must not be null");
		}
	}
}
