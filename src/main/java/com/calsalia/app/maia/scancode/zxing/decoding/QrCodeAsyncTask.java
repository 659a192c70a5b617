package com.calsalia.app.maia.scancode.zxing.decoding;

import android.os.AsyncTask;

import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;
import com.google.zxing.Result;

import java.lang.ref.WeakReference;

/**
 * Decodes a picture picked from the album off the main thread and hands the result (null when
 * nothing was found) to the page's handleDecode.
 */
public class QrCodeAsyncTask extends AsyncTask<Void, Void, Result> {

    private final WeakReference<ZXCaptureActivity> mActivity;
    private final String mPhotoPath;
    private final SupportType mSupportType;

    public QrCodeAsyncTask(ZXCaptureActivity activity, String photoPath, SupportType supportType) {
        mActivity = new WeakReference<>(activity);
        mPhotoPath = photoPath;
        mSupportType = supportType;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        return QRCodeParser.decodeFile(mPhotoPath, mSupportType);
    }

    @Override
    protected void onPostExecute(Result result) {
        ZXCaptureActivity activity = mActivity.get();
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            activity.handleDecode(result);
        }
    }
}
