/*
 * Stand-in for EasyFloat's overlay-permission helper (see EasyFloat): the system's "draw over other
 * apps" check, and its settings page for the request.
 */
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean checkPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the system page for the permission; the result is the state when the call returns (the
     * user grants it there and comes back).
     */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        if (!checkPermission(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        result.permissionResult(checkPermission(activity));
    }
}
