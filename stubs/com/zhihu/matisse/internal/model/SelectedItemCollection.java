/*
 * Stand-in for Matisse's SelectedItemCollection (the picker library is not served): the picked items in the order
 * they were picked. onCreate reads them from a bundle under STATE_SELECTION; getDataWithBundle and
 * onSaveInstanceState give them back in the same form.
 */
package com.zhihu.matisse.internal.model;

import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";

    private final Set<Item> mItems = new LinkedHashSet<>();

    public void onCreate(Bundle bundle) {
        mItems.clear();
        List<Item> saved = bundle == null ? null : bundle.<Item>getParcelableArrayList(STATE_SELECTION);
        if (saved != null) {
            mItems.addAll(saved);
        }
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(mItems));
    }

    public boolean add(Item item) {
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    /** A copy: later changes to the collection leave it as it was. */
    public List<Item> asList() {
        return new ArrayList<>(mItems);
    }
}
