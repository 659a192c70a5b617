/*
 * Runs a portrait camera screen for shooting an ID card face or back, a passport or a document,
 * then crops the captured frame to an on-screen guide frame and returns it as a saved JPEG.
 * onCreate builds the screen only once storage and camera permissions are granted, either at once
 * or later in onRequestPermissionsResult. A shutter tap grabs one preview frame, converts and
 * crops it in an Rx chain, and shows the result; "next" saves it and returns its path, while
 * "close" either retakes or cancels. Outcomes go to a listener taken from the CameraStateManger
 * singleton, which onDestroy clears again.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.camera.CameraPreview;
import longfor.xiaotian.jpushactivity.camera.CameraStateManger;
import longfor.xiaotian.jpushactivity.tool.DisplayUtils;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.utils.CameraUtils;
import longfor.xiaotian.jpushactivity.utils.CommonUtils;
import longfor.xiaotian.jpushactivity.utils.FileUtils;
import longfor.xiaotian.jpushactivity.utils.ImageUtils;
import longfor.xiaotian.jpushactivity.utils.PermissionUtils;
import longfor.xiaotian.jpushactivity.utils.RxUtil;

/**
 * Lifecycle and click handlers are wrapped in tracing instrumentation calls; every enter call is
 * matched by an exit call in the same method.
 */
public class CameraActivity extends Activity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Holds the show-preview timer and each frame-processing chain so that onDestroy can cancel
     * whatever is still pending.
     */
    private CompositeDisposable disposableGroup = new CompositeDisposable();

    private ImageView mBackView;
    private CameraPreview mCameraPreview;
    private ImageView mIvPreview;
    private ImageView mIvFloat;
    private ImageView mIvCameraTake;
    private TextView mPreviewNotice;
    private TextView mTvCameraNext;
    private TextView mTvCameraClose;
    private View mTopBlockView;
    /**
     * 1：身份证正面
     * 2：身份证反面
     * 3：护照
     * 4：文件
     */
    private int mType;
    /**
     * True after the shutter is pressed, while a captured image is on screen; it decides whether
     * "close" retakes or cancels.
     */
    private boolean isPreview;
    /**
     * Written by cropImage and read back by the map step in takePhoto, so the two must run in that
     * order on the same frame.
     */
    private Bitmap mCropBitmap;
    private CameraStateManger.PageCompleteListener mListener;

    /**
     * Gates the "open permissions manually" toast to at most one per result; it starts false, so
     * the first denied result never shows it.
     */
    private boolean isToast;
    /**
     * The last cropped image delivered to the main-thread subscriber; confirm saves this one.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        mListener = CameraStateManger.getInstance().getPageCompleteListener();
        // Only when this check returns true is the layout built here; otherwise init waits for
        // onRequestPermissionsResult, which calls it once every requested permission is granted.
        if (PermissionUtils.checkPermissionFirst(this, 0x12, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA})) {
            init();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // mCameraPreview stays null until init has run, so while permission is pending the start
        // and stop forwarding is skipped.
        if (mCameraPreview != null) {
            mCameraPreview.onStart();
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        if (mCameraPreview != null) {
            mCameraPreview.onStop();
        }
        super.onStop();
    }

    private void init() {
        setContentView(R.layout.activity_camera);
        // With no "take_type" extra, mType is 0, which matches no case in setTypePreview and gets
        // the non-document layout.
        mType = getIntent().getIntExtra("take_type", 0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        // A denied permission whose rationale should not be shown means the user cannot be asked
        // again, so only then is the settings hint shown; any denial still counts as a failure.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    if (isToast) {
                        Toast.makeText(this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
                        isToast = false;
                    }
                }
                allGranted = false;
            }
        }
        isToast = true;
        if (allGranted) {
            LogUtils.d("onRequestPermission  onRequestPermissionsResult: 允许所有权限");
            init();
        } else {
            LogUtils.d("onRequestPermission  onRequestPermissionsResult: 有权限不允许");
            // A failed grant is reported as a cancel with the permissionFailed message, then the
            // screen closes.
            if (mListener != null) {
                mListener.onCancel(getString(R.string.permissionFailed));
            }
            finish();
        }
    }

    private void initListener() {
        mCameraPreview.setOnClickListener(this);
        findViewById(R.id.tv_camera_close).setOnClickListener(this);
        findViewById(R.id.iv_camera_take).setOnClickListener(this);
        findViewById(R.id.tv_camera_next).setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    private void initView() {
        mCameraPreview = findViewById(R.id.camera_preview);
        mIvFloat = findViewById(R.id.iv_float);
        mIvPreview = findViewById(R.id.iv_preview);
        mIvCameraTake = findViewById(R.id.iv_camera_take);
        mBackView = findViewById(R.id.back_view);
        mPreviewNotice = findViewById(R.id.tv_preview_notice);
        mTvCameraNext = findViewById(R.id.tv_camera_next);
        mTvCameraClose = findViewById(R.id.tv_camera_close);
        mTopBlockView = findViewById(R.id.top_block_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopBlockView.getLayoutParams();
        // ID and passport shots reserve 241 dp above the guide frame and show a hint text;
        // documents (type 4) reserve only 110 dp and hide the hint.
        if (mType != 4) {
            mPreviewNotice.setVisibility(View.VISIBLE);
            layoutParams.height = DisplayUtils.dip2px(this, 241);
        } else {
            layoutParams.height = DisplayUtils.dip2px(this, 110);
            mPreviewNotice.setVisibility(View.GONE);
        }
        // Posted so the width is measured after layout. The height keeps the frame's aspect ratio:
        // for a width of 300 px a document gets 297*300/210 = 424 px, other types 47*300/75 = 188
        // px.
        mIvFloat.post(new Runnable() {
            @Override
            public void run() {
                int width = mIvFloat.getMeasuredWidth();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) ((mType == 4 ? 297 * width / 210f : 47 * width / 75f)));
                mIvFloat.setLayoutParams(params);
            }
        });
        setTypePreview();

        // The preview becomes visible 500 ms after setup; keeping the timer in the group cancels
        // it if the activity is destroyed first.
        disposableGroup.add(RxUtil.timer(500, TimeUnit.MILLISECONDS, () -> mCameraPreview.setVisibility(View.VISIBLE)));
    }

    private void setTypePreview() {
        switch (mType) {
            case 1:
                mIvFloat.setImageResource(R.mipmap.camera_idcard_face);
                mPreviewNotice.setText(R.string.id_card_face_notice);
                break;
            case 2:
                mIvFloat.setImageResource(R.mipmap.camera_idcard_back);
                mPreviewNotice.setText(R.string.id_card_back_notice);
                break;
            case 3:
                mIvFloat.setImageResource(R.mipmap.camera_passport);
                mPreviewNotice.setText(R.string.passport_notice);
                break;
            case 4:
                mIvFloat.setImageResource(R.mipmap.camera_file);
                mPreviewNotice.setText(R.string.file_notice);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.camera_preview:
                mCameraPreview.focus();
                break;
            case R.id.tv_camera_close:
                // While a shot is shown, close means retake; otherwise it leaves the screen as a
                // cancel.
                if (isPreview) {
                    setTakePhotoLayout();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.tv_camera_next:
                confirm();
                break;
            case R.id.iv_camera_take:
                // Rapid repeat taps are dropped so a second capture cannot start while the first
                // is pending.
                if (!CommonUtils.isFastClick()) {
                    takePhoto();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and then the listener is told the shot was cancelled.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCancel(getString(R.string.cancelTakePhoto));
        }
    }

    /**
     * Undoes takePhoto: it re-registers the preview callback, restarts the camera preview and
     * refocuses, then restores the guide image that takePhoto replaced.
     */
    private void setTakePhotoLayout() {
        mCameraPreview.setEnabled(true);
        mCameraPreview.addCallback();
        mCameraPreview.startPreview();
        mIvCameraTake.setEnabled(true);
        mIvPreview.setVisibility(View.GONE);
        mTvCameraNext.setVisibility(View.GONE);
        mIvCameraTake.setVisibility(View.VISIBLE);
        isPreview = false;
        mCameraPreview.focus();
        mTvCameraClose.setText(R.string.cancel_camera);
        mIvCameraTake.setVisibility(View.VISIBLE);
        setTypePreview();
    }

    private void takePhoto() {
        // Controls are disabled before the frame arrives so no second capture or focus tap can
        // interfere.
        mCameraPreview.setEnabled(false);
        mIvCameraTake.setEnabled(false);
        mIvCameraTake.setVisibility(View.INVISIBLE);
        mTvCameraClose.setText(R.string.replay_camera);
        mIvFloat.setImageResource(mType != 4 ? R.mipmap.camera_preview_bg : R.mipmap.camera_file);
        mTvCameraNext.setVisibility(View.GONE);
        isPreview = true;
        try {
            // A one-shot callback receives only the next preview frame; the preview is stopped
            // there, so the frozen frame stays on screen until setTakePhotoLayout restarts it.
            CameraUtils.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
                // data 为当前预览帧的数据
                @Override
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    // The size is read from the camera parameters because the raw frame bytes
                    // carry no dimensions of their own.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    camera.stopPreview();
                    int width = size.width;
                    int height = size.height;
                    disposableGroup.add(Flowable.just(data).map(data1 -> {
                        Bitmap bitmap = ImageUtils.getBitmapFromByte(data1, width, height);
                        cropImage(bitmap);
                        return mCropBitmap;
                    }).compose(RxUtil.flowableToMain()).subscribe(bitmap -> {
                        CameraActivity.this.bitmap = bitmap;
                        mIvPreview.setImageBitmap(bitmap);
                        mTvCameraNext.setVisibility(View.VISIBLE);
                    }, throwable -> {
                        LogUtils.d("获取拍照出错 ：" + throwable.getMessage());
                        setTakePhotoLayout();
                    }));
                }
            });
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Gets its result by mapping the guide frame's on-screen rectangle onto the bitmap as
     * fractions of the preview size.
     */
    private void cropImage(Bitmap bitmap) {
        // A landscape frame on a portrait screen is rotated 90 degrees first, so the frame's axes
        // line up with the view's axes.
        if(getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && bitmap.getWidth() > bitmap.getHeight()){
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            LogUtils.d("cropImage");
        }else{
            LogUtils.d("cropImage");
        }

        // The frame's top edge is taken as the height of the block above it, not as the frame's
        // own top coordinate.
        float left = mIvFloat.getLeft();
        float top = mTopBlockView.getHeight();
        float right = left + mIvFloat.getWidth();
        float bottom = top + mIvFloat.getHeight();
        left /= mCameraPreview.getWidth() / 1f;
        top /= mCameraPreview.getHeight() / 1f;
        right /= mCameraPreview.getWidth() / 1f;
        bottom /= mCameraPreview.getBottom() / 1f;
        // Example: with left at 30 px, a 300 px wide frame and a 360 px wide preview, the
        // fractions are 0.083 and 0.917, so a 720 px wide bitmap is cut from x = 60 for 600 px.
        mCropBitmap = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() * left),
                (int) (bitmap.getHeight() * top), (int) ((right - left) * bitmap.getWidth()),
                (int) ((bottom - top) * bitmap.getHeight()));
        // This update is posted to the UI thread because cropImage runs inside the Rx map step.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIvFloat.setImageBitmap(mCropBitmap);
            }
        });
    }

    private void confirm() {

        // The file name is the current time in milliseconds, inside the app's image cache
        // directory.
        String mFileDirPath = new StringBuffer().append(FileUtils.getImageCacheDir(this)).append(File.separator)
                .append(System.currentTimeMillis()).append(".jpg").toString();
        boolean isSuccess = ImageUtils.save(bitmap, mFileDirPath, Bitmap.CompressFormat.JPEG);
        if (isSuccess) {
            if (mListener != null) {
                mListener.onTakeSuccess();
            }
            Intent intent = new Intent();
            intent.putExtra("image_path", mFileDirPath);
            // The caller reads result code 0x11 and the "image_path" extra to find the saved JPEG.
            setResult(0x11, intent);
            finish();
        } else {
            // A failed save is reported through onBackPressed, so the listener receives a cancel
            // rather than a success.
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops pending timers and frame chains so their callbacks do not touch views
        // after destroy.
        if (disposableGroup != null) {
            disposableGroup.dispose();
        }

        // The singleton's listener is cleared only if this screen picked one up in onCreate.
        if (mListener != null) {
            mListener = null;
            CameraStateManger.getInstance().clearPageCompleteListener();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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

}
