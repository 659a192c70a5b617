/*
 * View holder for BaseRVAdapter rows that either inflates a layout into the parent or wraps a
 * given view, then offers setter helpers keyed by child view id. Each helper goes through getView,
 * which caches lookups in viewArray so binding the same holder again avoids searching the item
 * tree.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRVViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a child view id to the view found under itemView.
     */
    private SparseArray<View> viewArray=new SparseArray<>();

    public BaseRVViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
    }

    public BaseRVViewHolder(View view){
        super(view);
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T getView(int id){
        View view=viewArray.get(id);
        if(view==null){
            view=itemView.findViewById(id);
            viewArray.put(id,view);
        }
        return (T)view;
    }


    public void setTextColor(int id,int color){
        View view=getView(id);
        // Views that are not TextViews, and missing views, are skipped silently.
        if(view instanceof TextView ){
            ((TextView)view).setTextColor(color);
        }
    }
    public void setText(int id, CharSequence text){
        View view=getView(id);
        if(view instanceof TextView ){
            ((TextView)view).setText(text);
        }
    }
    /**
     * The int is a string resource id, not a number to display.
     */
    public void setText(int id, int text){
        View view=getView(id);
        if(view instanceof TextView ){
            ((TextView)view).setText(text);
        }
    }
    public void setImageResource(int id,int imageId){
        // There is no type or null check here, so the id must name an ImageView in this item.
        ImageView view=getView(id);
        view.setImageResource(imageId);
    }

    public void setBackgroundColor(int id,int color){
        View view=getView(id);
        view.setBackgroundColor(color);
    }
    protected Context getContext(){
        return itemView.getContext();
    }

    public String getString(int stringId) {
        return getContext().getResources().getString(stringId);
    }

    public void setVisible(int  id,  boolean visible) {
        View view = getView(id);
        if (view != null) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
