/*
 * Declares the four topic requests this feature makes: the paged topic gather list, a topic's
 * paged feeds, its latest feeds, and its configuration. Each method takes an HttpCallback for a
 * typed ObjectResponse and also returns an rx Observable of that same response type.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.model;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicConfigEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.entity.TopicGatherEntity;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface TopicModel {
    /**
     * TopicModelImpl sends source as the request's type field, next to start and limit.
     */
    Observable<ObjectResponse<TopicGatherEntity>> getTopicGather(int start, int limit, String source, HttpCallback<ObjectResponse<TopicGatherEntity>> callback);
    Observable<ObjectResponse<TopicDetailEntity>> getTopicDetailFeeds(String topic_id, int start,int limit , HttpCallback<ObjectResponse<TopicDetailEntity>> callback);
    Observable<ObjectResponse<TopicConfigEntity>> getTopicConfig(String topic_id, HttpCallback<ObjectResponse<TopicConfigEntity>> callback);
    Observable<ObjectResponse<TopicDetailEntity>> getTopicLatestFeeds(String topic_id,int start,int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback);
}
