package com.calsalia.app.maia.webkit.view.dialog;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour helpers of the dialogs and the mini-app bars.
 */
public class Utils {

    /**
     * The colour of a "#RRGGBB" / "#AARRGGBB" (or named) text, Integer.MAX_VALUE when the text is
     * empty or no colour.
     */
    public static int getColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Integer.MAX_VALUE;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return Integer.MAX_VALUE;
        }
    }
}
