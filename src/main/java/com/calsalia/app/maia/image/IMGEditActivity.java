/*
 * Hosts the image editor. It reads an image URI, a save path and a callback handed over through
 * ImageBundleContainer, then decodes the image with a sample size chosen from a 1024 by 1024
 * limit. Toolbar actions (doodle, mosaic, clip, text, undo and colour) go to the IMGView held in
 * mImgView, and mode clicks are reported to the callback before the view switches mode. On
 * finishing, the edited bitmap is written as a JPEG to the save path and the file is reported
 * through onPageClosed. The callback instead gets null on cancel, on back, or when the file cannot
 * be opened.
 */
package com.calsalia.app.maia.image;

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
import com.calsalia.app.maia.image.core.IMGMode;
import com.calsalia.app.maia.image.core.IMGSingleMediaScanner;
import com.calsalia.app.maia.image.core.IMGText;
import com.calsalia.app.maia.image.core.file.IMGAssetFileDecoder;
import com.calsalia.app.maia.image.core.file.IMGDecoder;
import com.calsalia.app.maia.image.core.file.IMGFileDecoder;
import com.calsalia.app.maia.image.core.util.IMGUtils;
import com.calsalia.app.maia.image.store.ImageBundleContainer;
import com.calsalia.app.maia.image.view.IMGView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMGEditActivity extends IMGEditBaseActivity {
    private static final int MAX_WIDTH = 1024; //默认最大宽度
    private static final int MAX_HEIGHT = 1024; //默认最大高度

    public NBSTraceUnit _nbs_trace;

    //对外入口
    private Uri mImageUri;
    private String mImageSavePath;
    /**
     * Taken from the shared container in onCreate() and kept here, because onActivityCreated
     * clears the container's copy.
     */
    private ImageService.ImageCallback mImageCallback;

    @Override
    protected void onCreate() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        mImageUri = intent.getParcelableExtra("image_uri");
        mImageSavePath = intent.getStringExtra("image_save_path");
        mImageCallback = ImageBundleContainer.getInstance().getImageCallback();

    }

    @Override
    protected void onActivityCreated() {
        super.onActivityCreated();
        // The callback was already copied into mImageCallback, so clearing the container here does
        // not affect this activity's notifications.
        ImageBundleContainer.getInstance().clearCallback();
    }

    @Override
    public Bitmap getBitmap() {
        //为了防止图片过大，界面OOM，这里最大只加载 MAX_WIDTH x MAX_HEIGHT 分辨率的图片
        if (mImageUri == null || TextUtils.isEmpty(mImageUri.toString())) {
            return null;
        }
        IMGDecoder imgFileDecoder = null;
        // Only the file and asset schemes get a decoder. Any other scheme, or a URI without a path
        // or scheme, makes getBitmap return null.
        if (!TextUtils.isEmpty(mImageUri.getPath()) && mImageUri.getScheme() != null) {
            switch (mImageUri.getScheme()) {
                case "file":
                    imgFileDecoder = new IMGFileDecoder(mImageUri);
                    break;
                case "asset":
                    imgFileDecoder = new IMGAssetFileDecoder(this, mImageUri);
                    break;
            }
        }
        if (null == imgFileDecoder) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The first pass decodes only the bounds into outWidth and outHeight, so no pixel memory
        // is used before the sample size is chosen.
        options.inJustDecodeBounds = true;
        imgFileDecoder.decode(options);
        // Example: a 3000 x 2000 image gives 3000/1024 = 2.93, rounded to 3 for the width, and
        // 2000/1024 = 1.95, rounded to 2 for the height. The larger of the two
        // IMGUtils.inSampleSize results is used. Sides at or under 1024 keep a sample size of 1.
        if (options.outWidth > MAX_WIDTH) {
            float widthSize = options.outWidth * 1.0f / MAX_WIDTH;
            options.inSampleSize = IMGUtils.inSampleSize(Math.round(widthSize));
        }
        if (options.outHeight > MAX_HEIGHT) {
            float heightSize = options.outHeight * 1.0f / MAX_HEIGHT;
            options.inSampleSize = Math.max(options.inSampleSize, IMGUtils.inSampleSize(Math.round(heightSize)));
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels with the chosen sample size; a null from the decoder
        // is passed through as null.
        Bitmap bitmap = imgFileDecoder.decode(options);
        if (null == bitmap) {
            return null;
        }

        return bitmap;
    }

    @Override
    public void onText(IMGText text) {
        mImgView.addStickerText(text);
    }

    @Override
    public void onModeClick(View view, IMGMode mode) {
        if (mode == IMGMode.DOODLE && mImageCallback != null) {
            LogUtils.i("点击了涂鸦");
            mImageCallback.onDoodleModeClick(view);
        }
        if (mode == IMGMode.MOSAIC && mImageCallback != null) {
            LogUtils.i("点击了马赛克");
            mImageCallback.onMosaicModeClick(view);
        }
        if (mode == IMGMode.CLIP && mImageCallback != null) {
            LogUtils.i("点击了裁剪");
            mImageCallback.onClipModeClick(view);
        }
        // Clicking the mode that is already active switches it off: in DOODLE, a DOODLE click sets
        // NONE. The callback above still receives the clicked mode.
        if (mImgView.getMode() == mode) {
            mode = IMGMode.NONE;
        }
        mImgView.setMode(mode);
        updateModeUI();
        // Only entering clip mode changes the op display here, to 1. onCancelClipClick and
        // onDoneClipClick set it again from the view's mode.
        if (mode == IMGMode.CLIP) {
            setOpDisplay(1);
        }
    }

    @Override
    public void onUndoClick() {
        IMGMode mode = mImgView.getMode();
        // Undo applies only in doodle and mosaic modes; in any other mode it does nothing.
        if (mode == IMGMode.DOODLE) {
            mImgView.undoDoodle();
        } else if (mode == IMGMode.MOSAIC) {
            mImgView.undoMosaic();
        }
    }

    @Override
    public void onTextModeClick(View view) {
        super.onTextModeClick(view);
        if (mImageCallback != null) {
            LogUtils.i("点击了添加文案");
            mImageCallback.onTextModeClick(view);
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
        // Back reports a close with no file, then returns whatever the base key handling returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mImageCallback != null) {
                mImageCallback.onPageClosed(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDoneClick() {

        // With no save path nothing can be written, so the editor closes as cancelled without
        // calling the callback.
        if (TextUtils.isEmpty(mImageSavePath)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        //保存图片到图库
        Bitmap saveBitmap = mImgView.saveBitmap();
        if (saveBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Any existing file is deleted and missing parent directories are created before the JPEG
        // is written at quality 100.
        File file = new File(mImageSavePath);
        if (file.exists()) {
            file.delete();
        }
        if (!TextUtils.isEmpty(file.getParent())) {
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                //创建目录,及子目录
                dir.mkdirs();
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Setting file to null makes the callback below receive null when the output file
            // could not be opened.
            file = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The gallery is refreshed for the save path in every case, even after a failed open.
            IMGSingleMediaScanner.refreshGallery(mImageSavePath);
        }

        if (mImageCallback != null) {
            mImageCallback.onPageClosed(file);
        }

        finish();
    }

    @Override
    public void onCancelClipClick() {
        mImgView.cancelClip();
        // After cancelling, the op display is 1 if the view is still in clip mode and 0 otherwise.
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? 1 : 0);
    }

    @Override
    public void onDoneClipClick() {
        mImgView.doClip();
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? 1 : 0);

        // The clipped result is flattened to a bitmap and loaded into a fresh IMGView that
        // replaces the old one at child index 0, keeping the previous mode and pen. If saveBitmap
        // returns null, the old view stays.
        Bitmap bitmap = mImgView.saveBitmap();
        IMGMode mode = mImgView.getMode();
        IMGView.Pen pen = mImgView.getPen();
        if (bitmap != null) {
            mRootView.removeViewAt(0);
            mImgView = IMGView.newInstance(mRootView);
            mRootView.addView(mImgView, 0);
            mImgView.setImageBitmap(bitmap);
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

    /**
     * This override and the lifecycle overrides below only wrap the super calls in performance
     * tracing hooks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
