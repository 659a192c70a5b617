/*
 * Implements HolderAdapter with every method doing nothing: the view, header and footer getters
 * return null, and the setters and add methods ignore their arguments. Callers that use the view
 * from getView must handle null.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsalia.app.maia.webkit.view.dialog.listener.OnHolderListener;

public class ListHolder implements HolderAdapter {

    /**
     * Returns null for any inflater and parent, so nothing is inflated.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public View getInflateView() {
        return null;
    }

    /**
     * The adapter is discarded, so no rows are shown through this holder.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {

    }

    @Override
    public void setOnItemClickListener(OnHolderListener listener) {

    }

    @Override
    public void addHeader(View header) {

    }

    @Override
    public void addHeader(View header, boolean isSelectable) {

    }

    @Override
    public void addFooter(View footer) {

    }

    @Override
    public void addFooter(View footer, boolean isSelectable) {

    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {

    }

    @Override
    public void setBackgroundResource(int resId) {

    }
}
