/*
 * Produces a signature from request parameters and a secret. For example, params {b=2, a=1, c=""}
 * with key K give the text a=1&b=2&key=K, whose MD5 is returned as 32 hex characters.
 */
package com.calreno.cashregistersdk.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 描述：签名，参数按键名排序，去掉空值，拼成 k1=v1&k2=v2&key=密钥 后取 MD5（小写十六进制）
 */
public class MD5Utils {

    public static String getMD5Str(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, where uppercase comes before
        // lowercase, and leaves the caller's map unchanged.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the signed byte 0..255, e.g. -1 becomes 255, printed as ff; %02x
                // pads small values, e.g. 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
