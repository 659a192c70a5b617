/*
 * Maps each offline-package request environment to an API key and a base address. It derives the
 * check-version, register-device and delete-device addresses by appending a fixed path. Each
 * derived address goes through BridgeOffLineEnvSettings.resolve, so a host override there replaces
 * the scheme and host but keeps the base path. get picks the environment in order: the
 * BridgeOffLineEnvSettings override first, then the constant whose numeric value as text equals
 * GlobalConfig.getAppEnv(), then PRODUCT.
 */
package com.calsalia.app.maia.webkit.offline;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 离线包请求环境
 */
public enum BridgeOffLineRequestType {

    PRODUCT(0, "生产环境") {
        @Override
        public String getApiKey() {
            return "<PRODUCT_API_KEY>";
        }

        @Override
        public String getBaseUri() {
            return "https://platform.company.example/openapi/maiaplat-prod";
        }
    },
    TEST(1, "测试环境") {
        @Override
        public String getApiKey() {
            return "<TEST_API_KEY>";
        }

        @Override
        public String getBaseUri() {
            return "http://api.test.example/maiaplat-sit";
        }
    },
    DEV(2, "开发环境") {
        @Override
        public String getApiKey() {
            return "<DEV_API_KEY>";
        }

        @Override
        public String getBaseUri() {
            return "http://api.test.example/maiaplat-dev";
        }
    },
    UAT(3, "预生产环境") {
        @Override
        public String getApiKey() {
            return "<UAT_API_KEY>";
        }

        @Override
        public String getBaseUri() {
            return "http://api.test.example/maiaplat-uat";
        }
    };

    /**
     * Codes 0 to 3; get and typeOfValue match them as text, while
     * BridgeOffLineEnvSettings.setModuleEnv matches them as an int.
     */
    private int value;

    private String message;

    BridgeOffLineRequestType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public abstract String getApiKey();

    public abstract String getBaseUri();

    public String getCheckVersionUpdateUri() {
        // Example: for TEST with no host override, the result is the TEST base address followed by
        // /fastGrayRelease/checkVersion.
        return BridgeOffLineEnvSettings.getInstance().resolve(getBaseUri() + "/fastGrayRelease/checkVersion");
    }

    public String getRegisterDeviceUri() {
        return BridgeOffLineEnvSettings.getInstance().resolve(getBaseUri() + "/fastGrayRelease/registerDevice");
    }

    public String getDeleteDeviceUri() {
        return BridgeOffLineEnvSettings.getInstance().resolve(getBaseUri() + "/fastGrayRelease/deleteDevice");
    }

    public static BridgeOffLineRequestType get() {
        // 获取用户本地环境变量
        BridgeOffLineRequestType moduleEnv = BridgeOffLineEnvSettings.getInstance().getModuleEnv();
        if (moduleEnv != null) {
            return moduleEnv;
        }
        // 从全局配置的应用环境匹配
        for (BridgeOffLineRequestType env : values()) {
            // An app env of "1" selects TEST; a null or unmatched env falls through to PRODUCT.
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(env.getValue()))) {
                return env;
            }
        }
        // 默认返回生产环境
        return PRODUCT;
    }

    /**
     * Returns null rather than PRODUCT when nothing matches.
     */
    public static BridgeOffLineRequestType typeOfValue(String value) {
        for (BridgeOffLineRequestType type : values()) {
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                return type;
            }
        }
        return null;
    }
}
