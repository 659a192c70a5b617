/*
 * Opens the scanning page after hiding the soft keyboard and checking camera and storage
 * permissions, and renders barcode bitmaps in the background. Every openPage overload fills in
 * defaults and ends in the nine-argument version, which packs the options into a Bundle and hands
 * it to JumpUtils.launch only once all permissions are granted. Denied permissions are reported
 * through the callback held by ScanCodeBundleContainer, which the register, add, remove and clear
 * methods also manage. buildBitmap maps the app's format to an HMS scan type on an executor thread
 * and posts the outcome back through MainThreadPostUtils. Pause and resume are broadcast as
 * ScanStateMessage events on the default EventBus.
 */
package com.calsalia.app.maia.scancode.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.common.scancode.MaiaBarcodeFormat;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.BuildBitmapOption;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.entity.ScanStateMessage;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.JumpUtils;
import com.calsalia.app.maia.scancode.util.ViewUtils;
import com.tbruyelle.rxpermissions3.Permission;

import org.greenrobot.eventbus.EventBus;

@Route(path = BaseConstant.ServicePath.SERVICE_SCAN_CODE)
public class ScanCodeServiceImpl implements ScanCodeService {

    private static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PERMISSION_CAMERA="android.permission.CAMERA";
    /**
     * These are requested together, and the scan page is launched only when every entry here is
     * granted.
     */
    private static final String[] PERMISSIONS = new String[]{PERMISSION_WRITE_STORAGE, PERMISSION_READ_STORAGE, PERMISSION_CAMERA};

    /**
     * Defaults the support type to SupportType.All; the remaining defaults come from the
     * three-argument overload below.
     */
    @Override
    public void openPage(LibraryType libraryType, String onlyFromCamera) {
        openPage(libraryType, SupportType.All, onlyFromCamera);
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType) {
        openPage(libraryType, supportType, "1");//默认只能相机获取
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, String onlyFromCamera) {
        // Supplies a 120-second timeout and the default timeout tip; seconds are turned into
        // milliseconds only in the nine-argument overload.
        openPage(libraryType, supportType, 120/*s*/, "无法识别，请重试", onlyFromCamera);
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout/*s*/, String timeoutTips) {
        openPage(libraryType, supportType, timeout, timeoutTips, "1");//默认只能相机获取
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout/*s*/, String timeoutTips, String onlyFromCamera) {
        // When the caller gives no autoCancel value, 0 is passed.
        openPage(libraryType, supportType, timeout, timeoutTips, 0, onlyFromCamera);
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel) {
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, "1");//默认只能相机获取
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel, String onlyFromCamera) {
        // Defaults isShowTorch to "1" and isShowInput to "0"; these flags travel as strings, not
        // booleans.
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, onlyFromCamera, "1", "0");
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel, String onlyFromCamera, String isShowTorch, String isShowInput) {
        // Uses the support type's own tips as the scanning tip; the next overload falls back to
        // the same tips if this value is empty.
        openPage(libraryType, supportType, timeout, timeoutTips, autoCancel, onlyFromCamera, isShowTorch, isShowInput, supportType.getTips());
    }

    @Override
    public void openPage(LibraryType libraryType, SupportType supportType, int timeout, String timeoutTips, int autoCancel, String onlyFromCamera, String isShowTorch, String isShowInput, String scanningTip) {
        // The page is launched from whichever activity is on top. The callback is read once here,
        // so a permission denial that arrives later is reported to the callback present at call
        // time.
        final Activity activity = TopActivityProvider.getInstance().getTopActivity();
        final Callback mCallback = ScanCodeBundleContainer.getInstance().getCallback();
        // Returns without launching anything or reporting to the callback when the top activity
        // counts as destroyed.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Hides the soft keyboard if an EditText is found in the window's view tree, so the
        // keyboard does not stay open while the scan page opens.
        View view = activity.getWindow().getDecorView();
        if (view instanceof ViewGroup) {
            EditText editText = ViewUtils.findEditText((ViewGroup)view);
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) GlobalConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
        final Bundle bundle = new Bundle();
        // A null supportType or libraryType falls back to All or HUAWEI, and both are stored by
        // enum ordinal, so reordering either enum changes what the page reads back. libraryType is
        // stored with putLong and supportType with putInt, so the page has to read each with the
        // matching getter.
        bundle.putInt("supportType", supportType == null ? SupportType.All.ordinal() : supportType.ordinal());
        bundle.putLong("libraryType", libraryType == null ? LibraryType.HUAWEI.ordinal() : libraryType.ordinal());
        // Seconds become milliseconds in long arithmetic, so the default 120 becomes 120000, and
        // the 1000L keeps large values from overflowing int.
        bundle.putLong("timeout", timeout * 1000L/*s转为毫秒*/);
        bundle.putString("timeoutTips", timeoutTips);
        bundle.putInt("autoCancel", autoCancel);
        bundle.putString("isShowTorch", isShowTorch);
        bundle.putString("onlyFromCamera",onlyFromCamera);
        bundle.putString("isShowInput",isShowInput);
        // An empty or null scanningTip is replaced by the support type's tips, or by All's tips
        // when supportType is null.
        bundle.putString("scanningTip", TextUtils.isEmpty(scanningTip) ? (supportType == null ? SupportType.All.getTips() : supportType.getTips()) : scanningTip);

        // A FragmentActivity goes through PermissionProvider with per-permission callbacks, and
        // the page is launched only from grantAll.
        if (activity instanceof FragmentActivity) {
            PermissionProvider.getInstance().reqPermissions((FragmentActivity)activity, new PermissionProvider.ReqPermissionsResult() {
                @Override
                public void granted(@NonNull Permission permission, int grantedCount, int totalCount, int all) {
                    // A partial grant is only logged; it neither launches the page nor reports a
                    // failure.
                    LogUtils.d(grantedCount + "|" + totalCount + "|" + all);
                }

                @Override
                public void grantAll() {
                    // Uses the same null fallback to HUAWEI as the Bundle, so the launched library
                    // matches the one that was stored.
                    JumpUtils.launch(activity, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
                }

                @Override
                public void denied(@NonNull Permission permission, int deniedCount, int totalCount, int all) {
                    // A plain denial and a "don't ask again" denial both end in the same failure
                    // report.
                    doDeni(permission.name, mCallback);
                }

                @Override
                public void deniedAlways(@NonNull Permission permission, int deniedCount, int totalCount, int all) {
                    //勾选不再提示
                    doDeni(permission.name, mCallback);
                }
            }, PERMISSIONS);
        }else {
            // Without a FragmentActivity, permissions are checked one at a time. The first missing
            // one is requested with request code 0 and the method returns, so this call does not
            // open the page after the user answers.
            if (activity instanceof Activity) {
                for (String permission : PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
                        return;
                    }
                }
                // Reached only when every permission in PERMISSIONS is already granted.
                JumpUtils.launch(activity, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
            }
        }
    }

    /**
     * Reports code 2002 to the captured callback if there is one and always shows a toast, so the
     * user is told even when no callback is registered.
     */
    private void doDeni(String permission, Callback callback) {
        if (callback != null) {
            callback.onFail(2002, "相机或存储权限未打开");
        }
        MainThreadPostUtils.toast("请开启相机和存储权限");
        LogUtils.d(permission);
    }



    /**
     * This is the shortest form, giving all barcode types and camera-only input through the
     * SupportType overload chain.
     */
    @Override
    public void openPage() {
        openPage(SupportType.All, "1");
    }

    @Override
    public void openPage(LibraryType libraryType) {
        // Passes camera-only "1" and lets the LibraryType chain supply SupportType.All, 120
        // seconds and the other defaults.
        openPage(libraryType, "1");
    }

    @Override
    public void openPage(SupportType supportType) {
        openPage(supportType, "1");
    }

    @Override
    public void openPage(SupportType supportType, String onlyFromCamera) {
        // Uses the same 120-second timeout and tip as the LibraryType chain, with HUAWEI filled in
        // further down.
        openPage(supportType, 120/*s*/, "无法识别，请重试", onlyFromCamera);
    }

    @Override
    public void openPage(SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput) {
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, supportType.getTips());
    }

    @Override
    public void openPage(SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, int autoCancel) {
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, autoCancel, supportType.getTips());
    }

    @Override
    public void openPage(SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, String scanningTip) {
        openPage(supportType, onlyFromCamera, isShowTorch, isShowInput, 0, scanningTip);
    }

    @Override
    public void openPage(SupportType supportType, String onlyFromCamera, String isShowTorch, String isShowInput, int autoCloseTime, String scanningTip) {
        // The autoCloseTime argument is passed in the autoCancel position, so it ends up under the
        // autoCancel key in the Bundle.
        openPage(LibraryType.HUAWEI, supportType, 120, "无法识别，请重试", autoCloseTime, onlyFromCamera, isShowTorch, isShowInput, scanningTip);
    }

    @Override
    public void openPage(SupportType supportType, int timeout/*s*/, String timeoutTips) {
        // Fixes the library to HUAWEI; the timeout is still in seconds at this point.
        openPage(LibraryType.HUAWEI, supportType, timeout, timeoutTips, "1");//默认只能相机获取
    }

    @Override
    public void openPage(SupportType supportType, int timeout, String timeoutTips, String onlyFromCamera) {
        openPage(LibraryType.HUAWEI, supportType, timeout, timeoutTips, onlyFromCamera);
    }

    @Override
    public void buildBitmap(final String content, final MaiaBarcodeFormat barcodeFormat, final BuildBitmapCallback callback) {
        // Uses the default option that BuildBitmapOption.create derives from the format.
        buildBitmap(content, barcodeFormat, BuildBitmapOption.create(barcodeFormat), callback);
    }

    @Override
    public void buildBitmap(final String content, final MaiaBarcodeFormat barcodeFormat, final BuildBitmapOption option, final BuildBitmapCallback callback) {
        // The work runs on the executor so encoding stays off the calling thread, and results are
        // posted back through MainThreadPostUtils.
        ExecutorUtils.submit(new Runnable() {
            @Override
            public void run() {
                // Empty or null content fails with 1001 before the format is looked at.
                if (TextUtils.isEmpty(content)) {
                    notifyFail(1001, "Content is empty");
                    return;
                }

                // Translates the app's format enum into an HMS scan type kept as a string, which
                // Integer.parseInt turns back into an int for ScanUtil.
                String type = null;
                if (barcodeFormat == MaiaBarcodeFormat.QR_CODE) {
                    type = String.valueOf(HmsScan.QRCODE_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.AZTEC) {
                    type = String.valueOf(HmsScan.AZTEC_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.DATA_MATRIX) {
                    type = String.valueOf(HmsScan.DATAMATRIX_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.PDF_417) {
                    type = String.valueOf(HmsScan.PDF417_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_93) {
                    type = String.valueOf(HmsScan.CODE93_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_39) {
                    type = String.valueOf(HmsScan.CODE39_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODE_128) {
                    type = String.valueOf(HmsScan.CODE128_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.EAN_13) {
                    type = String.valueOf(HmsScan.EAN13_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.EAN_8) {
                    type = String.valueOf(HmsScan.EAN8_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.ITF) {
                    type = String.valueOf(HmsScan.ITF14_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.UPC_A) {
                    type = String.valueOf(HmsScan.UPCCODE_A_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.UPC_E) {
                    type = String.valueOf(HmsScan.UPCCODE_E_SCAN_TYPE);
                } else if (barcodeFormat == MaiaBarcodeFormat.CODABAR) {
                    type = String.valueOf(HmsScan.CODABAR_SCAN_TYPE);
                }

                // Any format without a branch above leaves type null and fails with 1002.
                if (TextUtils.isEmpty(type)) {
                    notifyFail(1002, "The type  of " + barcodeFormat.toString() + " is not supported");
                    return;
                }

                try {
                    HmsBuildBitmapOption hmsBuildBitmapOption;
                    // A logo bitmap is set only when the option carries one; otherwise the two
                    // builders set the same background color, color and margin.
                    if (option.getBitmap() != null) {
                        hmsBuildBitmapOption = new HmsBuildBitmapOption.Creator()
                                .setBitmapBackgroundColor(option.getBackgroundColor())
                                .setBitmapColor(option.getColor())
                                .setBitmapMargin(option.getMargin())
                                .setQRLogoBitmap(option.getBitmap())
                                .create();
                    } else {
                        hmsBuildBitmapOption = new HmsBuildBitmapOption.Creator()
                                .setBitmapBackgroundColor(option.getBackgroundColor())
                                .setBitmapColor(option.getColor())
                                .setBitmapMargin(option.getMargin())
                                .create();
                    }
                    // Width and height come from the option. A null result fails with 1003, and an
                    // exception from the builder or ScanUtil fails with 1004 carrying its message,
                    // which may be null.
                    Bitmap bitmap = ScanUtil.buildBitmap(content, Integer.parseInt(type), option.getWidth(), option.getHeight(), hmsBuildBitmapOption);
                    if (bitmap != null) {
                        notifySuccess(bitmap);
                    } else {
                        notifyFail(1003, "Create bitmap failed");
                    }
                } catch (Exception e) {
                    notifyFail(1004, e.getMessage());
                }
            }

            // Runs the success callback on the main thread and skips it when the callback is null.
            private void notifySuccess(final Bitmap bitmap) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }

            // Failure counterpart of notifySuccess. The codes tell which step failed: 1001 for
            // empty content, 1002 for an unsupported format, 1003 for a null bitmap and 1004 for
            // an exception.
            private void notifyFail(final int code, final String message) {
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(code, message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void registerCallback(Callback callback) {
        // Callback storage lives in ScanCodeBundleContainer, and openPage reads it back through
        // getCallback when reporting a permission denial.
        ScanCodeBundleContainer.getInstance().registerCallback(callback);
    }

    @Override
    public void addCallback(Callback callback) {
        ScanCodeBundleContainer.getInstance().addCallback(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        ScanCodeBundleContainer.getInstance().addRemoveCallback(callback);
    }

    @Override
    public void clearCallback() {
        ScanCodeBundleContainer.getInstance().clearCallback();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void onResumeScan() {
        ScanStateMessage message = new ScanStateMessage();
        // 0: 恢复扫码
        message.type = 0;
        // Posted to any subscriber on the default EventBus; nothing here checks that a scan page
        // is listening.
        EventBus.getDefault().post(message);

    }

    @Override
    public void onPauseScan() {
        // Same event class as onResumeScan, differing only in the type value.
        ScanStateMessage message = new ScanStateMessage();
        // 1: 暂停扫码
        message.type = 1;
        EventBus.getDefault().post(message);
    }

    @Override
    public void closePage(LibraryType libraryType) {
        // Closing is handed to JumpUtils and keyed by library type, since no page handle is kept
        // in this class.
        JumpUtils.closePage(libraryType);
    }

}
