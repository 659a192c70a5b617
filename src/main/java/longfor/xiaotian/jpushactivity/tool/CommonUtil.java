/*
 * Small lookups for app and device state: whether the H5 cache should be cleared, the installed
 * version name, and the network type and local IP address as reported by the SDK's PhoneUtils.
 * When nothing is found, each lookup returns an empty string.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.PhoneUtils;

import java.net.InetAddress;

public class CommonUtil {

    /** The H5 cache is cleared when the server's H5 version differs from the one last seen. */
    public static boolean isClearCache(String localVersion, String remoteVersion) {
        // Local "1.0" and remote "1.1" give true. An empty remote never forces a clear, while a
        // null local with any non-empty remote does.
        return !TextUtils.isEmpty(remoteVersion) && !remoteVersion.equals(localVersion);
    }

    public static String getLoaclAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
            return "";
        }
    }

    /** WIFI, MOBILE, ... ; "" without a network. */
    public static String getNetworkState(Context context) {
        String type = PhoneUtils.getNetworkType();
        return type == null ? "" : type;
    }

    /**
     * The context is unused; the address comes from PhoneUtils alone.
     */
    public static String getIPAddress(Context context) {
        InetAddress address = PhoneUtils.getLocalInetAddress();
        return address == null ? "" : address.getHostAddress();
    }
}
