/*
 * Base adapter for the flow layout: it wraps a list of items, reports their count and leaves each
 * item's view to the subclass's getView. The selected-position set and data-change listener are
 * package-private hooks for the layout, and isEnabled returns false here for every item.
 */
package com.quavatro.cyvozo.business.user.mineliked.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;

/**
 * 流式布局  adapter
 */

public abstract class TagAdapter<T> {
    private List<T> datas;

    private HashSet<Integer> selectedPositions = new HashSet<>();
    private DataChangedListener listener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void setOnDataChangedListener(DataChangedListener listener) {
        this.listener = listener;
    }

    HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getCount() {
        // A null list counts as zero items, while getItem needs a non-null list.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public boolean isEnabled(int position,T t) {
        return false;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    interface DataChangedListener {
    }

}
