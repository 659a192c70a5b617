/*
 * Two view helpers for the scan pages: a depth-first search for the first text field under a view
 * group, and hiding the soft keyboard for an activity.
 */
package com.calsalia.app.maia.scancode.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {

    /**
     * The first EditText under the group, depth first; null when there is none.
     */
    public static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            // A nested group is searched fully before the next sibling, so an EditText deep inside
            // an early child wins over a direct child that comes later; a nested group with no
            // field returns null and the loop goes on.
            if (child instanceof ViewGroup) {
                EditText editText = findEditText((ViewGroup) child);
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }

    /**
     * Hides the soft keyboard of the activity's focused view, or of its window.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
