/*
 * Abstract template for an update dialog: subclasses supply the layout and theme, return the title
 * and message views, and wrap each action button in a CustomButton that holds its view, text,
 * background and click listener. init is a hook for adjusting the dialog. The delay button is off
 * by default: enableDelayUpdate returns false and getDelayUpdateButton returns null.
 */
package com.calsalia.app.appupdater.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.calsalia.app.appupdater.R;
import com.calsalia.app.maia.core.util.ViewUtils;

public abstract class BaseAppUpdateDialog {

    public abstract int getLayoutResId();

    public int getDialogThemeResId() {
        return R.style.MaiaAppUpdaterDialog_Customer;
    }

    public void init(Dialog dialog) {

    }

    public abstract TextView getTitleView(Dialog dialog);

    /**
     * 注意可能返回空
     */
    public abstract TextView getMessageView(Dialog dialog);

    /**
     * 注意可能返回空
     */
    public abstract CustomButton getNoUpdateButton(Dialog dialog, final boolean isTV);

    /**
     * 注意可能返回空
     */
    public abstract CustomButton getNormalUpdateButton(Dialog dialog, final boolean isTV);

    /**
     * 注意可能返回空
     */
    public abstract CustomButton getForceUpdateButton(Dialog dialog, final boolean isTV);

    public boolean enableDelayUpdate() {
        return false;
    }

    /**
     * 注意可能返回空
     */
    public CustomButton getDelayUpdateButton(Dialog dialog, final boolean isTV) {
        return null;
    }

    public static class CustomButton {

        public View btnView; // 按钮控件
        public String btnText;  // 按钮文字
        public Drawable background;
        public View.OnClickListener listener;


        /**
         * GONE rather than INVISIBLE, so a hidden button takes no space in the layout; a null
         * btnView makes this a no-op.
         */
        public void setVisible(boolean isVisible) {
            if (btnView != null) {
                btnView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Applies the stored background drawable to btnView; nothing happens when btnView is null.
         */
        public void setBackground() {
            if (btnView != null) {
                ViewUtils.setBackground(btnView, background);
            }
        }
    }
}
