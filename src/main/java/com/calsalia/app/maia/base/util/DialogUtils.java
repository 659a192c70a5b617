/*
 * Shows confirmation dialogs with shared ensure and cancel labels, and manages one global
 * indeterminate progress dialog that showLoading opens and dismissLoading closes.
 */
package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.base.R;

public class DialogUtils {
    /**
     * One shared dialog, created with the activity passed to the latest showLoading call.
     */
    private static ProgressDialog waitingDialog = null;

    public static void confirmDialog(Context context, int title, int message, DialogInterface.OnClickListener ensureListener,
            DialogInterface.OnClickListener cancelListener) {
        // Resolves both string resource ids with the given context, then delegates to the string
        // overload.
        confirmDialog(context, context.getResources().getString(title), context.getResources().getString(message), ensureListener,
                cancelListener);
    }

    public static void confirmDialog(Context context, String title, String message, DialogInterface.OnClickListener ensureListener,
            DialogInterface.OnClickListener cancelListener) {
        String ensure = context.getResources().getString(R.string.maia_base_dialog_ensure);
        String cancel = context.getResources().getString(R.string.maia_base_dialog_cancel);
        // The button labels come from this module's string resources. A null listener still closes
        // the dialog on click, as AlertDialog buttons dismiss by default.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ensure, ensureListener)
                .setNegativeButton(cancel, cancelListener).show();
    }

    public static void showLoading(Activity activity, String loadMessage) {
        // Both branches build a new dialog, so each call shows a fresh one bound to the latest
        // activity. The text is set as the dialog's title, not its message.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(activity);
        } else {
            // An existing dialog is dismissed and replaced by one bound to the given activity.
            waitingDialog.dismiss();
            waitingDialog = new ProgressDialog(activity);
        }
        waitingDialog.setTitle(loadMessage);
        waitingDialog.setIndeterminate(true);
        waitingDialog.show();
    }

    /**
     * 取消等待对话框
     */
    public static void dismissLoading() {
        // Dismisses and releases the instance so its activity is not retained.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
