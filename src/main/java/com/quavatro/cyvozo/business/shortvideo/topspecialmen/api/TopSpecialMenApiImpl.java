/*
 * Builds the request for a topic's ranking list. It copies the topic id and limit into a request
 * parameter object, then passes that object to HttpRequester together with a response wrapper
 * typed for TopSpecialMenEntity and the caller's callback.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.api;

import com.quavatro.cyvozo.business.shortvideo.config.ReqGetTopSpecialMenParam;
import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class TopSpecialMenApiImpl implements TopSpecialMenApi {

    @Override
    public Observable<ObjectResponse<TopSpecialMenEntity>> requestTopSpecialMen(String topic_id, int limit, HttpCallback<ObjectResponse<TopSpecialMenEntity>> cb) {
        ReqGetTopSpecialMenParam reqGetTopSpecialMenParam = new ReqGetTopSpecialMenParam();
        reqGetTopSpecialMenParam.topic_id = topic_id;
        reqGetTopSpecialMenParam.limit = limit;
        // The wrapper is given TopSpecialMenEntity.class so that the reply body can be parsed into
        // that type.
        return HttpRequester.request(reqGetTopSpecialMenParam, new ObjectResponse<>(TopSpecialMenEntity.class), cb, (byte) 0);
    }
}
