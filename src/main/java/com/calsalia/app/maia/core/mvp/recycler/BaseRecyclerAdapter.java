/*
 * Builds each RecyclerView row from a pair of objects, a presenter and an item view, which
 * subclasses create for each view type. onCreateViewHolder asks for both and wraps them in a
 * BaseViewHolder whose root is the item view's getView(). onBindViewHolder reads the model at the
 * position from the inherited mData and passes presenter, view, model and position to doBind.
 * setData replaces the list with a fresh copy, so later changes to the caller's list do not reach
 * the adapter.
 */
package com.calsalia.app.maia.core.mvp.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 由ItemPresenter和ItemView组合完成绑定的Adapter
 */
public abstract class BaseRecyclerAdapter<M> extends BaseRecyclerViewAdapter<M> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseRecyclerItemPresenter presenter = newPresenter(viewType);
        BaseRecyclerItemView view = newView(parent, viewType);
        return new BaseViewHolder(view, presenter);
    }

    protected abstract BaseRecyclerItemPresenter newPresenter(int viewType);

    protected abstract BaseRecyclerItemView newView(ViewGroup parent, int viewType);


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that are not BaseViewHolder instances are left unbound.
        if (holder == null || !(holder instanceof BaseViewHolder)) {
            return;
        }
        BaseViewHolder vh = (BaseViewHolder) holder;
        M m = getItem(position);
        doBind(vh.itemPresenter, vh.itemView, m, position);

    }

    @Override
    public void setData(List<M> data) {
        // Null or empty input becomes a new empty list; anything else is copied into a new list
        // instead of refilling the old one in place as the base class does.
        mData = CollectionUtils.isEmpty(data) ? new ArrayList<M>() : new ArrayList<M>(data);
        notifyDataSetChanged();
    }

    /**
     * The position is stored before onBind, so bind() can already read it through getPosition().
     */
    protected void doBind(BaseRecyclerItemPresenter operation, BaseRecyclerItemView view, M m, int position) {
        operation.mPosition = position;
        operation.onBind(view, m);
    }


    public static final class BaseViewHolder extends RecyclerView.ViewHolder {
        public final BaseRecyclerItemView itemView;
        public final BaseRecyclerItemPresenter itemPresenter;

        public BaseViewHolder(BaseRecyclerItemView baseItem, BaseRecyclerItemPresenter presenter) {
            super(baseItem.getView());
            itemView = baseItem;
            itemPresenter = presenter;
        }
    }
}
