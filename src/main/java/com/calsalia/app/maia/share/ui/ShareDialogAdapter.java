/*
 * Lays out a list of ShareItem entries as icon-and-label cells for a share menu, sizing each cell
 * so the icons spread evenly across the screen width. onCreateViewHolder inflates the item layout
 * into a BaseViewHolder. onBindViewHolder then sets each cell's width, padding, icon and name, and
 * a tap on the icon passes the bound position to the listener given to setOnItemClickListener. The
 * constructor's list is kept by reference, so its size drives both the item count and the spacing
 * math on every bind.
 */
package com.calsalia.app.maia.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.share.R;
import com.calsalia.app.maia.share.model.ShareItem;
import com.calsalia.app.maia.share.util.ShareUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Description  : 底部分享菜单。
 */
public class ShareDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept as given by the constructor and may be null, which getItemCount and getItem both treat
     * as an empty list.
     */
    private List<ShareItem> mDatas;

    /**
     * Null until setOnItemClickListener is called, and taps on an icon do nothing while it stays
     * null.
     */
    private OnItemClickListener mListener;

    public ShareDialogAdapter(Context context, List<ShareItem> datas) {
        mContext = context;
        mDatas = datas;
    }

    private TextView getView(){
        TextView textView = new TextView(mContext);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.maia_share_icon_color));
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setCompoundDrawablePadding(ShareUtils.dp2px(10));
        return textView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.maia_share_dialog_item, parent ,false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        ShareItem item = mDatas.get(position);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The spacing takes the screen width minus all icon widths and splits it into count + 1
        // equal gaps. E.g. 1080 px at density 3 makes 54dp = 162 px, so with 4 items the gap is
        // (1080 - 648) / 5 = 86 px.
        int width = dm.widthPixels;
        //item宽度：image宽度为54dp
        int itemDefaultWidth = ShareUtils.dp2px(54);
        //左右间距
        int leftPadding = (width-itemDefaultWidth*getItemCount()) / (getItemCount()+1);

        // Each cell is one icon width plus one gap wide, with the gap applied as right padding, so
        // in the example a cell is 162 + 86 = 248 px.
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(itemDefaultWidth + leftPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(mLayoutParams);
        viewHolder.itemView.setPadding(0, 0, leftPadding, 0);

        Drawable drawable = mContext.getDrawable(item.getIconRes());
        viewHolder.icon.setImageDrawable(drawable);
        viewHolder.name.setText(item.getName());

        // Only the icon reacts to taps, not the whole cell, and the position reported is the one
        // captured when this row was bound.
        viewHolder.icon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (mListener!=null){
                    mListener.onClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas==null?0:mDatas.size();
    }

    public ShareItem getItem(int position){
        // Returns null for a null list, while an index outside the list throws from List.get.
        return mDatas==null?null:mDatas.get(position);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public BaseViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
            name = (TextView) itemView.findViewById(R.id.share_name);
        }
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    /**
     * Replaces any earlier listener, and passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
}
