/*
 * Runs a looper thread for frame decoding. run builds the DecodeHandler with the format and
 * character-set hints and then loops, while getHandler blocks callers until that handler exists.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread the preview frames are decoded on.
 */
final class DecodeThread extends Thread {

    private final ZXCaptureActivity mActivity;
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(ZXCaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        mActivity = activity;
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            // Blocks until run has created the handler. If the wait is interrupted, the interrupt
            // flag is restored and the returned handler may still be null.
            mHandlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler(mActivity, mHints);
        // Counted down only after the handler is assigned, so any caller released from the latch
        // sees the handler.
        mHandlerInitLatch.countDown();
        Looper.loop();
    }
}
