/*
 * Serializable route entry holding a native, fast-app and light-app URL, where the numeric type
 * selects which one applies. Helpers split the native URL into a group, taken from the scheme, and
 * a path, taken from the host plus path.
 */
package com.calsalia.app.maia.base.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * @ClassName :   DRouterItemModel
 * @Describe :  D router
 */
public class DRouterItemModel implements Serializable {
    private String routeName;
    private String routeFlag;
    private String nativeUrl;
    private String fastAppUrl;
    private String lightAppUrl;
    /**
     * 1 native
     * 2 FastApp
     * 3 Light
     */
    private int type;

    public String getRouteName() {
        return routeName;
    }

    public String getRouteFlag() {
        return routeFlag;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public String getFastAppUrl() {
        return fastAppUrl;
    }

    public String getLightAppUrl() {
        return lightAppUrl;
    }

    public int getType() {
        return type;
    }

    public String getNativePath() {
        if (TextUtils.isEmpty(nativeUrl)) {
            return "";
        }
        Uri uri = null;
        try {
            uri = Uri.parse(nativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri != null) {
            return File.separator + uri.getHost() + uri.getPath();
        }
        return "";
    }

    public String getNativeGroup() {
        if (TextUtils.isEmpty(nativeUrl)) {
            return "";
        }
        Uri uri = null;
        try {
            uri = Uri.parse(nativeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri != null) {
            return uri.getScheme();
        }
        return "";
    }

    /**
     * Maps type 1, 2 and 3 to the native, fast-app and light-app URLs. Any other value, including
     * the default 0, returns null.
     */
    public String getTargetUrl() {
        String toUrl = null;
        if (type == 1) {
            toUrl = nativeUrl;
        } else if (type == 2) {
            toUrl = fastAppUrl;
        } else if (type == 3) {
            toUrl = lightAppUrl;
        }
        return toUrl;
    }
}
