/*
 * RecyclerView adapter for the topic-gather list. Each TopicEntity's item type picks its row: type
 * 1 gets a row from the no-item layout, and any other type gets a TopicGatherItemView created for
 * the "feed_topic_gather" source with play-log code 10. Binding reads the base adapter's item list
 * and passes the entity and its position to the holder's bindData.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.ui.TopicGatherItemView;
import com.quavatro.cyvozo.business.shortvideo.ui.cell.HallShortVideoLiveCircleViewHolder;

import java.util.List;

public class TopicGatherAdapter extends BaseRecyclerAdapter {

    public TopicGatherAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // Type 1 uses HallShortVideoLiveCircleViewHolder around the inflated no-item layout; all
        // other values fall to the topic row.
        BaseRecycleViewHolder holderResult = null;
        if (type == 1) {
            View v = inflater.inflate(R.layout.short_video_topic_gather_no_item, parent, false);
            holderResult = new HallShortVideoLiveCircleViewHolder(v);
        } else {
            holderResult = TopicGatherAdapter.TopicGatherViewHolder.create(inflater,
                    "feed_topic_gather", 10);
        }
        return holderResult;
    }

    /**
     * Returns without binding when the list is empty or the position is past its end; for example,
     * with 3 items, position 3 is greater than 2 and is skipped. A null entry is also skipped, so
     * a recycled row keeps whatever it showed before.
     */
    public void bindTopicItem(BaseRecycleViewHolder holder, int position) {
        List<TopicEntity> items = this.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        if (position > items.size() - 1) {
            return;
        }
        TopicEntity topicEntity = items.get(position);
        if (topicEntity != null) {
            holder.bindData(topicEntity, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Needs every item to be a non-null TopicEntity; its item_type is the type
        // createItemViewHolder receives, where 1 means the no-item row.
        TopicEntity topicEntity = (TopicEntity) getItem(position);
        return topicEntity.getItem_type();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // All binding goes through bindTopicItem, which applies the bounds and null guards.
        this.bindTopicItem((BaseRecycleViewHolder) holder, position);
    }

    public static class TopicGatherViewHolder extends BaseRecycleViewHolder<TopicEntity> {
        /**
         * Hides ViewHolder.itemView with the concrete view type, so bindData can call
         * setTopicEntity without a cast.
         */
        private TopicGatherItemView itemView;

        public TopicGatherViewHolder(TopicGatherItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public void bindData(TopicEntity topicEntity, int position) {
            itemView.setTopicEntity(topicEntity, position);
        }

        /**
         * Builds the row view in code from the inflater's context instead of inflating a layout;
         * datasource and fromForPlayLog go straight to TopicGatherItemView.
         */
        public static TopicGatherViewHolder create(LayoutInflater inflater, String datasource, int fromForPlayLog) {
            TopicGatherItemView root = new TopicGatherItemView(inflater.getContext(), datasource, fromForPlayLog);
            return new TopicGatherViewHolder(root);
        }

    }
}
