/*
 * Picks the backend environment: each constant supplies its own API key and base address, and the
 * data-upload and UV endpoints are built by appending fixed paths to that base.
 */
package com.calsalia.app.maia.sharp.type;

import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

public enum EnvironmentType {

    PRODUCT(0, "生产环境") {
        @Override
        public String getApiKey() {
            return "YOUR_PROD_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "https://devops-prod.example";
        }
    },
    TEST(1, "测试环境") {
        @Override
        public String getApiKey() {
            return "YOUR_TEST_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "https://devops-uat.example";
        }
    };

    /**
     * Numeric code that get() matches against the configured env.
     */
    private int value;
    private String message;

    EnvironmentType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public abstract String getApiKey();

    public abstract String getBaseUri();

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public String getDataUploadUri() {
        return getBaseUri() + "/v2/api/front/dataUpload";
    }

    public String getUVStatisticsUri() {
        return getBaseUri() + "/v2/api/uv";
    }

    /**
     * Compares the configured env string with each constant's value written as decimal text, so
     * "0" selects PRODUCT and "1" selects TEST; any other string, including null, falls back to
     * PRODUCT.
     */
    public static EnvironmentType get() {
        for (EnvironmentType type : EnvironmentType.values()) {
            if (TextUtils.equals(SharpGlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }
        return PRODUCT;
    }

}
