/*
 * Short-lived activity for NFC intents. onCreate stores the jumpUrl extra and passes the launching
 * intent to MaiaNfcManager, and onResume finishes the activity, so it closes right after its first
 * resume. buildIntentForNFC builds the launch intent that carries the URL. The NBS calls around
 * the lifecycle methods bracket the super calls so the monitoring agent can record their timings.
 */
package com.calsalia.app.maia.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calsalia.app.maia.nfc.manager.MaiaNfcManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

public class NFCTempActivity extends Activity {

    private static final String INTENT_EXTRA_JUMP_URL = "jumpUrl";
    private static final String INTENT_EXTRA_NFC = "NFC";
    /**
     * Stays null when the intent has no jumpUrl extra; it is only assigned in onCreate.
     */
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            url = intent.getStringExtra(INTENT_EXTRA_JUMP_URL);
        }
        // This call is outside the null check, so the manager receives the intent as it is,
        // including a null one.
        checkNfcIntent(intent);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public static Intent buildIntentForNFC(Context context, String jumpUrl){
        Intent intent = new Intent(context, NFCTempActivity.class);

        // Starting an activity from a non-Activity context, such as an Application or a Service,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(INTENT_EXTRA_JUMP_URL, jumpUrl);
        return intent;
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // By this point onCreate has already handed the intent to the manager, so nothing else in
        // the activity needs to stay alive.
        finish();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void checkNfcIntent(Intent intent){
        MaiaNfcManager.get().handlePendingIntent(intent);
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
