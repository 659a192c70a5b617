/*
 * Adapter that binds a list of WebBottomButtonBean into item views with an icon and a title. Each
 * bind loads the bean's image, sets its title and gives only the first item an 18dp left margin.
 * It also attaches a click handler that reports the bound position and bean to the listener passed
 * to the constructor. A null listener just makes clicks do nothing beyond the enter/exit tracking
 * calls.
 */
package com.calsalia.app.maia.webkit.floatwindow.bottom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.dialog.holder.BaseRVAdapter;
import com.calsalia.app.maia.webkit.view.dialog.holder.BaseRVViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.holder.OnItemClickListener;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

class FloatBottomDialogItemAdapter extends BaseRVAdapter<WebBottomButtonBean> {
    /**
     * Set once in the constructor; may be null, which the click handler checks before each call.
     */
    private OnItemClickListener<WebBottomButtonBean> onItemClickListener;

    public FloatBottomDialogItemAdapter(OnItemClickListener<WebBottomButtonBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRVViewHolder(parent, R.layout.maia_webkit_dialog_item_float_window_bottom);
    }

    @Override
    public void onBindViewHolder(BaseRVViewHolder holder, final int position) {
        // Position indexes straight into the adapter's data list, so it must match what
        // refreshData last supplied.
        final WebBottomButtonBean itemBean = getData().get(position);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        WebViewUtils.loadImage(ivIcon.getContext(), ivIcon, itemBean.image);
        tvTitle.setText(itemBean.title);
        // The cast assumes the root item view sits directly in the RecyclerView, so its params are
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getView(R.id.ll_item).getLayoutParams();
        // Both branches assign the margin because holders are recycled: a holder first bound at
        // position 0 would keep its 18dp inset at a later position if the value were only set for
        // index 0.
        layoutParams.leftMargin = (position == 0 ? DisplayUtils.INSTANCE.dp2px(tvTitle.getContext(), 18.0F) : 0);
        // The listener captures this bind's position and bean, so a click reports the values from
        // the most recent bind of the holder.
        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, itemBean);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
