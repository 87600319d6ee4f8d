/*
 * Lists topics as selectable rows, each showing a TopicEntity's name. A checked topic's row gets
 * the highlighted background and colored icon; an unchecked one gets the gray pair. Tapping a row
 * marks that topic checked and posts an UpdateTopicSelectModel carrying it on the default
 * EventBus. The holder changes no views on tap, so the new style appears only when bindData runs
 * again.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.event.UpdateTopicSelectModel;

import de.greenrobot.event.EventBus;

public class TopicSelectFeedAdapter extends InkeBaseRecyclerAdapter {

    public TopicSelectFeedAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, as RecyclerView
        // expects.
        View root = inflater.inflate(R.layout.short_video_topic_select_item, parent, false);
        return new TopicSelectViewHolder(root);
    }

    private static class TopicSelectViewHolder extends BaseRecycleViewHolder implements ItemClickListener {
        private TextView titleView;
        private ImageView iconView;
        private LinearLayout container;
        private TopicEntity topic;

        TopicSelectViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.tv_item_topic);
            iconView = (ImageView) findView(R.id.iv_item_topic);
            container = (LinearLayout) findView(R.id.ll_topic);
            // Registers the holder as its own click handler, so onItemClick acts on the topic
            // stored by the latest bindData.
            setItemClickListener(this);
        }

        @Override
        public void bindData(Object data, int pos) {
            // The data must be a TopicEntity or the cast throws; the topic is kept for the click
            // handler.
            topic = (TopicEntity) data;
            String title = topic.getTopicName();
            // A name that StringUtils.isEmpty counts as empty hides the title instead of leaving a
            // blank line.
            if (StringUtils.isEmpty((CharSequence) title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            if (topic.isChecked()) {
                container.setBackgroundResource(R.drawable.short_video_camera_topic_select_bg);
                iconView.setImageResource(R.drawable.shortvideo_topic);
            } else {
                container.setBackgroundResource(R.drawable.short_video_camera_topic_bg);
                iconView.setImageResource(R.drawable.shortvideo_topic_gray);
            }

        }

        @Override
        public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int pos) {
            UpdateTopicSelectModel updateTopicSelectModel = new UpdateTopicSelectModel();
            updateTopicSelectModel.mTopicEntity = topic;
            // Only this topic is set checked; no other topic is unchecked here.
            topic.setChecked(true);
            EventBus.getDefault().post(updateTopicSelectModel);
        }
    }
}
