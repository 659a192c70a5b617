/*
 * Collects dialog settings through chained calls and passes them all to the DialogWithEnsure
 * constructor in build(). The constructor presets the title, confirm and cancel labels, two-button
 * mode and no icon. context() must be called before build, because it stores the context and loads
 * the default button colors.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;

import com.calsalia.app.maia.webkit.R;

public class DialogWithHintBuilder {
    private String cancel;
    private Context context = null;
    private String des = null;
    private String ensure;
    private int iconResId;
    private boolean isSingle;
    private OnDialogConfimClickListener listener = null;
    private int noColor;
    private String title;
    private int yesColor;

    /**
     * The description stays null, so the dialog hides its description unless des() is called.
     */
    public DialogWithHintBuilder() {
        this.title = "提示";
        this.ensure = "确定";
        this.cancel = "取消";
        this.isSingle = false;
        this.iconResId = 0;
    }

    /**
     * Loads the default confirm and cancel colors from resources and overwrites any earlier
     * yesColor or noColor call, so custom colors must be set after context().
     */
    public DialogWithHintBuilder context(Context context) {
        this.context = context;
        this.yesColor = context.getResources().getColor(R.color.maia_webkit_color_32a0f0);
        this.noColor = context.getResources().getColor(R.color.maia_webkit_color_96);
        return this;
    }

    public DialogWithHintBuilder title(String title) {
        this.title = title;
        return this;
    }

    public DialogWithHintBuilder des(String des) {
        this.des = des;
        return this;
    }


    public DialogWithHintBuilder ensure(String ensure) {
        this.ensure = ensure;
        return this;
    }

    public DialogWithHintBuilder cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * A value of 0 keeps the layout's image, and the icon is shown only when single(true) is set.
     */
    public DialogWithHintBuilder iconRes(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }


    public DialogWithHintBuilder yesColor(int yesColor) {
        this.yesColor = yesColor;
        return this;
    }

    public DialogWithHintBuilder noColor(int noColor) {
        this.noColor = noColor;
        return this;
    }

    /**
     * true shows only the confirm button plus the icon, while false shows both confirm and cancel.
     */
    public DialogWithHintBuilder single(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    public DialogWithHintBuilder listener(OnDialogConfimClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call creates a new dialog, which stays hidden until showDialog is called.
     */
    public final DialogWithEnsure build(){
        return new DialogWithEnsure(this.context,this.title,this.des,this.ensure,this.cancel,this.isSingle,this.iconResId,this.listener, this.yesColor, this.noColor);
    }
}
