/*
 * Process-wide singleton holding two optional overrides for report endpoints. The first is a fixed
 * environment that SharpEnvironmentType.get returns ahead of the configured one; the second is a
 * host that resolve places in front of an address's path.
 */
package com.calsalia.app.maia.sharp.env;

import android.net.Uri;
import android.text.TextUtils;

public class SharpEnvSettings {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SharpEnvSettings mInstance = null;
    private SharpEnvironmentType mModuleEnv;
    private String mHost;

    private SharpEnvSettings() {

    }

    public static SharpEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (SharpEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new SharpEnvSettings();
                }
            }
        }

        return mInstance;
    }

    public SharpEnvironmentType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(SharpEnvironmentType mModuleEnv) {
        this.mModuleEnv = mModuleEnv;
    }

    /**
     * A non-empty "scheme://host[:port]" replaces the scheme and host of every report address; the
     * paths stay. Null restores the environment's own hosts.
     */
    public void setHost(String host) {
        this.mHost = host;
    }

    /**
     * With no host set, the address comes back unchanged. Otherwise only its encoded path is kept,
     * and the query and fragment are dropped: the upload address ending in /api/maia/report/cp
     * becomes the host followed by /api/maia/report/cp.
     */
    public String resolve(String uri) {
        if (TextUtils.isEmpty(mHost)) {
            return uri;
        }
        return mHost + Uri.parse(uri).getEncodedPath();
    }
}
