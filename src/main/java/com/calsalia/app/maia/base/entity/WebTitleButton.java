package com.calsalia.app.maia.base.entity;

import android.view.View;

/**
 * A view for the title bar of the current page and the place it takes there (the action bars'
 * showButtons switch on the position).
 */
public class WebTitleButton {

    private View view;
    private int position;

    public WebTitleButton(View view, int position) {
        this.view = view;
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public int getPosition() {
        return position;
    }
}
