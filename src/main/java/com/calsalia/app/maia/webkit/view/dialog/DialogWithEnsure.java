/*
 * Builds and controls a confirm/cancel dialog from a custom layout. The constructor, normally
 * reached through the builder, inflates the layout, sizes the window, fills in texts and colors,
 * and wires both buttons so each notifies the optional listener and then dismisses the dialog.
 * showDialog, dismissDialog and isShowing act on the one AlertDialog held here. The chainable
 * setters restyle the confirm and description views after construction. Once dismissDialog runs,
 * the dialog reference is cleared, so the instance cannot be shown again and isShowing reports
 * false.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.webkit.R;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class DialogWithEnsure {
    /**
     * Kept as fields, unlike the other inflated views, so the setters below can restyle them after
     * construction.
     */
    private final TextView mTvDialogConfirm;
    private final TextView mTvDialogDes;
    /**
     * Set to null by dismissDialog, which is why showDialog and isShowing check for null first.
     */
    AlertDialog mAlertDialog;

    /**
     * Entry point for the fluent builder, which supplies default texts and colors before it calls
     * the constructor.
     */
    public static DialogWithHintBuilder builder()
    {
        return new DialogWithHintBuilder();
    }

    /**
     * isSingle selects a one-button layout with an icon, and an iconRes of 0 leaves the layout's
     * own image in place. yesColor and noColor are resolved color ints, not resource ids.
     */
    public DialogWithEnsure(Context context, String title, String des, String ensure, String cancel, boolean isSingle, int iconRes, OnDialogConfimClickListener listener, int yesColor, int noColor) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.maia_webkit_DialogEnsureStyle);
        View inflate= LayoutInflater.from(context).inflate(R.layout.maia_webkit_dialog_with_ensure_layout,null);
        builder.setView(inflate);
        this.mAlertDialog=builder.create();
        // Only the buttons close the dialog on purpose, and touches outside it are ignored.
        this.mAlertDialog.setCanceledOnTouchOutside(false);
        // The window exists once create() has run, so its attributes can be edited before the
        // dialog is shown.
        WindowManager.LayoutParams attributes=this.mAlertDialog.getWindow().getAttributes();
        DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();

        // The dialog is the screen width minus 60dp. For example, a 1080px screen at density 3
        // gives 1080 - 180 = 900px.
        int margin=DisplayUtils.INSTANCE.dp2px(context,60.0f);
        attributes.width=displayMetrics.widthPixels-margin;
        this.mAlertDialog.getWindow().setAttributes(attributes);
        TextView textView= inflate.findViewById(R.id.tv_dialog_title);
        ((FrameLayout) inflate.findViewById(R.id.fl_space)).getLayoutParams().width=displayMetrics.widthPixels-margin;
        this.mTvDialogDes= inflate.findViewById(R.id.tv_dialog_des);
        TextView textView2= inflate.findViewById(R.id.tv_dialog_cancel);
        textView2.setTextColor(noColor);
        this.mTvDialogConfirm= inflate.findViewById(R.id.tv_dialog_confirm);
        this.mTvDialogConfirm.setTextColor(yesColor);//confirmar
        ImageView imageView=inflate.findViewById(R.id.iv_icon);
        View spMiddleLine= inflate.findViewById(R.id.sp_middle_line);
        // Single mode hides the cancel button and the divider between the buttons, leaving only
        // confirm.
        if (isSingle) {
            imageView.setVisibility(View.VISIBLE);
            if (iconRes != 0) {
                imageView.setImageResource(iconRes);
            }
            textView2.setVisibility(View.GONE);
            spMiddleLine.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            textView2.setVisibility(View.VISIBLE);
            spMiddleLine.setVisibility(View.VISIBLE);
        }
        // An empty or null title removes the title view entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
        // When there is text, the visibility stays as the layout declares it.
        if (TextUtils.isEmpty(des)) {
            this.mTvDialogDes.setVisibility(View.GONE);
        } else {
            this.mTvDialogDes.setText(des);
        }
        this.mTvDialogConfirm.setText(ensure);
        textView2.setText(cancel);
        // The listener runs before dismiss, so the callback sees the dialog still showing.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view,this);
                if (listener!=null){
                    listener.onCancelClick();
                }
                mAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Confirm follows the same order: the listener callback runs first, then the dialog is
        // dismissed.
        mTvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view,this);
                if (listener!=null){
                    listener.onEnsureClick();
                }
                mAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void showDialog(){
        AlertDialog alertDialog=this.mAlertDialog;
        if (alertDialog!=null){
            alertDialog.show();
        }
    }
    /**
     * A second call finds the reference already null and does nothing.
     */
    public void dismissDialog(){
        AlertDialog alertDialog=this.mAlertDialog;
        if (alertDialog!=null){
            alertDialog.dismiss();
            this.mAlertDialog=null;
        }
    }

    public boolean isShowing() {
        return this.mAlertDialog != null && this.mAlertDialog.isShowing();
    }

    /**
     * Returns this so that styling calls can be chained after build().
     */
    public DialogWithEnsure setDialogConfirmColor(int color) {
        TextView textView= this.mTvDialogConfirm;
        if (textView!=null){
            textView.setTextColor(color);
        }
        return this;
    }

    public DialogWithEnsure setDialogConfirmTextBold() {
        TextView textView= this.mTvDialogConfirm;
        if (textView!=null){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }

    public DialogWithEnsure setDialogContentTextBold() {
        TextView textView= this.mTvDialogDes;
        if (textView!=null){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }

    /**
     * Changes only the text, not the visibility. A description hidden at construction because it
     * was empty stays hidden.
     */
    public void setDialogDes(CharSequence charSequence) {
        TextView textView= this.mTvDialogDes;
        if (textView!=null){
            textView.setText(charSequence);
        }
    }

    /**
     * Gives callers the view itself for changes the setters here do not cover.
     */
    public TextView getTvDialogDes() {
        return this.mTvDialogDes;
    }

}
