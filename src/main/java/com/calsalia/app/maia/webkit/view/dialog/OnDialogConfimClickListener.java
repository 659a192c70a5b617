package com.calsalia.app.maia.webkit.view.dialog;

/**
 * The two buttons of a confirm dialog.
 */
public interface OnDialogConfimClickListener {
    void onCancelClick();

    void onEnsureClick();
}
