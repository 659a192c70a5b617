/*
 * Chooses the watermark service environment, production or test, from the app's configured
 * environment, and builds that environment's watermark insert address. Each constant supplies its
 * own key, base address and offset. get() compares the configured value with each constant's
 * numeric value as text and falls back to TEST. The address uses either the constant's base
 * address or a process-wide host override set through setHost.
 */
package com.calsalia.app.maia.watermark.type;

import android.net.Uri;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

public enum WaterMarkRequestType {
    PRODUCT(0,"生产环境") {
        @Override
        public String getApiKey() {
            return "YOUR_PRODUCT_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "https://openapi.company.example/maia-watermark-prod";
        }

        @Override
        public int getOffset() {
            return 1;
        }
    },
    TEST(1,"测试环境") {
        @Override
        public String getApiKey() {
            return "YOUR_TEST_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "http://api.company-sit.example/maia-watermark-sit";
        }

        @Override
        public int getOffset() {
            return 1;
        }
    };

    private int value;
    private String message;
    /**
     * Static, so it is shared by both constants: one setHost call redirects whichever environment
     * is selected. Null or empty means no override.
     */
    private static String sHost;

    private WaterMarkRequestType(int value, String msg) {
        this.value = value;
        this.message = msg;
    }

    public abstract String getApiKey();

    public abstract String getBaseUri();

    /**
     * Both constants currently return 1.
     */
    public abstract int getOffset();

    public int getValue() {
        return this.value;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * A non-empty "scheme://host[:port]" replaces the scheme and host of the insert address; the
     * path stays. Null restores the environment's own host.
     */
    public static void setHost(String host) {
        sHost = host;
    }

    public String getWatermarkInsertUri() {
        String baseUri = TextUtils.isEmpty(sHost) ? getBaseUri() : sHost + Uri.parse(getBaseUri()).getEncodedPath();
        return baseUri + "/" + "watermark" + "/" + "insert";
    }

    public static WaterMarkRequestType get() {
        // 得到当前配置的环境
        String appKey = GlobalConfig.getAppEnv();
        for (WaterMarkRequestType it : WaterMarkRequestType.values()) {
            if (TextUtils.equals(appKey, String.valueOf(it.getValue())))
                return it;
        }
        // 默认测试环境
        return TEST;
    }
}
