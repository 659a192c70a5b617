// Stand-in for the MSA device-identifier SDK (a native device service that cannot load here): it
// answers that the device is not supported, so callers fall back to their own id.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
