/*
 * Supplies the ranking list's rows: each row is inflated from the item layout into a
 * TopSpecialMenViewHolder, and binding hands that holder the item at the row's position.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.holder.TopSpecialMenViewHolder;

public class TopSpecialMenRecyclerViewAdapter extends BaseRecyclerAdapter {
    public TopSpecialMenRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.short_video_top_special_item_layout, parent, false);
        return new TopSpecialMenViewHolder(view);
    }

    public void bindItem(BaseRecycleViewHolder viewHolder, int position) {
        // When the item list is null or empty, null is passed instead of the item, and the holder
        // then leaves the row as it was.
        Object item = getItems() != null && getItems().size() != 0 ? getItems().get(position) : null;
        viewHolder.bind(item, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseRecycleViewHolder) viewHolder, position);
    }

}
