/*
 * Runs on the decode thread. Each DECODE message carries NV21 bytes, with the width in arg1 and
 * the height in arg2. CameraManager turns them into a luminance source, which is binarized and
 * read with the hints given at construction. The outcome goes back to the page's
 * CaptureActivityHandler as DECODE_SUCCEEDED with the Result, or as DECODE_FAILED. QUIT stops this
 * thread's looper, which ends DecodeThread.run.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame per DECODE message and reports to the page's CaptureActivityHandler.
 */
final class DecodeHandler extends Handler {

    private final ZXCaptureActivity mActivity;
    private final MultiFormatReader mReader = new MultiFormatReader();

    DecodeHandler(ZXCaptureActivity activity, Map<DecodeHintType, Object> hints) {
        mActivity = activity;
        mReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // The luminance plane needs width times height bytes. A null or shorter buffer skips
        // decoding and is reported as a failure, so the scan loop still asks for the next frame.
        if (data != null && data.length >= width * height) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        CameraManager.get().buildLuminanceSource(data, width, height))));
            } catch (ReaderException e) {
                // No code in this frame.
            } finally {
                // Clears the reader's state between frames, whether or not the decode succeeded.
                mReader.reset();
            }
        }
        Handler handler = mActivity.getCaptureActivityHandler();
        // Without a page handler there is nobody to reply to, and the outcome is dropped.
        if (handler == null) {
            return;
        }
        if (result != null) {
            Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
