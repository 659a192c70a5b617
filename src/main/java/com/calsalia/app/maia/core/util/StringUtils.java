/*
 * Lenient text helpers: the parsers and number checks first ask the inherited isEmpty, then trim
 * and parse, and turn a NumberFormatException into the default value or false instead of throwing.
 * The resource lookups go through the application that GlobalConfig holds, so they need no
 * Activity.
 */
package com.calsalia.app.maia.core.util;

import android.util.Patterns;

import com.calsalia.app.maia.base.config.GlobalConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The core module's text helpers; isEmpty, isNotEmpty and str2Int are the base ones.
 */
public class StringUtils extends com.calsalia.app.maia.base.util.StringUtils {

    /**
     * Text out of range fails like bad text: " 42 " gives 42, while "4.2" or "9223372036854775808"
     * gives defValue.
     */
    public static long str2Long(String str, long defValue) {
        if (isEmpty(str)) {
            return defValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Float.parseFloat also takes forms such as "1e3", "2f", "NaN" and "Infinity", and overflows
     * to Infinity rather than failing, so none of these return defValue.
     */
    public static float str2Float(String str, float defValue) {
        if (isEmpty(str)) {
            return defValue;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Bound to int range: "3000000000" gives false here but true from isLongNumber.
     */
    public static boolean isIntegerNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Integer.parseInt(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLongNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Long.parseLong(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloatNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Float.parseFloat(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * matches needs the whole trimmed string to be a URL, so a URL inside other text gives false.
     */
    public static boolean isURL(String str) {
        return isNotEmpty(str) && Patterns.WEB_URL.matcher(str.trim()).matches();
    }

    public static int compareTo(double a, double b) {
        return Double.compare(a, b);
    }

    public static String getString(int resId) {
        return GlobalConfig.getApplication().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return GlobalConfig.getApplication().getResources().getStringArray(resId);
    }

    /**
     * value rounded half-up to scale decimals, e.g. (12.345f, 2) gives "12.35".
     */
    public static String getFormatScaleDecimal(float value, int scale) {
        // Float.toString gives the float's shortest decimal, "12.345", where new
        // BigDecimal(12.345f) would hold 12.3449997... and round down; NaN or an infinite value
        // throws NumberFormatException here.
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
