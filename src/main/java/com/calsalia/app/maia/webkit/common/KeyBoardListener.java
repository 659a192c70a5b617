/*
 * getInstance builds a new listener on every call. init must run after the content view is set,
 * because it takes the first child of android.R.id.content and returns without listening when
 * there is none. After that, every global layout compares the visible window height with the last
 * seen one and sets the child's height to match.
 */
package com.calsalia.app.maia.webkit.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the soft keyboard does not resize the content: this shrinks the content
 * view to the visible part of the window while the keyboard shows, so focused inputs stay in sight.
 */
public class KeyBoardListener {

    private final Activity activity;
    private View content;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout contentFrame = activity.findViewById(android.R.id.content);
        if (contentFrame == null || contentFrame.getChildCount() == 0) {
            return;
        }
        content = contentFrame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Unchanged heights are skipped, so the requestLayout below does not set off endless
        // resizing.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = content.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root height hidden counts as a keyboard. With root 2000
            // and visible 1200, the difference 800 exceeds 500, so the height becomes 1200. With
            // visible 1900, the difference 100 does not, so the height returns to 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                content.getLayoutParams().height = usableHeightSansKeyboard - heightDifference;
            } else {
                content.getLayoutParams().height = usableHeightSansKeyboard;
            }
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
