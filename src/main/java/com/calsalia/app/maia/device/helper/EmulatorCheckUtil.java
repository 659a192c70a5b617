/*
 * Decides whether the app runs on an emulator by testing the Build fingerprint, model, hardware
 * and product for markers of emulator images, through one shared instance. The callback hears only
 * positive results, with those four values joined by "|".
 */
package com.calsalia.app.maia.device.helper;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the build properties that emulator images carry.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    public interface EmulatorCheckCallback {
        void findEmulator(String emulatorInfo);
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        String info = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT;
        // One marker is enough; the tests are case-sensitive, so a model "Android SDK built for
        // x86" matches while "emulator" in lower case in the model does not.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
        if (emulator && callback != null) {
            callback.findEmulator(info);
        }
        return emulator;
    }
}
