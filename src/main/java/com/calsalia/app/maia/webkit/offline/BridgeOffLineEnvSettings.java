/*
 * Process-wide, lazily created holder of two overrides for the offline-package requests. One is an
 * environment, which BridgeOffLineRequestType.get prefers over the app config. The other is a
 * host, which resolve puts in place of an address's scheme and host.
 */
package com.calsalia.app.maia.webkit.offline;

import android.net.Uri;
import android.text.TextUtils;

public class BridgeOffLineEnvSettings {
    private BridgeOffLineRequestType mModuleEnv;

    private String mHost;
    private static volatile BridgeOffLineEnvSettings mInstance;

    private BridgeOffLineEnvSettings() {

    }

    public static BridgeOffLineEnvSettings getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (mInstance == null) {
            synchronized (BridgeOffLineEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new BridgeOffLineEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public BridgeOffLineRequestType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(BridgeOffLineRequestType type) {
        this.mModuleEnv = type;
    }

    /**
     * An unknown value, such as 7, leaves type null and so clears the override.
     */
    public void setModuleEnv(int value) {
        BridgeOffLineRequestType type = null;
        for (BridgeOffLineRequestType env : BridgeOffLineRequestType.values()) {
            if (env.getValue() == value) {
                type = env;
                break;
            }
        }
        this.mModuleEnv = type;
    }

    /**
     * A non-empty "scheme://host[:port]" replaces the scheme and host of the offline-package server
     * addresses; the paths stay. Null restores the environment's own host.
     */
    public void setHost(String host) {
        this.mHost = host;
    }

    String resolve(String uri) {
        if (TextUtils.isEmpty(mHost)) {
            return uri;
        }
        return mHost + Uri.parse(uri).getEncodedPath();
    }
}
