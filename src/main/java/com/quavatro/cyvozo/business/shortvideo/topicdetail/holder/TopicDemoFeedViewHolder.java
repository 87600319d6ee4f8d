/*
 * Topic feed cell with an example badge: the flag given at construction decides whether the badge
 * shows, and long presses are never consumed, so the parent's admin menu never opens here.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.holder;

import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter.TopicDetailFeedAdapter;

/**
 * demo视频
 */

public class TopicDemoFeedViewHolder extends TopicFeedViewHolder {

    private boolean showExample;
    private ImageView exampleView;

    public TopicDemoFeedViewHolder(View itemView, TopicDetailFeedAdapter adapter, boolean isTopic, String tabKey) {
        super(itemView, adapter, tabKey);
        this.showExample = isTopic;
        exampleView = (ImageView) findView(R.id.img_example);
    }

    @Override
    public void bindData(Object object, int position) {
        super.bindData(object, position);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (!showExample) {
            exampleView.setVisibility(View.INVISIBLE);
        } else {
            exampleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
