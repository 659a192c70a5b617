/*
 * Contract for a dialog content holder that builds its view from an inflater and a parent, exposes
 * that view, and accepts a key listener, a background, and optional header and footer views.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Holder {
    View getView(LayoutInflater inflater, ViewGroup parent);
    View getInflateView();
    void setOnKeyListener(View.OnKeyListener listener);
    void setBackgroundResource(int resId);
    void addHeader(View header);
    void addHeader(View header,boolean isSelectable);
    void addFooter(View footer);
    void addFooter(View footer,boolean isSelectable);
    View getHeader();
    View getFooter();
}
