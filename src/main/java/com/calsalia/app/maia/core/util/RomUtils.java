package com.calsalia.app.maia.core.util;

import android.os.Build;

public class RomUtils {

    /**
     * Whether the phone runs Huawei's EMUI (Huawei and Honor devices).
     */
    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
