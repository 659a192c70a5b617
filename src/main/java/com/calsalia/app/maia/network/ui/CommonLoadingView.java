/*
 * A title-less dialog with a see-through window that shows the given view, or a ProgressBar when
 * none is given. Touching outside it never dismisses it. Only the Builder creates it, and its
 * cancelable flag, false unless set, decides whether the back key can close it.
 */
package com.calsalia.app.maia.network.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求时的加载框: the Builder's view, or a plain spinner when none is given.
 */
public class CommonLoadingView extends Dialog {

    private CommonLoadingView(Context context, View view, boolean cancelable) {
        super(context);
        // The feature is requested before setContentView, because Android requires window features
        // to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(view != null ? view : new ProgressBar(context));
        // Outside touches stay ignored even when cancelable is true.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private Context context;
        private View view;
        private boolean cancelable;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonLoadingView build() {
            return new CommonLoadingView(context, view, cancelable);
        }
    }
}
