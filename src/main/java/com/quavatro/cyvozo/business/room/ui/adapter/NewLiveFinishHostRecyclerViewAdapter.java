/*
 * Recycler adapter for live-finish host rows. The base class holds the items and the inflater.
 * Each row is inflated from new_live_finish_host_item_layout into a
 * LiveFinishHostViewHolderRecyclerView, and binding passes the item at the row position to the
 * holder's bind.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostViewHolderRecyclerView;

public class NewLiveFinishHostRecyclerViewAdapter extends BaseRecyclerAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder is a BaseRecycleViewHolder. Any other holder type throws
        // ClassCastException.
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    public NewLiveFinishHostRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // layout params.
        View view = this.inflater.inflate(R.layout.new_live_finish_host_item_layout, viewGroup, false);
        return new LiveFinishHostViewHolderRecyclerView(view);
    }

    public void bindViewHolder(BaseRecycleViewHolder baseRecycleViewHolder, int i) {
        // A null or empty list binds null rather than throwing, so the holder must handle null. An
        // index past the end of a non-empty list still throws.
        Object obj = (getItems() == null || getItems().size() == 0) ? null : getItems().get(i);
        baseRecycleViewHolder.bind(obj, i);
    }
}
