package longfor.xiaotian.jpushactivity.common;

import android.os.Environment;

public class Constants {
    /** The local request log that UpLoadLogUtils writes and uploads. */
    public static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath()
            + "/XiaoTian/log/xt_request.log";
}
