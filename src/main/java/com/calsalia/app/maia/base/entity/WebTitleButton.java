package com.calsalia.app.maia.base.entity;

import android.view.View;

/**
 * A custom view for a title-bar slot: positions 1 and 2 on the left, 3 and 4 on the right.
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
