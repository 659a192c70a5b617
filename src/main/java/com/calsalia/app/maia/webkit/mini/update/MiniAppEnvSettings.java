/*
 * Keeps a process-wide module environment and an optional host override in a lazily created
 * singleton. resolve moves a server address onto the override host when one is set, keeping its
 * encoded path, query and fragment.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.net.Uri;
import android.text.TextUtils;

public class MiniAppEnvSettings {

    private MiniAppRequestType mModuleEnv;

    private String mHost;

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private volatile static MiniAppEnvSettings mInstance = null;

    private MiniAppEnvSettings() {
    }

    public static MiniAppEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (MiniAppEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new MiniAppEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public MiniAppRequestType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(MiniAppRequestType moduleEnv) {
        this.mModuleEnv = moduleEnv;
    }

    /**
     * Picks the first type whose value matches; an unknown value sets the environment to null.
     */
    public void setModuleEnv(int value) {
        MiniAppRequestType moduleEnvs = null;
        for (MiniAppRequestType type : MiniAppRequestType.values()) {
            if (type.getValue() == value) {
                moduleEnvs = type;
                break;
            }
        }
        this.mModuleEnv = moduleEnvs;
    }

    /**
     * A non-empty "scheme://host[:port]" replaces the scheme and host of the mini-app server
     * addresses; the paths stay. Null restores the environment's own host.
     */
    public void setHost(String host) {
        this.mHost = host;
    }

    String resolve(String uri) {
        if (TextUtils.isEmpty(mHost)) {
            return uri;
        }
        Uri parsed = Uri.parse(uri);
        String query = parsed.getEncodedQuery();
        String fragment = parsed.getEncodedFragment();
        return mHost + parsed.getEncodedPath()
                + (query != null ? "?" + query : "")
                + (fragment != null ? "#" + fragment : "");
    }

}
