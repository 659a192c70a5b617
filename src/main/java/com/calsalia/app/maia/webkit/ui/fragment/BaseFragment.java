/*
 * Abstract fragment that puts a subclass layout inside a shared base layout and calls onInflated
 * once the host activity is created. Lifecycle callbacks wrap their super calls in
 * NBSFragmentSession and NBSTraceEngine calls. Child fragments can be swapped into a given view id
 * through the child fragment manager.
 */
package com.calsalia.app.maia.webkit.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.webkit.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Base Fragment
 */

public abstract class BaseFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;

    /**
     * Becomes true only after onInflated returns in onActivityCreated. It stays false if no view
     * was created.
     */
    protected boolean mIsInflated; // 是否已经completely inflated

    /**
     * The subclass's own layout, which is a child of the base layout, not the root that
     * onCreateView returns.
     */
    protected View mContainer;

    protected FragmentActivity mActivity;


    /**
     * layout id
     */
    protected abstract int getLayoutResId();

    public BaseFragment() {//Must have default constructor
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // 通过context获取activity
        mActivity = (FragmentActivity) context;
    }

    /**
     * 在基础布局中加入子类布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment", container);
        ViewGroup lContainer = (ViewGroup) inflater.inflate(R.layout.maia_webkit_layout_base_fragment, container, false);
        // Inflating with attachToRoot false while passing lContainer lets the child's layout
        // parameters resolve against the base layout before addView attaches it.
        mContainer = inflater.inflate(getLayoutResId(), lContainer, false);
        lContainer.addView(mContainer);
        View view = lContainer;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        return view;
    }

    /**
     * 布局已创建时回调 onInflated
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContainer is null when onCreateView did not run; then onInflated is skipped and
        // mIsInflated stays false.
        if (mContainer != null) {
            onInflated(mContainer, savedInstanceState);
            mIsInflated = true;
        }


    }

    /**
     * callback, called in onActivityCreated
     *
     * @param savedInstanceState 保存的状态
     */
    protected abstract void onInflated(View view, @Nullable Bundle savedInstanceState);

    protected void replaceFragment(Fragment fragment, @IdRes int id) {
        replaceFragment(fragment, id, null, false);
    }

    protected void replaceFragment(Fragment fragment, @IdRes int id, Bundle args, boolean isStack) {
        // Returns early if the fragment is not added, before reaching getChildFragmentManager.
        if (!isAdded()) {
            return;
        }
        // Uses the child manager, so the id must belong to a view inside this fragment's layout.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (args != null) {
            fragment.setArguments(args);
        }
        transaction.replace(id, fragment);
        if (isStack) {
            transaction.addToBackStack(null);
        }
        // A detached fragment gets the transaction built but never committed. Any args set above
        // still stay on the target fragment.
        if (!isDetached()) {
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end call comes after it, so the span covers
        // the framework's onCreate.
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
        // Resume and start are each wrapped in begin and end calls, with the base class name as a
        // fixed label.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calsalia.app.maia.webkit.ui.fragment.BaseFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
