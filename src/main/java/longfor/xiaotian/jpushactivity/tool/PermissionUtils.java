/*
 * Every public request goes through request, which first moves itself onto the main thread by
 * reposting. It then either asks through the SDK with RxPermissions bound to a FragmentActivity,
 * or, when no usable activity exists, only reports the current grant state. The SDK's three
 * outcomes collapse into one boolean for Result, and a null Result means no one is told.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.List;

/**
 * The app's runtime permission requests over the SDK's PermissionUtils. Every request reports back
 * once through Result, granted or not, and runs on the main thread whatever thread calls it (the
 * JavaScript interfaces call from the WebView's bridge thread).
 */
public class PermissionUtils {

    /** 首次启动申请的权限 */
    private static final String[] FIRST_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Requested together in one call with no callback, including the extra location commands
     * permission.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    public interface Result {
        void onResult(boolean granted);
    }

    public static void firstRequestPermission(Activity activity, Result result) {
        request(activity, result, FIRST_PERMISSIONS);
    }

    public static void checkPermission(FragmentActivity activity, String permission, Result result) {
        request(activity, result, permission);
    }

    /**
     * Only reads the current state and never shows a dialog.
     */
    public static boolean onlyCheckPermission(String permission) {
        return com.calsalia.app.maia.base.util.PermissionUtils.isGranted(permission);
    }

    /** 定位权限：登录后申请，结果不需要回调 */
    public static void locationRequestPermission() {
        // Uses whatever activity is on top at that moment. If that activity is not a
        // FragmentActivity, or is finishing, only a check happens.
        request(TopActivityProvider.getInstance().getTopActivity(), null, LOCATION_PERMISSIONS);
    }

    private static void request(final Activity activity, final Result result, final String... permissions) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the same call with the same arguments to the main looper. The caller returns
            // at once and the result arrives later.
            new Handler(Looper.getMainLooper()).post(() -> request(activity, result, permissions));
            return;
        }
        // RxPermissions needs a FragmentActivity, and a finishing page cannot show the system
        // dialog, so these cases only check.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            // A null activity reports false even when the permissions are held. Otherwise the
            // report is whatever the SDK's isGranted says for the requested permissions.
            report(result, activity != null && onlyCheckPermission(permissions));
            return;
        }
        com.calsalia.app.maia.base.util.PermissionUtils.requestPermission(
                new com.calsalia.app.maia.base.util.PermissionUtils.RequestPermission() {
                    @Override
                    public void onRequestPermissionSuccess() {
                        report(result, true);
                    }

                    @Override
                    public void onRequestPermissionFailure(List<String> denied) {
                        LogUtils.d("permission denied: " + denied);
                        report(result, false);
                    }

                    // A denial with "never ask again" reports the same false as a plain denial;
                    // only the log line differs.
                    @Override
                    public void onRequestPermissionFailureWithNeverAskAgain(List<String> denied) {
                        LogUtils.d("permission denied, never ask again: " + denied);
                        report(result, false);
                    }
                }, new RxPermissions((FragmentActivity) activity), permissions);
    }

    private static boolean onlyCheckPermission(String... permissions) {
        return com.calsalia.app.maia.base.util.PermissionUtils.isGranted(permissions);
    }

    private static void report(Result result, boolean granted) {
        if (result != null) {
            result.onResult(granted);
        }
    }
}
