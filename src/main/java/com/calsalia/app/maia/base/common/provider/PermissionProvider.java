/*
 * Lazily created singleton that asks the user for runtime permissions through RxPermissions and
 * reports each answer to a caller's callback. reqPermissions builds a fresh RxPermissions on the
 * given activity and subscribes to requestEach, which emits one Permission per requested name. The
 * subscriber counts grants and denials and sends each result to granted, denied or deniedAlways,
 * then calls grantAll once every permission is granted. A private helper can show a one-button
 * confirm dialog that opens the app's page in system settings.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.util.DialogUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

public class PermissionProvider {

    private PermissionProvider() {
    }

    /**
     * Holder class idiom: the JVM creates INSTANCE only when getInstance first touches
     * InstanceHolder, and class initialisation makes that thread-safe without locking.
     */
    private static final class InstanceHolder {
        private static final PermissionProvider INSTANCE = new PermissionProvider();
    }

    public static final PermissionProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 调用系统设置页面授权
     *
     * @param act
     */
    private void permissionsSetting(final Activity act) {
        // 调起系统设置页面
        confirmDialog(act, // 设置按钮回调
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, found through a
                        // package: URI built from the activity's package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri
                                .fromParts("package", act.getPackageName(), null));
                        // The request code comes back to this activity's onActivityResult, so
                        // handling of the return from settings has to check for the same value
                        // there.
                        act.startActivityForResult(intent,
                                40961);
                    }

                });
    }

    /**
     * 申请权限
     *
     * @param activity    申请权限的Activity
     * @param result      申请结果回调
     * @param permissions 申请的权限列表
     */
    public void reqPermissions(final FragmentActivity activity, final ReqPermissionsResult result, final String... permissions) {
        // A null or empty permission list returns at once, and no callback is called, not even
        // grantAll.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        // Each subscriber below keeps its own counts, so overlapping requests do not see each
        // other's counts.
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // requestEach emits one Permission per requested name, so the counters below grow across
        // the emissions of this one request.
        rxPermissions.requestEach(permissions).subscribe(new Consumer<Permission>() {
            // 请求的权限总数
            private final int totalCount = permissions.length;
            // 同意的权限数
            private int allowCount;
            // 取消的权限个数
            private int denyCount;

            @Override
            public void accept(Permission permission) throws Throwable {
                if (permission.granted) {
                    // `permission.name` is granted.
                    allowCount++;

                    LogUtils.d(permission.name + " is granted.");

                    if (result != null) {
                        result.granted(permission, totalCount, allowCount, denyCount);

                        // grantAll fires only when every emission so far was a grant: with 3
                        // permissions all granted, allowCount reaches 3 on the third emission, but
                        // a single denial means it never fires. It also needs a non-null result.
                        if (totalCount == allowCount) {
                            result.grantAll();
                        }
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Denied permission without ask never again
                    denyCount++;

                    LogUtils.d(permission.name + " is denied. More info should be provided.");

                    if (result != null) {
                        // The counts passed here already include this denial, and allowCount plus
                        // denyCount is the number of answers reported so far.
                        result.denied(permission, totalCount, allowCount, denyCount);
                    }
                } else {
                    // 永远拒绝
                    denyCount++;

                    LogUtils.d(permission.name + " is denied. Never ask again");

                    if (result != null) {
                        // In this state the system prompt will not show again on a later request,
                        // so the user can only grant the permission from the app's settings page.
                        result.deniedAlways(permission, totalCount, allowCount, denyCount);
                    }
                }
            }
        });
    }


    /**
     * Each callback gets running tallies that already count the current permission, and totalCount
     * is the length of the requested array.
     */
    public interface ReqPermissionsResult {

        void granted(Permission permission, int totalCount, int allowCount, int denyCount);

        void denied(Permission permission, int totalCount, int allowCount, int denyCount);

        void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount);

        void grantAll();
    }

    /**
     * 例如没有位置权限的对话框.
     * 只有一个“设置”按钮.
     *
     * @param positiveCallBack
     */
    private void confirmDialog(Activity activity,
                               DialogInterface.OnClickListener positiveCallBack) {
        // Title and message come from string resources, positiveCallBack runs when the dialog's
        // action is chosen, and the last listener argument is null.
        DialogUtils.confirmDialog(activity,
                R.string.maia_base_permission_confirm_dialog_title,
                R.string.maia_base_permission_confirm_dialog_msg,
                positiveCallBack, null);
    }

}
