/*
 * Full-screen dialog for entering or editing one IMGText sticker and choosing its colours. The
 * caller's IMGText (mDefaultText) is edited live by the text watcher, the colour group and the
 * fill toggle, and each change funnels through refresh(), which derives the text and background
 * colours. A JSON deep copy taken in the constructor (mInitText) keeps the state as it was before
 * editing. Done hands the edited object to the Callback and Cancel hands back that copy, and both
 * then dismiss the dialog.
 */
package com.calsalia.app.maia.image.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.edit.core.IMGText;
import com.calsalia.app.maia.image.edit.view.IMGColorGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class IMGTextEditDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View mCancelView;
    private View mDoneView;
    private TextView mEditTextBg;
    private EditText mEditText;
    private IMGColorGroup mColorGroup;
    private ViewGroup mEditTextContainer;
    private ImageView mImageBtnView;

    /**
     * Mutated in place while editing, so the caller's own instance changes even if the user later
     * cancels.
     */
    private IMGText mDefaultText;
    //初始化Text
    private IMGText mInitText;
    private Callback mCallback;

    public IMGTextEditDialog(Context context, IMGText defaultText, Callback callback) {
        super(context, R.style.ImageTextDialog);
        // The content view is set here, so the findViewById calls in onCreate can resolve the
        // views.
        setContentView(R.layout.maia_image_text_dialog);
        this.mDefaultText = defaultText;
        // The copy must be taken before any listener can mutate defaultText.
        this.mInitText = cloneByJson(defaultText);
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mEditTextContainer = findViewById(R.id.text_container);
        mImageBtnView = findViewById(R.id.btn_edit);
        mEditTextBg = findViewById(R.id.et_text_bg);
        mColorGroup = findViewById(R.id.cg_colors);
        // mColorGroup has to be assigned before the first getDefaultText call below, because a
        // null default text is built from its checked colour.
        mEditText = findViewById(R.id.et_text);

        mEditTextBg.setText(getDefaultText().getText());
        mEditText.setText(getDefaultText().getText());
        mEditText.setSelection(getDefaultText().getText().length());
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mEditTextBg mirrors the typed text and carries the rounded fill, so the colour
                // shows behind the same content.
                mEditTextBg.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writing back in afterTextChanged keeps the model text equal to the field after
                // every edit.
                getDefaultText().setText(s.toString());
                refresh();
            }
        });
        mImageBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Flips between fill mode (a coloured background behind the text) and plain
                // coloured text, and stores the choice in the model before recolouring.
                if (mImageBtnView.isSelected()) {
                    setImageBtnSelected(false);
                } else {
                    setImageBtnSelected(true);
                }
                getDefaultText().setSelected(mImageBtnView.isSelected());
                refresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showSoftInput(mEditText);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mColorGroup.setOnCheckedChangeListener(this);
        // Fill mode keeps its chosen colour as the background, plain mode as the text colour, so
        // the swatch that matches the current mode is pre-checked.
        mColorGroup.setCheckColor(getDefaultText().isSelected() ? getDefaultText().getDrawableColor() : getDefaultText().getTextColor());

        mCancelView = findViewById(R.id.tv_cancel);
        mDoneView = findViewById(R.id.tv_done);

        mCancelView.setOnClickListener(this);
        mDoneView.setOnClickListener(this);
        ViewUtils.setBackground(mDoneView, getBackgroundDrawable(Color.parseColor("#32a0f0"), 5));

        setImageBtnSelected(getDefaultText().isSelected());
        refresh();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.tv_done) {
            onDone();
        } else if (id == R.id.tv_cancel) {
            onCancel();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns the untouched snapshot, which the callback can use to restore the sticker as it was.
     */
    private void onCancel() {
        if (mCallback != null) {
            mCallback.onText(getInitText());
        }
        dismiss();
    }

    private void onDone() {
        if (mCallback != null) {
            mCallback.onText(getDefaultText());
        }
        dismiss();
    }

    /**
     * With empty text, only the background is cleared and the model colours are left as they are.
     * Otherwise, in fill mode the checked colour becomes the background and the text is black on
     * the white swatch and white on every other swatch. In plain mode the background is
     * transparent and the checked colour goes to the text.
     */
    private void refresh() {
        if (TextUtils.isEmpty(getDefaultText().getText())) {
            ViewUtils.setBackground(mEditTextBg, getBackgroundDrawable(Color.TRANSPARENT, 10));
        } else {
            if (getDefaultText().isSelected()) {
                if (mColorGroup.getCheckedRadioButtonId() == R.id.cr_white) {
                    getDefaultText().setDrawableColor(mColorGroup.getCheckColor());
                    getDefaultText().setTextColor(Color.BLACK);
                } else {
                    getDefaultText().setDrawableColor(mColorGroup.getCheckColor());
                    getDefaultText().setTextColor(Color.WHITE);
                }
            } else {
                getDefaultText().setDrawableColor(Color.TRANSPARENT);
                getDefaultText().setTextColor(mColorGroup.getCheckColor());
            }
            ViewUtils.setBackground(mEditTextBg, getBackgroundDrawable(getDefaultText().getDrawableColor(), 10));
            mEditText.setTextColor(getDefaultText().getTextColor());
            mEditText.requestFocus();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        refresh();
    }

    private void setImageBtnSelected(boolean isSelect) {
        if (isSelect) {
            mImageBtnView.setSelected(true);
            mImageBtnView.setBackgroundResource(R.mipmap.ic_image_edit_select);
        } else {
            mImageBtnView.setSelected(false);
            mImageBtnView.setBackgroundResource(R.mipmap.ic_image_edit_unselect);
        }
    }

    /**
     * The radius is given in dp and converted to pixels, so 10 gives the same rounding on any
     * screen density.
     */
    private GradientDrawable getBackgroundDrawable(int color, int r) {
        GradientDrawable drawable = new GradientDrawable();
        //dp > px
        drawable.setCornerRadius(ScreenUtils.dpToPx(r));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Lazily creates an empty, fill-mode text whose background is the currently checked colour; it
     * needs mColorGroup to be initialised first.
     */
    private IMGText getDefaultText() {
        if (mDefaultText == null) {
            mDefaultText = new IMGText("", Color.BLACK, mColorGroup.getCheckColor(), true);
        }
        return mDefaultText;
    }

    private void showSoftInput(final EditText editText) {
        // The 800 ms delay lets the dialog window settle before focus is requested and the
        // keyboard is shown; the input service is taken from the application context.
        MainThreadPostUtils.postDelayed(() -> {
            if (editText == null) {
                return;
            }
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) GlobalConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText, 0);
            }
        }, 800);
    }

    /**
     * Serialising to JSON and parsing it back gives a copy that shares no fields with the
     * original. Any exception is printed and null is returned, as it is for null input.
     */
    private IMGText cloneByJson(IMGText imgText) {

        IMGText newObj = null;
        if (imgText == null) {
            return null;
        }

        try {
            Gson gson = new Gson();
            Gson jsonGson = new Gson();
            String json = NBSGsonInstrumentation.toJson(jsonGson, imgText);
            newObj = (IMGText) NBSGsonInstrumentation.fromJson(gson, json, IMGText.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObj;
    }

    /**
     * When no snapshot exists, Cancel returns a fresh empty fill-mode text instead of null.
     */
    private IMGText getInitText() {
        if (mInitText == null) {
            mInitText = new IMGText("", Color.BLACK, mColorGroup.getCheckColor(), true);
        }
        return mInitText;
    }

    /**
     * Receives the resulting text once, from either Done or Cancel, just before the dialog
     * dismisses.
     */
    public interface Callback {
        void onText(IMGText entity);
    }


}
