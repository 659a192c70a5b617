package com.calsalia.app.maia.core.util;

import com.calsalia.app.maia.base.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * md5 of a text (the watermark module's) and of a file, as lower-case hex.
 */
public class DigestUtils extends com.calsalia.app.maia.watermark.util.DigestUtils {

    /**
     * "" when the file cannot be read.
     */
    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }
}
