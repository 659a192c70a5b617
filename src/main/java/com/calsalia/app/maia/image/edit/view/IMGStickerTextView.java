/*
 * Text sticker that shows an IMGText in a rounded, colored label with a delete icon. The base
 * constructor calls onInitialize, which first builds the content through onCreateContentView and
 * only then hides the delete icon and wires its click to removal. Tapping the content opens an
 * IMGTextEditDialog with the current text and this view as callback, and the text it returns is
 * applied through setText. A long press starts a rotate animation and shows the delete icon;
 * dismissing the sticker stroke stops the animation and hides the icon again.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.edit.IMGTextEditDialog;
import com.calsalia.app.maia.image.edit.core.IMGText;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class IMGStickerTextView extends IMGStickerView implements IMGTextEditDialog.Callback {

    private static final String TAG = "IMGStickerTextView";

    //--------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------
    public IMGStickerTextView(Context context) {
        this(context, null);
    }

    public IMGStickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGStickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These are assigned during the superclass constructor. They have no initializers, so Java
     * does not overwrite them when this class's own field initialization runs afterwards.
     */
    private TextView mTextView;
    private ImageView mDeteleView;

    @Override
    public void onInitialize(Context context) {
        // super.onInitialize must run first: it calls onCreateContentView, which assigns the
        // mDeteleView used on the next lines.
        super.onInitialize(context);
        mDeteleView.setVisibility(INVISIBLE);
        mDeteleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onRemove();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public View onCreateContentView(Context context) {
        View contentView = ViewUtils.newInstance(this, R.layout.maia_image_sticker_layout);
        mTextView = contentView.findViewById(R.id.tv_text);
        mDeteleView = contentView.findViewById(R.id.iv_delete);
        return contentView;
    }

    //--------------------------------------------------
    //
    // About Text
    //
    //--------------------------------------------------
    private IMGText mText;

    public void setText(IMGText text) {
        mText = text;
        // A null text or an empty string removes the sticker instead of showing a blank label;
        // mText still keeps whatever was passed in.
        if (mText == null || TextUtils.isEmpty(text.getText())) {
            onRemove();
        } else {
            mTextView.setText(text.getText());
            mTextView.setTextColor(text.getTextColor());
            ViewUtils.setBackground(mTextView, getBackgroundDrawable(text.getDrawableColor()));
        }
    }

    public IMGText getText() {
        return mText;
    }

    private GradientDrawable getBackgroundDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is 10 dp, converted to pixels.
        drawable.setCornerRadius(ScreenUtils.dpToPx(10f));
        drawable.setColor(color);
        return drawable;
    }

    @Override
    public void onContentTap() {
        super.onContentTap();
        // Stops the long-press rotation before the dialog opens.
        mContentView.clearAnimation();
        IMGTextEditDialog dialog = new IMGTextEditDialog(getContext(), getText(), this);
        dialog.show();
    }

    @Override
    public void onText(IMGText text) {
        setText(text);
    }

    @Override
    protected void onStartLongPress() {
        super.onStartLongPress();
        // The animation runs on the whole content view, and the delete icon belongs to that same
        // layout, so it rotates with the label.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.maia_image_rotate);
        mContentView.startAnimation(animation);
        mDeteleView.setVisibility(VISIBLE);
    }

    @Override
    public void onStickerStrokeDismiss() {
        super.onStickerStrokeDismiss();
        mContentView.clearAnimation();
        mDeteleView.setVisibility(INVISIBLE);
    }
}
