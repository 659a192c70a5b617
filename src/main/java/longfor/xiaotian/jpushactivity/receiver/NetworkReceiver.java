/*
 * Watches Wi-Fi state and connectivity broadcasts and, when there is no active network or the
 * active one is not connected, rebroadcasts a custom app action and, only while
 * JsBridgeActivityManager marks the app active, shows a no-network toast. A connected network
 * produces only a log line.
 */
package longfor.xiaotian.jpushactivity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calsalia.app.maia.base.util.ToastUtils;

import longfor.xiaotian.jpushactivity.activities.JsBridgeActivityManager;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class NetworkReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    //WiFi状态广播与网络连接变化广播
    if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
            || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no network is active, which the else branch handles
      // the same way as a disconnected network.
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null) {
        LogUtils.d("networkInfo:networkInfo  " + !networkInfo.isConnected()+" "+ (JsBridgeActivityManager.getInstance().isActiveApp));
        if (!networkInfo.isConnected()) {//断网
          context.sendBroadcast(new Intent("com.xiaotian.xtmend.WIFI_CHANGED_ACTION"));
          if (JsBridgeActivityManager.getInstance().isActiveApp)
            ToastUtils.show(context, "无网络链接", 2000);
        }
      } else {
        LogUtils.d("networkInfo:networkInfo = null " + JsBridgeActivityManager.getInstance().isActiveApp);
        context.sendBroadcast(new Intent("com.xiaotian.xtmend.WIFI_CHANGED_ACTION"));
        if (JsBridgeActivityManager.getInstance().isActiveApp)
          ToastUtils.show(context, "无网络链接", 2000);
      }
    }
  }

}
