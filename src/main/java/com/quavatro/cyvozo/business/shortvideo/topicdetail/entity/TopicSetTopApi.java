/*
 * Builds a ReqTopicSetTopParam from the given ids and sends it with HttpRequester, handing the
 * caller's callback through and returning the request's Observable, whose reply is parsed into an
 * ObjectResponse of TopicSetTopEntity.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.entity;

import com.quavatro.cyvozo.business.shortvideo.config.ReqTopicSetTopParam;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;

import rx.Observable;

/**
 * 话题置顶请求
 */

public class TopicSetTopApi {

    /**
     * Sets all four request fields, so the feed owner's uid and the operation type are sent along
     * with the topic and feed ids.
     */
    public Observable<ObjectResponse<TopicSetTopEntity>> setTopWithType(String topicId, long feedId, int feedUid, int type, HttpCallback<ObjectResponse<TopicSetTopEntity>> callback) {
        ReqTopicSetTopParam param = new ReqTopicSetTopParam();
        param.topic_id = topicId;
        param.feed_id = feedId;
        param.feed_uid = feedUid;
        param.type = type;

        return HttpRequester.request(param, new ObjectResponse<>(TopicSetTopEntity.class), callback, (byte) 0);
    }

    /**
     * Fills only topic_id and feed_id; feed_uid and type keep whatever defaults
     * ReqTopicSetTopParam gives them.
     */
    public Observable<ObjectResponse<TopicSetTopEntity>> setTop(String topicId, long feedId, HttpCallback<ObjectResponse<TopicSetTopEntity>> callback) {
        ReqTopicSetTopParam param = new ReqTopicSetTopParam();
        param.topic_id = topicId;
        param.feed_id = feedId;

        return HttpRequester.request(param, new ObjectResponse<>(TopicSetTopEntity.class), callback, (byte) 0);
    }


}
