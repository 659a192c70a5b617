/*
 * Runs a full-screen scanning page that reads a barcode or QR code from the live camera preview,
 * from one gallery image, or from text typed into a dialog, and reports each outcome to a
 * ScanCodeService.Callback taken from ScanCodeBundleContainer. Intent extras set the support type,
 * the timeout and its tip, which buttons show, and whether a success closes the page. The camera
 * opens only once a preview surface exists: onResume either opens it at once or registers for
 * surfaceCreated, and onPause stops decoding and releases the camera. Decoded frames go through
 * handleDecode into onScanResult. A static ActivityHandler holds a delayed timeout message that
 * shows a tip and re-arms itself, and every success, cancel or close path removes it.
 */
package com.calsalia.app.maia.scancode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.Result;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.MaiaResult;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.ViewUtils;
import com.calsalia.app.maia.scancode.view.ScanCodeDialogView;
import com.calsalia.app.maia.scancode.view.ViewfinderView;
import com.calsalia.app.maia.scancode.zxing.camera.CameraManager;
import com.calsalia.app.maia.scancode.zxing.decoding.CaptureActivityHandler;
import com.calsalia.app.maia.scancode.zxing.decoding.InactivityTimer;
import com.calsalia.app.maia.scancode.zxing.decoding.QRCodeParser;
import com.calsalia.app.maia.scancode.zxing.decoding.QrCodeAsyncTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registered under this router path, so other modules can open the page by path instead of by
 * class.
 */
@Route(path = "/maia_scancode/page/capturezxing")
public class ZXCaptureActivity extends FragmentActivity implements SurfaceHolder.Callback {

    /**
     * Request code passed to the image picker's forResult and matched again in onActivityResult.
     */
    public static final int CODE_PHOTO_CHOOSE = 101;

    /**
     * What code of the scan-timeout message; it is removed on every success, cancel and close.
     */
    private static final int MESSAGE_WAIT = 10001;

    /**
     * 1000 * 2 * 60 = 120000 ms, i.e. two minutes; used when the intent has no "timeout" extra.
     */
    private static final long DEFALUT_TIME = 1000 * 2 * 60;

    private static final long VIBRATE_DURATION = 200L;

    public NBSTraceUnit _nbs_trace;

    /**
     * Created lazily by initCamera, then quit and nulled in onPause, so each resume builds a fresh
     * one.
     */
    private CaptureActivityHandler mCaptureActivityHandler;

    private ViewfinderView mViewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether the camera can open
     * now or must wait for the surface.
     */
    private boolean mIsHasSurface;

    private InactivityTimer mInactivityTimer;

    /**
     * Gates the vibration in handleDecode; set to true whenever scanning is (re)started.
     */
    private boolean mIsVibrate;

    /**
     * Receives onSuccess, onFail and onCancel; it may be null, so every use is guarded.
     */
    private ScanCodeService.Callback mCallback;

    /**
     * Static, so the static closePage and closePageDelayed act on whichever instance ran onCreate
     * last; closePage does nothing before any onCreate.
     */
    private static ActivityHandler mActivityHandler;

    private ImageView mFlashView;
    private ImageView mClosedView;
    private ImageView mInputCodeBtnView;

    private String mScanningTip;

    private LinearLayout mLvFlushView;
    private LinearLayout mLvAlbumImgView;
    private LinearLayout mLvManuallyEnterView;

    private ScanCodeDialogView mScanCodeDialogView;

    private SupportType mSupportType = SupportType.All;
    /**
     * 0 closes the page after a successful scan or manual entry; any other value keeps scanning.
     */
    private int mAutoCancel;
    private long mTimeout = DEFALUT_TIME;
    private String mTimeoutTips = "无法识别，请重试";

    @Override
    public void onCreate(Bundle icicle) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(icicle);
        hideStatusNavigationBar();
        // These defaults survive only when there is no intent; with an intent, a missing extra
        // becomes null, which the visibility helpers treat as shown for torch and album but hidden
        // for manual entry.
        String isShowTorch = "1";
        String isShowManuallyEnterBtn = "0";
        String isOnlyFromCamera = "1";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The extra is an ordinal into SupportType.values(); an out-of-range index throws,
                // is caught, and leaves the All default.
                mSupportType = SupportType.values()[intent.getIntExtra("supportType", SupportType.All.ordinal())];
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTimeout = intent.getLongExtra("timeout", DEFALUT_TIME);
            String timeoutTips = intent.getStringExtra("timeoutTips");
            if (timeoutTips != null) {
                mTimeoutTips = timeoutTips;
            }
            mAutoCancel = intent.getIntExtra("autoCancel", 0);
            isShowTorch = intent.getStringExtra("isShowTorch");
            isShowManuallyEnterBtn = intent.getStringExtra("isShowInput");
            isOnlyFromCamera = intent.getStringExtra("onlyFromCamera");
            mScanningTip = intent.getStringExtra("scanningTip");
        }
        setContentView(R.layout.layout_activity_zxing_scan_code);

        // Must run before any CameraManager.get() call made in onResume, updateSwitch or the click
        // handlers.
        CameraManager.init(getApplication());

        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_content);

        mInactivityTimer = new InactivityTimer(this);

        mClosedView = (ImageView) findViewById(R.id.iv_back_closed);
        mFlashView = (ImageView) findViewById(R.id.iv_flush);
        mInputCodeBtnView = (ImageView) findViewById(R.id.iv_input_code);
        ImageView albumImgView = (ImageView) findViewById(R.id.iv_album);

        mLvFlushView = (LinearLayout) findViewById(R.id.lv_flush_view);
        mLvManuallyEnterView = (LinearLayout) findViewById(R.id.lv_input_code_view);
        mLvAlbumImgView = (LinearLayout) findViewById(R.id.lv_album_img_view);

        // A non-empty scanningTip wins; otherwise the support type's own tip text is shown.
        mViewfinderView.setLabelText(TextUtils.isEmpty(mScanningTip) ? mSupportType.getTips() : mScanningTip);
        setViewIcon(mLvFlushView, isShowTorch);
        // The album row is keyed by the onlyFromCamera extra under the same rule as the torch:
        // empty or "1" shows it.
        setViewIcon(mLvAlbumImgView, isOnlyFromCamera);
        setSgowInputViewIcon(mLvManuallyEnterView, isShowManuallyEnterBtn);
        //闪光灯点击事件
        mFlashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                clickFlashlight(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //相册按钮点击事件
        albumImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                clickImage(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //手动输入按钮点击事件
        mInputCodeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showScanDialogView();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Close removes the pending timeout first, so no tip appears after leaving, then reports a
        // cancel before finishing.
        mClosedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (mActivityHandler != null) {
                    mActivityHandler.removeMessages(MESSAGE_WAIT);
                }
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                closePage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mIsHasSurface = false;

        // 获取Callback
        this.mCallback = ScanCodeBundleContainer.getInstance().getCallback();
        // Replaces the static handler with one bound to this instance and arms the first timeout,
        // 120000 ms by default.
        mActivityHandler = new ActivityHandler(this);
        mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 返回键：取消并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the close button and returns true, so the system does not finish the page
        // without onCancel being sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }
            if (mCallback != null) {
                mCallback.onCancel();
            }
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 给View设置显示隐藏
     */
    private void setViewIcon(LinearLayout linearLayout, String viewShow) {
        // Null, empty or "1" shows the row; any other value, such as "0", hides it.
        if (TextUtils.isEmpty(viewShow) || TextUtils.equals(viewShow, "1")) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 给输入View设置显示隐藏
     */
    private void setSgowInputViewIcon(LinearLayout linearLayout, String viewShow) {
        // The opposite default: null, empty or "0" hides the row, and a value such as "1" shows
        // it.
        if (TextUtils.isEmpty(viewShow) || TextUtils.equals(viewShow, "0")) {
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启activity
     */
    public static void launch(Context context, Bundle bundleExtra) {
        Intent intent = new Intent(context, ZXCaptureActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundleExtra);
        context.startActivity(intent);
    }

    /**
     * 关闭Activity页面
     */
    public static void closePage() {
        if (mActivityHandler == null) {
            return;
        }
        // The weak reference may already be cleared, and the isFinishing check keeps an already
        // finishing page from being finished a second time.
        ZXCaptureActivity zxCaptureActivity = mActivityHandler.reference.get();
        if (zxCaptureActivity != null && !zxCaptureActivity.isFinishing()) {
            ViewUtils.hideSoftKeyboard(zxCaptureActivity);
            zxCaptureActivity.finish();
        }
    }

    public static void closePageDelayed() {
        // Runs closePage 400 ms later on the static handler, which onCreate must already have set.
        mActivityHandler.postDelayed(() -> closePage(), 400);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        // Immersive flags are applied again on every restart, not only in onCreate.
        hideStatusNavigationBar();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Syncs the flash icon with CameraManager's current torch state.
        updateSwitch();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (mIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mIsVibrate = true;
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCaptureActivityHandler != null) {
            // Stops the decode handler before the camera driver is closed, and nulls it so
            // initCamera creates a new one.
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        CameraManager.get().closeDriver();
        CameraManager.get().closeFlash();
    }

    @Override
    protected void onDestroy() {

        if (mInactivityTimer != null) {
            mInactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Records activity with the inactivity timer, cancels the timeout and vibrates for 200 ms when
     * allowed. A vibration failure is only logged, so the result still reaches onScanResult.
     */
    public void handleDecode(Result rawResult) {

        if (mInactivityTimer != null) {
            mInactivityTimer.onActivity();
        }

        if (mActivityHandler != null) {
            mActivityHandler.removeMessages(MESSAGE_WAIT);
        }

        try {
            if (mIsVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_DURATION);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        onScanResult(rawResult);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from opening the camera twice.
        if (!mIsHasSurface) {
            mIsHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface instead of opening the camera on a
        // dead one.
        mIsHasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * Returns null between onPause and the next successful initCamera.
     */
    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();

    }

    /**
     * 转换结果集、然后回调给用户
     */
    public MaiaResult buildTargetResult(Result reuslt) {
        // A null ZXing result maps to null.
        if (reuslt == null) {
            return null;
        }
        MaiaResult result = new MaiaResult();
        result.setText(reuslt.getText());
        // Maps by ordinal, so MaiaBarcodeFormat must declare its constants in the same order as
        // ZXing's BarcodeFormat.
        result.setFormat(MaiaBarcodeFormat.values()[reuslt.getBarcodeFormat().ordinal()]);
        return result;
    }

    /**
     * 点击闪光灯
     */
    private void clickFlashlight(View view) {
        // Toggles the torch, then reads the new state back to pick the icon.
        CameraManager.get().switchFlash(this);
        updateSwitch();
    }

    /**
     * 点击相册
     */
    private void clickImage(View view) {
        choosePhoto(this);
    }

    private void showScanDialogView() {
        // The torch is turned off and its icon refreshed before the manual-entry dialog opens.
        if (CameraManager.get().getSwitch()) {
            CameraManager.get().closeFlash();
            updateSwitch();
        }
        ScanCodeDialogView.Builder builder = new ScanCodeDialogView.Builder(this);
        builder.setClickListener(new ScanCodeDialogView.DialogClickListener() {
            @Override
            public void onClickConfirm(String string) {
                // Empty input skips the callback but still reaches the close-or-resume step below.
                if (!TextUtils.isEmpty(string)) {
                    LogUtils.d("拿到输入的内容了....." + string);
                    if (mCallback != null) {
                        MaiaResult result = new MaiaResult();
                        result.setFormat(MaiaBarcodeFormat.MANUALLY_ENTER);
                        result.setText(string);
                        mCallback.onSuccess(result);
                    }
                } else {
                    LogUtils.d("输入内容为空.....");
                }
                // With mAutoCancel 0 the page closes after 400 ms; otherwise the camera and
                // decoder are set up again.
                if (mAutoCancel == 0) {
                    closePageDelayed();
                } else {
                    initScanFunction();
                }
            }

            @Override
            public void onClickCancel() {
                initScanFunction();
            }
        });
        mScanCodeDialogView = builder.show();
    }

    /**
     * Repeats onResume's camera start-up, without the flash icon refresh, so scanning resumes
     * after the dialog.
     */
    private void initScanFunction() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (mIsHasSurface) {
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mIsVibrate = true;
    }

    /**
     * 结果处理器
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d(hashCode() + "|" + requestCode + "|" + resultCode);

        switch (requestCode) {
            case CODE_PHOTO_CHOOSE:
                // No data means the picker returned nothing, so nothing is decoded.
                if (data == null) {
                    return;
                }
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected != null && !mSelected.isEmpty()) {
                    // Only the first URI is used; the picker is limited to one selection.
                    Uri uri = mSelected.iterator().next();
                    LogUtils.d("图片uri|" + uri);
                    String mPhotoPath = FileUtils.getRealFilePath(this, uri);
                    LogUtils.d("图片path|" + mPhotoPath);
                    if (StringUtils.isNotEmpty(mPhotoPath)) {
                        // Decodes the file in the background, restricted to the current support
                        // type.
                        QrCodeAsyncTask qrCodeTask = new QrCodeAsyncTask(ZXCaptureActivity.this, mPhotoPath, mSupportType);
                        qrCodeTask.execute();
                    } else {
                        MainThreadPostUtils.toast("选择文件路径为空");
                    }
                }
                break;
        }
    }

    private void updateSwitch() {
        boolean isOpen = CameraManager.get().getSwitch();
        LogUtils.i("@@@@@@@@@@@@@@@@@@|updateSwitch|" + isOpen);
        if (isOpen) {
            mFlashView.setImageResource(R.mipmap.ic_scan_code_flash_on);
        } else {
            mFlashView.setImageResource(R.mipmap.ic_scan_code_flash_off);
        }
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        // The torch is switched off whenever the page stops.
        boolean isOpen = CameraManager.get().getSwitch();
        if (isOpen) {
            CameraManager.get().closeFlash();
        }
    }


    /**
     * 扫描结果处理
     * 转换结果集,然后回调结果
     */
    private void onScanResult(Result result) {
        // A null result means nothing was decoded; it sends failure code 1001 with a tip worded
        // for QR codes when the support type is QR_CODE, and restarts the full timeout.
        if (result == null) {
            String tips = "无法识别图片中的条码";
            switch (mSupportType) {
                case QR_CODE:
                    tips = "无法识别图片中的二维码";
                    break;
                default:
                    break;
            }
            if (mCallback != null) {
                mCallback.onFail(1001, tips);
            }
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
                // Removing before sending leaves exactly one pending timeout, starting again from
                // the full mTimeout.
                mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
            }
            MainThreadPostUtils.toast(tips);
        } else {

            if (mCallback != null) {
                mCallback.onSuccess(buildTargetResult(result));
            }
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }

            // Closes right away only when mAutoCancel is 0; otherwise the page stays open.
            if (mAutoCancel == 0) {
                closePage();
            }

        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera throws, the method returns without a decode handler, and the page
        // stays open with no scanning and no callback.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Created at most once per open cycle; onPause nulls it for the next cycle.
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(this, QRCodeParser.getDecodeFormats(mSupportType), null);
        }
    }

    private void choosePhoto(FragmentActivity context) {
        // Picker limited to images and to one selection; its result comes back through
        // onActivityResult with CODE_PHOTO_CHOOSE.
        Matisse.from(context)
                .choose(MimeType.ofImage(), false)
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_PHOTO_CHOOSE);
    }

    private void showTimeoutTips() {
        // On a destroyed page the message is dropped and not re-armed, which ends the timeout
        // loop.
        if (ActivityUtils.isActivityDestroyed(this)) {
            mActivityHandler.removeMessages(MESSAGE_WAIT);
            return;
        }

        // The tip loops: when the toast's view detaches, another timeout is queued, so the tip
        // repeats every mTimeout plus toast time until a success or close removes it.
        MainThreadPostUtils.toast(mTimeoutTips, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mActivityHandler != null) {
                    mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
                }
            }
        });
    }


    /**
     * 隐藏状态栏和底部导航栏，全屏显示
     */
    private void hideStatusNavigationBar() {

        if (getWindow() == null) {
            return;
        }

        // The flags are set only on KITKAT and later, where IMMERSIVE_STICKY exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //全屏显示，隐藏状态栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//设置导航栏粘性，隐藏后会弹出临时状态栏。
        }
        // The window fullscreen flag is set on every API level, including those below KITKAT.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Static nested class with a weak reference, so delayed messages waiting in the queue do not
     * keep a finished page alive.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<ZXCaptureActivity> reference;

        ActivityHandler(ZXCaptureActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (reference == null) {
                return;
            }

            ZXCaptureActivity activity = reference.get();
            if (activity == null) {
                return;
            }

            // Every message sent here is the timeout; the delayed close is posted as a Runnable
            // and does not pass through handleMessage.
            activity.showTimeoutTips();

        }
    }

}
