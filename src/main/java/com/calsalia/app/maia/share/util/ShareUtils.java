/*
 * Small helpers for the share module: density conversions against system display metrics, file
 * size and encoded-thumbnail size checks, and JPEG byte conversion. They also cover manifest
 * meta-data lookup and building and parsing transaction strings made of a fixed prefix, an
 * optional type and the current time in milliseconds. No state is kept between calls, and the
 * THUMB_ constants are the kilobyte limits thumbSizeIsAllow compares against.
 */
package com.calsalia.app.maia.share.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Description  :分享工具类。
 */
public class ShareUtils {

    public static final int WX_IMAGE_LIMIT_SIZE = 25 * 1024;
    public static final int WW_HDIMAGE_LIMIT_SIZE_MINIAPP = 128 * 1024;
    public static final int THUMB_LIMIT_SIZE = 32;
    public static final int THUMB_LIMIT_SIZE_MINIAPP = 128;
    public static final int THUMB_LIMIT_SIZE_MUSICVIDEO = 64;


    /**
     * Uses the system Resources' metrics rather than an app Context, and truncates. E.g. 54dp at
     * density 2.75 is 148.5, giving 148.
     */
    public static int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, Resources.getSystem().getDisplayMetrics());
    }

    public static int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 获取文件大小
     *
     * @param path 文件路径
     * @return 文件大小
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        // -1 marks a missing path or a directory, distinct from an empty file's 0.
        return -1;
    }


    public static boolean thumbSizeIsAllow(Bitmap bitmap) {
        return thumbSizeIsAllow(bitmap, 2);
    }

    /**
     * The bitmap is measured as a quality-85 JPEG in whole kilobytes. Type 1 allows up to 64, type
     * 0 up to 128, and any other type (the one-argument form passes 2) up to 32. E.g. a 40 KB
     * encoding passes types 1 and 0 but fails type 2. A null bitmap counts as allowed.
     */
    public static boolean thumbSizeIsAllow(Bitmap bitmap, int type) {
        if (bitmap == null) return true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] array = out.toByteArray();
        int size = array.length / 1024;
        if (type == 1) {
            return size <= ShareUtils.THUMB_LIMIT_SIZE_MUSICVIDEO;
        } else if (type == 0) {
            return size <= ShareUtils.THUMB_LIMIT_SIZE_MINIAPP;
        } else {
            return size <= ShareUtils.THUMB_LIMIT_SIZE;
        }
    }

    public static byte[] bitmap2Byte(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Returns the value's toString, so numeric or boolean meta-data comes back as text. A missing
     * key, absent meta-data or any exception gives null.
     */
    public static String getMetaData(Context context, String name) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                return info.metaData.get(name).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼凑给第三方分享使用的transaction
     *
     * @param type
     * @return
     */
    public static String buildShareTransaction(String type) {
        // E.g. type "img" at time 1000 gives "wx_maia_share_img_share_1000", and a null or empty
        // type gives "wx_maia_share_1000".
        StringBuilder sb = new StringBuilder("wx_maia_share");

        sb.append("_");

        if (!TextUtils.isEmpty(type)) {
            sb.append(type).append("_").append("share").append("_");
        }

        sb.append(System.currentTimeMillis());

        return sb.toString();
    }

    /**
     * 拼凑给第三方登录使用的transaction
     *
     * @return
     */
    public static String buildLoginTransaction() {
        StringBuilder sb = new StringBuilder("wx_maia_share");
        sb.append("_")
                .append("login")
                .append("_")
                .append(System.currentTimeMillis());

        return sb.toString();
    }


    /**
     * Splitting on underscores keeps only the first part, so strings from both builders above
     * yield "wx". Null or empty input yields an empty string, and input without underscores is
     * returned whole.
     */
    public static String getTransactionPrefix(String transaction) {
        String prefix = "";
        if (!TextUtils.isEmpty(transaction)) {
            String[] subs = transaction.split("_");
            if (subs.length > 0) {
                prefix = subs[0];
            }
        }
        return prefix;
    }
}
