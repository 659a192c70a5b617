/*
 * Shows a confirm dialog with an optional title, a message or editable text, a confirm button and
 * an optional cancel button. Builder holds the defaults and feeds all values to the constructor,
 * which builds the AlertDialog through initDialog, fills its views and wires the buttons.
 * showDialog displays the dialog and then sets its window width to the screen width minus 60 dp.
 * dismissDialog releases the dialog, after which showDialog does nothing and isShowing returns
 * false.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.webkit.R;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 自定义对话框
 */

public class DialogMiniApp {
    /**
     * Set by initDialog and nulled by dismissDialog; the button handlers dismiss through this
     * field.
     */
    private AlertDialog mAlertDialog;
    private Context mContext;

    public DialogMiniApp(final Context context, String title, String content, String confirm, String cancel, boolean showCancel, final boolean editable, final DialogClickListener clickListener, int confirmTextColor, int cancelTextColor) {

        // Must run before the lookups below, since it inflates the layout they search and creates
        // mAlertDialog.
        View contentView = initDialog(context);

        TextView titleTv = (TextView) contentView.findViewById(R.id.mini_app_dialog_title);
        TextView contentTv = (TextView) contentView.findViewById(R.id.mini_app_dialog_content);
        TextView confirmTv = (TextView) contentView.findViewById(R.id.mini_app_dialog_confirm);
        TextView cancelTv = (TextView) contentView.findViewById(R.id.mini_app_dialog_cancel);
        final EditText editText = (EditText) contentView.findViewById(R.id.mini_app_dialog_edit);

        // A null or empty title hides the title row entirely rather than showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        // Editable mode shows the EditText prefilled with content and the cursor after its last
        // character, so "abc" puts the cursor at 3. Otherwise the static text view shows the
        // content.
        if (editable) {
            if (!TextUtils.isEmpty(content)) {
                editText.setText(content);
                editText.setSelection(content.length());
            }

            editText.setVisibility(View.VISIBLE);
            contentTv.setVisibility(View.GONE);

        } else {
            contentTv.setText(content);

            editText.setVisibility(View.GONE);
            contentTv.setVisibility(View.VISIBLE);
        }


        confirmTv.setText(confirm);
        // The confirm button's background depends on whether it shares the row: right-button style
        // beside cancel, single-button style when alone.
        if (showCancel) {
            cancelTv.setText(cancel);
            cancelTv.setVisibility(View.VISIBLE);
            confirmTv.setBackgroundResource(R.drawable.maia_webkit_dialog_right_button_bg);
        } else {
            cancelTv.setVisibility(View.GONE);
            confirmTv.setBackgroundResource(R.drawable.maia_webkit_dialog_single_button_bg);
        }

        // Integer.MAX_VALUE, the Builder default, means keep the layout's color; any other int is
        // applied as the text color.
        if (confirmTextColor != Integer.MAX_VALUE) {
            confirmTv.setTextColor(confirmTextColor);
        }

        if (cancelTextColor != Integer.MAX_VALUE) {
            cancelTv.setTextColor(cancelTextColor);
        }

        // With no listener, this code attaches no handlers, so the buttons neither report nor
        // dismiss, and touches outside the dialog do not close it either.
        if (null != clickListener) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    clickListener.onClickCancel(editable);
                    mAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The callback runs before dismissal. It receives the EditText's current text
                    // even in non-editable mode, where this constructor never filled it.
                    clickListener.onClickConfirm(editable, editText.getText().toString());
                    mAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 初始化参数
     *
     * @param context
     * @return
     */
    private View initDialog(Context context) {
        AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(context, R.style.maia_webkit_DialogEnsureStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_mini_app_dialog_layout, null);
        alertDialogBuild.setView(contentView);
        mAlertDialog = alertDialogBuild.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mContext = context;
        return contentView;
    }

    /**
     * 显示
     */
    public void showDialog() {
        // Needs both fields, so once dismissDialog has cleared mAlertDialog, this object cannot be
        // shown again.
        if (null != mAlertDialog && null != mContext) {
            mAlertDialog.show();
            // Sizing runs after show, on the window as shown.
            setDialogSize();

        }
    }

    public AlertDialog getDialog() {
        return mAlertDialog;
    }

    private void setDialogSize() {
        WindowManager.LayoutParams layoutParams = mAlertDialog.getWindow()
                .getAttributes();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The width is the screen width minus 60 dp. For example, 1080 px at density 3 gives 1080
        // - 180 = 900 px; the height is left as it was.
        float paddingDp = 60.0F;
        int paddingPx = DisplayUtils.INSTANCE.dp2px(mContext,paddingDp);
        layoutParams.width =dm.widthPixels - paddingPx;
        mAlertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 销毁
     */
    public void dismissDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            // Nulled so that isShowing reports false and showDialog becomes a no-op.
            mAlertDialog = null;
        }

    }

    /**
     * 校验对话框是否显示
     *
     * @return true:显示，false,不显示
     */
    public boolean isShowing() {
        return null != mAlertDialog && mAlertDialog.isShowing();
    }

    /**
     * editable tells the receiver which mode the dialog was in; content is the EditText's text at
     * the moment confirm is tapped.
     */
    public interface DialogClickListener {
        void onClickCancel(boolean editable);

        void onClickConfirm(boolean editable, String content);
    }

    /**
     * Defaults: empty title and content, labels 确定 and 取消, cancel shown, not editable, and
     * Integer.MAX_VALUE colors, which keep the layout's own colors.
     */
    public static class Builder {

        private Context context = null;
        private String title = "";
        private String content = "";
        private String confirm = "确定";
        private String cancel = "取消";
        private boolean showCancel = true;
        private DialogMiniApp.DialogClickListener listener;
        private boolean editable = false;
        private int confirmColor = Integer.MAX_VALUE;
        private int cancelColor = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public DialogMiniApp create() {
            return new DialogMiniApp(context, title, content, confirm, cancel, showCancel, editable, listener, confirmColor, cancelColor);
        }

        /**
         * Builds a new dialog on each call and shows it immediately; the caller needs the returned
         * object to dismiss it later.
         */
        public DialogMiniApp show() {
            DialogMiniApp dialogMiniApp = create();
            dialogMiniApp.showDialog();
            return dialogMiniApp;
        }
    }
}
