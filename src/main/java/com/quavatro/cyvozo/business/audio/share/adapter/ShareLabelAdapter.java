/*
 * Supplies a RecyclerView list of HomeFeedLabelModel items. Each row is inflated from the
 * share-topic item layout into a ShareLabelHolder. Binding hands that holder the item at the same
 * position in the base adapter's item list.
 */
package com.quavatro.cyvozo.business.audio.share.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.share.adapter.holder.ShareLabelHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

public class ShareLabelAdapter extends BaseRecyclerAdapter<HomeFeedLabelModel> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createItemHolder here only ever returns a ShareLabelHolder.
        bindLabel((BaseRecycleViewHolder) holder,position);
    }

    public ShareLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_share_topic_item, parent, false);
        return new ShareLabelHolder(itemView);
    }


    /**
     * The position is used as the id, so an id follows the row slot rather than the item: an item
     * moved to another slot gets a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindLabel(@NonNull BaseRecycleViewHolder<HomeFeedLabelModel> holder, int position) {
        if (holder != null) {
            holder.bind(getItems().get(position), position);
        }
    }

}
