/*
 * Hot tab of the topic detail pager. It gives AbstractTopicFeedView a TopicDetailFeedsPresenter
 * and the key feed_topic_hot, the same key as the hot TabCategory in TopicDetailView.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopicDetailBasePresenter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopicDetailFeedsPresenter;

public class TopicHotFeedView extends AbstractTopicFeedView {

    public TopicHotFeedView(Context context) {
        super(context);
    }

    public TopicHotFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TopicDetailBasePresenter createPresenter(String topicId, String tabKey, TopicDetailFeedCallback topicDetailFeedView) {
        return new TopicDetailFeedsPresenter(topicId, tabKey, topicDetailFeedView);
    }

    @Override
    protected String getTabKey() {
        return "feed_topic_hot";
    }
}
