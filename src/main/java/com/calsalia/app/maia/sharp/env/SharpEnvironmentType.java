/*
 * Lists the report environments, each supplying its base address, UV statistics address and API
 * keys through constant-specific method bodies. get chooses the environment for the running app in
 * three steps: the override in SharpEnvSettings, then the app environment string from
 * SharpGlobalConfig matched against each constant's numeric value, then UAT. typeOfValue does the
 * same numeric match for any string.
 */
package com.calsalia.app.maia.sharp.env;

import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

public enum SharpEnvironmentType {
    /**
     * Value 0 equals the default environment string of SharpGlobalConfig, so an app without
     * MAIA_ENV reports here.
     */
    PRODUCT(0, "生产环境") {
        @Override
        protected String getBaseUri() {
            return "https://report-prod.example/api";
        }

        @Override
        public String getUVStatisticsUri() {
            return "https://devops-prod.example/v2/api/uv";
        }

        @Override
        public String getApiKey() {
            return "YOUR_API_KEY";
        }

        @Override
        public String getUVStatisticsApiKey() {
            return "YOUR_UV_STATISTICS_API_KEY";
        }
    },
    UAT(3, "预生产环境") {
        @Override
        protected String getBaseUri() {
            return "http://stats-uat.example/api/mstats";
        }

        @Override
        public String getUVStatisticsUri() {
            return "https://devops-uat.example/v2/api/uv";
        }

        @Override
        public String getApiKey() {
            // UAT has no API key, so callers of getApiKey must accept null.
            return null;
        }

        @Override
        public String getUVStatisticsApiKey() {
            return "YOUR_UAT_UV_STATISTICS_API_KEY";
        }
    };

    private int value;
    private String message;

    SharpEnvironmentType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    protected abstract String getBaseUri();

    /**
     * The upload address is the environment's base followed by a fixed path.
     */
    public String getDataUploadUri() {
        return getBaseUri() + "/maia/report/cp";
    }

    public abstract String getUVStatisticsUri();

    public abstract String getApiKey();

    public abstract String getUVStatisticsApiKey();

    public static SharpEnvironmentType get() {
        SharpEnvironmentType moduleEnv = SharpEnvSettings.getInstance().getModuleEnv();
        if (moduleEnv != null) {
            return moduleEnv;
        }

        SharpEnvironmentType[] types = SharpEnvironmentType.values();

        for (SharpEnvironmentType type : types) {
            // The comparison is on strings, so "3" selects UAT and "0" selects PRODUCT, while "03"
            // or "1" match nothing and fall through to UAT.
            if (TextUtils.equals(SharpGlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }

        return UAT;
    }

    public static SharpEnvironmentType typeOfValue(String value) {
        SharpEnvironmentType[] types = SharpEnvironmentType.values();

        for (SharpEnvironmentType type : types) {
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                return type;
            }
        }

        // Null when no constant has this value, unlike get, which never returns null.
        return null;
    }
}
