package com.calsalia.app.maia.device.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The device id kept in a file of the app's external files directory (internal files when there is
 * none), the second store beside the preferences.
 */
public final class FileHelper {
    private static final String KEY_FILE = ".maia_device_key";

    private FileHelper() {
    }

    private static File keyFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), KEY_FILE);
    }

    /**
     * The stored key, or null when there is none.
     */
    public static String readKey(Context context) {
        File file = keyFile(context);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveKey(Context context, String key) {
        File file = keyFile(context);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(key.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
