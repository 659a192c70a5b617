/*
 * Shows a camera scanning page built on the HMS Scan Kit RemoteView and reports what it reads to
 * callbacks taken from ScanCodeBundleContainer. onCreate reads the intent options and positions
 * the scan box and the moving scan line from the same screen arithmetic. It also starts a one-shot
 * timeout and forwards every lifecycle step to RemoteView. Live results and images picked from the
 * album both go through handleResult, which calls callbackSuccess or callbackFail. Back presses
 * call callbackCancel. EventBus ScanStateMessage events pause or resume the camera, the line
 * animation and the timeout together. A static weak-reference handler lets closePage finish the
 * page.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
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
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.Glide4Engine;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.entity.ScanStateMessage;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.view.ScanCodeShadowView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基于华为扫码内核 RemoteView 的自定义扫码页面
 */
@Route(path = "/maia_scancode/page/capturehwcustom")
public class HWCustomCaptureActivity extends Activity {

    /**
     * Default timeout in milliseconds (120 s), used when the intent carries no "timeout" extra.
     */
    public static final long DEFALUT_TIME = 120000L;
    /**
     * Trace handle used by the NBS instrumentation hooks that wrap the lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;

    private RemoteView mRemoteView;
    private ImageView mFlushBtnView;
    /**
     * Delay before the handler reports a timeout; restarted with this full value whenever a resume
     * event arrives.
     */
    private long mTimeout = DEFALUT_TIME;
    private String mTimeoutTips = "无法识别，请重试";
    private FrameLayout mFrameLayout;
    private ImageView mScanView;
    private ScanCodeService.Callback mCallback;
    private List<ScanCodeService.Callback> mCallbackList;
    private ImageView mBackView;
    private TextView mAlbumView;

    /**
     * Static, so each onCreate replaces it and closePage reaches only the most recently created
     * page through its weak reference.
     */
    private static ActivityHandler mActivityHandler;
    public static final int MESSAGE_WAIT = 10002;
    private SupportType mSupportType = SupportType.All;
    //扫码框区域
    private ScanCodeShadowView mScanCodeView;
    //是否扫码后自动关闭： 0:否(默认)， 1:是
    private int mAutoCancel;
    //相册入口开关 "1"或空：显示(默认)，其他：隐藏
    private String mOnlyFromCamera = "1";
    /**
     * Flash button icons; the click handler shows index 1 after switching the light off and index
     * 0 after switching it on.
     */
    public static int IMG_RESOURCE[] = {R.mipmap.ic_scan_code_flash_on, R.mipmap.ic_scan_code_flash_off};

    //打开相册的requestCode
    public static final int REQUEST_CODE_PHOTO = 0x1113;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.maia_scancode_activity_capture);

        setFullScreen();

        mFrameLayout = findViewById(R.id.fl_rim);
        mScanView = findViewById(R.id.iv_scan);
        mScanCodeView = findViewById(R.id.scsv_scan_code_area);

        mCallback = ScanCodeBundleContainer.getInstance().getCallback();
        mCallbackList = ScanCodeBundleContainer.getInstance().getCallbackList();

        startAnimation();

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The int extra is used as an ordinal into SupportType; a value outside the enum
                // range throws, the catch swallows it, and mSupportType keeps All.
                mSupportType = SupportType.values()[intent.getIntExtra("supportType", SupportType.All.ordinal())];
            } catch (Exception e) {
                e.printStackTrace();
            }
            //扫码超时时间(ms),默认120s
            mTimeout = intent.getLongExtra("timeout", DEFALUT_TIME);
            //扫码超时提示信息
            String timeoutTips = intent.getStringExtra("timeoutTips");
            if (timeoutTips != null) {
                mTimeoutTips = timeoutTips;
            }

            // Only the value 1 makes handleResult finish the page after a successful scan; any
            // other value leaves it open.
            mAutoCancel = intent.getIntExtra("autoCancel", 0);
            //相册入口开关
            mOnlyFromCamera = intent.getStringExtra("onlyFromCamera");
        }

        mActivityHandler = new ActivityHandler(this);
        // Arms the single timeout; it fires once unless a resume event reschedules it, and back,
        // auto-cancel and pause events remove it.
        mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);


        mScanCodeView.setTipFrameTxt(mSupportType.getTipFrameTxt());


        //1.1 设备密度(适配用的)
        float scale = getResources().getDisplayMetrics().density;
        // Centres the square scan area horizontally, e.g. screen width 1080 and area 720 give left
        // = (1080 - 720) / 2 = 180.
        int left = (ScreenUtils.getScreenWidth() - (int)getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2;
        // Vertical centre shifted up by the status bar and title heights, e.g. height 2340, area
        // 720, status bar 80, title 150 give 810 - 80 - 150 = 580; startAnimation uses the same
        // offset so the scan line stays aligned with this box.
        int top = (int) ((ScreenUtils.getScreenHeight() - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) - ScreenUtils.getStatusBarHeight() - (int)getResources().getDimension(R.dimen.maia_scancode_title_height);
        //屏幕宽度/2+scan_code_area宽度/2
        int right = ScreenUtils.getScreenWidth() / 2 +  (int)getResources().getDimension(R.dimen.maia_scancode_scan_code_area) / 2;
        // Bottom is top plus one area height, e.g. 580 + 720 = 1300.
        int bottom = (int) getResources().getDimension(R.dimen.maia_scancode_scan_code_area) + top;

        //2.1将扫描框与预览流相结合，形成自定义扫描控件。init RemoteView
        Rect rect = new Rect();
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;

        // Chooses which symbologies RemoteView decodes inside the bounding box. QR_CODE restricts
        // it to QR codes. BAR_CODE passes FORMAT_UNKNOWN plus the explicit list, which includes
        // the 2D Aztec, Data Matrix and PDF417 types. All and any other value fall to the default
        // branch.
        switch (mSupportType) {
            case QR_CODE:
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
                break;
            case BAR_CODE:
                int[] otherTypes = new int[]{
                        HmsScan.AZTEC_SCAN_TYPE,
                        HmsScan.DATAMATRIX_SCAN_TYPE,
                        HmsScan.PDF417_SCAN_TYPE,
                        HmsScan.CODE39_SCAN_TYPE,
                        HmsScan.CODE93_SCAN_TYPE,
                        HmsScan.CODE128_SCAN_TYPE,
                        HmsScan.EAN13_SCAN_TYPE,
                        HmsScan.EAN8_SCAN_TYPE,
                        HmsScan.ITF14_SCAN_TYPE,
                        HmsScan.UPCCODE_A_SCAN_TYPE,
                        HmsScan.UPCCODE_E_SCAN_TYPE,
                        HmsScan.CODABAR_SCAN_TYPE,
                };
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect)
                        .setFormat(HmsScan.FORMAT_UNKNOWN, otherTypes).build();
                break;
            default:
                mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
                break;
        }

        mFlushBtnView = findViewById(R.id.flush_btn);

        // 设置闪光灯状态监听
        mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
            }
        });


        // Results can arrive after the page is torn down, so the destroyed check drops them before
        // any callback runs.
        mRemoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                //如果界面已经销毁
                if (ActivityUtils.isActivityDestroyed(HWCustomCaptureActivity.this)) {
                    return;
                }
                //check the result
                handleResult(result);
            }
        });
        // 　设置对应的生命周期
        mRemoteView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The preview fills the frame, and the scan box rect above limits decoding to the centred
        // area.
        mFrameLayout.addView(mRemoteView, params);

        setBackOperation();
        setPictureScanOperation();
        setFlashOperation();
        //注册EventBus
        EventBus.getDefault().register(this);


        NBSAppInstrumentation.activityCreateEndIns();
    }



    /**
     * A non-Activity context has no task to start into, so Android requires FLAG_ACTIVITY_NEW_TASK
     * in that case.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, HWCustomCaptureActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 关闭自定义的扫码页面
     */
    public static void closePage() {
        // Nothing to close when no page has been created yet.
        if (mActivityHandler == null) {
            return;
        }
        // The weak reference yields null once the activity has been collected. This path only
        // finishes the page: it leaves the timeout message in place and calls no callback.
        HWCustomCaptureActivity activity = mActivityHandler.reference.get();
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Wires the album entry, which opens the Matisse picker for one image. The picked file comes
     * back to onActivityResult under REQUEST_CODE_PHOTO.
     */
    private void setPictureScanOperation() {
        mAlbumView = findViewById(R.id.tv_album);
        mAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                /**
                 *
                 * 参数说明:
                 *
                 * choose():照片、视频的类型
                 * countable():true显示当前选是第几个，false将不显示数字
                 * maxSelectable():最多可选择的图片数量
                 * restrictOrientation():屏幕的方向，这个属性就不多说了，竖屏横屏什么的。
                 * thumbnailScale():缩略图
                 * theme():主题
                 * imageEngine():引入加载图片和gif的框架
                 * forResult():result的requestCode
                 *
                 */
                Matisse.from(HWCustomCaptureActivity.this)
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
            }
        });
        // An absent or empty option, or "1", shows the album entry; any other string hides it.
        if (TextUtils.isEmpty(mOnlyFromCamera) || TextUtils.equals(mOnlyFromCamera, "1")) {
            mAlbumView.setVisibility(View.VISIBLE);
        } else {
            mAlbumView.setVisibility(View.GONE);
        }
    }

    /**
     * 灯光处理
     */
    private void setFlashOperation() {
        mFlushBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // getLightStatus is read before switchLight toggles it, so the true branch turns
                // the light off and the false branch turns it on.
                if (mRemoteView.getLightStatus()) {
                    //开状态
                    mRemoteView.switchLight();
                    mFlushBtnView.setImageResource(IMG_RESOURCE[1]);
                } else {
                    //关状态
                    mRemoteView.switchLight();
                    mFlushBtnView.setImageResource(IMG_RESOURCE[0]);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 后退处理事件
     */
    private void setBackOperation() {
        mBackView = findViewById(R.id.iv_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Listeners hear onCancel before the page finishes, and the pending timeout is
                // removed so it cannot report a failure afterwards.
                callbackCancel();
                if (mActivityHandler != null) {
                    mActivityHandler.removeMessages(MESSAGE_WAIT);
                }
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // 　生命周期
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        mRemoteView.onStart();


        NBSAppInstrumentation.activityStartEndIns();
    }

    // 　生命周期
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        mRemoteView.onResume();


        NBSAppInstrumentation.activityResumeEndIns();
    }

    // 　生命周期
    @Override
    protected void onPause() {
        super.onPause();

        mRemoteView.onPause();
    }

    // 　生命周期
    @Override
    protected void onDestroy() {

        super.onDestroy();

        mRemoteView.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    // 　生命周期
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();

        mRemoteView.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than an OK from the album request, including a cancelled picker, ends
        // in the "empty path" toast with no callback.
        super.onActivityResult(requestCode, resultCode, data);
        //照片路径
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO) {
            List<Uri> selected = Matisse.obtainResult(data);
            if (null == selected || selected.isEmpty()) {
                MainThreadPostUtils.toast("选择文件路径为空");
                return;
            }
            // Only the first selected URI is used; the picker is limited to one image anyway.
            Uri mPhotoUri = selected.iterator().next();
            String path = FileUtils.getRealFilePath(this, mPhotoUri);


            if (StringUtils.isNotEmpty(path)) {
                // Decodes the file into a bitmap and runs a photo-mode analysis on it, separate
                // from the live RemoteView pipeline.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, NBSBitmapFactoryInstrumentation.decodeFile(path),
                        new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
                // A missing, empty or blank first result is routed as null so handleResult takes
                // its failure path: toast plus onFail with code 1001.
                if(hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())){
                    handleResult(hmsScans);
                }else{
                    handleResult(null);
                }
            } else {
                MainThreadPostUtils.toast("选择文件路径为空");
            }
        } else {
            MainThreadPostUtils.toast("选择文件路径为空");
        }
    }

    /**
     * 设置全屏
     */
    public void setFullScreen() {

        // From Lollipop on, the layout extends under a light status bar tinted with the title
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getResources().getColor(R.color.maia_scancode_title_bg));
        }
        // Pads the content view down by the app content top so the title bar is not drawn under
        // the status bar.
        Rect appRect = ScreenUtils.getAppContentRect(this);
        if(appRect != null) {
            ViewGroup contentViewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            contentViewGroup.setPadding(0, appRect.top, 0, 0);
        }
    }

    /**
     * 处理扫码结果
     *
     * @param obj
     */
    private void handleResult(HmsScan[] obj) {
        // Only the first decoded entry is used, and only if it has non-empty text; anything else
        // counts as a failure.
        if(obj != null && obj.length > 0 && obj[0] != null && !TextUtils.isEmpty(obj[0].getOriginalValue())){
            //返回扫码结果
            callbackSuccess(buildTargetResult(obj[0]));
            // With auto-cancel the timeout is removed before finishing; otherwise the camera keeps
            // scanning and later results call the callbacks again.
            if (mAutoCancel == 1) {
                if (mActivityHandler != null) {
                    mActivityHandler.removeMessages(MESSAGE_WAIT);
                }
                finish();
            }
        }else{
            String errorMessage = "无法识别图片中的条码";
            // The error text defaults to the barcode wording and switches to the QR wording only
            // for QR_CODE.
            switch (mSupportType) {
                case QR_CODE:
                    errorMessage = "无法识别图片中的二维码";
                    break;
            }
            MainThreadPostUtils.toast(errorMessage);
            callbackFail(1001,errorMessage);
        }
    }

    /**
     * 封装扫描结果
     *
     * @param scan
     * @return
     */
    private MaiaResult buildTargetResult(HmsScan scan) {
        // handleResult only calls this with a non-null scan, so the null return is not reached
        // from the shown paths.
        if(scan == null){
            return null;
        }
        MaiaResult maiaResult = new MaiaResult();
        maiaResult.setText(scan.getOriginalValue());
        //条码格式
        MaiaBarcodeFormat maiaBarcodeFormat = null;
        // Maps the Scan Kit type constant to MaiaBarcodeFormat; a type not listed here leaves the
        // format null on the result.
        if (scan.getScanType() == HmsScan.QRCODE_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.QR_CODE;
        } else if (scan.getScanType() == HmsScan.AZTEC_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.AZTEC;
        } else if (scan.getScanType() == HmsScan.DATAMATRIX_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.DATA_MATRIX;
        } else if (scan.getScanType() == HmsScan.PDF417_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.PDF_417;
        } else if (scan.getScanType() == HmsScan.CODE93_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_93;
        } else if (scan.getScanType() == HmsScan.CODE39_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_39;
        } else if (scan.getScanType() == HmsScan.CODE128_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODE_128;
        } else if (scan.getScanType() == HmsScan.EAN13_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.EAN_13;
        } else if (scan.getScanType() == HmsScan.EAN8_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.EAN_8;
        } else if (scan.getScanType() == HmsScan.ITF14_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.ITF;
        } else if (scan.getScanType() == HmsScan.UPCCODE_A_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.UPC_A;
        } else if (scan.getScanType() == HmsScan.UPCCODE_E_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.UPC_E;
        } else if (scan.getScanType() == HmsScan.CODABAR_SCAN_TYPE) {
            maiaBarcodeFormat = MaiaBarcodeFormat.CODABAR;
        }

        maiaResult.setFormat(maiaBarcodeFormat);

        return maiaResult;
    }

    /**
     * 监听返回键 即调用 callback.onCancel() 事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default back handling does not run after the
        // page has already called finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mActivityHandler != null) {
                mActivityHandler.removeMessages(MESSAGE_WAIT);
            }

            callbackCancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 执行扫码成功回调
     * @param maiaResult
     */
    private void callbackSuccess(MaiaResult maiaResult) {
        // The single callback and every non-null entry of the list are notified, in that order.
        if (mCallback != null) {
            mCallback.onSuccess(HWCustomCaptureActivity.this, maiaResult);
        }
        if (mCallbackList != null) {
            for (ScanCodeService.Callback callback : mCallbackList) {
                if(callback != null) {
                    callback.onSuccess(HWCustomCaptureActivity.this, maiaResult);
                }
            }

            //清除缓存的回调
            ScanCodeBundleContainer.getInstance().removeCallbacks();
        }
    }

    /**
     * 执行扫码失败回调
     * @param i
     * @param msg
     */
    private void callbackFail(int i, String msg) {
        if (mCallback != null) {
            mCallback.onFail(HWCustomCaptureActivity.this, i, msg);
        }

        if (mCallbackList != null) {
            // Codes seen in this class: 1001 for an unreadable result and 1002 for a timeout.
            for (ScanCodeService.Callback callback : mCallbackList) {
                if(callback != null){
                    callback.onFail(HWCustomCaptureActivity.this, i, msg);
                }
            }

            //清除缓存的回调
            ScanCodeBundleContainer.getInstance().removeCallbacks();
        }

    }

    /**
     * 执行扫码关闭事件
     */
    private void callbackCancel() {
        if (mCallback != null) {
            mCallback.onCancel();
        }

        if (mCallbackList != null) {
            for (ScanCodeService.Callback callback : mCallbackList) {
                if(callback != null){
                    callback.onCancel();
                }
            }

            //清除缓存的回调
            ScanCodeBundleContainer.getInstance().removeCallbacks();
        }
    }

    //开启动画
    private void startAnimation() {
        // Restarted on each resume event and cleared on pause, so the line moves only while the
        // camera is scanning.
        AnimationSet animationSet = new AnimationSet(true);
        //移动
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        // A self-relative Y delta of 1 moves the line down by its own height each 3000 ms cycle,
        // repeating forever.
        translateAnimation.setDuration(3000);
        //无限重复
        translateAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setFillAfter(true);//设置此效果能在动画执行完之后保持完成后的状态
        animationSet.addAnimation(translateAnimation);
        mScanView.startAnimation(animationSet); //开始动画

        //真实位置计算
        int screenHeight = ScreenUtils.getScreenHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        //设置布局
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mScanView.getLayoutParams();
        // Same horizontal centring as the scan box, so the line starts at the box's left edge.
        relativeParams.leftMargin = (int) ((screenWidth - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2);
        // Starts one area height above the scan box top and then adds the bottom padding, e.g. 580
        // - 720 + padding, so the line begins above the box.
        relativeParams.topMargin = (int) ((screenHeight - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) - ScreenUtils.getStatusBarHeight() - (int)getResources().getDimension(R.dimen.maia_scancode_title_height) - (int)getResources().getDimension(R.dimen.maia_scancode_scan_code_area) + (int)getResources().getDimension(R.dimen.maia_scancode_scan_line_padding_bottom);
    }

    //超时处理
    private void timeOut() {
        // A destroyed page only drops the pending message. A live page reports failure 1002 with
        // the configured tips but stays open, and no new timeout is scheduled.
        if (ActivityUtils.isActivityDestroyed(this)) {
            mActivityHandler.removeMessages(MESSAGE_WAIT);
        } else {
            callbackFail(1002, mTimeoutTips);
        }
    }

    //使用弱引用handler，防止handler内存泄漏
    private static class ActivityHandler extends Handler {

        /**
         * A weak reference, so a delayed timeout message does not keep a finished activity in
         * memory.
         */
        private WeakReference<HWCustomCaptureActivity> reference;

        ActivityHandler(HWCustomCaptureActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is treated as a timeout, because MESSAGE_WAIT is the only message this
            // class sends.
            if (reference == null) {
                return;
            }
            HWCustomCaptureActivity activity = reference.get();
            if (activity == null) {
                return;
            }

            activity.timeOut();
        }
    }

    /**
     * 接收ScanStateMessage
     * @param scanStateMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ScanStateMessage scanStateMessage) {
        // Type 0 resumes the camera, restarts the line animation and gives the timeout its full
        // duration again. Type 1 pauses the camera, stops the line and cancels the timeout. Other
        // types are ignored. Delivery is on the main thread between registration in onCreate and
        // unregistration in onDestroy.
        if(scanStateMessage != null){
            //恢复
            if(scanStateMessage.type == 0){
                mRemoteView.onResume();
                //开启动画
                startAnimation();

                if(mActivityHandler != null) {
                    mActivityHandler.removeMessages(MESSAGE_WAIT);
                    mActivityHandler.sendEmptyMessageDelayed(MESSAGE_WAIT, mTimeout);
                }
            }else if(scanStateMessage.type == 1){
                mRemoteView.onPause();
                //停止动画
                mScanView.clearAnimation();

                if(mActivityHandler != null) {
                    mActivityHandler.removeMessages(MESSAGE_WAIT);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Only the tracing hooks surround the framework call here; RemoteView needs no extra step
        // on restart because onStart follows.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();


        NBSAppInstrumentation.activityRestartEndIns();
    }
}
