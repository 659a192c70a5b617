/*
 * Shows the pager's position as one-based "current/total" text. setViewPager writes the text once
 * right away, then keeps it current through a page-change listener. An empty or missing adapter
 * shows no text.
 */
package com.calsalia.app.maia.image.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * 页码指示器：显示 "当前页/总页数"，例如 "2/5".
 */
public class IMGPreviewPageNumIndicator extends TextView {

    public IMGPreviewPageNumIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(viewPager);
            }
        });
        showPage(viewPager);
    }

    private void showPage(ViewPager viewPager) {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // The adapter is read on every call, so the current count is used; position 0 of 3 pages
        // gives "1/3".
        setText(count == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count);
    }
}
