/*
 * Runs a full-screen scanning page on the ScanKit RemoteView and reports each outcome through the
 * ScanCodeService.Callback taken from ScanCodeBundleContainer. onCreate reads the intent extras
 * into fields, builds the RemoteView for the requested SupportType with a centred bounding box,
 * wires the torch, back, manual-entry and album buttons, and arms a repeating timeout message on a
 * static ActivityHandler. Camera decodes, album images and typed codes all end in a callback
 * onSuccess, onFail or onCancel call, and the camera and album paths share handleResult. The page
 * closes after a result unless the autoCancel extra is non-zero, and every activity lifecycle
 * callback is forwarded to the RemoteView.
 */
package com.calsalia.app.maia.scancode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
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
import com.calsalia.app.maia.scancode.view.ScanCodeDialogView;
import com.calsalia.app.maia.scancode.view.ViewfinderView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 基于华为 ScanKit RemoteView 的扫码页面。
 */
@Route(path = "/maia_scancode/page/capturehw")
public class HWCaptureActivity extends Activity {

    /**
     * Starts the page with the given extras. A non-Activity context has no task for the new
     * activity to join, so the intent gets FLAG_ACTIVITY_NEW_TASK in that case.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent starter = new Intent(context, HWCaptureActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    /**
     * Request code given to the Matisse picker; onActivityResult matches it to recognise the album
     * result.
     */
    public static final int REQUEST_CODE_PHOTO = 4371;

    /**
     * Side of the square scan box in dp; onCreate multiplies it by the display density to get
     * pixels.
     */
    public static final int SCAN_FRAME_SIZE = 240;
    /**
     * The only message code sent to ActivityHandler. handleMessage does not check msg.what and
     * shows the timeout tip for any message it receives.
     */
    public static final int MESSAGE_WAIT = 10002;
    /**
     * Default idle timeout: 2 * 60 * 1000 = 120000 ms, used when the intent has no "timeout"
     * extra.
     */
    public static final long DEFALUT_TIME = 2 * 60 * 1000L;

    /**
     * No code in this class reads this field.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * 扫码的支持方式Type
     */
    private SupportType mSupportType;

    /**
     * Receives the success, failure and cancel outcomes. It may be null, so every call site checks
     * it first.
     */
    private ScanCodeService.Callback mCallback;

    /**
     * Delay in ms before the first timeout tip, and also the wait before each repeat.
     */
    private long mTimeout = DEFALUT_TIME;
    private String mTimeoutTips;
    /**
     * 0 closes the page after a result. Any other value keeps the page open, and after manual
     * entry scanning resumes.
     */
    private int mAutoCancel;
    private String mScanningTip;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Held in a static field, so closePage() and closePageDelayed() act on whichever activity the
     * most recent onCreate registered; closePage() does nothing before any onCreate.
     */
    private static ActivityHandler mActivityHandler;

    private FrameLayout mFrameLayout;
    private ImageView mBackBtn;
    private ImageView mImageBtn;
    private ImageView mInputCodeBtnView;
    private ImageView mFlushLightBtnView;
    private RemoteView mRemoteView;
    private ViewfinderView mViewfinderView;
    private LinearLayout mLvFlushView;
    private LinearLayout mLvInputCodeView;
    private LinearLayout mLvAlbumImgView;
    private ScanCodeDialogView mScanCodeDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        hideStatusNavigationBar();

        setContentView(R.layout.layout_activity_huawei_scan_code);

        // These defaults survive only when there is no intent. With an intent, each value is
        // replaced by its extra, which is null when the extra is missing; the visibility helpers
        // treat null like empty.
        String isShowTorch = "1", onlyFromCamera = "1", isShowInput = "0";

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The extra is a SupportType ordinal and defaults to All. An out-of-range ordinal
                // throws, and the exception is only printed here.
                mSupportType = SupportType.values()[intent.getIntExtra("supportType", SupportType.All.ordinal())];
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTimeout = intent.getLongExtra("timeout", DEFALUT_TIME);

            mTimeoutTips = intent.getStringExtra("timeoutTips");
            mAutoCancel = intent.getIntExtra("autoCancel", 0);

            isShowTorch = intent.getStringExtra("isShowTorch");
            isShowInput = intent.getStringExtra("isShowInput");
            onlyFromCamera = intent.getStringExtra("onlyFromCamera");
            mScanningTip = intent.getStringExtra("scanningTip");
        }

        // The callback is read from the shared container once, so a callback registered there
        // later is not seen by this page.
        mCallback = ScanCodeBundleContainer.getInstance().getCallback();

        // Replacing the static handler points closePage at this newest instance. The first timeout
        // fires mTimeout ms from now.
        mActivityHandler = new ActivityHandler(this);
        mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Box side in px: 240 dp at density 3.0 gives 720 px. The rect centres the box, e.g. on a
        // 1080x2340 px screen: left 540-360=180, right 900, top 1170-360=810, bottom 1530.
        int mScanFrameSize = (int) (SCAN_FRAME_SIZE * dm.density);
        // 设置扫描框，可选
        Rect rect = new Rect();
        rect.left = mScreenWidth / 2 - mScanFrameSize / 2;
        rect.right = mScreenWidth / 2 + mScanFrameSize / 2;
        rect.top = mScreenHeight / 2 - mScanFrameSize / 2;
        rect.bottom = mScreenHeight / 2 + mScanFrameSize / 2;

        // QR_CODE limits decoding to QR codes, and BAR_CODE limits it to the twelve formats
        // listed. Any other type passes 0 as the format.
        switch (mSupportType) {
            case QR_CODE:
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
                break;
            case BAR_CODE:
                int[] formatArrays = new int[]{HmsScan.AZTEC_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE,
                        HmsScan.PDF417_SCAN_TYPE, HmsScan.CODE39_SCAN_TYPE, HmsScan.CODE93_SCAN_TYPE, HmsScan.CODE128_SCAN_TYPE,
                        HmsScan.EAN13_SCAN_TYPE, HmsScan.EAN8_SCAN_TYPE, HmsScan.ITF14_SCAN_TYPE, HmsScan.UPCCODE_A_SCAN_TYPE,
                        HmsScan.UPCCODE_E_SCAN_TYPE, HmsScan.CODABAR_SCAN_TYPE};
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.FORMAT_UNKNOWN, formatArrays).build();
                break;
            default:
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
                break;
        }

        mFrameLayout = findViewById(R.id.rim);
        mFlushLightBtnView = findViewById(R.id.flush_btn);
        mBackBtn = findViewById(R.id.back_img);
        mImageBtn = findViewById(R.id.album_img_btn);
        mViewfinderView = findViewById(R.id.viewfinder_content);
        mInputCodeBtnView = findViewById(R.id.input_code_btn);

        // A non-empty scanningTip extra replaces the default tip text of the support type.
        mViewfinderView.setLabelText(TextUtils.isEmpty(mScanningTip) ? mSupportType.getTips() : mScanningTip);

        mLvFlushView = findViewById(R.id.lv_flush_view);
        mLvInputCodeView = findViewById(R.id.lv_input_code_view);
        mLvAlbumImgView = findViewById(R.id.lv_album_img_view);

        // The torch and album rows are shown when their flag is null, empty or "1", and hidden
        // otherwise.
        setViewIcon(mLvFlushView, isShowTorch);
        setViewIcon(mLvAlbumImgView, onlyFromCamera);
        // The input row uses the opposite default: null, empty or "0" hides it, so manual entry
        // stays off unless the extra turns it on.
        setShowInputViewIcon(mLvInputCodeView, isShowInput);

        //开启/关闭 闪光灯
        mFlushLightBtnView.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // switchLight toggles the torch, and the icon is then set to match the new state: a
            // torch that was lit gets the off icon.
            if (mRemoteView.getLightStatus()) {
                mRemoteView.switchLight();
                mFlushLightBtnView.setImageResource(R.mipmap.ic_scan_code_flash_off);
            } else {
                mRemoteView.switchLight();
                mFlushLightBtnView.setImageResource(R.mipmap.ic_scan_code_flash_on);
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        //返回按钮
        mBackBtn.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Removes the pending timeout so no tip toast appears while the page closes.
            if (null != mActivityHandler) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }
            if (null != mCallback) {
                mCallback.onCancel();
            }
            closePage();
            NBSActionInstrumentation.onClickEventExit();
        });

        //手动输入条形码
        mInputCodeBtnView.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            showScanDialogView();
            NBSActionInstrumentation.onClickEventExit();
        });

        //打开系统图库
        mImageBtn.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Opens the picker for one image only. The chosen image comes back to onActivityResult
            // under REQUEST_CODE_PHOTO.
            Matisse.from(HWCaptureActivity.this)
                    .choose(MimeType.ofImage(), false)
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new Glide4Engine())
                    .forResult(REQUEST_CODE_PHOTO);
            NBSActionInstrumentation.onClickEventExit();
        });

        // This callback only makes the torch button visible; it never hides it.
        mRemoteView.setOnLightVisibleCallback(visible -> {
            if (visible) {
                mFlushLightBtnView.setVisibility(View.VISIBLE);
            }
        });

        //设置回调，扫码成功结果在Activity的回调中处理
        mRemoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // A result that arrives after the activity is destroyed is dropped, so no callback
                // or close runs for a dead page.
                if (ActivityUtils.isActivityDestroyed(HWCaptureActivity.this)) {
                    return;
                }
                handleResult(result);
            }
        });

        //管理Activity的生命周期
        mRemoteView.onCreate(savedInstanceState);

        // Add the customized view to the current page.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The RemoteView fills the rim container and is added only after all of its callbacks are
        // set.
        mFrameLayout.addView(mRemoteView, params);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    //输入二维码的弹窗
    private void showScanDialogView() {

        // Scanning is paused while the dialog is open. Confirm then either closes the page or
        // resumes scanning, and cancel resumes scanning.
        mRemoteView.onPause();

        ScanCodeDialogView.Builder builder = new ScanCodeDialogView.Builder(this);

        builder.setClickListener(new ScanCodeDialogView.DialogClickListener() {
            @Override
            public void onClickConfirm(String inputString) {
                // Empty input reports nothing to the callback, but still reaches the
                // close-or-resume step below.
                if (!TextUtils.isEmpty(inputString)) {
                    LogUtils.d("拿到输入的内容了....." + inputString);

                    if (mCallback != null) {
                        MaiaResult maiaResult = new MaiaResult();
                        // A typed code carries the MANUALLY_ENTER format instead of a scanned
                        // format.
                        maiaResult.setFormat(MaiaBarcodeFormat.MANUALLY_ENTER);
                        maiaResult.setText(inputString);
                        mCallback.onSuccess(maiaResult);
                    }
                } else {
                    LogUtils.d("输入内容为空.....");

                }
                // With autoCancel 0 the page closes after a 400 ms delay. Otherwise the camera
                // resumes so another code can be read.
                if (mAutoCancel == 0) {
                    closePageDelayed();
                } else {
                    mRemoteView.onResume();
                }
            }

            @Override
            public void onClickCancel() {
                mRemoteView.onResume();
            }
        });

        mScanCodeDialogView = builder.show();

    }

    /**
     * Finishes the activity the static handler last referenced, unless it is already finishing or
     * has been collected. Callers that cancel the timeout do so before they call this.
     */
    public static void closePage() {
        if (mActivityHandler == null) {
            return;
        }
        HWCaptureActivity activity = mActivityHandler.reference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Defers closePage by 400 ms on the static handler. A posted Runnable is dispatched through
     * the message callback rather than handleMessage, so it does not show the timeout tip.
     */
    public static void closePageDelayed() {
        mActivityHandler.postDelayed(() -> {
            HWCaptureActivity.closePage();
        }, 400L); //收起  默认400毫秒
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();
        // Applies full-screen mode again each time the page returns from the stopped state.
        hideStatusNavigationBar();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Sets the row to VISIBLE for a null, empty or "1" flag and to GONE for any other value. It is
     * used for both the torch row and the album row.
     */
    private void setViewIcon(LinearLayout layout, String isShowTorch) {
        if (TextUtils.isEmpty(isShowTorch) || TextUtils.equals(isShowTorch, "1")) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row only for a non-empty flag other than "0".
     */
    private void setShowInputViewIcon(LinearLayout layout, String isShowInput) {
        if (TextUtils.isEmpty(isShowInput) || TextUtils.equals(isShowInput, "0")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }


    private void handleResult(HmsScan[] result) {
        // A result counts as valid only when its first entry is non-null and has non-empty text.
        // Any later entries are ignored.
        if (result != null && result.length > 0 && null != result[0] && !TextUtils.isEmpty(result[0].getOriginalValue())) {
            if (mCallback != null) {
                mCallback.onSuccess(buildTargetResult(result[0]));
            }
            // Success stops the timeout and does not re-arm it, even when autoCancel keeps the
            // page open.
            if (null != mActivityHandler) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }

            if (mAutoCancel == 0) {
                closePage();
            }
        } else {

            // The failure text uses the barcode wording by default and switches to the QR wording
            // only for QR_CODE. 1001 is the code passed to onFail.
            String feedback = "无法识别图片中的条码";

            switch (mSupportType) {
                case QR_CODE:
                    feedback = "无法识别图片中的二维码";
                    break;
            }

            if (null != mCallback) {
                mCallback.onFail(1001, feedback);
            }
            // Failure restarts the idle countdown: the old message is removed and a new one is due
            // mTimeout ms later, e.g. 120000 ms with the default.
            if (null != mActivityHandler) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
                mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
            }
            MainThreadPostUtils.toast(feedback);
        }

    }

    /**
     * Copies the decoded text and maps the ScanKit scan type to a MaiaBarcodeFormat through
     * thirteen branches. A scan type matching none of them leaves the format null, and a null
     * input returns null.
     */
    private MaiaResult buildTargetResult(HmsScan hmsScan) {
        if (null == hmsScan) {
            return null;
        }
        MaiaResult maiaResult = new MaiaResult();
        maiaResult.setText(hmsScan.getOriginalValue());
        MaiaBarcodeFormat maiaBarcodeFormat = null;
        if (hmsScan.getScanType() == HmsScan.QRCODE_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.QR_CODE;
        } else if (hmsScan.getScanType() == HmsScan.AZTEC_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.AZTEC;
        } else if (hmsScan.getScanType() == HmsScan.DATAMATRIX_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.DATA_MATRIX;
        } else if (hmsScan.getScanType() == HmsScan.PDF417_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.PDF_417;
        } else if (hmsScan.getScanType() == HmsScan.CODE93_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_93;
        } else if (hmsScan.getScanType() == HmsScan.CODE39_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_39;
        } else if (hmsScan.getScanType() == HmsScan.CODE128_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_128;
        } else if (hmsScan.getScanType() == HmsScan.EAN13_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.EAN_13;
        } else if (hmsScan.getScanType() == HmsScan.EAN8_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.EAN_8;
        } else if (hmsScan.getScanType() == HmsScan.ITF14_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.ITF;
        } else if (hmsScan.getScanType() == HmsScan.UPCCODE_A_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.UPC_A;
        } else if (hmsScan.getScanType() == HmsScan.UPCCODE_E_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.UPC_E;
        } else if (hmsScan.getScanType() == HmsScan.CODABAR_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODABAR;
        }
        maiaResult.setFormat(maiaBarcodeFormat);

        return maiaResult;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key acts like the back button: it stops the timeout, reports onCancel,
        // closes the page and returns true, so the default back handling does not run. Other keys
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != mActivityHandler) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }
            if (null != mCallback) {
                mCallback.onCancel();
            }
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Each RemoteView lifecycle call is wrapped so that any Throwable it throws is swallowed
        // and the activity's own lifecycle still completes.
        try {
            mRemoteView.onStart();
        } catch (Throwable e) {
            // ignored
        }

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

        super.onResume();
        try {
            mRemoteView.onResume();
        } catch (Throwable e) {
            // ignored
        }

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mRemoteView.onPause();
        } catch (Throwable e) {
            // ignored
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mRemoteView.onDestroy();
        } catch (Throwable e) {
            // ignored
        }

    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());

        super.onStop();
        try {
            mRemoteView.onStop();
        } catch (Throwable e) {
            // ignored
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every other outcome, including a cancelled picker, only shows the empty-path toast. The
        // callback is not called and the timer is not changed.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && !uris.isEmpty()) {
                // Only the first URI is used; the picker allows one selection.
                Uri uri = uris.iterator().next();

                // 调用扫码接口，扫描获取图像二维码结果
                String path = FileUtils.getRealFilePath(this, uri);
                // The URI is first turned into a file path. A null or empty path stops here with a
                // toast and no callback.
                if (!StringUtils.isNotEmpty(path)) {
                    MainThreadPostUtils.toast("选择文件路径为空");
                    return;
                }
                // The file is decoded into a bitmap and scanned in photo mode. The options set no
                // format, unlike the camera path, which is limited by mSupportType.
                HmsScan[] result = ScanUtil.decodeWithBitmap(HWCaptureActivity.this,
                        NBSBitmapFactoryInstrumentation.decodeFile(path),
                        new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());

                // Uses the same validity test as handleResult. An invalid result is passed on as
                // null, so handleResult takes its failure branch: onFail, a timer reset and a
                // toast.
                if (result != null && result.length > 0 && null != result[0] && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    handleResult(result);
                } else {
                    handleResult(null);
                }

            } else {
                MainThreadPostUtils.toast("选择文件路径为空");
                return;
            }
        } else {
            MainThreadPostUtils.toast("选择文件路径为空");
            return;
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending timeout message does not keep a
     * closed page reachable. Every message it handles shows the timeout tip.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<HWCaptureActivity> reference;

        ActivityHandler(HWCaptureActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }

            HWCaptureActivity activity = reference.get();
            // The activity may already have been collected when a delayed message arrives. In that
            // case the message is dropped and the repeat cycle ends.
            if (activity == null) {
                return;
            }

            activity.showTimeoutTips();
        }
    }

    /**
     * Shows mTimeoutTips as a toast and schedules the next MESSAGE_WAIT when the toast view
     * detaches. The tip therefore repeats about every mTimeout ms plus the toast's display time,
     * until the message is removed.
     */
    private void showTimeoutTips() {
        // On a destroyed activity, pending timeout messages are removed and no toast is shown,
        // which stops the repeat cycle.
        if (ActivityUtils.isActivityDestroyed(HWCaptureActivity.this)) {
            if (null != mActivityHandler) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }
            return;
        }
        MainThreadPostUtils.toast(mTimeoutTips, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                if (null != mActivityHandler) {
                    mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
                }
            }
            @Override
            public void onViewAttachedToWindow(View v) {
            }
        });
    }

    /**
     * Hides the status and navigation bars. The system UI flags are set only on API 19 and above,
     * where IMMERSIVE_STICKY exists; FLAG_FULLSCREEN is set on every version.
     */
    private void hideStatusNavigationBar() {
        if (getWindow()==null){
            return;
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
