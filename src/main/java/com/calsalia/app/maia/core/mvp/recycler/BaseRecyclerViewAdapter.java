/*
 * Keeps the rows in one mutable list, mData, which subclasses can read or replace. setData,
 * appendData and clear each change the list and then call notifyDataSetChanged, so the whole list
 * is redrawn rather than updated item by item.
 */
package com.calsalia.app.maia.core.mvp.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> RecyclerView Adapter基类 </p>
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mData = new ArrayList<>();

    /**
     * 构造函数
     */
    protected BaseRecyclerViewAdapter() {
        // Passes null, which leaves mData as an empty list.
        this(null);
    }

    public BaseRecyclerViewAdapter(List<T> mData) {
        if (mData != null) {
            this.mData.addAll(mData);
        }
    }

    public List<T> getData() {
        // Returns a copy, so callers cannot change the rows without going through the mutators.
        return new ArrayList<>(mData);
    }

    /**
     * <p> 填充数据 </p>
     *
     * @param datas 刷新数据集合
     */
    public void setData(List<T> datas) {
        mData.clear();
        if (datas != null) {
            mData.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
        return mData.get(position);
    }

    /**
     * <p> 追加数据 </p>
     *
     * @param data 追加数据集合
     */
    public void appendData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 清除集合元素
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

}
