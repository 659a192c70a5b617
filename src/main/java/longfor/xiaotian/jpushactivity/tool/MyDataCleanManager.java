/*
 * Adds up the bytes of the internal cache, plus the external cache when external storage is
 * mounted, by walking each folder recursively. It then turns the total into a string with a unit.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/** Sizes of the app's caches. */
public class MyDataCleanManager {

    /** The internal and external cache directories together, e.g. "1.25MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static long getFolderSize(File file) throws Exception {
        // A null or missing folder counts as 0, which also covers getExternalCacheDir returning
        // null.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a folder that cannot be read; that folder then adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024, capped at TB. For example, 1,310,720
        // bytes divides twice to 1.25 and becomes "1.25MB". 500 bytes stays at unit 0 and prints
        // as "500B" with no decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
