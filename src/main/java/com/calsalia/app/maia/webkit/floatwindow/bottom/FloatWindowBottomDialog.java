/*
 * Builds and shows a bottom sheet Dialog with an optional title, an optional horizontal business
 * row and a horizontal system row. All inflation and wiring happen in the constructor, so every
 * Builder setting must be made before build(). The system row always starts with a float-window
 * toggle button created here, followed by the caller's system list. Business taps go to the
 * business listener and then dismiss the dialog. System taps dismiss first, then either toggle the
 * current page's float window after a permission check or report the item with its index shifted
 * back by one.
 */
package com.calsalia.app.maia.webkit.floatwindow.bottom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.view.dialog.DialogWithHintBuilder;
import com.calsalia.app.maia.webkit.view.dialog.holder.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮按钮的展开可Dialog
 */
public class FloatWindowBottomDialog {

    private Builder builder;
    private Dialog mDialog;

    private TextView tvTitle;
    private View lineTitle;
    private RecyclerView rvBusiness;
    private View lineBusiness;
    private RecyclerView rvSystem;

    private FloatBottomDialogItemAdapter adapterBusiness;
    private FloatBottomDialogItemAdapter adapterSystem;

    /**
     * The float button's icon and title are chosen once, from the page's collection state at
     * construction, so a change made later needs a newly built dialog to show it.
     */
    public FloatWindowBottomDialog(final Builder builder) {
        this.builder = builder;
        mDialog = new Dialog(builder.context, R.style.maia_webkit_FloatBottomDialogStyle);
        View contentView = LayoutInflater.from(builder.context).inflate(R.layout.maia_webkit_dialog_float_window_bottom, null);

        tvTitle = contentView.findViewById(R.id.tv_dialog_title);
        lineTitle = contentView.findViewById(R.id.view_line_title);
        rvBusiness = contentView.findViewById(R.id.rv_business);
        lineBusiness = contentView.findViewById(R.id.view_line_business);
        rvSystem = contentView.findViewById(R.id.rv_system);
        TextView tvCancel = contentView.findViewById(R.id.tv_maia_cancel);

        // A null or empty title hides both the title text and its divider line.
        if (TextUtils.isEmpty(builder.title)) {
            tvTitle.setVisibility(View.GONE);
            lineTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(builder.title);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The business listener runs before dismiss, and its position is the index within
        // businessList because nothing is prepended to that row.
        adapterBusiness = new FloatBottomDialogItemAdapter(new OnItemClickListener<WebBottomButtonBean>() {
            @Override
            public void onItemClick(int position, WebBottomButtonBean bean) {
                if (builder.onBusinessItemClickListener != null) {
                    builder.onBusinessItemClickListener.onItemClick(position, bean);
                }
                dismiss();
            }
        });

        adapterSystem = new FloatBottomDialogItemAdapter(new OnItemClickListener<WebBottomButtonBean>() {
            @Override
            public void onItemClick(int position, WebBottomButtonBean bean) {
                // The dismiss comes before the permission check, so any permission prompt or hint
                // dialog appears with this sheet already closed.
                dismiss();

                if (bean.isFloat) { //悬浮按钮添加和取消
                    FloatWindowManager.getInstance().checkPermissionByUser(new FloatWindowManager.CheckPermissionCallback() {
                        @Override
                        public void hasPermission() {
                            // The toggle reads the collection state at tap time, not at build
                            // time, so it acts on the current state even if the button label is
                            // stale.
                            if (JsBridgeStackManager.get().isCollectionCurrentPage()) {
                                //点了取消收藏
                                if (1 == JsBridgeStackManager.get().removeCurrentPageCollection()) {
                                    // Only a return value of 1 removes the float window and shows
                                    // the toast; any other code leaves everything unchanged.
                                    FloatWindowManager.getInstance().removeByPageTag(true);
                                    MainThreadPostUtils.toast("已取消浮窗");
                                }
                            } else {
                                int code = JsBridgeStackManager.get().addCurrentCollection();
                                // A code of 1 adds the float window, and 3 shows a single-button
                                // hint saying the float slots are full; every other code is
                                // ignored.
                                if (1 == code) {
                                    FloatWindowManager.getInstance().add();
                                } else if (3 == code) {
                                    new DialogWithHintBuilder().context(builder.context).title("").single(true).des("浮窗已满，清理后可继续新增").build().showDialog();
                                }
                            }
                        }
                    });
                } else {
                    // The index is shifted by one because slot 0 is the prepended float button;
                    // for example, tapping position 2 reports index 1, the second entry of
                    // systemList. A builder listener takes precedence, so the bean's own callback
                    // runs only when no listener is set.
                    if (builder.onSystemItemClickListener != null) {
                        builder.onSystemItemClickListener.onItemClick(position - 1, bean);
                    } else if (bean.callback != null) {
                        bean.callback.onClick(bean, position - 1);
                    }
                }
            }
        });

        // For a null or empty list, the row and its divider are hidden and the business adapter is
        // never attached.
        if (builder.businessList == null || builder.businessList.isEmpty()) {
            rvBusiness.setVisibility(View.GONE);
            lineBusiness.setVisibility(View.GONE);
        } else {
            rvBusiness.setVisibility(View.VISIBLE);
            lineBusiness.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManagerBusiness = new LinearLayoutManager(builder.context);
            layoutManagerBusiness.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvBusiness.setLayoutManager(layoutManagerBusiness);
            rvBusiness.setAdapter(adapterBusiness);
            adapterBusiness.refreshData(builder.businessList);
        }

        LinearLayoutManager layoutManagerSystem = new LinearLayoutManager(builder.context);
        layoutManagerSystem.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSystem.setLayoutManager(layoutManagerSystem);
        // A null system list is replaced on the builder itself with an empty list, so the row
        // still shows the float button alone.
        if (builder.systemList == null) {
            builder.systemList = new ArrayList<>();
        }
        WebBottomButtonBean floatButtonBean = new WebBottomButtonBean();
        if (JsBridgeStackManager.get().isCollectionCurrentPage()) {
            floatButtonBean.image = "maia_webkit_float_remove";
            floatButtonBean.title = "取消浮窗";
        } else {
            floatButtonBean.image = "maia_webkit_float_add";
            floatButtonBean.title = "浮窗";
        }
        floatButtonBean.isFloat = true;
        // A fresh list is built so that prepending the float button leaves the builder's
        // systemList unchanged.
        List<WebBottomButtonBean> List = new ArrayList<>();
        List.add(floatButtonBean);
        List.addAll(builder.systemList);
        rvSystem.setAdapter(adapterSystem);
        adapterSystem.refreshData(List);

        mDialog.setContentView(contentView);
        // The cancelable flag controls whether back-press and outside-touch cancellation can close
        // the dialog; defaults to true.
        mDialog.setCancelable(builder.cancelable);
        mDialog.getWindow().setWindowAnimations(R.style.maia_webkit_BottomDialogAnimationStyle);

        // Bottom gravity with full width and content height anchors the sheet to the bottom edge.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置Dialog显示的位置
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Checking isShowing avoids calling show on a dialog that is already visible.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * hide only makes the window invisible, and show can bring it back; dismiss, used by every
     * item tap and by cancel, removes the dialog.
     */
    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Holds settings that only the dialog constructor reads. All setters return this for chaining,
     * and nothing is copied, so the lists are used as passed.
     */
    public static class Builder {
        Context context;
        String title;
        String json;
        boolean cancelable = true;
        List<WebBottomButtonBean> businessList;
        List<WebBottomButtonBean> systemList;
        OnItemClickListener<WebBottomButtonBean> onSystemItemClickListener;
        OnItemClickListener<WebBottomButtonBean> onBusinessItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public FloatWindowBottomDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FloatWindowBottomDialog.Builder setJson(String json) {
            this.json = json;
            return this;
        }

        public FloatWindowBottomDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public FloatWindowBottomDialog.Builder setBusinessList(List<WebBottomButtonBean> businessList) {
            this.businessList = businessList;
            return this;
        }

        public FloatWindowBottomDialog.Builder setSystemList(List<WebBottomButtonBean> systemList) {
            this.systemList = systemList;
            return this;
        }

        public FloatWindowBottomDialog.Builder setOnSystemItemClickListener(OnItemClickListener<WebBottomButtonBean> onSystemItemClickListener) {
            this.onSystemItemClickListener = onSystemItemClickListener;
            return this;
        }

        public FloatWindowBottomDialog.Builder setOnBusinessItemClickListener(OnItemClickListener<WebBottomButtonBean> onBusinessItemClickListener) {
            this.onBusinessItemClickListener = onBusinessItemClickListener;
            return this;
        }

        public FloatWindowBottomDialog build() {
            return new FloatWindowBottomDialog(this);
        }
    }

}
