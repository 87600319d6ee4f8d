/*
 * Supplies TopicDetailBasePresenter with the latest feeds from model.getTopicLatestFeeds,
 * forwarding topic id, offset and limit unchanged. The variant with a callback serves the
 * first-page load, and the one without passes null because load-more consumes the returned
 * observable directly.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailFeedCallback;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 话题详情presenter,获取话题详情最新Feed列表
 */
public class TopicDetailTopPresenter extends TopicDetailBasePresenter {

    public TopicDetailTopPresenter(String topic_id, String tabKey, TopicDetailFeedCallback topicDetailFeedView) {
        super(topic_id, tabKey, topicDetailFeedView);

    }

    @Override
    protected Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback) {
        return model.getTopicLatestFeeds(topic_id, start, limit, callback);
    }

    @Override
    protected Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit) {
        return model.getTopicLatestFeeds(topic_id, start, limit, null);
    }


}
