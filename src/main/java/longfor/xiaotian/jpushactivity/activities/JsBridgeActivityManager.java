/*
 * Keeps one process-wide instance that, once init(Application) has been called, reacts to every
 * activity's lifecycle events. It counts started activities to detect moves between background and
 * foreground, and reports each move through MaiaHelper.statisticsTrack. When the app returns to
 * the foreground on a JsBridgeActivity after delayed init, it checks the network and shows a
 * toast. Starting a JsBridgeActivity while the app is already in the foreground and the user is
 * logged in begins NFC reading. A non-empty tag opens a web page. Created JsBridgeActivity
 * instances are held as weak references in creation order, so singTop can finish every one above a
 * given index, and getNetworkInfo turns the platform's network state into the status and type
 * codes defined here.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import longfor.xiaotian.jpushactivity.beans.LoginParser;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;
import longfor.xiaotian.jpushactivity.receiver.NetworkReceiver;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class JsBridgeActivityManager {
    /**
     * JsBridgeActivity instances in the order they were created, oldest at index 0. Pruning swaps
     * in a new list rather than editing this one, and getWeakReferenceList creates it on first
     * use.
     */
    private List<WeakReference<Activity>> mWeakReferenceList;

    private static JsBridgeActivityManager mInstance = null;
    private JsBridgeActivityManager() {}

    /**
     * At most one receiver is held. It is registered on a JsBridgeActivity resume and unregistered
     * and nulled on pause, so the next resume builds a fresh one.
     */
    private NetworkReceiver networkReceiver;


    /**
     * Passed to startNfcRead. A read with non-empty Info opens the scan-NFC page over whichever
     * activity is on top, while failures are ignored.
     */
    private MaiaNfcReadCallback nfcReadCallback = new MaiaNfcReadCallback() {
        @Override
        public void onRead(NfcBean nfcBean) {
            if (null != nfcBean) {
                if (!TextUtils.isEmpty(nfcBean.Info)) {
                    LogUtils.d("info:[" + nfcBean.Info + "]");
                    Bundle bundle = new Bundle();
                    // Info is URL-encoded before it is appended, so characters such as spaces or
                    // '&' cannot break the page URL.
                    bundle.putString("webUrl", APIConstantUtil.getScanNFCPage() + EncodeUtils.urlEncode(nfcBean.Info));
                    WebViewHelper.get().startJsBridgeWebView(TopActivityProvider.getInstance().getTopActivity(), bundle);
                }
            }
        }

        @Override
        public void onFail(int i, String s) {

        }
    };

    /**
     * Number of activities started but not yet stopped, where 0 means the app is in the
     * background. It is incremented only at the end of onActivityStarted, so the checks there see
     * the count from before this start.
     */
    private int activityAount = 0;
    /**
     * Set true only on a move to the foreground once MaiaHelper.isInit is set, and set false on
     * every move to the background.
     */
    public boolean isActiveApp = false;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static JsBridgeActivityManager getInstance() {
        if (null == mInstance) {
            synchronized (JsBridgeActivityManager.class) {
                if (null == mInstance) {
                    mInstance = new JsBridgeActivityManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call registers another set of callbacks that all update the same counter, so this is
     * meant to run once with the Application.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A non-null savedInstanceState means the activity is being rebuilt from saved
                // state. The app then restarts from SplashActivity in a new, cleared task, and the
                // activity is still recorded below.
                if (savedInstanceState != null) {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                if (activity instanceof JsBridgeActivity) {
                    // Dead entries are dropped before adding, so the list holds live activities
                    // only and the indices that singTop uses line up with them.
                    clearInvalidData();
                    getWeakReferenceList().add(new WeakReference<>(activity));
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count of 0 before this start means the app is coming from the background,
                // which includes the very first start.
                if (activityAount == 0){//后台切换到前台
                    if (MaiaHelper.isInit){
                        isActiveApp = true;
                        MaiaHelper.statisticsTrack("前后台切换");
                        if (activity instanceof JsBridgeActivity) {
                            if (MaiaHelper.isDelayedInit){
                                checkNetwork();
                            }
                        }
                    }
                }
                // Only runs when another activity was already started. For example, with one
                // activity showing (count 1), starting a JsBridgeActivity begins NFC reading and
                // the count then becomes 2, whereas a JsBridgeActivity that brings the app to the
                // foreground does not.
                if (activityAount != 0){
                    if (activity instanceof JsBridgeActivity){
                        if (LoginParser.get().isLogin()){
                            //MaiaHelper nfc
                            NFCService nfcService = MaiaHelper.getNFCService();
                            if (null != nfcService) {
                                nfcService.startNfcRead(nfcReadCallback);
                            }
                        }
                    }
                }

                activityAount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof JsBridgeActivity) {
                    if (MaiaHelper.isDelayedInit){
                        // The existing receiver is reused if pause has not yet nulled it.
                        if (networkReceiver == null) {
                            networkReceiver = new NetworkReceiver();
                        }
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                        activity.registerReceiver(networkReceiver, filter);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof JsBridgeActivity) {
                    if (MaiaHelper.isDelayedInit){
                        if (null != networkReceiver) {
                            // It is unregistered through the activity that registered it, and
                            // nulling it makes the next resume create a new one.
                            activity.unregisterReceiver(networkReceiver);
                            networkReceiver = null;
                        }
                    }
                }

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // For example, with two activities started, stopping one moves the count from 2 to
                // 1 and nothing happens, while stopping the last reaches 0 and marks the move to
                // the background.
                activityAount--;
                if (activityAount == 0){//前台切换到后台
                    isActiveApp = false;
                    MaiaHelper.statisticsTrack("前后台切换");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    /**
     * Keeps only the references whose activity is still alive, in their original order.
     */
    private void clearInvalidData() {
        List<WeakReference<Activity>> weakClearList = new ArrayList<WeakReference<Activity>>();
        for (int i = 0; i < getWeakReferenceList().size(); i++) {
            WeakReference<Activity> weakReference = getWeakReferenceList().get(i);
            if (null != weakReference && weakReference.get() != null) {
                weakClearList.add(weakReference);
            }
        }
        setWeakReferenceList(weakClearList);
    }

    /**
     * The list is pruned first, then entries are finished from the top down to just above
     * activityIndex. With live entries [A, B, C, D] and index 1, D and then C are finished,
     * leaving A and B. An index at or past the size finishes nothing, and a negative index
     * finishes every entry.
     */
    public void singTop(int activityIndex){
        List<WeakReference<Activity>> weakClearList = new ArrayList<WeakReference<Activity>>();
        for (int i = 0; i < getWeakReferenceList().size(); i++) {
            WeakReference<Activity> weakReference = getWeakReferenceList().get(i);
            if (null != weakReference && weakReference.get() != null) {
                weakClearList.add(weakReference);
            }
        }
        setWeakReferenceList(weakClearList);
        if (activityIndex >= weakClearList.size()){
            return;
        }
        for (int i = weakClearList.size() - 1; i > activityIndex;i--){
            WeakReference<Activity> weakReference = weakClearList.get(i);
            weakReference.get().finish();
        }
    }

    private void setWeakReferenceList(List<WeakReference<Activity>> weakReferenceList) {
        this.mWeakReferenceList = weakReferenceList;
    }

    private List<WeakReference<Activity>> getWeakReferenceList() {
        if (null == mWeakReferenceList) {
            mWeakReferenceList = new ArrayList<WeakReference<Activity>>();
        }
        return mWeakReferenceList;
    }

    /**
     * Fills a map with the status and type codes and shows a two-second toast. It warns of no
     * connection when disconnected and of a weak signal when connected on 2G, and WiFi, 3G, 4G, 5G
     * or unknown types get no toast.
     */
    private void checkNetwork() {
        HashMap map = new HashMap();
        String[] networkInfo = getNetworkInfo();
        if (null != networkInfo) {
            map.put("networkStatus", networkInfo[0]);
            map.put("networkType",networkInfo[1]);
        } else {
            map.put("networkStatus",NET_STATUS_UN_CONNECT);
            map.put("networkType",NET_TYPE_NONE);
        }
        if (NET_STATUS_UN_CONNECT.equals(map.get("networkStatus"))){
            ToastUtils.show(TopActivityProvider.getInstance().getTopActivity(), "无网络连接", 2000);
        } else if (NET_STATUS_CONNECT.equals(map.get("networkStatus")) && NET_TYPE_MOBILE_2G.equals(map.get("networkType"))){
            ToastUtils.show(TopActivityProvider.getInstance().getTopActivity(), "当前网络信号较弱", 2000);
        }
    }

    /**
     * Codes are strings, because they are stored in the map and compared with equals.
     */
    public static final String NET_STATUS_UN_CONNECT = "0";
    public static final String NET_STATUS_CONNECT = "1";

    public static final String NET_TYPE_UNKNOWN = "-1";
    public static final String NET_TYPE_NONE = "0";
    public static final String NET_TYPE_WIFI = "1";
    public static final String NET_TYPE_MOBILE_2G = "2";
    public static final String NET_TYPE_MOBILE_3G = "3";
    public static final String NET_TYPE_MOBILE_4G = "4";
    public static final String NET_TYPE_MOBILE_5G = "5";
    /**
     * 获得当前网络信息
     */
    public static String[] getNetworkInfo() {
        // These defaults (disconnected, no type) are what is returned when NetUtils gives no
        // NetworkInfo or the network is not available.
        String[] networkInfo = new String[2];
        networkInfo[0] = NET_STATUS_UN_CONNECT;
        networkInfo[1] = NET_TYPE_NONE;

        NetworkInfo info = NetUtils.getNetworkInfo();

        if (info != null){
            com.calsalia.app.maia.base.util.LogUtils.i("networkInfo：" + info.isAvailable() + "|" + info.isConnected() + "|" + info.getTypeName());
            if (info.isAvailable()){
                networkInfo[0] = NET_STATUS_CONNECT;
                // An available network that is neither WiFi nor mobile stays at NET_TYPE_UNKNOWN.
                networkInfo[1] = NET_TYPE_UNKNOWN;
                int networkType = info.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI){
                    networkInfo[1] = NET_TYPE_WIFI;
                } else if (networkType == ConnectivityManager.TYPE_MOBILE){
                    // The top activity is cast to FragmentActivity, so this branch needs a
                    // FragmentActivity on top.
                    int subtype = NetUtils.getTelephonyNetworkType((FragmentActivity) TopActivityProvider.getInstance().getTopActivity());
                    com.calsalia.app.maia.base.util.LogUtils.i("telephonyNetworkType：" + subtype);
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN://0
                            // An unknown subtype on an available mobile network reports type "0"
                            // while the status stays connected.
                            networkInfo[1] = NET_TYPE_NONE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:    //1
                        case TelephonyManager.NETWORK_TYPE_EDGE://2
                        case TelephonyManager.NETWORK_TYPE_CDMA: //4
                        case TelephonyManager.NETWORK_TYPE_1xRTT: //7
                        case TelephonyManager.NETWORK_TYPE_IDEN: //11
                        case TelephonyManager.NETWORK_TYPE_GSM: //16

                            networkInfo[1] = NET_TYPE_MOBILE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA: //10
                        case TelephonyManager.NETWORK_TYPE_HSDPA: //8
                        case TelephonyManager.NETWORK_TYPE_HSUPA: //9
                        case TelephonyManager.NETWORK_TYPE_UMTS: //3
                        case TelephonyManager.NETWORK_TYPE_HSPAP: //15
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: //5
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: //6
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: //12
                        case TelephonyManager.NETWORK_TYPE_EHRPD: //14
                            networkInfo[1] = NET_TYPE_MOBILE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: //13
                        case TelephonyManager.NETWORK_TYPE_IWLAN: //18
                            networkInfo[1] = NET_TYPE_MOBILE_4G;
                            // 以下添加对5G网络制式的判断
                            if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                                int type = NetUtils.adjust5G((FragmentActivity) TopActivityProvider.getInstance().getTopActivity(), subtype);
                                if (type == TelephonyManager.NETWORK_TYPE_NR) {
                                    networkInfo[1] = NET_TYPE_MOBILE_5G;
                                    com.calsalia.app.maia.base.util.LogUtils.i("double check 5G：" + subtype + "|" + type);
                                }
                            }
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkInfo[1] = NET_TYPE_MOBILE_5G;
                            break;
                        default:
                            // Any subtype not listed here reports "-1".
                            networkInfo[1] = NET_TYPE_UNKNOWN;
                            break;
                    }
                }
            }
        }

        return networkInfo;
    }
}
