/*
 * Base RecyclerView adapter that keeps items of type T in mDatas and binds rows through
 * BaseRVViewHolder subclasses. Call init or refreshData first, because every add and remove method
 * throws NullPointerException while mDatas is null. Only refreshData asks the RecyclerView to
 * redraw; the other mutators leave that to the caller.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<BaseRVViewHolder> {
    protected List<T> mDatas;
    private static final String NULL_POINTER_EXCEPTION="DATA IS NULL,PLEASE INIT FIRST";

    /**
     * Keeps the caller's list reference itself, so later changes made through either side are
     * shared.
     */
    public void init(List<T> datas){
        mDatas = datas;
    }
    public void refreshData(List<T> datas){
        // A null argument empties the current list object but keeps it, so later adds still work.
        if(datas==null){
            clear();
        }else {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }
    public List<T> getData(){
        return mDatas;
    }
    public void add(List<T> data){
        Objects.requireNonNull(mDatas,NULL_POINTER_EXCEPTION);
        mDatas.addAll(data);
    }
    public  void addAll(T... t){
        Objects.requireNonNull(mDatas,NULL_POINTER_EXCEPTION);
        for (T data:t){
            mDatas.add(data);
        }
    }
    public void removes(List<T> data){
        Objects.requireNonNull(mDatas,NULL_POINTER_EXCEPTION);
        mDatas.removeAll(data);
    }
    public void remove(T data){
        Objects.requireNonNull(mDatas,NULL_POINTER_EXCEPTION);
        mDatas.remove(data);
    }
    public void clear(){
        if(mDatas!=null){
            mDatas.clear();
        }
    }
    @Override
    public int getItemCount() {
        // Reports 0 before init, so an unset adapter shows no rows.
        return mDatas==null?0:mDatas.size();
    }


}
