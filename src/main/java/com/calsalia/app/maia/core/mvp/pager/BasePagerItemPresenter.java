package com.calsalia.app.maia.core.mvp.pager;

public abstract class BasePagerItemPresenter<V extends BasePagerItemView, M> {

    private V mView;
    private M mModel;
    /**
     * Stays -1 until the adapter assigns a position.
     */
    public int mPosition = -1;

    /**
     * Stores the view and model for getView and getModel, then binds only when both are non-null.
     * The adapter calls this.
     */
    public void onBind(V itemView, M model) {
        mView = itemView;
        mModel = model;

        if (mView != null && mModel != null) {
            bind(itemView, model);
        }

    }

    public abstract void bind(V itemView, M model);


    public int getPosition() {
        return mPosition;
    }

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    /**
     * 默认空实现
     */
    public void unbind() {
    }

}
