/*
 * Backs a RecyclerView of thumbnails held as two parallel lists: mItems holds the media items, and
 * selectItems holds, at the same index, a wrapper with a selected flag and a float flag. setData
 * rebuilds both lists from a collection, and addItem and removeItem change both together. The
 * float and check methods flip flags on the wrappers and then refresh the whole list. Binding
 * loads each thumbnail from the edited uri when one exists, insets selected thumbnails by 2dp and
 * shows the overlay only in preview mode. A tap reports the item to the registered callback, then
 * marks the thumbnails with its content uri as checked and clears the rest.
 */
package com.calsalia.app.maia.image.preview.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.model.ImagePreviewModel;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewRvAdapter extends RecyclerView.Adapter <ImagePreviewRvAdapter.RvViewHolder>{
    /**
     * Index i here and index i in selectItems must describe the same item; the float methods
     * search this list and update the wrapper at the found index.
     */
    private ArrayList<Item> mItems;
    private ArrayList<ImagePreviewModel> selectItems;
    private RvImageClickCallBack rvImageClickCallBack;
    private boolean isPreview;
    private PathService pathService;
    private Activity activity;
    public ImagePreviewRvAdapter() {
        mItems = new ArrayList<>();
        selectItems = new ArrayList<>();
        pathService = RouteProvider.getInstance().getService(PathService.class);
    }

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewUtils.newInstance(parent, R.layout.maia_image_edit_image_item);
        return new RvViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RvViewHolder holder, int position) {
        // The activity is taken from the row's context on each bind and is used only to let
        // PathService turn the uri into a path.
        activity= (Activity)holder.itemView.getContext();
        final ImagePreviewModel imagePreviewModel = selectItems.get(position);
        if (imagePreviewModel==null){
            return;
        }
        final Item item = imagePreviewModel.getItem();
        if (item==null){
            return;
        }
        // An edited item shows its editUri, falling back to the content uri when no edit output is
        // stored; an unedited item uses the content uri.
        final Uri uri;
        if (item.getEditState()){
            if (item.editUri==null){
                uri = item.getContentUri();
            }else {
                uri = item.editUri;
            }
        }else {
            uri = item.getContentUri();
        }
        IMGPreviewUtils.buildGlideRequestBuilder(pathService.getPath(activity,uri)).into(holder.ivImage);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.ivImage.getLayoutParams();
        // Selected thumbnails are inset 2dp on every side. Unselected ones must be reset to zero,
        // because a recycled holder keeps the layout params from its last bind.
        if (imagePreviewModel.isSelect()){
            params.setMargins((int)ScreenUtils.dpToPx(2),(int)ScreenUtils.dpToPx(2),(int)ScreenUtils.dpToPx(2),(int)ScreenUtils.dpToPx(2));
        }else {
            params.setMargins(0,0,0,0);
        }
        // The overlay needs both preview mode and the wrapper's float flag; outside preview mode
        // it is hidden.
        if (isPreview){
            if (imagePreviewModel.isHasFloat()) {
                holder.floatView.setVisibility(View.VISIBLE);
            }else {
                holder.floatView.setVisibility(View.GONE);
            }
        }else {
            holder.floatView.setVisibility(View.GONE);
        }
        // Without a registered callback no listener is attached, so a row bound before
        // setRvImageClickCallBack stays unclickable until it is bound again.
        if (rvImageClickCallBack!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    rvImageClickCallBack.onClick(item);
                    // After the host reacts, the tapped thumbnail becomes the checked one and the
                    // list is redrawn.
                    setItemChecked(item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return selectItems.size();
    }

    public static class RvViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivImage;
        private View floatView;

        public RvViewHolder( View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            floatView = itemView.findViewById(R.id.float_view);
        }
    }

    public void setData(boolean isPreview,Item item,SelectedItemCollection collection){
        this.isPreview = isPreview;
        List<Item> list = collection .asList();
        selectItems.clear();
        for (Item item1 : list) {
            // Only the wrapper equal to the given item starts selected, and no wrapper starts with
            // a float.
            selectItems.add(new ImagePreviewModel(item.equals(item1), item1,false));
        }
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }
    public void removeItem(Item item){
        int removeIndex = mItems.indexOf(item);
        // An absent item gives -1 and is ignored, as is any index above 9; the single | evaluates
        // both tests.
        if (removeIndex < 0 | removeIndex > 9) {
            return;
        }
        mItems.remove(removeIndex);
        selectItems.remove(removeIndex);
        notifyDataSetChanged();
    }
    public void addItem(Item item){
        mItems.add(item);
        // The new item is appended as selected, without clearing the flag on earlier wrappers.
        selectItems.add(new ImagePreviewModel(true,item,false));
        notifyDataSetChanged();
    }

    public void addItemWithFloat(Item item){
        // The item must already be in mItems; its index there addresses the matching wrapper in
        // selectItems.
        int i = mItems.indexOf(item);
        selectItems.get(i).setHasFloat(true);
        notifyDataSetChanged();
    }
    public void removeItemWithFloat(Item item){
        int i = mItems.indexOf(item);
        selectItems.get(i).setHasFloat(false);
        notifyDataSetChanged();
    }
    public void setItemChecked(Item item){
        for (ImagePreviewModel imagePreviewModel : selectItems) {
            // Matching is by content uri rather than equals, and every wrapper that does not match
            // is unselected.
            imagePreviewModel.setSelect(imagePreviewModel.getItem().getContentUri().equals(item.getContentUri()));
        }
        notifyDataSetChanged();
    }
    public void setRvImageClickCallBack(RvImageClickCallBack callBack){
        this.rvImageClickCallBack = callBack;
    }

    public interface RvImageClickCallBack{
        void onClick(Item item);
    }
}
