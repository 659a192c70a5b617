package longfor.xiaotian.jpushactivity.utils;

import android.hardware.Camera;

import longfor.xiaotian.jpushactivity.tool.LogUtils;

/** The one camera the capture page holds. */
public class CameraUtils {
    private static Camera camera;

    /** Opens the back camera (the one already open is kept); null when it cannot be opened. */
    public static Camera openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                LogUtils.e(e);
            }
        }
        return camera;
    }

    public static Camera getCamera() {
        return camera;
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
