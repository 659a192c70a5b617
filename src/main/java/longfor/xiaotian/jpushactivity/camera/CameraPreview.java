/*
 * Ties the back camera's life to both its drawing surface and the page's start and stop.
 * surfaceCreated and onStart each open the camera and start the preview, but onStart only does so
 * when surfaceReady says a surface exists. surfaceDestroyed and onStop each release it. The camera
 * itself is held by CameraUtils, so startPreview and focus act on whatever camera is open there,
 * and do nothing when none is.
 */
package longfor.xiaotian.jpushactivity.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.utils.CameraUtils;

/**
 * The capture page's camera preview: opens the back camera (utils.CameraUtils) while its surface
 * exists and the page is started, and releases it when either goes away.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onStart reopen the camera after
     * onStop without waiting for a new surface.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCallback();
    }

    public void addCallback() {
        // Removing first keeps the callback registered only once, because onStart calls this again
        // on every start.
        getHolder().removeCallback(this);
        getHolder().addCallback(this);
    }

    public void onStart() {
        addCallback();
        if (surfaceReady) {
            openAndPreview(getHolder());
        }
    }

    public void onStop() {
        CameraUtils.releaseCamera();
    }

    public void startPreview() {
        Camera camera = CameraUtils.getCamera();
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void focus() {
        Camera camera = CameraUtils.getCamera();
        if (camera == null) {
            return;
        }
        try {
            // With a null callback the focus result is never awaited. A RuntimeException thrown
            // here is only logged.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openAndPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        CameraUtils.releaseCamera();
    }

    private void openAndPreview(SurfaceHolder holder) {
        Camera camera = CameraUtils.openCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // A fixed 90-degree turn of the preview, not derived from the device's current
            // rotation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
