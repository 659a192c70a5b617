package longfor.xiaotian.jpushactivity.common;

import java.io.File;

public class Constants {
    /** The local request log that UpLoadLogUtils writes and uploads, in the app's files folder. */
    public static final String LOG_FILE = new File(App.getInstance().getFilesDir(), "xt_request.log").getPath();
}
