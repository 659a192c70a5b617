package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;

import com.calsalia.app.maia.base.util.PhoneUtils;

/** Device facts for the request log; the SDK's PhoneUtils answers. */
public class SystemUtil {
    public static String getSystemModel() {
        return PhoneUtils.getSystemModel();
    }

    public static String getSystemVersion() {
        return PhoneUtils.getSystemVersion();
    }

    public static String getIMEI(Context context) {
        return PhoneUtils.getDeviceId(context);
    }
}
