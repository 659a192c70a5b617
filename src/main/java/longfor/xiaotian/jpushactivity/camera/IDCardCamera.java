package longfor.xiaotian.jpushactivity.camera;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import longfor.xiaotian.jpushactivity.activities.CameraActivity;

/**
 * Opens the ID card / passport / document capture (CameraActivity) for a result: resultCode 0x11
 * with the saved picture's path under "image_path".
 */
public class IDCardCamera {
    /** Request code of the capture page. */
    public static final int REQUEST_CODE = 0x11;

    private final WeakReference<Activity> mActivity;

    private IDCardCamera(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /**
     * @param type 1 身份证正面, 2 身份证反面, 3 护照, 4 文件
     */
    public void openCamera(int type) {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("take_type", type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra("image_path");
    }
}
