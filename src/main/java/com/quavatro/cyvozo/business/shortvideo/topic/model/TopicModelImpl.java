/*
 * Implements TopicModel by filling a request parameter object from the method arguments and
 * passing it to the HTTP layer together with an empty ObjectResponse built for the payload class.
 * Each private ParamEntity subclass carries an ApiEndpoint annotation that names its endpoint and
 * the URL builder, so the parameter class alone decides which endpoint a call reaches. Three
 * methods go through HttpRequester.request, while getTopicGather goes through an HttpService
 * obtained from the application context. The class keeps no instance state, so its methods can be
 * called in any order and from several callers.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.model;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicConfigEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.entity.TopicGatherEntity;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpService;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class TopicModelImpl implements TopicModel {

    /**
     * The feed and latest feed parameter classes have identical fields and differ only in the
     * endpoint name on their annotation, which is the one thing that separates getTopicDetailFeeds
     * from getTopicLatestFeeds.
     */
    @RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_FEEDS", builder = InkeDefaultURLBuilder.class)
    private static class TopicDetailFeedsParam extends ParamEntity {
        String topic_id;
        int limit;
        int start;
    }

    @RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_LATEST_FEEDS", builder = InkeDefaultURLBuilder.class)
    private static class TopicDetailLatestFeedsParam extends ParamEntity {
        String topic_id;
        int limit;
        int start;
    }

    @RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_LIST", builder = InkeDefaultURLBuilder.class)
    private static class TopicListParam extends ParamEntity {
    }

    @RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_GET_TOPIC", builder = InkeDefaultURLBuilder.class)
    private static class TopicConfigParam extends ParamEntity {
        String topic_id;
    }

    /**
     * type receives the caller's source argument, and start and limit set the page window.
     */
    @RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_TOTAL_LIST", builder = InkeDefaultURLBuilder.class)
    private static class TopicGatherParam extends ParamEntity {
        int start;
        int limit;
        String type;
    }

    public TopicModelImpl() {
    }

    @Override
    public Observable<ObjectResponse<TopicDetailEntity>> getTopicDetailFeeds(String topic_id, int start, int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback) {

        TopicDetailFeedsParam param = new TopicDetailFeedsParam();
        param.topic_id = topic_id;
        param.start = start;
        param.limit = limit;

        // The response is built with TopicDetailEntity.class, the same payload type that the
        // returned Observable and the callback carry.
        ObjectResponse<TopicDetailEntity> rsp = new ObjectResponse<TopicDetailEntity>(TopicDetailEntity.class);

        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    @Override
    public Observable<ObjectResponse<TopicDetailEntity>> getTopicLatestFeeds(String topic_id, int start, int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback) {
        TopicDetailLatestFeedsParam param = new TopicDetailLatestFeedsParam();
        param.topic_id = topic_id;
        param.start = start;
        param.limit = limit;

        ObjectResponse<TopicDetailEntity> rsp = new ObjectResponse<TopicDetailEntity>(TopicDetailEntity.class);

        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    @Override
    public Observable<ObjectResponse<TopicConfigEntity>> getTopicConfig(String topic_id, HttpCallback<ObjectResponse<TopicConfigEntity>> callback) {

        TopicConfigParam param = new TopicConfigParam();
        param.topic_id = topic_id;

        ObjectResponse<TopicConfigEntity> rsp = new ObjectResponse<TopicConfigEntity>(TopicConfigEntity.class);
        return HttpRequester.request(param, rsp, callback, (byte) 0);
    }

    /**
     * Unlike the other three methods, this one sends through HttpService bound to the application
     * context instead of HttpRequester, and it passes the same final byte argument of 0.
     */
    @Override
    public Observable<ObjectResponse<TopicGatherEntity>> getTopicGather(int start, int limit, String source, HttpCallback<ObjectResponse<TopicGatherEntity>> callback) {

        TopicGatherParam param = new TopicGatherParam();
        param.start = start;
        param.limit = limit;
        param.type = source;

        ObjectResponse<TopicGatherEntity> rsp = new ObjectResponse<TopicGatherEntity>(TopicGatherEntity.class);

        return HttpService.from(ResourceUtils.getAppContext()).request(param, rsp, callback, (byte) 0);
    }
}
