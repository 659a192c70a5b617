/*
 * Handles JPush broadcasts by action: it logs registration IDs and connection changes, speaks the
 * amount from a notification's extra JSON when one arrives, and when the user taps a notification
 * routes to a web page described by that JSON. Each get helper parses the extra string into a
 * JSONObject and reads one field, giving an empty string for a missing key, or null for url.
 * printBundle only builds log text. The whole dispatch sits in one try block, so a parse error or
 * missing extras ends handling after a stack trace.
 */
package longfor.xiaotian.jpushactivity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;

import java.util.Iterator;

import cn.jpush.android.api.JPushInterface;
import longfor.xiaotian.jpushactivity.activities.WebViewHelper;
import longfor.xiaotian.jpushactivity.audio.VoicePlay;
import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs first for every intent, so an intent without extras throws here and
            // nothing below runs.
            LogUtils.d("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtils.d("MyReceiver recived Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

                LogUtils.d("MyReceiver recived customer message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

                LogUtils.d("MyReceiver recived the notification message");

                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                // The amount is spoken only when the extra JSON has a non-empty amount field;
                // {"amount":"12.50"} plays 12.50, while {} gives "" and stays silent.
                String amount = getAmount(bundle.getString(JPushInterface.EXTRA_EXTRA));
                if (amount != null && !"".equals(amount)) {
                    VoicePlay.with(context).play(amount);
                }

                LogUtils.d("MyReceiver recived the notification message, ID = " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtils.d("MyReceiver user open the notification");

                // All three routing fields come from the same extra JSON; a tap is ignored unless
                // url is present and non-empty.
                String notification = bundle.getString(JPushInterface.EXTRA_EXTRA);
                //传过来的url
                String url = getURL(notification);
                String open = getOpen(notification);
                final String showTop = getShowTop(notification);

                if (!TextUtils.isEmpty(url)) {
                    // open equal to "true" opens url in the app's web view when signed in, or the
                    // index page when not; any other value opens url through the bridge.
                    if ("true".equals(open)) {
                        if (LoginParser.get().isLogin()) {
                            Bundle b = new Bundle();
                            b.putString("webUrl", url);
                            // showNav is true only for the exact string "true"; "TRUE" or a
                            // missing field gives false.
                            b.putBoolean("showNav", "true".equals(showTop));
                            // open_flag carries FLAG_ACTIVITY_NEW_TASK, which Android requires
                            // when an activity is started from a non-activity context such as this
                            // receiver's.
                            b.putInt("open_flag", Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebViewHelper.get().startJsBridgeWebView(context, b);

                        } else {
                            Bundle b = new Bundle();
                            // Signed-out users go to the index page with navigation shown, and the
                            // requested url is dropped.
                            b.putString("url", APIConstantUtil.getIndexPage());
                            b.putBoolean("showNav", true);
                            //跳入主页
                            MaiaHelper.getJsBridgeService().openPageWithFlag(TopActivityProvider.getInstance().getTopActivity(), b, Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            );
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        // webkit_mode is 0 when showTop is "true" and 1 for any other or missing
                        // value.
                        if (!TextUtils.isEmpty(showTop) && "true".equals(showTop))
                            b.putInt("webkit_mode", 0);
                        else b.putInt("webkit_mode", 1);
                        MaiaHelper.getJsBridgeService().openPageWithFlag(TopActivityProvider.getInstance().getTopActivity(), b, Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        );
                    }
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

                LogUtils.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The connection state is read from the intent itself, defaulting to false.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtils.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.e("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" rather than null for a missing amount, which the caller's empty check treats as
     * no amount.
     */
    private String getAmount(String notification) throws JSONException {
        JSONObject object = new JSONObject(notification);
        return object.has("amount") ? object.optString("amount") : "";
    }

    private String getShowTop(String notification) throws JSONException {
        JSONObject object = new JSONObject(notification);
        return object.has("showTop") ? object.optString("showTop") : "";
    }

    private String getOpen(String notification) throws JSONException {
        JSONObject object = new JSONObject(notification);
        return object.has("open") ? object.optString("open") : "";
    }

    private String getURL(String notification) throws JSONException {
        JSONObject object = new JSONObject(notification);
        // Unlike the other getters this returns null for a missing key; TextUtils.isEmpty in
        // onReceive treats null and "" alike.
        return object.has("url") ? object.optString("url") : null;
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Known typed extras are read with their own getters so their values print correctly;
        // every other key is read as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is logged and skipped so the JSON parse below never sees it.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtils.i("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each field of the extra JSON gets its own line prefixed with the extra
                        // key; {"url":"u","open":"true"} adds two lines.
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Bad JSON only logs an error; the remaining bundle keys are still printed.
                    LogUtils.e("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // 这里不处理新消息
    }
}
