/*
 * Each getView call builds a new vertical LinearLayout that stacks the header, the content view
 * and the footer over the configured background. It also remembers that layout for getInflateView.
 * The setters only store values, which take effect on the next getView. The same content view
 * object is reused on every call.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds one ready-made content view, between optional header and footer views.
 */
public class ViewHolder implements Holder {

    private final View contentView;
    private View headerView;
    private View footerView;
    private int backgroundResource = android.R.color.white;
    private View.OnKeyListener keyListener;
    private View inflatedView;

    public ViewHolder(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout container = new LinearLayout(inflater.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(backgroundResource);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (headerView != null) {
            container.addView(headerView);
        }
        // A View can have only one parent and addView throws otherwise, so the content is taken
        // out of any earlier container first; a second getView therefore moves it into the new
        // layout.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // Full width, with the content's own height.
        container.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (footerView != null) {
            container.addView(footerView);
        }
        if (keyListener != null) {
            // Only the content view gets the key listener, not the header or footer.
            contentView.setOnKeyListener(keyListener);
        }
        // getInflateView returns null until getView has run.
        inflatedView = container;
        return container;
    }

    @Override
    public View getInflateView() {
        return inflatedView;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public void setBackgroundResource(int resId) {
        this.backgroundResource = resId;
    }

    @Override
    public void addHeader(View header) {
        // Only one header is kept; a second call replaces the first.
        this.headerView = header;
    }

    @Override
    public void addHeader(View header, boolean isSelectable) {
        // The isSelectable flag has no effect here; this behaves as addHeader(header).
        addHeader(header);
    }

    @Override
    public void addFooter(View footer) {
        this.footerView = footer;
    }

    @Override
    public void addFooter(View footer, boolean isSelectable) {
        addFooter(footer);
    }

    @Override
    public View getHeader() {
        return headerView;
    }

    @Override
    public View getFooter() {
        return footerView;
    }
}
