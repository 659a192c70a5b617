/*
 * Walks the network interfaces and their addresses in the order the system lists them, and returns
 * the first address that is not loopback and is four bytes long.
 */
package longfor.xiaotian.jpushactivity.tool;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Tools {
    /** The device's first non-loopback IPv4 address, or "". */
    public static String getIPAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte address is IPv4, while 16-byte IPv6 addresses are skipped. Any
                    // exception while listing falls through to the empty string.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }
}
