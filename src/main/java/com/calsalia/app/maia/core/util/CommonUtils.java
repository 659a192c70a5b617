package com.calsalia.app.maia.core.util;

import android.os.Build;

import com.calsalia.app.maia.base.config.GlobalConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers every SDK request carries.
 */
public class CommonUtils {

    /**
     * The platform hosts that may receive the device headers when HttpConfig.isCloseDeviceInfoForHeader
     * is set (host → environment).
     */
    public static final Map<String, String> commonUrls = new HashMap<>();

    static {
        commonUrls.put("openapi.company.example", "prod");
        commonUrls.put("platform.company.example", "prod");
        commonUrls.put("platform.example", "prod");
        commonUrls.put("api.company-sit.example", "test");
        commonUrls.put("api.test.example", "test");
        commonUrls.put("api-sit.example", "test");
    }

    /**
     * Device and app headers: maiaPlatform, maiaOSVersion, maiaBrand, maiaModel, maiaAppVersion.
     */
    public static Map<String, String> commonParamsMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("maiaPlatform", "Android");
        map.put("maiaOSVersion", String.valueOf(Build.VERSION.RELEASE));
        map.put("maiaBrand", String.valueOf(Build.BRAND));
        map.put("maiaModel", String.valueOf(Build.MODEL));
        map.put("maiaAppVersion", appVersionName());
        return map;
    }

    /**
     * The common headers plus maiaSDKVersion of the calling module; callers add their own.
     */
    public static Map<String, Object> commonModuleParamsMap(String sdkVersion) {
        Map<String, Object> map = new HashMap<>(commonParamsMap());
        map.put("maiaSDKVersion", sdkVersion);
        return map;
    }

    private static String appVersionName() {
        try {
            String name = GlobalConfig.getApplication().getPackageManager()
                    .getPackageInfo(GlobalConfig.getApplication().getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
