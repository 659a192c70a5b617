/*
 * Abstract base for dialog fragments: a subclass supplies a layout id and an initView hook. This
 * class inflates the layout, calls initView once the view exists, and forwards dismiss and cancel
 * events to optional chained listeners. show adds the fragment through a transaction committed
 * with commitAllowingStateLoss, and close dismisses allowing state loss, so neither is blocked
 * once the host has saved its state. The lifecycle overrides also report begin and end points to
 * the NBS tracing session around their super calls.
 */
package com.calsalia.app.maia.base.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.base.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Field;

/**
 * fragment分发事件dialog
 */

public abstract class LossStateDialogFragment extends AppCompatDialogFragment {
    public NBSTraceUnit _nbs_trace;
    private OnDismissListener dismissBlock;
    private OnCancelListener cancelBlock;

    @Override
    public int getTheme() {
        // The same style is applied through setStyle in onCreate.
        return R.style.AppCompatDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered. setStyle has to
        // run here, before the dialog is built, or it has no effect.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment", container);
        Context context = getContext();
        //没有parent时包一层撑满的FrameLayout
        if (container == null && context != null) {
            // Inflating with attachToRoot true returns the FrameLayout itself, so the contentView
            // returned here is the match-parent wrapper, not the layout root.
            FrameLayout contentParent = new FrameLayout(context);
            contentParent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View contentView = inflater.inflate(getContentLayout(), contentParent, true);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
            return contentView;
        } else {
            // With a container, the layout takes its layout params from it but is not attached. A
            // null context with a null container also lands here and inflates with no parent.
            View contentView = inflater.inflate(getContentLayout(), container, false);
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
            return contentView;
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
    }

    //大部分初始化放在onViewCreated中
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that getView already returns this view inside initView.
        initView(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the framework's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissBlock != null) {
            dismissBlock.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelBlock != null) {
            cancelBlock.onCancel(dialog);
        }
    }

    /**
     * Returns this for chaining, as in setOnDismissListener(a).setOnCancelListener(b).show(fm). A
     * second call replaces the earlier listener.
     */
    public LossStateDialogFragment setOnDismissListener(OnDismissListener block) {
        dismissBlock = block;
        return this;
    }

    public LossStateDialogFragment setOnCancelListener(OnCancelListener block) {
        cancelBlock = block;
        return this;
    }

    public void close() {
        // Dismisses without the state-loss check, so it does not throw after the host state is
        // saved.
        dismissAllowingStateLoss();
    }

    public void show(FragmentManager manager) {
        // Uses the hex form of hashCode as the tag, so a hashCode of 255 gives the tag "ff".
        show(manager, Integer.toHexString(hashCode()));
    }

    //以commitAllowingStateLoss提交，状态已保存时也不抛异常
    @Override
    public void show(FragmentManager manager, String tag) {
        //反射将DialogFragment的mDismissed、mShownByMe设为false
        try {
            // super.show is not called, so these private androidx DialogFragment fields are
            // written by name here. If the lookup fails, the error is only printed and the
            // fragment is still added below.
            Class<?> dialogFragmentClass = Class.forName("androidx.fragment.app.DialogFragment");
            Object mDialogFragment = this;
            Field mDismissField = dialogFragmentClass.getDeclaredField("mDismissed");
            mDismissField.setAccessible(true);
            mDismissField.set(mDialogFragment, false);

            Field mShownByMeField = dialogFragmentClass.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(mDialogFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Adding without a container id puts the view into the dialog. commitAllowingStateLoss
            // avoids the exception a plain commit throws after onSaveInstanceState, and any other
            // failure is printed and swallowed.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 子类无需重写onCreateView，保证UI稳定，只需要专注于UI布局即可
     *
     * @return R.layout
     */
    protected abstract int getContentLayout();

    //view初始化
    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Own listener type, separate from DialogInterface listeners, called from onDismiss after
     * super.
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog);
    }

    @Override
    public void onPause() {
        // Reports the current visibility to tracing before the pause proceeds.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calsalia.app.maia.base.ui.widget.LossStateDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the hint to tracing before the base fragment records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
