/*
 * Acts as a pass-through launch screen for links and push notifications. onCreate reads a target
 * url and showTop flag either from a push message's n_extras JSON or from the launching URI's
 * query, picks where to open it, and always finishes itself. getMessageExtras decides which source
 * applies: it parses the intent data, or the JMessageExtra extra, as a push payload and reports
 * the open to JPush. When no other task of the app is running, the target is passed on through the
 * static Finals fields and SplashActivity. Otherwise it opens at once through WebViewHelper or the
 * JS bridge service, depending on login state.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.beans.MessageExtras;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLaunchActivity extends AppCompatActivity {
    private static final String TAG = "ThirdLaunchActivity";
    /**
     * Target page address from the push extras or the launching URI; it stays null when neither
     * supplies one, and then onCreate opens nothing.
     */
    private String url;
    /**
     * Raw showTop value; only the exact string "true" turns the navigation bar on.
     */
    private String showTop;
    /**
     * In the push case this is built as url=...&showTop=...; for a link it is the link's whole
     * encoded query, ready to append after a "?".
     */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_launch);
        App.getInstance().delayedInit();
        // The three hand-off fields are cleared first so values from an earlier launch can't reach
        // later readers such as WebViewHelper.startHomeWebView; they are set again only on the
        // cold-start path below.
        Finals.HOME_OPEN_WEBVIEW_SHOW_NAV = "";
        Finals.HOME_OPEN_WEBVIEW_URL = "";
        Finals.HOME_OPEN_WEBVIEW_QUERY  = "";
        MessageExtras extras = getMessageExtras(this);
        // A non-empty push message id means the launch came from a notification; otherwise the
        // intent data is read as a plain link.
        if(!TextUtils.isEmpty(extras.notificationMsgId)) {
            //第三方推送打开
            String notificationExtras = extras.notificationExtras;
            if(!TextUtils.isEmpty(notificationExtras)) {
                // getURL parses first, so invalid JSON throws before anything is assigned, url
                // stays null, and the launch below is skipped.
                try {
                    url = getURL(notificationExtras);
                    getOpen(notificationExtras);
                    showTop = getShowTop(notificationExtras);
                    String showtop = "showTop=" + EncodeUtils.urlEncode(showTop);
                    query = "url=" + EncodeUtils.urlEncode(String.valueOf(url)) + "&" + showtop;
                    LogUtils.d(query);
                } catch (JSONException e) {
                }
            }
        } else {
            Uri data = getIntent().getData();
            if (data != null) {
                url = data.getQueryParameter("url");
                showTop = data.getQueryParameter("showTop");
                String string = data.toString();
                query = data.getEncodedQuery();
                LogUtils.d("onCreate path = " + string + " url:" + url + "  q:" + query);
            }
        }

        // Without a url nothing is opened, though the activity still finishes below.
        if(!TextUtils.isEmpty(url)) {
            // No other task of this app exists, so the app starts through SplashActivity, with the
            // target parked in Finals for later code to read.
            if (!isOtherUIExisting(getApplicationContext())) {
                //启动首页
                Finals.HOME_OPEN_WEBVIEW_URL = url;
                Finals.HOME_OPEN_WEBVIEW_SHOW_NAV = showTop;
                Finals.HOME_OPEN_WEBVIEW_QUERY = query;
                Intent mIntent = new Intent(ThirdLaunchActivity.this, SplashActivity.class);
                startActivity(mIntent);
            } else {
                //打开外链页面
                if(LoginParser.get().isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", url);
                    bundle.putBoolean("showNav", "true".equals(showTop));
                    WebViewHelper.get().startJsBridgeWebView(ThirdLaunchActivity.this, bundle);

                } else {
                    //未登录, 跳转开始页加载url
                    Bundle bundle = new Bundle();
                    // Logged-out users go to the index page with the original query appended,
                    // opened from the current top activity with CLEAR_TOP | SINGLE_TOP so an
                    // existing instance is reused rather than stacked.
                    bundle.putString("url", APIConstantUtil.getIndexPage() + "?" + query);
                    MaiaHelper.getJsBridgeService().openPageWithFlag(TopActivityProvider.getInstance().getTopActivity(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        }
        // Finishes whichever branch ran, so this activity never stays in the back stack.
        finish();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads a payload from the cn.jpush.android.EXTRA extra. An empty url ends it; open "true"
     * picks the native web view, or the index page when logged out. Any other value opens the url
     * through the bridge service, with webkit_mode 0 when showTop is "true" and 1 otherwise.
     * Throws JSONException when the extra isn't valid JSON.
     */
    private void doJPush(Intent intent) throws JSONException {
        Bundle bundle = intent.getExtras();
        String extras = bundle.getString("cn.jpush.android.EXTRA");

        String url = getURL(extras);
        boolean open = "true".equals(getOpen(extras));
        String showTop = getShowTop(extras);

        if(TextUtils.isEmpty(url))
            return;

        if (open) {
            if(LoginParser.get().isLogin()) {
                //已登录打开原生页面
                Bundle bundle1 = new Bundle();
                bundle1.putString("webUrl", url);
                bundle1.putBoolean("showNav", "true".equals(showTop));
                // NEW_TASK reaches startMaiaWebview as open_flag, which makes it call
                // openPageWithFlag instead of openPage.
                bundle1.putInt("open_flag", Intent.FLAG_ACTIVITY_NEW_TASK);
                WebViewHelper.get().startJsBridgeWebView(ThirdLaunchActivity.this, bundle1);

            } else {
                //未登录, 跳转开始页加载首页
                Bundle bundle1 = new Bundle();
                bundle1.putString("webUrl", APIConstantUtil.getIndexPage());
                bundle1.putBoolean("showNav", true);
                MaiaHelper.getJsBridgeService().openPageWithFlag(TopActivityProvider.getInstance().getTopActivity(), bundle1, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            //打开Http
            Bundle bundle1 = new Bundle();
            bundle1.putString("url", url);
            if (!TextUtils.isEmpty(showTop) && "true".equals(showTop)) {
                bundle1.putInt("webkit_mode", 0);
            } else {
                bundle1.putInt("webkit_mode", 1);
            }
            MaiaHelper.getJsBridgeService().openPageWithFlag(TopActivityProvider.getInstance().getTopActivity(), bundle1, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * Each getter parses the string afresh; an absent key gives "", and invalid JSON throws
     * JSONException to the caller.
     */
    private String getShowTop(String extras) throws JSONException {
        JSONObject jsonObject = new JSONObject(extras);
        if (jsonObject.has("showTop")) {
            return jsonObject.optString("showTop");
        }
        return "";
    }

    private String getOpen(String extras) throws JSONException {
        JSONObject jsonObject = new JSONObject(extras);
        if (jsonObject.has("open")) {
            return jsonObject.optString("open");
        }
        return "";
    }

    /**
     * Unlike the other getters, a missing url gives null, which callers test with
     * TextUtils.isEmpty.
     */
    private String getURL(String extras) throws JSONException {
        JSONObject jsonObject = new JSONObject(extras);
        if (jsonObject.has("url")) {
            return jsonObject.optString("url");
        }
        return null;
    }

    /**
     * Whether a running task of this app has a base activity other than this one.
     */
    private boolean isOtherUIExisting(Context context) {
        boolean isExisting = false;
        String topActivity = "";
        try {
            String className = this.getClass().getName();
            String packageName = this.getPackageName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 10 running tasks. A task whose base activity is this class is
            // skipped, and the first other base activity from this package gives true. For
            // example, tasks based on ThirdLaunchActivity and on another activity of the app give
            // true; a lone ThirdLaunchActivity task gives false.
            List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(10);
            int size = list.size();
            for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
                topActivity = runningTaskInfo.baseActivity.getClassName();
                if (topActivity.equals(className)) {
                    continue;
                }

                //判断running栈里是否存在其他activity
                if (runningTaskInfo.baseActivity.getPackageName().equals(packageName)) {
                    isExisting = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception leaves the result false, which sends onCreate down the cold-start
            // path.
            e.printStackTrace();
        }
        return isExisting;
    }

    /**
     * Builds the push message fields from the intent. It uses the data URI's text first, or the
     * JMessageExtra extra when there is no data, parsed as JSON with keys msg_id, n_title,
     * n_content, n_extras and rom_type. Input that isn't JSON, such as an ordinary link, is caught
     * and leaves the object as MessageExtras constructs it.
     */
    public static MessageExtras getMessageExtras(Activity activity) {
        String data = null;
        if (activity != null && activity.getIntent() != null) {
            if (activity.getIntent().getData() != null) {
                data = activity.getIntent().getData().toString();
            }

            if (TextUtils.isEmpty(data) && activity.getIntent().getExtras() != null) {
                data = activity.getIntent().getExtras().getString("JMessageExtra");
            }
        }

        MessageExtras messageExtra = new MessageExtras();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                messageExtra.notificationMsgId = json.optString("msg_id");
                messageExtra.notificationTitle = json.optString("n_title");
                messageExtra.notificationContent = json.optString("n_content");
                messageExtra.notificationExtras = json.optString("n_extras");
                messageExtra.platform = json.optInt("rom_type");
                // The open is reported only after a successful parse; rom_type is narrowed to a
                // byte, so values outside -128..127 wrap.
                JPushInterface.reportNotificationOpened(activity, messageExtra.notificationMsgId, (byte) messageExtra.platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return messageExtra;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * These lifecycle overrides only bracket the superclass calls with NBS begin/end tracing
     * hooks.
     */
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
