/*
 * Maps each mini-app request environment to an API key and a base address. It builds the
 * check-version, analysis-code and whitelist endpoint addresses by appending a fixed path to the
 * base and passing the result through MiniAppEnvSettings.resolve. get picks the active environment
 * in a fixed order: first an override held by MiniAppEnvSettings, then the constant whose numeric
 * value as text equals GlobalConfig.getAppEnv(), and PRODUCT otherwise. typeOfValue does the same
 * text match for a value the caller supplies.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 小程序请求环境
 */
public enum MiniAppRequestType {

    PRODUCT(0, "生产环境") {
        @Override
        public String getApiKey() {
            return "<PRODUCT_API_KEY>";
        }

        @Override
        public String getBaseUri() {
            return "https://openapi.company.example/maiaplat-prod";
        }
    },
    SIT(1, "测试环境") {
        @Override
        public String getApiKey() {
            return "<SIT_API_KEY>";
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
     * Numeric code that get and typeOfValue compare as text; the codes run 0 to 3 in declaration
     * order.
     */
    private int value;

    private String message;

    MiniAppRequestType(int value, String message) {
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

    /**
     * Example: for DEV, the argument handed to resolve is the DEV base address followed by
     * /miniapp/mobile/checkVersion.
     */
    public String getCheckVersionUpdateUri() {
        return MiniAppEnvSettings.getInstance().resolve(getBaseUri() + "/miniapp/mobile/checkVersion");
    }

    public String getAnalysisCodeUri() {
        return MiniAppEnvSettings.getInstance().resolve(getBaseUri() + "/miniapp/mobile/analysisCode");
    }

    public String getWhiteListUri() {
        return MiniAppEnvSettings.getInstance().resolve(getBaseUri() + "/miniapp/mobile/whitelist");
    }

    public static MiniAppRequestType get() {
        // 获取用户本地环境变量
        MiniAppRequestType moduleEnv = MiniAppEnvSettings.getInstance().getModuleEnv();
        if (moduleEnv != null) {
            return moduleEnv;
        }
        // 从全局配置的应用环境匹配
        for (MiniAppRequestType env : values()) {
            // This is a string comparison, not a numeric one: an app env of "3" selects UAT, but
            // "03" or " 3" matches nothing and falls through to PRODUCT.
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(env.getValue()))) {
                return env;
            }
        }
        // 默认返回生产环境
        return PRODUCT;
    }

    /**
     * Returns null, not PRODUCT, when no code matches, and also when the value is null.
     */
    public static MiniAppRequestType typeOfValue(String value) {
        for (MiniAppRequestType type : values()) {
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                return type;
            }
        }
        return null;
    }
}
