/*
 * Lists four backend environments, each with its own API key and base URI, and builds the
 * gray-release endpoint URIs from them. get() picks the active environment in this order: an
 * explicit choice in MaiaAppUpdaterEnvSettings, then the constant whose numeric value equals
 * GlobalConfig.getAppEnv(), then PRODUCT. Endpoint URIs use the settings' base URI override when
 * it is non-empty.
 */
package com.calsalia.app.appupdater;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

public
enum AppUpdateRequestType {
	/**
	 * 生产环境
	 */
	PRODUCT(0, "生产环境") {
		@Override
		public
		String getApiKey() {
			return "YOUR_PRODUCT_API_KEY";
		}

		@Override
		public
		String getBaseUri() {
			return "https://platform.example/openapi/maiaplat-prod";
		}
	},
	/**
	 * 测试环境
	 */
	TEST(1, "测试环境") {
		@Override
		public
		String getApiKey() {
			return "YOUR_TEST_API_KEY";
		}

		@Override
		public
		String getBaseUri() {
			return "http://api-sit.example/maiaplat-sit";
		}
	},
	/**
	 * 开发
	 */
	DEV(2, "开发环境") {
		@Override
		public
		String getApiKey() {
			return "YOUR_DEV_API_KEY";
		}

		@Override
		public
		String getBaseUri() {
			return "http://api-sit.example/maiaplat-dev";
		}
	},
	/**
	 * 预生产环境
	 */
	UAT(3, "预生产环境") {
		@Override
		public
		String getApiKey() {
			return "YOUR_UAT_API_KEY";
		}

		@Override
		public
		String getBaseUri() {
			return "http://api-sit.example/maiaplat-uat";
		}
	};

	/**
	 * Compared as a string with the app environment, so environment "2" selects DEV.
	 */
	private
	int     value;
	private
	String  message;

	/**
	 * 构造方法
	 *
	 * @param value 环境
	 * @param message 信息
	 */
	AppUpdateRequestType(final int value, final String message) {
		this.value = value;
		this.message = message;
	}

	public
	int getValue() {
		return value;
	}

	public
	String getMessage() {
		return message;
	}

	public abstract
	String getBaseUri();

	/**
	 * All four constants override this, so the null default is never returned by them.
	 */
	public
	String getApiKey() {
		return null;
	}

	/**
	 * The base URI set in MaiaAppUpdaterEnvSettings, else this environment's.
	 */
	private
	String baseUri() {
		String baseUri = MaiaAppUpdaterEnvSettings.getInstance().getBaseUri();
		return TextUtils.isEmpty(baseUri) ? getBaseUri() : baseUri;
	}

	/**
	 * 检查版本更新请求uri
	 *
	 * @return uri
	 */
	public
	String getCheckVersionUpdateUri() {
		// Appends the endpoint path to the override or environment base, for example base /b gives
		// /b/grayRelease/checkVersion.
		return baseUri() + "/grayRelease/checkVersion";
	}

	/**
	 * 注册设备请求uri
	 *
	 * @return uri
	 */
	public
	String getRegisterDeviceUri() {
		return baseUri() + "/grayRelease/registerDevice";
	}

	/**
	 * 反注册设备请求uri
	 *
	 * @return uri
	 */
	public
	String getUnregisterDeviceUri() {
		return baseUri() + "/grayRelease/deleteDevice";
	}


	public static
	AppUpdateRequestType get() {
		AppUpdateRequestType env = MaiaAppUpdaterEnvSettings.getInstance().getModuleEnv();
		if (env != null) {
			return env;
		}
		// Each constant's value is turned into a string and compared with the app environment. No
		// match, including a null environment, falls through to PRODUCT.
		for (AppUpdateRequestType type : AppUpdateRequestType.values()) {
			if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
				return type;
			}
		}
		return PRODUCT;
	}

	public static
	AppUpdateRequestType typeOfValue(String env) {
		// Unlike get(), an unknown or null value returns null instead of PRODUCT.
		for (AppUpdateRequestType type : AppUpdateRequestType.values()) {
			if (TextUtils.equals(String.valueOf(type.getValue()), env)) {
				return type;
			}
		}
		return null;
	}
}
