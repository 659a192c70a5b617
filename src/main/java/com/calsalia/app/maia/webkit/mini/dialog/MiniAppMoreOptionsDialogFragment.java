/*
 * Shows a bottom sheet of actions for a web page or mini app: a header with its name and icon, a
 * strip of page-supplied options, a strip of common options and a cancel button. The caller gives
 * a MiniAppMoreOptionsModel and an OnSelectCallback, then uses show() or shows the result of
 * buildDialogFragment(). onViewCreated only looks up the views; onActivityCreated then checks the
 * model and fills the header and both strips. Each entry is a MiniAppMoreOptionsItemView whose
 * click reports an index to the callback and closes the sheet. The isClickEventDismiss flag is
 * shared by the click handlers and dismiss() so that one close reports only once.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

public class MiniAppMoreOptionsDialogFragment extends DialogFragment {

    public NBSTraceUnit _nbs_trace;

    private TextView mAppNameView;
    private TextView mAppCloseView;
    private ImageView mAppIconView;

    private HorizontalScrollView mOptionScrollView;
    private LinearLayout mOptionContainerView;

    private HorizontalScrollView mCommonOptionScrollView;
    private LinearLayout mCommonOptionContainerView;

    private MiniAppMoreOptionsModel mOptionsModel;

    /**
     * Set to true by the cancel button and by entry clicks just before they call dismiss(), so the
     * dismiss() override does not also report onCancel after the outcome was already reported.
     */
    private boolean isClickEventDismiss;
    private OnSelectCallback mSelectCallback;

    /**
     * Receives the outcome of the sheet: either a selection with its index and model, or a cancel.
     */
    public interface OnSelectCallback {
        /**
         * 选中之后回调，只有选中的时候才会有数据，其他不会
         * @param index 选中的类型：0 普通操作，1 重新加载，2 重新进入小程序
         * @param model 选中的数据对象，一般不会为null
         */
        void onSelectResult(int index, MoreOptionsItemModel model);

        /**
         * 用户取消选择的时候会出发
         */
        void onCancel();
    }

    public void setOptionsModel(MiniAppMoreOptionsModel model) {
        this.mOptionsModel = model;
    }

    public void setSelectCallback(OnSelectCallback callback) {
        this.mSelectCallback = callback;
    }

    /**
     * 初始化一个dialog对话框
     */
    public static MiniAppMoreOptionsDialogFragment buildDialogFragment(MiniAppMoreOptionsModel model, OnSelectCallback callback) {
        // Unlike show(), this leaves showing to the caller and turns cancelling off, so back and
        // outside taps do nothing and only the sheet's own buttons close it.
        MiniAppMoreOptionsDialogFragment fragment = new MiniAppMoreOptionsDialogFragment();
        fragment.setOptionsModel(model);
        fragment.setCancelable(false);
        fragment.setSelectCallback(callback);
        return fragment;
    }


    /**
     * 显示默认的弹窗
     */
    public static void show(FragmentManager fragmentManager, MiniAppMoreOptionsModel model, OnSelectCallback callback) {
        // Adds the fragment with an empty tag and commits allowing state loss, so this can run
        // even after the host has saved its state; cancelling stays on, so back and outside taps
        // go through onCancel.
        MiniAppMoreOptionsDialogFragment fragment = new MiniAppMoreOptionsDialogFragment();
        fragment.setOptionsModel(model);
        fragment.setSelectCallback(callback);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        super.onStart();

        // Runs after super.onStart so the dialog and its window exist; the window is made
        // transparent so the layout's own background shows, and it is anchored at the bottom and
        // stretched to the full screen width.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(ContextCompat.getDrawable(window.getContext(), android.R.color.transparent));
                window.setWindowAnimations(R.style.maia_webkit_dialog_style);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                attributes.width = ScreenUtils.getScreenWidth();
                window.setAttributes(attributes);
            }
        }

        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment", container);
        // Inflated without attaching to the container; the DialogFragment puts the view into its
        // dialog.
        View view = inflater.inflate(R.layout.maia_webkit_mini_app_option_dialog, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filling these views waits for onActivityCreated, where the model is checked first.
        this.mAppIconView = (ImageView) view.findViewById(R.id.iv_mini_app_icon);
        this.mAppNameView = (TextView) view.findViewById(R.id.iv_mini_app_name);

        this.mOptionContainerView = (LinearLayout) view.findViewById(R.id.iv_mini_app_gallery);
        this.mOptionScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_mini_app_gallery_container);

        this.mCommonOptionContainerView = (LinearLayout) view.findViewById(R.id.iv_mini_app_common_gallery);
        this.mCommonOptionScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_mini_app_common_gallery_container);

        this.mAppCloseView = (TextView) view.findViewById(R.id.tv_cancel);
        this.mAppCloseView.setBackground(getGradientDrawable());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a model (the sheet was recreated after a rotation or a restore) there is
        // nothing to show or answer, so the sheet closes.
        if (mOptionsModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        // The cancel button reports onCancel itself and then sets the flag, so the dismiss() that
        // follows does not report it a second time.
        mAppCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (mSelectCallback != null) {
                    mSelectCallback.onCancel();
                }
                isClickEventDismiss = true;
                MiniAppMoreOptionsDialogFragment.this.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        loadTextView(mOptionsModel.getMiniAppName(), this.mAppNameView);
        loadImageView(mOptionsModel.getMiniAppIcon(), this.mAppIconView);
        // The page-supplied strip hides itself when its list is empty, while the common strip is
        // always shown because it holds at least the reload entry.
        loadOptionContainerView(mOptionsModel);
        loadCommonOptionContainerView();
    }

    private void loadOptionContainerView(MiniAppMoreOptionsModel model) {
        // Cleared first so that another call does not append duplicate entries.
        mOptionContainerView.removeAllViews();
        List<MoreOptionsItemModel> itemModels = model.getOptions();
        if (itemModels != null && itemModels.size() > 0) {
            mOptionScrollView.setVisibility(View.VISIBLE);
            loadContainerView(itemModels, mOptionContainerView, false);
        } else {
            mOptionScrollView.setVisibility(View.GONE);
        }

    }

    private void loadCommonOptionContainerView() {
        // Position 0 always holds the reload entry, which the click handler in loadContainerView
        // relies on; its title depends on whether this is a mini app, and any options from the
        // shared WebKitConfig follow it. For example, two config options end up at positions 1 and
        // 2.
        List<MoreOptionsItemModel> itemModels = new ArrayList<>();
        if (mOptionsModel.getWebkitType() == WebkitType.MINI_APP) {
            MoreOptionsItemModel itemModel = new MoreOptionsItemModel("重新进入小程序", "maia_webkit_mini_reload", null);
            itemModels.add(itemModel);
        } else {
            MoreOptionsItemModel itemModel = new MoreOptionsItemModel("重新加载", "maia_webkit_mini_reload", null);
            itemModels.add(itemModel);
        }
        WebKitConfig webKitConfig = BridgeManager.getInstance().getWebKitConfig();
        if (webKitConfig != null && webKitConfig.moreOptions != null && !webKitConfig.moreOptions.isEmpty()) {
            itemModels.addAll(webKitConfig.moreOptions);
        }
        mCommonOptionContainerView.removeAllViews();
        mCommonOptionScrollView.setVisibility(View.VISIBLE);
        loadContainerView(itemModels, mCommonOptionContainerView, true);
    }

    /**
     * Builds one item view per non-null model, in list order, and adds it to the given container.
     * isCommonOption marks the common strip, so a tap on its position 0 is reported as a reload
     * rather than as an ordinary option.
     */
    private void loadContainerView(List<MoreOptionsItemModel> itemModels, LinearLayout containerContentView, final boolean isCommonOption) {
        if (itemModels == null || itemModels.isEmpty()) {
            return;
        }

        for (int i = 0; i < itemModels.size(); i++) {
            final MoreOptionsItemModel itemModel = itemModels.get(i);
            if (itemModel == null) {
                continue;
            }
            // The list position is written into the model itself, and null entries still use up a
            // position, so indexes follow the list rather than the count of visible entries.
            itemModel.setIndex(i);
            final MiniAppMoreOptionsItemView itemView = MiniAppMoreOptionsItemView.newInstance(containerContentView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();

            // Every entry gets an 18dp left margin and only the last gets an 18dp right margin, so
            // the strip has even gaps between entries and padding at both ends; each also gets a
            // 10dp top margin.
            params.leftMargin = ScreenUtils.dpToPxInt(18);
            if (i == itemModels.size() - 1) {
                params.rightMargin = ScreenUtils.dpToPxInt(18);
            } else {
                params.rightMargin = 0;
            }
            params.topMargin = ScreenUtils.dpToPxInt(10);
            itemView.setLayoutParams(params);
            itemView.setPosition(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 公共操作的第一项是重新加载：小程序为 2，其他为 1
                    if (itemView.getPosition() == 0 && isCommonOption) {
                        // For example, in a mini app a tap on the reload entry reports 2 with that
                        // entry's model, and a tap on the config option at position 1 reports 0.
                        if (mSelectCallback != null) {
                            mSelectCallback.onSelectResult(mOptionsModel.getWebkitType() == WebkitType.MINI_APP ? 2 : 1, itemModel);
                        }
                    } else {
                        if (mSelectCallback != null) {
                            mSelectCallback.onSelectResult(0, itemModel);
                        }
                    }
                    // The flag is set before dismiss() so the override does not add an onCancel
                    // after the selection.
                    isClickEventDismiss = true;
                    MiniAppMoreOptionsDialogFragment.this.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            loadTextView(itemModel.getTitle(), itemView.getOptionNameView());
            loadImageView(itemModel.getImage(), itemView.getOptionIconView());
            containerContentView.addView(itemView);
        }
    }

    /**
     * Null and empty text both clear the view.
     */
    private void loadTextView(String text, TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    public void loadImageView(String imgUrl, ImageView imageView) {
        // An empty URL is replaced with the resource name of the default icon; if Glide cannot
        // load the value, the error drawable shows that same icon. Loaded images are cropped to a
        // circle, and any exception thrown while starting the load is logged with the view left as
        // it was.
        String url = TextUtils.isEmpty(imgUrl) ? getContext().getResources().getResourceName(R.mipmap.mini_app_default_icon) : imgUrl;
        try {
            Glide.with(getContext()).load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .error(R.mipmap.mini_app_default_icon).into(imageView);
        } catch (Exception e) {
            LogUtils.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reports onCancel when something other than the sheet's own buttons dismisses it; when
        // the flag is set, the button handler has already reported.
        if (mSelectCallback != null && !isClickEventDismiss) {
            mSelectCallback.onCancel();
        }
    }

    /**
     * Back and a tap outside cancel the dialog without calling dismiss(), so they answer here.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mSelectCallback != null) {
            mSelectCallback.onCancel();
        }
    }

    /**
     * 获取圆角背景
     */
    public GradientDrawable getGradientDrawable() {
        // 3dp rounded light grey fill, used as the cancel button's background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(3));
        gradientDrawable.setColor(Color.parseColor("#F4F5F6"));
        return gradientDrawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS calls around this and the other lifecycle super calls report each stage to the
        // tracing agent's fragment session.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calsalia.app.maia.webkit.mini.dialog.MiniAppMoreOptionsDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
