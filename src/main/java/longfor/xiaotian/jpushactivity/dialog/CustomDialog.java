/*
 * Builds a modal update prompt from a BaseAppUpdateDialog's theme, layout, text views and button
 * descriptions, then reports the user's choice through SelectCallback. The constructor asks for
 * all three buttons once, fills the title and message, and wires the click handlers. When
 * forceUpdate is set and a force button exists, only that button is wired; otherwise the normal
 * and cancel buttons are. Each click runs the button's own listener, then the callback, then
 * dismisses the dialog. The dialog appears only after show(), and the callback may be set at any
 * time before a click.
 */
package longfor.xiaotian.jpushactivity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calsalia.app.appupdater.dialog.AppUpdateDialogUtils;
import com.calsalia.app.appupdater.dialog.BaseAppUpdateDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CustomDialog {

    private Dialog mDialog;
    private BaseAppUpdateDialog mBaseAppUpdateDialog;
    private SelectCallback mSelectCallback;
    /**
     * Kept so that setButtonText can tell whether the force button was the one shown.
     */
    private boolean mForceUpdate;

    public CustomDialog(final Activity activity, String title, String message, boolean forceUpdate, BaseAppUpdateDialog updateDialog) {
        mBaseAppUpdateDialog = updateDialog;
        mForceUpdate = forceUpdate;

        mDialog = new Dialog(activity, mBaseAppUpdateDialog.getDialogThemeResId());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside touches do not close the dialog, so a button click is the way
        // out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(mBaseAppUpdateDialog.getLayoutResId());

        Window window = mDialog.getWindow();
        if (window != null) {
            // Clears the window background so only the layout's own shapes show around the
            // content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The button getters are called here with isChange false; a getter may return null to drop
        // its button, and each non-null result is checked before use.
        final BaseAppUpdateDialog.CustomButton forceUpdateButton = mBaseAppUpdateDialog.getForceUpdateButton(mDialog, false);
        final BaseAppUpdateDialog.CustomButton normalUpdateButton = mBaseAppUpdateDialog.getNormalUpdateButton(mDialog, false);
        final BaseAppUpdateDialog.CustomButton noUpdateButton = mBaseAppUpdateDialog.getNoUpdateButton(mDialog, false);

        if (forceUpdateButton != null) {
            forceUpdateButton.setBackground();
            forceUpdateButton.setVisible(false);
        }

        if (normalUpdateButton != null) {
            normalUpdateButton.setBackground();
            normalUpdateButton.setVisible(false);
        }

        if (noUpdateButton != null) {
            noUpdateButton.setBackground();
            noUpdateButton.setVisible(false);
        }

        // 标题
        TextView titleTv = mBaseAppUpdateDialog.getTitleView(mDialog);
        // TextUtils.isEmpty covers both null and "", so a missing title hides the view instead of
        // showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }

        TextView messageTv = mBaseAppUpdateDialog.getMessageView(mDialog);

        // 消息
        if (TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
        }

        // Stays null unless the force button ends up visible; when it is set, the normal and
        // cancel buttons are skipped below.
        View actionButton = null;

        // 强制更新
        if (forceUpdateButton != null) {
            if (forceUpdate) {
                forceUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The button's own listener runs first and the callback second, and only
                        // then is the dialog dismissed; the callback is read at click time, so one
                        // set after construction is still used.
                        if (forceUpdateButton.listener != null) {
                            forceUpdateButton.listener.onClick(v);
                        }

                        if (mSelectCallback != null) {
                            mSelectCallback.onForce();
                        }

                        AppUpdateDialogUtils.dismiss(mDialog);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // Text is applied only when the button view is a TextView, falling back to a
                // built-in label when btnText is empty.
                if (forceUpdateButton.btnView instanceof TextView) {
                    ((TextView) forceUpdateButton.btnView).setText(TextUtils.isEmpty(forceUpdateButton.btnText) ? "强制更新" : forceUpdateButton.btnText);
                }

                forceUpdateButton.btnView.setVisibility(View.VISIBLE);
            } else {
                // If the normal button shares this view, the normal branch below makes it visible
                // again and replaces this handler.
                forceUpdateButton.btnView.setVisibility(View.GONE);
            }

            // Decides from the view's visibility, just set above, so a non-forced dialog leaves
            // actionButton null.
            if (forceUpdateButton.btnView.getVisibility() == View.VISIBLE) {
                actionButton = forceUpdateButton.btnView;
            }
        }

        // 正常更新按钮
        if (normalUpdateButton != null && actionButton == null) {
            // Reached only when no force button is showing; this click reports onNormal.
            normalUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (normalUpdateButton.listener != null) {
                        normalUpdateButton.listener.onClick(v);
                    }

                    if (mSelectCallback != null) {
                        mSelectCallback.onNormal();
                    }

                    AppUpdateDialogUtils.dismiss(mDialog);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            if (normalUpdateButton.btnView instanceof TextView) {
                ((TextView) normalUpdateButton.btnView).setText(TextUtils.isEmpty(normalUpdateButton.btnText) ? "更新" : normalUpdateButton.btnText);
            }

            normalUpdateButton.btnView.setVisibility(View.VISIBLE);
        }

        // 取消按钮
        if (noUpdateButton != null && actionButton == null) {
            // Reached under the same condition as the normal button; this click reports onCancel.
            noUpdateButton.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (noUpdateButton.listener != null) {
                        noUpdateButton.listener.onClick(v);
                    }

                    if (mSelectCallback != null) {
                        mSelectCallback.onCancel();
                    }

                    AppUpdateDialogUtils.dismiss(mDialog);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            if (noUpdateButton.btnView instanceof TextView) {
                ((TextView) noUpdateButton.btnView).setText(TextUtils.isEmpty(noUpdateButton.btnText) ? "暂不升级" : noUpdateButton.btnText);
            }

            // Visibility follows the button's own btnText, not the fallback label, so an empty
            // btnText hides this button.
            noUpdateButton.btnView.setVisibility(TextUtils.isEmpty(noUpdateButton.btnText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fetches the buttons from mBaseAppUpdateDialog again and applies the texts in the order
     * force, normal, cancel. While the force button is showing, the normal and cancel texts are
     * not applied; otherwise, when two buttons share a view, the later text wins.
     */
    public void setButtonText(String forceBtnText, String normalBtnText, String cancelBtnText) {
        BaseAppUpdateDialog.CustomButton forceUpdateButton = mBaseAppUpdateDialog.getForceUpdateButton(mDialog, false);
        BaseAppUpdateDialog.CustomButton normalUpdateButton = mBaseAppUpdateDialog.getNormalUpdateButton(mDialog, false);
        BaseAppUpdateDialog.CustomButton noUpdateButton = mBaseAppUpdateDialog.getNoUpdateButton(mDialog, false);

        // Matches the constructor's choice, since the force button was shown exactly when
        // forceUpdate was set and the button was non-null.
        boolean forceShown = mForceUpdate && forceUpdateButton != null;

        if (forceUpdateButton != null && forceUpdateButton.btnView instanceof TextView) {
            ((TextView) forceUpdateButton.btnView).setText(forceBtnText);
        }
        if (!forceShown && normalUpdateButton != null && normalUpdateButton.btnView instanceof TextView) {
            ((TextView)normalUpdateButton.btnView).setText(normalBtnText);
        }
        if (!forceShown && noUpdateButton != null && noUpdateButton.btnView instanceof TextView) {
            ((TextView)noUpdateButton.btnView).setText(cancelBtnText);
        }
    }

    /**
     * mDialog is assigned in the constructor, so the null branch is reached only if that
     * assignment yields null.
     */
    public TextView getMessageView() {
        if (mDialog != null) {
            return mBaseAppUpdateDialog.getMessageView(mDialog);
        }
        return null;
    }

    public void show() {
        AppUpdateDialogUtils.show(mDialog);
    }

    public void setSelectCallback(SelectCallback callback) {
        this.mSelectCallback = callback;
    }

    /**
     * One method per button, matching the onForce, onNormal and onCancel calls in the click
     * handlers.
     */
    public interface SelectCallback {
        void onForce();
        void onNormal();
        void onCancel();
    }

}
