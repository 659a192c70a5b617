/*
 * Signs request parameters with the uppercased MD5 digest of key=value pairs joined by &, with a
 * secretKey entry placed after the caller's entries.
 */
package com.calsalia.app.maia.webkit.util;

import com.calsalia.app.maia.core.util.DigestUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignUtils {

    public static String createSign(Map<String, Object> params) {
        Map<String, Object> map = new LinkedHashMap<>(params);
        // If params already holds secretKey, its value is replaced but its position is kept.
        map.put("secretKey", "YOUR_SECRET_KEY");
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            buf.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String clearData = buf.substring(0, buf.length() - 1);
        String digest = DigestUtils.md5(clearData);
        return digest.toUpperCase();
    }
}
