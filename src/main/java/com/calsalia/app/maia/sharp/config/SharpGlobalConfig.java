/*
 * Holds process-wide SDK settings in static fields: the application context, an app key, an
 * environment string and two numeric thresholds. init must run first, because every meta-data
 * lookup uses the stored context; init then resolves the key and environment and throws when no
 * key is found. Each getter returns the value given to its setter if there is one, or else reads a
 * manifest meta-data entry through SharpAppUtils and caches it, with a fixed default when the
 * entry is absent.
 */
package com.calsalia.app.maia.sharp.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.util.SharpAppUtils;

public class SharpGlobalConfig {
    /**
     * Default content-length threshold, 50 * 1024 = 51200, used when neither the setter nor
     * MAIA_SHARP_CONTENT_LENGTH supplies a value.
     */
    public static final long THRESHOLD_CONTENT_LENGTH = 50 * 1024;
    public static final long THRESHOLD_INTERVAL = 180000L;
    private static String sAppKey;
    private static String sAppEnv;

    /**
     * Zero means not yet resolved; the getter treats any value of zero or below as unset and reads
     * meta-data again.
     */
    private static long sThresholdOfContentLength = 0;
    private static long sThresholdOfInterval = 0;

    private static Context sApplicationContext = null;

    public static final Gson GSON = new Gson();

    /**
     * Keeps the application context rather than the one passed in, so an Activity passed here is
     * not held in a static field. A key given earlier to setAppKey survives, because getAppKey
     * reads the manifest only while the field is empty.
     */
    public static void init(Context applicationContext) {
        sApplicationContext = applicationContext.getApplicationContext();
        sAppKey = getAppKey();
        sAppEnv = getAppEnv();
        checkInit();
    }


    private static void checkInit() {
        if (TextUtils.isEmpty(sAppKey)) {
            throw new IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml");
        }
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    /**
     * A missing entry is cached as the empty string, which the next call still treats as unset, so
     * the manifest is read again until a key appears or setAppKey is called.
     */
    public static String getAppKey() {
        if (!TextUtils.isEmpty(sAppKey)) {
            return sAppKey;
        } else {
            Object key = SharpAppUtils.readMetaData(getApplicationContext(), "MAIA_APP_KEY");
            if (key != null) {
                sAppKey = String.valueOf(key);
            } else {
                sAppKey = "";
            }

            return sAppKey;
        }
    }

    public static void setAppEnv(String appEnv) {
        sAppEnv = appEnv;
    }

    public static String getAppEnv() {
        if (!TextUtils.isEmpty(sAppEnv)) {
            return sAppEnv;
        } else {
            Object env = SharpAppUtils.readMetaData(getApplicationContext(), "MAIA_ENV");
            if (env != null) {
                sAppEnv = String.valueOf(env);
            } else {
                // A missing MAIA_ENV becomes "0", which SharpEnvironmentType.get matches to
                // PRODUCT, the constant whose value is 0.
                sAppEnv = String.valueOf(0);
            }

            return sAppEnv;
        }
    }

    public static void setThresholdOfContentLength(long length) {
        sThresholdOfContentLength = length;
    }

    /**
     * A setter value of 0 or less also forces a lookup; e.g. setThresholdOfContentLength(0) makes
     * the next call return MAIA_SHARP_CONTENT_LENGTH or 51200.
     */
    public static long getThresholdOfContentLength() {
        if (sThresholdOfContentLength > 0) {
            return sThresholdOfContentLength;
        } else {
            Object content = SharpAppUtils.readMetaData(getApplicationContext(), "MAIA_SHARP_CONTENT_LENGTH");
            if (content != null) {
                // Long.parseLong throws NumberFormatException out of this getter when the entry is
                // not numeric.
                sThresholdOfContentLength = Long.parseLong(String.valueOf(content));
            } else {
                sThresholdOfContentLength = THRESHOLD_CONTENT_LENGTH;
            }

            return sThresholdOfContentLength;
        }
    }

    public static void setThresholdOfInterval(long interval) {
        sThresholdOfInterval = interval;
    }

    /**
     * Resolved like getThresholdOfContentLength, with MAIA_SHARP_INTERVAL as the source and 180000
     * as the default.
     */
    public static long getThresholdOfInterval() {
        if (sThresholdOfInterval > 0) {
            return sThresholdOfInterval;
        } else {
            Object interval = SharpAppUtils.readMetaData(getApplicationContext(), "MAIA_SHARP_INTERVAL");
            if (interval != null) {
                sThresholdOfInterval = Long.parseLong(String.valueOf(interval));
            } else {
                sThresholdOfInterval = THRESHOLD_INTERVAL;
            }

            return sThresholdOfInterval;
        }
    }

    /**
     * Null until init has run.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
