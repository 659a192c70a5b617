/*
 * Asks Android for runtime permissions through RxPermissions and reports the outcome to a
 * three-method RequestPermission callback. The fixed-set helpers such as launchCamera and location
 * all pass their permissions to requestPermission. That method drops permissions that are already
 * granted and requests the rest one by one. It gathers the per-permission results into one list
 * and splits the refusals into ones that may be asked again and ones marked never ask again.
 * isGranted and checkPermissionAllGranted check status at once without showing a prompt. The first
 * uses the application from GlobalConfig and the second uses a context the caller passes in.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = "Permission";

    private PermissionUtils() {
        throw new IllegalStateException("you can't instantiate me.");
    }


    /**
     * A null or empty permission list returns at once and no callback fires. The null-callback
     * check comes after that, so it only throws when there is something to request. For example,
     * asking for CAMERA and WRITE_EXTERNAL_STORAGE when CAMERA is already granted sends a request
     * for storage alone. If every permission is already granted, onRequestPermissionSuccess fires
     * at once with no prompt.
     */
    public static void requestPermission(final RequestPermission requestPermission, final RxPermissions rxPermissions, String... permissions) {
        if (permissions == null || permissions.length == 0)
            return;

        if (requestPermission == null) {
            throw new IllegalArgumentException("RequestPermission can't be null.");
        }

        final List<String> needRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needRequest.add(permission);
            }
        }

        if (needRequest.isEmpty()) {//空集合时
            requestPermission.onRequestPermissionSuccess();
            return;
        }

        // requestEach emits one Permission per requested name. buffer groups those emissions into
        // one list, so the consumer judges all the answers together rather than one at a time.
        rxPermissions.requestEach(needRequest.toArray(new String[needRequest.size()]))
                .buffer(permissions.length)
                .subscribe(new Consumer<List<Permission>>() {
                    @Override
                    public void accept(List<Permission> permissions) {
                        List<String> permissionsNeverAsk = new ArrayList<>();
                        List<String> permissionsDenied = new ArrayList<>();

                        // When the list holds one result per requested permission, each refusal is
                        // sorted by its rationale flag. Otherwise grant state is read again
                        // directly. In that case every ungranted permission counts as an ordinary
                        // denial and none as never ask again.
                        if (permissions.size() == needRequest.size()) {
                            for (Permission permission : permissions) {
                                LogUtils.e("Request permissions " + permission.name + "  " + permission.granted + " " + rxPermissions.isGranted(permission.name));
                                if (!permission.granted) {
                                    // A denied permission whose rationale flag is set goes to the
                                    // denied list. A denied permission without the flag goes to
                                    // the never-ask list.
                                    if (permission.shouldShowRequestPermissionRationale)
                                        permissionsDenied.add(permission.name);
                                    else
                                        permissionsNeverAsk.add(permission.name);
                                }
                            }
                        } else {
                            for (String permission : needRequest) {
                                if (!rxPermissions.isGranted(permission)) {
                                    permissionsDenied.add(permission);
                                }
                            }
                        }


                        // Never ask again takes precedence. If both lists have entries, only
                        // onRequestPermissionFailureWithNeverAskAgain fires, and the plain denials
                        // are not reported.
                        if (permissionsNeverAsk.size() > 0) {
                            LogUtils.d("Request permissions failure with never ask again.");
                            requestPermission.onRequestPermissionFailureWithNeverAskAgain(permissionsNeverAsk);
                        } else if (permissionsDenied.size() > 0) {
                            LogUtils.d("Request permissions failure.");
                            requestPermission.onRequestPermissionFailure(permissionsDenied);
                        }

                        // Success fires only when both lists are empty, so each result list leads
                        // to exactly one of the three callbacks.
                        if ((permissionsDenied.size() == 0) && (permissionsNeverAsk.size() == 0)) {
                            LogUtils.d("Request permissions success.");
                            requestPermission.onRequestPermissionSuccess();
                        }
                    }
                });
    }


    /**
     * 打开照相机
     *
     * @param requestPermission
     * @param rxPermissions
     */

    public static void launchCamera(final RequestPermission requestPermission, final RxPermissions rxPermissions) {
        // Success requires both storage write and camera. A refusal of either one reports failure.
        requestPermission(requestPermission, rxPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }


    /**
     * 读取外部存储
     *
     * @param requestPermission
     * @param rxPermissions
     */
    public static void externrealStorage(final RequestPermission requestPermission, final RxPermissions rxPermissions) {
        requestPermission(requestPermission, rxPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * 拨打电话
     *
     * @param requestPermission
     * @param rxPermissions
     */
    public static void callPhone(final RequestPermission requestPermission, final RxPermissions rxPermissions) {
        requestPermission(requestPermission, rxPermissions, Manifest.permission.CALL_PHONE);
    }


    /**
     * 读取位置信息
     *
     * @param requestPermission
     * @param rxPermissions
     */
    public static void location(final RequestPermission requestPermission, final RxPermissions rxPermissions) {
        requestPermission(requestPermission, rxPermissions, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * 读取手机状态
     *
     * @param requestPermission
     * @param rxPermissions
     */
    public static void readPhonestate(final RequestPermission requestPermission, final RxPermissions rxPermissions) {
        requestPermission(requestPermission, rxPermissions, Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * 是否允许
     *
     * @param permission
     * @return
     */
    public static boolean isGranted(String... permission) {
        // Stops at the first permission that is not granted. An empty argument list returns true.
        for (String p: permission) {
            if (!isGranted(p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(String permission) {
        // Below API 23 (M) this always returns true and never asks the system.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission));
    }


    /**
     * 判断是否拥有指定权限，全部拥有才会返回true
     *
     * @param context
     * @param permissions
     * @return false没有全部权限，true拥有全部权限
     */
    public static boolean checkPermissionAllGranted(Context context, String... permissions) {
        // Starts as true, so a null or empty permissions argument returns true. The loop breaks at
        // the first permission that is not granted.
        boolean hasAllGranted = true;
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false;
                    break;
                }
            }
        }
        return hasAllGranted;
    }


    /**
     * 请求权限的回调
     */
    public interface RequestPermission {
        void onRequestPermissionSuccess();

        /**
         * Receives only the permissions refused while the user can still be asked again.
         */
        void onRequestPermissionFailure(List<String> permissions);

        /**
         * Receives only the permissions refused with never ask again. When this fires,
         * onRequestPermissionFailure does not fire for the same result.
         */
        void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions);
    }
}
