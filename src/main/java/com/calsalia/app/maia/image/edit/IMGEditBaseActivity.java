/*
 * onCreate runs the subclass's onCreate hook, takes its bitmap, builds the page and ends with
 * onActivityCreated. Every button in CLICK_IDS routes through onClick to one abstract handler, and
 * a colour change goes to onColorChanged, so the subclass does the editing on mImgView. The page
 * does not follow IMGView's mode by itself: the subclass calls updateModeUI and setOpDisplay after
 * changing it.
 */
package com.calsalia.app.maia.image.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.edit.core.IMGMode;
import com.calsalia.app.maia.image.edit.view.IMGColorGroup;
import com.calsalia.app.maia.image.edit.view.IMGEditOptionView;
import com.calsalia.app.maia.image.edit.view.IMGView;

/**
 * The editing page: the IMGView (always the root's first child) under the option bar (colours,
 * undo, modes, cancel, done) or, in clip mode, the clip bar (cancel, reset, rotate, done). The
 * subclass gives the bitmap and handles each button.
 */
public abstract class IMGEditBaseActivity extends Activity implements View.OnClickListener,
        IMGTextEditDialog.Callback, RadioGroup.OnCheckedChangeListener {

    /**
     * Each id must be found once the option view is added; a missing one makes findViewById return
     * null and onCreate throw.
     */
    private static final int[] CLICK_IDS = {R.id.rb_doodle, R.id.rb_mosaic, R.id.btn_clip, R.id.btn_text,
            R.id.btn_undo, R.id.tv_cancel, R.id.tv_done, R.id.tv_clip_cancel, R.id.tv_clip_reset,
            R.id.tv_clip_rotate, R.id.tv_clip_done};

    protected IMGView mImgView;
    protected ViewGroup mRootView;
    private View mOptionView;
    private View mClipView;
    private RadioGroup mModeGroup;
    private IMGColorGroup mColorGroup;
    private View mUndoView;

    /**
     * Without a bitmap the page closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
        Bitmap bitmap = getBitmap();
        // After finish no views exist and onActivityCreated is never called, so the view fields
        // stay null.
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.maia_image_edit_activity);
        mRootView = findViewById(R.id.image_edit_root);
        mImgView = IMGView.newInstance(mRootView);
        // At index 0 the image view is drawn beneath the bars, which get touches first where they
        // overlap.
        mRootView.addView(mImgView, 0);
        mImgView.setImageBitmap(bitmap);
        mOptionView = IMGEditOptionView.newInstance(mRootView);
        mRootView.addView(mOptionView);
        mClipView = findViewById(R.id.layout_clip);
        mModeGroup = findViewById(R.id.rg_modes);
        mColorGroup = findViewById(R.id.cg_colors);
        mUndoView = findViewById(R.id.btn_undo);
        for (int id : CLICK_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        mColorGroup.setOnCheckedChangeListener(this);
        // The pen starts with the checked colour so the first stroke matches the highlighted
        // button.
        mImgView.setPenColor(mColorGroup.getCheckColor());
        // A new IMGView starts in NONE, so at first no mode is checked and the colours and undo
        // are hidden.
        updateModeUI();
        // Last, so the hook sees every view set up and every listener attached.
        onActivityCreated();
    }

    /**
     * Reads the page's arguments, before getBitmap.
     */
    protected abstract void onCreate();

    protected void onActivityCreated() {
    }

    public abstract Bitmap getBitmap();

    public abstract void onModeClick(View v, IMGMode mode);

    public abstract void onUndoClick();

    public abstract void onCancelClick();

    public abstract void onDoneClick();

    public abstract void onCancelClipClick();

    public abstract void onDoneClipClick();

    public abstract void onResetClipClick();

    public abstract void onRotateClipClick();

    public abstract void onColorChanged(int color);

    /**
     * Opens the text dialog; its result comes back through onText.
     */
    public void onTextModeClick(View v) {
        // A new dialog is made on each tap.
        new IMGTextEditDialog(this, null, this).show();
    }

    @Override
    public void onClick(View v) {
        // An id not in CLICK_IDS matches no branch and is ignored.
        int id = v.getId();
        if (id == R.id.rb_doodle) {
            onModeClick(v, IMGMode.DOODLE);
        } else if (id == R.id.rb_mosaic) {
            onModeClick(v, IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            onModeClick(v, IMGMode.CLIP);
        } else if (id == R.id.btn_text) {
            onTextModeClick(v);
        } else if (id == R.id.btn_undo) {
            onUndoClick();
        } else if (id == R.id.tv_cancel) {
            onCancelClick();
        } else if (id == R.id.tv_done) {
            onDoneClick();
        } else if (id == R.id.tv_clip_cancel) {
            onCancelClipClick();
        } else if (id == R.id.tv_clip_reset) {
            onResetClipClick();
        } else if (id == R.id.tv_clip_rotate) {
            onRotateClipClick();
        } else if (id == R.id.tv_clip_done) {
            onDoneClipClick();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The colour is read back from mColorGroup rather than from checkedId; the pen keeps its
        // colour unless onColorChanged sets it.
        onColorChanged(mColorGroup.getCheckColor());
    }

    /**
     * Checks the active mode's button; the colours show in doodle mode, undo in doodle and mosaic.
     */
    public void updateModeUI() {
        IMGMode mode = mImgView.getMode();
        if (mode == IMGMode.DOODLE) {
            mModeGroup.check(R.id.rb_doodle);
        } else if (mode == IMGMode.MOSAIC) {
            mModeGroup.check(R.id.rb_mosaic);
        } else {
            mModeGroup.clearCheck();
        }
        // INVISIBLE rather than GONE keeps their place in the layout; in CLIP mode nothing is
        // checked and both are hidden.
        mColorGroup.setVisibility(mode == IMGMode.DOODLE ? View.VISIBLE : View.INVISIBLE);
        mUndoView.setVisibility(mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 0 shows the option bar, 1 the clip bar.
     */
    public void setOpDisplay(int op) {
        // Any other op hides both bars, for example 2.
        mOptionView.setVisibility(op == 0 ? View.VISIBLE : View.GONE);
        mClipView.setVisibility(op == 1 ? View.VISIBLE : View.GONE);
    }
}
