/*
 * Option bar of the image editor, inflated from a layout resource through newInstance. After
 * inflation it looks up the color group, undo button, mode group, doodle button and done label,
 * and gives the done label a rounded solid background. On each measure pass it spreads the free
 * horizontal width evenly. The width left after the color radios and the undo button is split into
 * one more gap than there are radios, and that gap becomes the undo button's right margin and the
 * doodle button's left margin.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;

public class IMGEditOptionView extends LinearLayout {


    private IMGColorGroup mIMGColorGroupView;
    private ImageButton mUndoBtnView;
    private View mRgModesView;
    private View mDoodleView;
    private TextView mDoneView;



    public IMGEditOptionView(Context context) {
        super(context);
    }

    public IMGEditOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGEditOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static IMGEditOptionView newInstance(ViewGroup parent) {
        return (IMGEditOptionView) ViewUtils.newInstance(parent, R.layout.maia_image_edit_opt_layout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIMGColorGroupView = findViewById(R.id.cg_colors);
        mUndoBtnView = findViewById(R.id.btn_undo);
        mRgModesView = findViewById(R.id.rg_modes);
        mDoodleView = findViewById(R.id.rb_doodle);
        mDoneView = findViewById(R.id.tv_done);
        // The radius of 5 is in dp; getBackgroundDrawable converts it to pixels.
        ViewUtils.setBackground(mDoneView, getBackgroundDrawable(Color.parseColor("#32a0f0"), 5));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1080 px measured width, five 100 px radios and an 80 px undo button give
        // (1080 - 500 - 80) / 6 = 83 px per gap, and integer division drops the remainder.
        int childWidth = 0;
        int childCount = 0;
        for (int i = 0; i < mIMGColorGroupView.getChildCount(); i++) {
            View child = mIMGColorGroupView.getChildAt(i);
            if (child instanceof IMGColorRadio) {
                childWidth += child.getMeasuredWidth();
                childCount++;
            }
        }
        // childCount + 1 is at least 1, so the division never divides by zero, even when the group
        // holds no IMGColorRadio.
        int space = (getMeasuredWidth() - childWidth - mUndoBtnView.getMeasuredWidth()) / (childCount + 1);
        LayoutParams undoBtnLayoutParams = (LayoutParams) mUndoBtnView.getLayoutParams();
        undoBtnLayoutParams.rightMargin = space;
        // The margins change after this view has already been measured, and setLayoutParams
        // requests a new layout, so the new gaps show on the following pass.
        mUndoBtnView.setLayoutParams(undoBtnLayoutParams);
        LayoutParams rgModesLayoutParams = (LayoutParams) mDoodleView.getLayoutParams();
        // The mode group's left padding is subtracted so the visible gap before the doodle button
        // still equals space.
        rgModesLayoutParams.leftMargin = space - mRgModesView.getPaddingLeft();
        mDoodleView.setLayoutParams(rgModesLayoutParams);





    }

    private GradientDrawable getBackgroundDrawable(int color, int crossSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dpToPx(crossSize));
        drawable.setColor(color);
        return drawable;
    }



}
