/*
 * Supplies TopicDetailBasePresenter with feeds from model.getTopicDetailFeeds, passing the same
 * offset and limit for both variants. The callback variant backs the first-page load, and the
 * other passes a null callback because load-more reads its results from the returned observable.
 * The constructor sets topicId again, to the same value the base constructor already stored.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailFeedCallback;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 话题详情presenter,获取话题详情Feed列表
 */
public class TopicDetailFeedsPresenter extends TopicDetailBasePresenter {

    public TopicDetailFeedsPresenter(String topic_id, String tabKey, TopicDetailFeedCallback topicDetailFeedView) {
        super(topic_id, tabKey, topicDetailFeedView);
        this.topicId = topic_id;

    }

    @Override
    protected Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback) {
        return model.getTopicDetailFeeds(topic_id, start, limit, callback);
    }

    @Override
    protected Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit) {
        return model.getTopicDetailFeeds(topic_id, start, limit, null);
    }

}
