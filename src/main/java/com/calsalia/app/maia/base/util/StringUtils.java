package com.calsalia.app.maia.base.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * The trimmed text as an int, or defValue when it is empty or not a number.
     */
    public static int str2Int(String str, int defValue) {
        if (isEmpty(str)) {
            return defValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The text as an int; 0 when it is not a number.
     */
    public static int parseInteger(String str) {
        return str2Int(str, 0);
    }
}
