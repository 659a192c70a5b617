/*
 * Keeps one string in a file named maia_device_key, in the external files directory or, when that
 * is unavailable, the internal one; readKey gives null when the file is missing or unreadable.
 */
package com.calsalia.app.maia.device.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device id kept in a file beside the preferences, read back when the preferences lost it.
 */
public class FileHelper {
    private static final String NAME = "maia_device_key";

    public static String readKey(Context context) {
        File file = keyFile(context);
        if (!file.isFile()) {
            return null;
        }
        try {
            // trim drops surrounding whitespace such as a trailing newline.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean saveKey(Context context, String key) {
        try {
            // Files.write creates or truncates the file; a null key throws NullPointerException,
            // which is not caught.
            Files.write(keyFile(context).toPath(), key.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File keyFile(Context context) {
        // getExternalFilesDir gives null when shared storage is unavailable, and each call picks
        // again, so a read and a write can land in different directories.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), NAME);
    }
}
