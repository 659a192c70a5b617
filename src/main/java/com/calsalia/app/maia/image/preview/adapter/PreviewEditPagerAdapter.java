/*
 * Supplies one PreviewEditItemFragment per media item to a ViewPager. It remembers the fragment
 * for each position so the host can reach the one on screen through getCurrentFragment. A position
 * is recorded both when a fragment is newly built and when the fragment manager hands back an
 * existing one. Each primary-page report from the pager is forwarded to the listener.
 */
package com.calsalia.app.maia.image.preview.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewEditPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Item> mItems = new ArrayList<>();
    /**
     * Keyed by pager position. Entries are overwritten but never removed, so a position keeps its
     * last fragment after its page is detached.
     */
    private Map<Integer,Fragment> fragments = new HashMap<>();
    private OnPrimaryItemSetListener mListener;

    public PreviewEditPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        super(fm);
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        PreviewEditItemFragment fragment = PreviewEditItemFragment.newInstance(mItems.get(position));
        // getItem runs only when the fragment manager has no fragment for the position. A fragment
        // the manager restores after recreation never passes through here, so instantiateItem
        // records it instead.
        fragments.put(position,fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // super returns either the newly built fragment or one the manager already holds, and both
        // are recorded under the position.
        fragments.put(position, (Fragment) object);
        return object;
    }

    /**
     * Returns null for a position the pager has not instantiated yet.
     */
    public Fragment getCurrentFragment(int position){
        if (fragments.containsKey(position)){
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    public Item getMediaItem(int position) {
        return mItems.get(position);
    }

    /**
     * Does not notify the pager; the caller must call notifyDataSetChanged afterwards for the new
     * count to take effect.
     */
    public void addAll(List<Item> items) {
        mItems.addAll(items);
    }

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }
}
