/*
 * Base ViewPager adapter that keeps a list of models and builds each page from a view and a
 * presenter that subclasses create for the page's item type. instantiateItem binds the presenter
 * to the model and stores it as a tag on the page view. destroyItem reads that tag to unbind
 * before removing the view, and the page view itself is the key ViewPager tracks.
 */
package com.calsalia.app.maia.core.mvp.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calsalia.app.maia.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<M> extends PagerAdapter {

    protected List<M> mData = new ArrayList<>();
    /**
     * Tag key to associate the presenter to its view.
     */
    private static final int TAG_KEY_PRESENTER = R.id.tag_presenter;

    /**
     * Replaces the list; a null list leaves it empty.
     */
    public void setData(List<M> vals) {
        mData.clear();
        appendData(vals);
        // appendData returns without notifying for null, so this call supplies the notification; a
        // non-null list is notified once inside appendData.
        if (vals == null)
            notifyDataSetChanged();
    }

    public List<M> getData() {
        return mData;
    }

    public void appendData(List<M> vals) {
        if (vals == null)
            return;
        mData.addAll(vals);
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        // Positions past the end yield null, which makes onBind skip bind; a negative position
        // reaches ArrayList.get, which throws.
        if (getCount() <= position)
            return null;
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!(object instanceof View))
            return ;
        // The presenter stored on the page view is unbound before the view is removed.
        View view = (View) object;
        Object unbind = view.getTag(TAG_KEY_PRESENTER);
        if (unbind instanceof BasePagerItemPresenter) {
            ((BasePagerItemPresenter)unbind).unbind();
        }

        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int itemType = getItemType(position);
        BasePagerItemView itemView = newView(container, itemType);
        BasePagerItemPresenter presenter = newPresenter(itemType);

        View view = itemView.getView();
        if (view != null) {
            // The tag is set before binding so that destroyItem can later find the presenter to
            // unbind.
            view.setTag(TAG_KEY_PRESENTER, presenter);
        }
        if (presenter != null) {
            // Set before onBind so that bind can read getPosition.
            presenter.mPosition = position;
            presenter.onBind(itemView, getItem(position));
        }
        if (container != null && view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object.equals(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page after notifyDataSetChanged,
        // so changed data gets rebound.
        return POSITION_NONE;
    }

    protected abstract BasePagerItemView newView(ViewGroup container, int type);

    protected abstract BasePagerItemPresenter newPresenter(int type);

    /**
     * 如果有多种不同类型的ItemModel或者含有Item类型的parent argument， 在继承类中覆盖该方法，提供不同类型值。
     */
    public int getItemType(int position) {
        return 0;
    }
}
