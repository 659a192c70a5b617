package com.calsalia.app.maia.scancode.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the ZXing scan page: opens it on the page's surface, runs the preview,
 * hands single preview frames and auto-focus results to the decoding handlers, and switches the
 * torch.
 */
public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;
    private boolean mFlashOn;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("No camera");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(parameters);
            }
            if (isPortrait()) {
                mCamera.setDisplayOrientation(90);
            }
        }
        mCamera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
            mFlashOn = false;
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message `what`: arg1 width, arg2 height, obj
     * the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback((data, camera) -> {
                if (handler != null) {
                    handler.obtainMessage(what, mPreviewWidth, mPreviewHeight, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once and reports to the handler as message `what` a while later, so the handler can
     * ask again.
     */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.autoFocus((success, camera) -> {
                    if (handler != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // The camera may refuse to focus (fixed focus); scanning goes on without it.
            }
        }
    }

    /**
     * A luminance source over the whole preview frame; the frame is turned upright first when the
     * page is in portrait, since the camera delivers it in landscape.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (isPortrait()) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    public synchronized void switchFlash(Activity activity) {
        if (mFlashOn) {
            closeFlash();
        } else {
            setFlash(true);
        }
    }

    public synchronized void closeFlash() {
        setFlash(false);
    }

    public synchronized boolean getSwitch() {
        return mFlashOn;
    }

    private void setFlash(boolean on) {
        if (mCamera == null) {
            mFlashOn = false;
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(mode)) {
            mFlashOn = false;
            return;
        }
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
        mFlashOn = on;
    }

    private boolean isPortrait() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
