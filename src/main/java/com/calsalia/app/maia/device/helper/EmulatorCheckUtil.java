package com.calsalia.app.maia.device.helper;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a phone by the build properties that emulator images set.
 */
public final class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    private static final String[] MARKS = {"generic", "goldfish", "ranchu", "sdk_gphone", "emulator", "vbox86", "genymotion"};

    public interface Callback {
        void findEmulator(String emulatorInfo);
    }

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * True when a build property names an emulator; the callback, when given, receives that property.
     */
    public boolean readSysProperty(Context context, Callback callback) {
        String[] values = {Build.FINGERPRINT, Build.MODEL, Build.HARDWARE, Build.PRODUCT, Build.DEVICE, Build.MANUFACTURER};
        for (String value : values) {
            if (value == null) continue;
            String lower = value.toLowerCase();
            for (String mark : MARKS) {
                if (lower.contains(mark)) {
                    if (callback != null) {
                        callback.findEmulator(value);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
