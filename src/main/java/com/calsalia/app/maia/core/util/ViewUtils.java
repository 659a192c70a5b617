/*
 * Shortcuts that inflate a layout and hand back its root cast to the caller's view type, and set a
 * background.
 */
package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Inflates layoutId with parent's layout params, without attaching it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T newInstance(ViewGroup parent, int layoutId) {
        // The cast is not checked here; a wrong T fails with ClassCastException where the result
        // is assigned.
        return (T) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T newInstance(Context context, int layoutId) {
        // With no parent, the root's layout_ attributes are not turned into layout params.
        return (T) LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
