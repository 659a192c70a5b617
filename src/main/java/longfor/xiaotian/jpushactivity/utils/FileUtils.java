package longfor.xiaotian.jpushactivity.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** The directory the captured pictures are saved in (created when missing). */
    public static String getImageCacheDir(Context context) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "images");
        dir.mkdirs();
        return dir.getPath();
    }
}
