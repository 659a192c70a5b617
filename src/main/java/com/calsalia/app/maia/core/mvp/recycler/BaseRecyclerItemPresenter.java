/*
 * Keeps the last view and model handed to one row and calls the subclass bind only when both are
 * non-null; the adapter sets mPosition just before each onBind.
 */
package com.calsalia.app.maia.core.mvp.recycler;

public abstract class BaseRecyclerItemPresenter<V extends BaseRecyclerItemView, M> {

    /**
     * Stays -1 until the adapter binds this presenter for the first time.
     */
    public int mPosition = -1;

    private V mView;

    private M mModel;

    public void onBind(V view, M model) {
        mView = view;
        mModel = model;

        if (mView != null && mModel != null) {
            bind(view, model);
        }
    }


    public abstract void bind(V view, M m);

    public int getPosition() {
        return mPosition;
    }


    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }
}
