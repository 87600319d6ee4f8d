/*
 * Binds a list of items to list rows through BaseAdapter. getView gets a recycled or new
 * CommonViewHolder for the adapter's single layout, then the subclass fills that holder in convert
 * with the item at that position. The adapter reads only its own copy of the list, so new data
 * must go through updateItems.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();
    protected Context context;
    private int layoutId;

    public CommonAdapter(Context ctx, int layoutId, List<T> datas) {
        this.context = ctx;
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // are not shown until updateItems is called.
        this.items.addAll(datas);
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items shift.
        return position;
    }

    public abstract void convert(CommonViewHolder holder, int position, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.obtain(
                context, convertView, parent, layoutId, position);
        convert(viewHolder, position, getItem(position));
        return viewHolder.getRootView();
    }

    public void updateItems(List<T> elem) {
        // Clearing first makes the list exactly elem instead of appending to it;
        // notifyDataSetChanged then makes the view call getCount and getView again.
        items.clear();
        items.addAll(elem);
        notifyDataSetChanged();
    }
}
