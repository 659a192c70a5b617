/*
 * A short-lived activity that passes a scan request on: it copies the incoming extras and decodes
 * the library type. On API 23 and above it makes sure storage and camera permissions are granted,
 * then calls JumpUtils.launch. It finishes itself 500 ms after that launch, or after a refusal. If
 * permissions are refused, it reports a failure through the callback taken from
 * ScanCodeBundleContainer and shows a toast instead of launching. The lifecycle overrides wrap
 * their super calls in tracing hooks.
 */
package com.calsalia.app.maia.scancode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.JumpUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

public class TempActivity extends FragmentActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires for
     * starting an activity from such a context.
     */
    public static void launch(Context context, Bundle bundle, LibraryType libraryType) {
        Intent intent = new Intent(context, TempActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        // The library type travels as its ordinal, and onCreate turns it back with
        // values()[index]. A null type is sent as the same default constant that onCreate falls
        // back to.
        intent.putExtra("libraryType", libraryType == null ? LibraryType.HUAWEI.ordinal() : libraryType.ordinal());
        context.startActivity(intent);
    }

    /**
     * All three must be granted, or onCreate asks for them at runtime.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public NBSTraceUnit _nbs_trace;
    /**
     * Taken from the shared container when the activity is created, and used only to report a
     * refused permission.
     */
    private ScanCodeService.Callback callback;
    private LibraryType libraryType = LibraryType.HUAWEI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_temp_scan_code);

        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The default ordinal is used when the extra is absent, for example when the activity is
        // started without launch().
        int tmpInt = intent.getIntExtra("libraryType", LibraryType.HUAWEI.ordinal());
        libraryType = LibraryType.values()[tmpInt];
        callback = ScanCodeBundleContainer.getInstance().getCallback();
        // Below API 23 permissions are not checked at runtime, so control goes straight to the
        // launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermissionAllGranted()) {
                // RxPermissions.request emits one Boolean, which is true only when every requested
                // permission was granted.
                new RxPermissions(this)
                        .request(PERMISSIONS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Throwable {
                                if (aBoolean) {
                                    JumpUtils.launch(TempActivity.this, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
                                } else {
                                    if (callback != null) {
                                        callback.onFail(2002, "相机权限未打开");
                                    }
                                    MainThreadPostUtils.toast("请前往设置中开启权限");
                                }
                                // Both outcomes finish the activity after 500 ms, so it never
                                // stays on screen.
                                MainThreadPostUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 500);
                            }

                        });
                // Returns early so the immediate launch below is skipped, but the create-end
                // tracing hook is still called first.
                NBSAppInstrumentation.activityCreateEndIns();
                return;
            }
        }
        JumpUtils.launch(this, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Checks against the application context and returns false at the first permission that is not
     * granted.
     */
    private static boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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


    /**
     * Extras from the launch intent, or an empty bundle if there are none; passed on unchanged to
     * JumpUtils.launch in both paths.
     */
    private Bundle bundle;

}
