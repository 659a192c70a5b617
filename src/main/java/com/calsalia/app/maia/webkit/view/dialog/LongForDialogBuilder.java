/*
 * Collects a LongForDialog's settings in package-private fields that the dialog reads directly;
 * each setter returns this for chaining. The defaults give a cancelable sheet at the bottom with a
 * white background, wrapping its content's height.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.view.Gravity;

import com.calsalia.app.maia.webkit.view.dialog.holder.Holder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;

/**
 * Settings of a LongForDialog: its content, where it sits, and who hears its clicks and cancel.
 */
public class LongForDialogBuilder {

    final Context context;
    /**
     * When left null, the dialog shows only its empty container.
     */
    Holder holder;
    boolean cancelable = true;
    boolean expanded;
    /**
     * Passed straight to Window.setGravity, so Gravity constants such as Gravity.CENTER can
     * replace the bottom placement.
     */
    int gravity = Gravity.BOTTOM;
    int contentBackgroundResource = android.R.color.white;
    /**
     * Must be set before create() for any view to be wired for clicks.
     */
    OnClickListener onClickListener;
    OnCancelListener onCancelListener;

    LongForDialogBuilder(Context context) {
        this.context = context;
    }

    public LongForDialogBuilder setContentHolder(Holder holder) {
        this.holder = holder;
        return this;
    }

    public LongForDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Expanded content fills the screen's height; otherwise it wraps its content.
     */
    public LongForDialogBuilder setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public LongForDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public LongForDialogBuilder setContentBackgroundResource(int resId) {
        this.contentBackgroundResource = resId;
        return this;
    }

    public LongForDialogBuilder setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public LongForDialogBuilder setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    /**
     * Each call builds a new dialog; dialogs created from one builder share its fields and
     * therefore its listeners.
     */
    public LongForDialog create() {
        return new LongForDialog(this);
    }
}
