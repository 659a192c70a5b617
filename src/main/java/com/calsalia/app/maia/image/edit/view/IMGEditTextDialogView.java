/*
 * Layout used by the text editing dialog, inflated through newInstance, holding a color group and
 * an edit button that are found after inflation. On every measure pass it splits the width left
 * after the color radios and the edit button into one more gap than there are radios. It then sets
 * that gap as the edit button's left margin.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;

public class IMGEditTextDialogView extends LinearLayout {

    private IMGColorGroup mIMGColorGroupView;
    private ImageView mEditBtnView;

    public IMGEditTextDialogView(Context context) {
        super(context);
    }

    public IMGEditTextDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGEditTextDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static IMGEditTextDialogView newInstance(ViewGroup parent) {
        return (IMGEditTextDialogView) ViewUtils.newInstance(parent, R.layout.maia_image_text_dialog);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIMGColorGroupView = findViewById(R.id.cg_colors);
        mEditBtnView = findViewById(R.id.btn_edit);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = 0;
        int childCount = 0;
        for (int i = 0; i < mIMGColorGroupView.getChildCount(); i++) {
            View child = mIMGColorGroupView.getChildAt(i);
            if (child instanceof IMGColorRadio) {
                childWidth += child.getMeasuredWidth();
                childCount++;
            }
        }
        // Example: 720 px wide, four 120 px radios and a 60 px button give (720 - 480 - 60) / 5 =
        // 36 px. The margin is set after measurement, so it applies on the next layout pass.
        int space = (getMeasuredWidth() - childWidth - mEditBtnView.getMeasuredWidth()) / (childCount + 1);
        LayoutParams layoutParams = (LayoutParams) mEditBtnView.getLayoutParams();
        layoutParams.leftMargin = space;
        mEditBtnView.setLayoutParams(layoutParams);
    }
}
