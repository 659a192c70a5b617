/*
 * Wraps a platform Dialog built from the settings of a LongForDialogBuilder, created through
 * newDialog(context) and then the builder's create(). The constructor puts the holder's view in a
 * FrameLayout and routes clicks and cancels back to the builder's listeners. It then sizes the
 * window to full width at the builder's gravity. The builder is kept as a field, so both listeners
 * are read from it when the event happens, not copied at construction.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A dialog sheet over the page (bottom sheet by default) holding one content view. Every view of
 * the content that has an id reports its clicks to the OnClickListener; a cancel (back key or a
 * tap outside, when cancelable) goes to the OnCancelListener.
 */
public class LongForDialog {

    private final Dialog dialog;
    private final LongForDialogBuilder builder;

    LongForDialog(LongForDialogBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView; the platform throws once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundResource(builder.contentBackgroundResource);
        if (builder.holder != null) {
            // This has to come before getView, because a holder such as ViewHolder applies its
            // background while building the view.
            builder.holder.setBackgroundResource(builder.contentBackgroundResource);
            View content = builder.holder.getView(LayoutInflater.from(context), container);
            container.addView(content);
            // Runs after the content is built so the walk sees the holder's complete view tree,
            // header and footer included.
            assignClickListener(content);
        }
        dialog.setContentView(container);
        dialog.setCancelable(builder.cancelable);
        // One flag controls both the back key and a tap outside the sheet.
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (LongForDialog.this.builder.onCancelListener != null) {
                    // Listeners receive this wrapper, not the platform Dialog, so they can call
                    // dismiss on it.
                    LongForDialog.this.builder.onCancelListener.onCancel(LongForDialog.this);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // The window itself is transparent, so only the container's background shows behind
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setGravity(builder.gravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    builder.expanded ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public static LongForDialogBuilder newDialog(Context context) {
        return new LongForDialogBuilder(context);
    }

    /**
     * Walks the tree depth-first; for example a LinearLayout without an id holding a Button with
     * an id and a TextView without one gives only the Button a listener. AdapterViews are skipped
     * along with their children, since AdapterView throws on setOnClickListener. A ViewGroup that
     * has an id gets a listener too.
     */
    private void assignClickListener(View view) {
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i));
            }
        }
        // A null onClickListener at construction attaches nothing, even if one is set on the
        // builder later.
        if (view.getId() == View.NO_ID || view instanceof AdapterView || builder.onClickListener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so replacing the builder's listener afterwards still takes
                // effect for views already wired.
                builder.onClickListener.onClick(LongForDialog.this, v);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The guard makes dismiss a no-op before show or after an earlier dismiss.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * There is no closing animation to skip: the same as dismiss.
     */
    public void dismissImmediately() {
        dismiss();
    }
}
