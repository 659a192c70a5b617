/*
 * Builds a bottom-anchored, cancelable dialog that lists text items from a JSON array, optionally
 * topped by a disabled prompt line. ActionSheetBuilder collects the items, listeners, prompt text
 * and a color string. Its create() passes them to the constructor, which builds the LongForDialog
 * at once, and show, dismiss and dismissImmediately forward to that dialog. Each item row is
 * tagged with its array index under maia_webkit_item_tag.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 模仿ios的ActionSheet 使用
 */
public class ActionSheet {

    /**
     * Created once in the constructor; all three public methods forward to it.
     */
    private LongForDialog mActionSheetDialog;

    public ActionSheet(Context context, ActionSheetBuilder builder) {
        mActionSheetDialog = createActionSheet(context, builder);
    }

    /**
     * 展示
     */
    public void show() {
        if (mActionSheetDialog != null) {
            mActionSheetDialog.show();
        }
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (mActionSheetDialog != null) {
            mActionSheetDialog.dismiss();
        }
    }

    public void dismissImmediately() {
        if (mActionSheetDialog != null) {
            mActionSheetDialog.dismissImmediately();
        }
    }

    private LongForDialog createActionSheet(Context context, ActionSheetBuilder builder) {

        // A transparent content background lets the inflated layout's own drawables show, and
        // gravity BOTTOM anchors the sheet to the bottom of the screen.
        LongForDialogBuilder dialogBuilder = LongForDialog
                .newDialog(context)
                .setCancelable(true)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.transparent);

        if (builder.listener != null) {
            dialogBuilder.setOnClickListener(builder.listener);
        }

        if (builder.cancelListener != null) {
            dialogBuilder.setOnCancelListener(builder.cancelListener);
        }

        // Without items, no content holder is set, so the prompt text is not shown either, because
        // it is built only inside the item view.
        if (builder.items != null) {
            dialogBuilder.setContentHolder(getViewHolder(context, builder.items, builder));
        }

        return dialogBuilder.create();
    }

    /**
     * ActionSheet 使用的ViewHolder 样式
     *
     * @param context
     * @param items
     * @param builder
     * @return
     */
    private ViewHolder getViewHolder(Context context, JSONArray items, ActionSheetBuilder builder) {
        return new ViewHolder(getActionSheetView(context, items, builder));
    }

    /**
     * 创建ActionSheet View
     *
     * @param context
     * @param items
     * @return
     */
    private View getActionSheetView(Context context, JSONArray items, ActionSheetBuilder builder) {
        String color = builder.color;
        String alertText = builder.alertText;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.maia_webkit_dialog_action_sheet_layout,
                null, false);

        LinearLayout layoutRoot = (LinearLayout) contentView.findViewById(R.id.listView);
        // The prompt row reuses the item layout but is disabled, grey and given a top background,
        // so it sits above the items as a header that cannot be chosen.
        if (!TextUtils.isEmpty(alertText)) {
            View alertView = getItemView(inflater);
            TextView tvAlertText = (TextView) alertView.findViewById(R.id.itemContent);
            tvAlertText.setBackgroundResource(R.drawable.maia_webkit_action_sheet_first_item_normal);
            tvAlertText.setEnabled(false);
            tvAlertText.setText(alertText);
            tvAlertText.setTextColor(tvAlertText.getResources().getColor(R.color.maia_webkit_color_808080));
            layoutRoot.addView(alertView);
        }
        for (int i = 0; i < items.length(); i++) {
            View item = inflater.inflate(R.layout.maia_webkit_dialog_action_sheet_item, null, false);
            TextView itemContent = (TextView) item.findViewById(R.id.itemContent);
            // Item 0 gets the first-item background only when there is no prompt; with a prompt,
            // the prompt row has already taken the top background.
            if (i == 0 && TextUtils.isEmpty(alertText)) {
                itemContent.setBackgroundResource(R.drawable.maia_webkit_action_sheet_first_item);
            }
            try {
                // A result of Integer.MAX_VALUE is treated as no color and leaves the layout's
                // default text color.
                int iColor = Utils.getColor(color);
                if (iColor != Integer.MAX_VALUE) {
                    itemContent.setTextColor(iColor);
                }
                // If reading entry i throws, that row is logged and skipped, but later rows keep
                // their original index. For example, with a failure at index 1, the visible rows
                // carry tags 0 and 2.
                itemContent.setText(items.getString(i));
                itemContent.setTag(R.id.maia_webkit_item_tag, i);
                layoutRoot.addView(item);
            } catch (JSONException e) {
                LogUtils.e(e);
            }
        }

        return contentView;
    }

    private View getItemView(LayoutInflater inflater){
        return inflater.inflate(R.layout.maia_webkit_dialog_action_sheet_item, null, false);
    }


    /**
     * Fluent holder of sheet options. Each call to create() builds a new ActionSheet and dialog
     * from the current field values.
     */
    public static class ActionSheetBuilder {

        private Context context;

        private JSONArray items;
        private OnClickListener listener;
        private OnCancelListener cancelListener;

        private String alertText;
        private String color;

        public ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder setItems(JSONArray arr) {
            this.items = arr;
            return this;
        }

        public ActionSheetBuilder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheetBuilder setOnCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ActionSheetBuilder setAlertText(String alertText) {
            this.alertText = alertText;
            return this;
        }

        public ActionSheetBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public ActionSheet create() {
            return new ActionSheet(context, this);
        }
    }
}
