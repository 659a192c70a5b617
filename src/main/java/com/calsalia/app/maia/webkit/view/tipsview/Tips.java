/*
 * Wraps a target view in a TipsViewContainer (a FrameLayout) and stacks a status view over it, so
 * a loading, empty or custom state can cover the target and later be removed. applyTo swaps the
 * container into the target's place in its parent and then calls addTipsViewToContainer. That
 * method tags each status view with its TipsType ordinal as its id and keeps one view per type.
 * hideTipsView removes one type's view, and once only the target is left, removeContainerView puts
 * the target back where the container was. Each status view carries its owning Tips as its tag,
 * which isHideTargetView reads to decide whether the target stays INVISIBLE.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.calsalia.app.maia.core.util.ViewUtils;

/**
 * status view
 */
public class Tips {

    /**
     * When true, the target is made INVISIBLE while this tips view is shown; it keeps its layout
     * space but is not drawn.
     */
    private boolean mHideTarget;
    private View mTipsView;
    /**
     * Used when mTipsView is added to the container. The view's own FrameLayout params are kept if
     * it has them; otherwise it falls back to MATCH_PARENT in both directions.
     */
    private FrameLayout.LayoutParams mLayoutParams;

    public Tips(View tipsView) {
        this(tipsView, true);
    }

    public Tips(Context context, int layoutRes) {
        this(context, layoutRes,  true);
    }

    public Tips(Context context, int layoutRes, boolean hideTarget) {
        this(ViewUtils.newInstance(context, layoutRes), hideTarget);
    }


    /**
     * Tagging the view with this instance lets isHideTargetView later recover mHideTarget from any
     * child found inside a container.
     */
    public Tips(View tipsView, boolean hideTarget) {
        mHideTarget = hideTarget;
        mTipsView = tipsView;
        mTipsView.setTag(this);

        ViewGroup.LayoutParams layoutParams = tipsView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            mLayoutParams = (FrameLayout.LayoutParams) layoutParams;
        } else {
            mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Returns the status view now showing for tipsType, which may be one created earlier, or null
     * when the target or type is null or the target is not attached to a ViewGroup.
     */
    public View applyTo(View target, TipsType tipsType) {
        if (target == null || tipsType == null ) {
            return null;
        }
        // the target.getParent() must not null;
        ViewParent parent = target.getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return null;
        }
        View tipsView = null;
        ViewGroup parentView = (ViewGroup) parent;
        // The target was wrapped by an earlier call, so the existing container is reused and no
        // second wrapper is nested.
        if (parentView instanceof TipsViewContainer) {
            TipsViewContainer container = (TipsViewContainer) parentView;

            tipsView = addTipsViewToContainer(target, container, tipsType);
        } else {
            // does't contains TipsViewContainer
            TipsViewContainer container = new TipsViewContainer(target.getContext());

            // copy the target.layoutParams to TipsViewContainer
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();

            // Example: a target at index 2 of a LinearLayout is removed, and a new container is
            // inserted at index 2 with the target's old layout params, so the parent lays it out
            // exactly as it did the target.
            int index = parentView.indexOfChild(target);

            parentView.removeViewAt(index);

            parentView.addView(container, index, layoutParams);
            // Copying the background keeps the wrapped area looking the same where the target is
            // hidden or does not fill the container.
            Drawable background = target.getBackground();
            if(background != null){
                container.setBackground(background);
            }
            tipsView = addTipsViewToContainer(target, container, tipsType);
        }

        return tipsView;
    }

    /**
     * Shows tipsType's view in the container. Views of other types are made INVISIBLE but stay in
     * the container, so switching from LOADING to EMPTY leaves the loading view there, hidden.
     */
    private View addTipsViewToContainer(View target, TipsViewContainer container, TipsType tipsType) {

        if (container == null || target == null || tipsType == null ) {
            return null;
        }
        // 显示本类的同时，隐藏以前显示的
        target.setVisibility(mHideTarget?View.INVISIBLE:View.VISIBLE);

        // Children are matched by id equal to an ordinal. This relies on the target's own id not
        // being 0, 1 or 2.
        TipsType[] tipsTypes = TipsType.values();
        for(TipsType type : tipsTypes) {
            View _tipsView = findChildViewById(container, type.ordinal());
            if(null != _tipsView && type != tipsType) {
                _tipsView.setVisibility(View.INVISIBLE);
            }
        }

        // not find added tag
        View tipsView = findChildViewById(container, tipsType.ordinal());
        // A view of this type already exists, so it is shown and raised. This instance's freshly
        // built mTipsView is then never added and is dropped.
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.bringToFront();
            return tipsView;
        }
        // find failed then add

        mTipsView.setId(tipsType.ordinal());
        // The ordinal id set just above is what findChildViewById matches on later, both for reuse
        // and for hideTipsView.
        mTipsView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // On a fresh container the target is not yet a child, so it goes in first. It fills the
        // container with MATCH_PARENT, because its original params now sit on the container.
        if (container.indexOfChild(target) == -1) {
            container.addView(target, layoutParams);
        } else {
            target.setLayoutParams(layoutParams);
        }

        // Added after the target, so it is drawn on top of it.
        container.addView(mTipsView, mLayoutParams);

        return mTipsView;
    }

    /**
     * 隐藏某个控件上绑定的tips
     * @param target 需要隐藏的控件
     * @param tipsType 需要隐藏控件上绑定的类别
     */
    public void hideTipsView(View target, TipsType tipsType) {
        // Removes this type's view from the container. If only the target is left, the container
        // is unwrapped. The target's visibility is then set from whatever tips views are still
        // visible.
        if (target == null || tipsType == null ) {
            return;
        }
        // the target.getParent() must not null;
        ViewParent parent = target.getParent();
        if (parent == null || !(parent instanceof TipsViewContainer)) {
            return;
        }
        TipsViewContainer container = (TipsViewContainer) parent;

        // find child
        View tipsView = findChildViewById(container, tipsType.ordinal());
        if (tipsView == null) {
            return ;
        }
        container.removeView(tipsView);
        // A count of 1 means only the target remains. For example, LOADING and then EMPTY leave
        // three children, and hiding EMPTY leaves two, so the container stays.
        if(container.getChildCount() == 1){
            removeContainerView(target, container);
        }

        // After unwrapping, the target's parent is no longer a container, so isHideTargetView
        // returns false and the target becomes VISIBLE.
        if(isHideTargetView(target)){
            target.setVisibility(View.INVISIBLE);
        }else {
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 容器中的控件已被移空，删除容器、恢复被容器替换的控件
     * @param target
     * @param container
     */
    private void removeContainerView(View target, TipsViewContainer container) {
        // Undoes the wrapping done by applyTo.
        if(container == null || target == null){
            return;
        }
        // 移除容器中的控件
        ViewParent targetParent = target.getParent();
        // The target must lose its container parent first, because Android rejects adding a view
        // that still has a parent.
        if(targetParent != null && targetParent instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) targetParent;
            viewGroup.removeView(target);
        }

        ViewParent containerParent = container.getParent();
        if(containerParent != null && containerParent instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) containerParent;
            // TODO 会不会存在同层级多个
            int index = viewGroup.indexOfChild(container);
            // The container's params are the target's originals, so handing them back restores the
            // target's earlier layout at the same index.
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            viewGroup.removeView(container);
            viewGroup.addView(target, index, layoutParams);
        }
    }

    /**
     * target 如果已经被tips 替换，判断下层tips的mHideTarget字段值
     * @param target
     * @return
     */
    private boolean isHideTargetView(View target) {
        // Returns true as soon as any VISIBLE child tagged with a Tips has mHideTarget set.
        // INVISIBLE views left behind by a type switch are skipped.
        if(target == null) {
            return false;
        }
        // the target.getParent() must not null;
        ViewParent parent = target.getParent();
        if (parent == null || !(parent instanceof TipsViewContainer)) {
            return false;
        }
        TipsViewContainer container = (TipsViewContainer) parent;

        boolean hideTargetView = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if(child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            Object obj = child.getTag();
            if(obj == null || !(obj instanceof Tips) )
                continue;
            Tips Tips = (Tips) obj;
            hideTargetView = Tips.mHideTarget;
            if(hideTargetView) {
                return hideTargetView;
            }
        }

        return hideTargetView;
    }

    /**
     * findChild
     *
     * @param parent   viewgroup
     * @param tagResId tagResId
     * @return return child view with the tagResId, return null if find failed;
     */
    private View findChildViewById(ViewGroup parent, int tagResId) {
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        View child;
        // Scans only direct children in order and returns the first whose id equals tagResId.
        for (int i = 0; i < count; i++) {
            child = parent.getChildAt(i);
            if (child.getId() == tagResId) {
                return child;
            }
        }
        return null;
    }
}
