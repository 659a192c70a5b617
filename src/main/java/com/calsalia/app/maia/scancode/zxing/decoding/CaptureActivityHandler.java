/*
 * Drives the live scan on the main thread. The constructor starts a DecodeThread and the camera
 * preview, then asks for one frame, which goes to the decode thread's handler, and one auto-focus.
 * While the state is PREVIEW, each DECODE_FAILED reply asks for the next frame and each AUTO_FOCUS
 * result asks for another focus. DECODE_SUCCEEDED moves the state to SUCCESS, which stops both
 * loops, and passes the Result to the page; quitSynchronously ends the loops and the decode
 * thread.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * Runs the scan loop of the ZXing page on the main thread: starts the preview and the decode
 * thread, asks the camera for a frame until one decodes, then hands the result to the page.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared with DecodeHandler: DECODE and QUIT go to the decode thread, and the
     * others come back to this handler.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int QUIT = 5;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ZXCaptureActivity mActivity;
    private final DecodeThread mDecodeThread;
    private State mState;

    public CaptureActivityHandler(ZXCaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        mDecodeThread.start();
        // Starts as SUCCESS because restartPreviewAndDecode only acts from SUCCESS, so the first
        // pass is taken.
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (mState == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                mState = State.SUCCESS;
                mActivity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                if (mState == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
                }
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first so that any frame or focus result still arriving no longer asks the
        // camera for more. The join waits at most half a second for the decode looper to quit, and
        // then leftover replies are removed from this handler.
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeThread.getHandler(), QUIT).sendToTarget();
        try {
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            mActivity.drawViewfinder();
        }
    }
}
