/*
 * Builds and shows a dialog for typing a QR code value by hand, with confirm and cancel buttons.
 * The constructor first calls initDialog, which creates the AlertDialog and records the context,
 * then sets the title and button texts and wires both buttons to the given DialogClickListener.
 * Builder only gathers the context and listener and either creates the view or creates and shows
 * it. showDialog widens the window after showing it.
 */
package com.calsalia.app.maia.scancode.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.scancode.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ScanCodeDialogView {
    private AlertDialog mAlertDialog;
    private Context mContext;

    public ScanCodeDialogView(Context context, final DialogClickListener clickListener) {
        View contentView = initDialog(context);

        TextView titleText = (TextView) contentView.findViewById(R.id.scan_code_dialog_title);
        final EditText editText = (EditText) contentView.findViewById(R.id.scan_code_dialog_edit);
        TextView confirmBtn = (TextView) contentView.findViewById(R.id.scan_code_dialog_confirm);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.scan_code_dialog_cancel);

        String title = "请输入二维码编码";
        titleText.setText(title);

        String confirmText = "确认";
        confirmBtn.setText(confirmText);

        String cancelText = "取消";
        cancelBtn.setText(cancelText);

        // With a null listener no click handlers are set, so neither button does anything, and
        // touching outside cannot close the dialog either.
        if (clickListener != null) {
            //取消按钮
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The dialog is dismissed before the listener runs, so the listener always
                    // sees it closed; the NBS enter and exit calls bracket the handler for click
                    // instrumentation.
                    mAlertDialog.dismiss();
                    clickListener.onClickCancel();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            //确认按钮
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    mAlertDialog.dismiss();
                    // Passes the raw text, which may be empty; no trimming or checking happens
                    // here.
                    clickListener.onClickConfirm(editText.getText().toString());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private View initDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.maia_scanCode_DialogEnsureStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.maia_scan_code_dialog_layout, null);
        builder.setView(contentView);
        mAlertDialog = builder.create();
        // Touching outside the dialog does not close it, so the buttons are the on-screen way out.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mContext = context;
        return contentView;
    }

    /**
     * Does nothing once dismissDialog has cleared mAlertDialog, so a dismissed instance cannot be
     * shown again.
     */
    public void showDialog() {
        if (mAlertDialog != null && mContext != null) {
            mAlertDialog.show();
            // The width is applied after show. For example, if 40dp converts to 120 px, a 1080 px
            // wide screen gives a 960 px wide dialog.
            setDialogSize();
        }
    }

    public AlertDialog getDialog() {
        if (mAlertDialog != null) {
            return mAlertDialog;
        }
        // Reached only after dismissDialog has set the field to null.
        return null;
    }

    private void setDialogSize() {
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int widthPadding = ScreenUtils.dpToPxInt(40f);
        lp.width = dm.widthPixels - widthPadding;
        mAlertDialog.getWindow().setAttributes(lp);
    }

    public void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            // Clearing the field makes showDialog a no-op and getDialog return null afterwards.
            mAlertDialog = null;
        }
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    /**
     * Collects the context and listener; each create call builds a new, separate dialog.
     */
    public static class Builder {
        private Context context = null;
        private DialogClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClickListener(DialogClickListener clickListener) {
            listener = clickListener;
            return this;
        }

        public ScanCodeDialogView create() {
            return new ScanCodeDialogView(this.context, this.listener);
        }

        public ScanCodeDialogView show() {
            ScanCodeDialogView baseDialog = create();
            baseDialog.showDialog();
            return baseDialog;
        }
    }

    public interface DialogClickListener {
        void onClickCancel();

        void onClickConfirm(String s);
    }
}
