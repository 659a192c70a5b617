/*
 * Image editing screen that reads an image URI and a save path from the launching intent and
 * decodes a downsampled bitmap from a file or asset URI. Doodle, mosaic, clip and text clicks are
 * forwarded to an ImageService.ImageEditCallback taken from ImageBundleContainer in onCreate() and
 * cleared there in onActivityCreated. Done writes the edited bitmap as JPEG and passes the file,
 * or null, to onPageClosed; cancel and back pass null. The lifecycle overrides wrap the platform
 * calls with NBS tracing calls.
 */
package com.calsalia.app.maia.image.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.calsalia.app.maia.base.biz.service.ImageService;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.image.edit.core.IMGMode;
import com.calsalia.app.maia.image.edit.core.IMGText;
import com.calsalia.app.maia.image.edit.core.file.IMGAssetFileDecoder;
import com.calsalia.app.maia.image.edit.core.file.IMGDecoder;
import com.calsalia.app.maia.image.edit.core.file.IMGFileDecoder;
import com.calsalia.app.maia.image.edit.core.util.IMGEditUtils;
import com.calsalia.app.maia.image.edit.view.IMGView;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.calsalia.app.maia.image.store.ImageBundleContainer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMGEditActivity extends IMGEditBaseActivity {

    /**
     * Upper bounds for decoded width and height; larger images are subsampled in getBitmap.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    public NBSTraceUnit _nbs_trace;

    private Uri mImageUri;
    private String mImageSavePath;
    private ImageService.ImageEditCallback mImageCallback;

    @Override
    protected void onCreate() {
        Intent intent = getIntent();
        // A missing intent finishes the screen with all fields left null, so getBitmap then
        // returns null.
        if (intent == null) {
            finish();
            return;
        }
        mImageUri = intent.getParcelableExtra("image_uri");
        mImageSavePath = intent.getStringExtra("image_save_path");

        mImageCallback = ImageBundleContainer.getInstance().getImageEditCallback();
    }

    @Override
    protected void onActivityCreated() {
        // mImageCallback keeps the reference read in onCreate(), so clearing the container here
        // does not disconnect this screen.
        super.onActivityCreated();

        //清除Callback
        ImageBundleContainer.getInstance().clearImageEditCallback();
    }

    @Override
    public Bitmap getBitmap() {
        if (mImageUri == null || TextUtils.isEmpty(mImageUri.toString())) {
            return null;
        }

        IMGDecoder decoder = null;
        // Only file and asset schemes get a decoder; any other scheme, a null scheme or an empty
        // path leaves decoder null, and the method returns null.
        if (!TextUtils.isEmpty(mImageUri.getPath())) {
            String scheme = mImageUri.getScheme();
            switch (scheme == null ? "" : scheme) {
                case ContentResolver.SCHEME_FILE:
                    decoder = new IMGFileDecoder(mImageUri);
                    break;
                case "asset":
                    decoder = new IMGAssetFileDecoder(this, mImageUri);
                    break;
                default:
                    break;
            }
        }

        if (decoder == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        decoder.decode(options);

        // Width and height are checked separately, and the larger sample size wins. For 3000x2000,
        // 3000/1024 rounds to 3 and 2000/1024 rounds to 2, so the result is the larger of
        // IMGEditUtils.inSampleSize(3) and IMGEditUtils.inSampleSize(2). Images within 1024 on
        // both sides keep 1.
        if (options.outWidth > MAX_WIDTH) {
            options.inSampleSize = IMGEditUtils.inSampleSize(
                    Math.round(1f * options.outWidth / MAX_WIDTH));
        }
        if (options.outHeight > MAX_HEIGHT) {
            options.inSampleSize = Math.max(options.inSampleSize, IMGEditUtils.inSampleSize(
                    Math.round(1f * options.outHeight / MAX_HEIGHT)));
        }

        // This must be cleared, otherwise BitmapFactory again returns null instead of pixels.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decoder.decode(options);
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    @Override
    public void onText(IMGText text) {
        mImgView.addStickerText(text);
    }

    @Override
    public void onModeClick(View v, IMGMode mode) {
        // The callback hears about the clicked mode before the toggle below, whether the click
        // turns that mode on or off.
        if (mode == IMGMode.DOODLE) {
            if (mImageCallback != null) {
                LogUtils.i("点击了涂鸦");
                mImageCallback.onDoodleModeClick(v);
            }
        }
        if (mode == IMGMode.MOSAIC) {
            if (mImageCallback != null) {
                LogUtils.i("点击了马赛克");
                mImageCallback.onMosaicModeClick(v);
            }
        }
        if (mode == IMGMode.CLIP) {
            if (mImageCallback != null) {
                LogUtils.i("点击了裁剪");
                mImageCallback.onClipModeClick(v);
            }
        }

        // Clicking the active mode switches it off to NONE; any other mode replaces it.
        mode = mImgView.getMode() == mode ? IMGMode.NONE : mode;
        mImgView.setMode(mode);

        updateModeUI();

        // Entering clip mode sets display 1, the same value the clip handlers keep while the view
        // is still in CLIP.
        if (mode == IMGMode.CLIP) {
            setOpDisplay(1);
        }
    }

    @Override
    public void onUndoClick() {
        // Undo applies only to doodle and mosaic; in any other mode it does nothing.
        IMGMode mode = mImgView.getMode();
        if (mode == IMGMode.DOODLE) {
            mImgView.undoDoodle();
        } else if (mode == IMGMode.MOSAIC) {
            mImgView.undoMosaic();
        }
    }

    @Override
    public void onTextModeClick(View v) {
        super.onTextModeClick(v);
        if (mImageCallback != null) {
            LogUtils.i("点击了添加文案");
            mImageCallback.onTextModeClick(v);
        }
    }

    @Override
    public void onCancelClick() {
        if (mImageCallback != null) {
            mImageCallback.onPageClosed(null);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports null to the callback, and the key is then passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mImageCallback != null) {
                mImageCallback.onPageClosed(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDoneClick() {
        // Without a save path, or when the view yields no bitmap, the screen finishes with
        // RESULT_CANCELED and the callback is not called.
        if (TextUtils.isEmpty(mImageSavePath)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap newBitmap = mImgView.saveBitmap();
        if (newBitmap == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // markBitmap runs on the edited bitmap before it is written, and subclasses can override
        // it.
        newBitmap = markBitmap(newBitmap);

        FileOutputStream fos = null;
        boolean saved = false;
        File file = new File(mImageSavePath);
        // An existing file is removed first, and missing parent directories are created before the
        // stream opens.
        if (file.exists()) {
            file.delete();
        }

        if (!TextUtils.isEmpty(file.getParent())) {
            File dirFile = new File(file.getParent());
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100; saved stays false if the file cannot be opened or compress
            // fails.
            saved = newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The gallery refresh sits in finally, so it runs whether or not the write succeeded.
            IMGPreviewUtils.refreshGallery(mImageSavePath);
        }

        // The callback receives the target file only when the write succeeded, otherwise null.
        if (mImageCallback != null) {
            mImageCallback.onPageClosed(saved ? file : null);
        }
        finish();
    }

    @Override
    public void onCancelClipClick() {
        mImgView.cancelClip();
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? 1 : 0);
    }

    @Override
    public void onDoneClipClick() {
        // After the clip is applied, its result is snapshotted, and a new IMGView built from it
        // replaces the old one at index 0 of mRootView, carrying over the mode and pen. If
        // saveBitmap returns null, the old view stays.
        mImgView.doClip();
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? 1 : 0);
        Bitmap srcBitmap = mImgView.saveBitmap();
        IMGMode mode = mImgView.getMode();
        IMGView.Pen pen = mImgView.getPen();
        if (srcBitmap != null) {
            mRootView.removeViewAt(0);
            mImgView = IMGView.newInstance(mRootView);
            mRootView.addView(mImgView, 0);
            mImgView.setImageBitmap(srcBitmap);
            mImgView.setModeWithoutHoming(mode);
            mImgView.setPen(pen);
        }
    }

    @Override
    public void onResetClipClick() {
        mImgView.resetClip();
    }

    @Override
    public void onRotateClipClick() {
        mImgView.doRotate();
    }

    @Override
    public void onColorChanged(int color) {
        mImgView.setPenColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // Watermark hook; returns the bitmap unchanged by default
    public Bitmap markBitmap(Bitmap newBitmap) {
        return newBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override places the super call between an NBS begin call and an end call;
        // onStop only notifies before super.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
