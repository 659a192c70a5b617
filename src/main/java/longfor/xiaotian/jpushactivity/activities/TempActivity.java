/*
 * Acts as a pass-through screen: it reads a jump URL from its intent, and on resume hands that URL
 * to the JsBridge service with clear-top and single-top flags, then finishes itself 300 ms later.
 * buildIntent and launch build the same intent, the first returning it for the caller to start and
 * the second starting it directly. With no URL the activity just closes after the delay.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class TempActivity extends Activity {
    public NBSTraceUnit _nbs_trace;
    public String url;
    private static final String INTENT_EXTRA_JUMP_URL = "jumpUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        Intent intent = getIntent();
        if (intent != null) {
            // Read once in onCreate; an empty or missing extra makes onResume skip opening a page.
            this.url = intent.getStringExtra(INTENT_EXTRA_JUMP_URL);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public static Intent buildIntent(Context context, String jumpUrl) {
        Intent intent = new Intent(context, TempActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the new screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(INTENT_EXTRA_JUMP_URL, jumpUrl);
        return intent;
    }

    public static void launch(Context context, String jumpUrl) {
        Intent intent = new Intent(context, TempActivity.class);
        // Same flag rule as buildIntent, for contexts such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(INTENT_EXTRA_JUMP_URL, jumpUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        if (!TextUtils.isEmpty(url)) {
            JsBridgeActivityManager.getInstance().singTop(0);
            //设置标志
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The flags are passed to the service; under Android's rules CLEAR_TOP with SINGLE_TOP
            // reuses a matching activity already in the task and removes those above it.
            MaiaHelper.getJsBridgeService().openPageWithFlag(this, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Posted on every resume, whether or not a URL was opened, so this screen closes shortly
        // after each resume.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                LogUtils.d(" finish ");
            }
        }, 300);
        NBSAppInstrumentation.activityResumeEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
