/*
 * Default update dialog built on the base template. init makes the window transparent and three
 * quarters of the screen wide, and registers a show listener that re-pads multi-line message text
 * so its widest line sits centred. Both update buttons map to the same right-hand view, button2,
 * and differ only in their overridable text; the no-update button maps to button1 with a left-hand
 * background. On TV each update button also schedules a delayed focus request, so the remote can
 * act on it without navigating first.
 */
package com.calsalia.app.appupdater.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calsalia.app.appupdater.R;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;

public class DefaultAppUpdateDialog extends BaseAppUpdateDialog{

    /**
     * A null dialog returns at once, so neither the show listener nor the window settings are
     * applied.
     */
    @Override
    public void init(final Dialog dialog) {
        if (dialog == null) {
            return;
        }

        /* 内容有多行时，让文本左对齐，并按最长一行左右留白，使其看起来居中 */
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // This work runs on show because getLayout returns null until the TextView has
                // been laid out, and line positions are only known after that.
                TextView contentTv = (TextView) dialog.findViewById(R.id.content);
                if (contentTv == null) {
                    return;
                }
                CharSequence contentSrc = contentTv.getText();
                if (TextUtils.isEmpty(contentSrc)) {
                    return;
                }
                String contentStr = contentSrc.toString();
                if (TextUtils.isEmpty(contentStr)) {
                    return;
                }
                Layout contentLayout = contentTv.getLayout();
                if (contentLayout == null) {
                    return;
                }
                // A single line needs no help: with gravity and padding untouched it keeps the
                // layout's own alignment.
                int lineCount = contentLayout.getLineCount();
                if (lineCount <= 1) {
                    return;
                }
                // 计算每行内容的最大占用空间
                float maxLineWidth = 0f;
                // Each line's text is cut out with the layout's start and end offsets and measured
                // with the view's paint, keeping the widest.
                for (int i = 0; i < lineCount; i++) {
                    int lineStart = contentLayout.getLineStart(i);
                    int lineEnd = contentLayout.getLineEnd(i);
                    float width = 0f;
                    // If substring or measuring throws, that line counts as width 0 and the loop
                    // carries on with the next line.
                    try {
                        width = contentTv.getPaint().measureText(contentStr.substring(lineStart, lineEnd));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (maxLineWidth < width) {
                        maxLineWidth = width;
                    }
                }

                int contentTvWidth = contentTv.getMeasuredWidth();
                // Example: a view measured at 600 px with a widest line of 400 px gives (600 -
                // 400) / 2 = 100 px on each side, so the text block spans 100 to 500 and looks
                // centred.
                int paddingHor = (int) ((contentTvWidth - maxLineWidth) / 2);
                // Padding only ever grows: when the computed margin is not larger than the current
                // left padding, gravity and padding stay as they are.
                if (paddingHor > contentTv.getPaddingLeft()) {
                    contentTv.setGravity(Gravity.LEFT);
                    contentTv.setPadding(paddingHor, contentTv.getPaddingTop(),
                            paddingHor, contentTv.getPaddingBottom());
                }
            }
        });

        // Without a window the show listener is still set, but the size and background changes are
        // skipped.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Transparent so that only the dialog layout's own background is seen, not the window's
        // default one.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            // Integer arithmetic multiplies before dividing: a 1080 px screen gives 1080 * 3 / 4 =
            // 810 px.
            layoutParams.width = ScreenUtils.getScreenWidth() * 3 / 4;
        }
        window.setAttributes(layoutParams);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.maia_appupdater_layout_default_dialog_view;
    }

    @Override
    public TextView getTitleView(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title));
    }

    @Override
    public TextView getMessageView(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content));
    }

    /**
     * Uses the same view, button2, and the same right-hand selector as the normal update button;
     * only the text comes from a different getter.
     */
    @Override
    public CustomButton getForceUpdateButton(Dialog dialog, final boolean isTV) {
        final CustomButton customButton = new CustomButton();

        customButton.btnView = dialog.findViewById(R.id.button2);
        customButton.btnText = getForceUpdateBtnText();

        int drawableId = isTV ? R.drawable.maia_appupdater_tv_bg_dialog_button_right_selector
                : R.drawable.maia_appupdater_bg_dialog_button_right_selector;
        // The drawable is loaded from the application's resources, so no dialog or activity
        // context is needed.
        customButton.background = GlobalConfig.getApplication().getResources().getDrawable(drawableId);

        customButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        // The task is posted even when not on TV and simply returns. After 300 ms it requests
        // focus only if the top activity is alive and the button is still VISIBLE, so a button
        // hidden through setVisible in the meantime is never focused.
        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTV) {
                    return;
                }
                Activity activity = TopActivityProvider.getInstance().getTopActivity();
                if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                    if (customButton.btnView != null && customButton.btnView.getVisibility() == View.VISIBLE) {
                        customButton.btnView.requestFocusFromTouch();
                    }
                }
            }
        }, 300L);

        return customButton;
    }

    /**
     * Subclasses can override this to change the label without rebuilding the button.
     */
    public String getForceUpdateBtnText() {
        return "立即升级";
    }

    /**
     * Mirrors the force-update button on button2; which of the two is shown is decided by whoever
     * calls these getters.
     */
    @Override
    public CustomButton getNormalUpdateButton(Dialog dialog, final boolean isTV) {
        final CustomButton customButton = new CustomButton();

        customButton.btnView = dialog.findViewById(R.id.button2);
        customButton.btnText = getNormalUpdateBtnText();

        int drawableId = isTV ? R.drawable.maia_appupdater_tv_bg_dialog_button_right_selector
                : R.drawable.maia_appupdater_bg_dialog_button_right_selector;
        customButton.background = GlobalConfig.getApplication().getResources().getDrawable(drawableId);

        customButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        MainThreadPostUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTV) {
                    return;
                }
                Activity activity = TopActivityProvider.getInstance().getTopActivity();
                if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                    if (customButton.btnView != null && customButton.btnView.getVisibility() == View.VISIBLE) {
                        customButton.btnView.requestFocusFromTouch();
                    }
                }
            }
        }, 300L);

        return customButton;
    }

    public String getNormalUpdateBtnText() {
        return "立即升级";
    }

    /**
     * The no-update button uses button1 with the left-hand selector and posts no focus request, so
     * on TV the update button receives the initial focus.
     */
    @Override
    public CustomButton getNoUpdateButton(Dialog dialog, final boolean isTV) {
        final CustomButton customButton = new CustomButton();

        customButton.btnView = dialog.findViewById(R.id.button1);
        customButton.btnText = getNoUpdateBtnText();

        int drawableId = isTV ? R.drawable.maia_appupdater_tv_bg_dialog_button_left_selector
                : R.drawable.maia_appupdater_bg_dialog_button_left_selector;
        customButton.background = GlobalConfig.getApplication().getResources().getDrawable(drawableId);

        customButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        return customButton;
    }

    public String getNoUpdateBtnText() {
        return "暂不升级";
    }
}
