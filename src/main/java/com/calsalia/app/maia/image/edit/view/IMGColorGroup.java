/*
 * A RadioGroup of IMGColorRadio buttons that converts between the checked button and a color
 * value. getCheckColor reads the color of the checked radio, or falls back to a red color resource
 * taken from the application context. setCheckColor checks the first direct child radio whose
 * color equals the given value.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.image.R;

public class IMGColorGroup extends RadioGroup {

    //--------------------------------------------------
    //
    // Constructor
    //
    //--------------------------------------------------
    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //--------------------------------------------------
    //
    // About Color
    //
    //--------------------------------------------------
    public int getCheckColor() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById returns
        // null for that id, so the red default is used.
        IMGColorRadio radio = findViewById(getCheckedRadioButtonId());
        if (radio != null) {
            return radio.getColor();
        }
        return ContextCompat.getColor(GlobalConfig.getApplication(), R.color.color_image_red);
    }

    public void setCheckColor(int color) {
        // The match is exact int equality; if no radio matches, the current selection is left
        // unchanged.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof IMGColorRadio) {
                IMGColorRadio radio = (IMGColorRadio) child;
                if (radio.getColor() == color) {
                    radio.setChecked(true);
                    break;
                }
            }
        }
    }
}
