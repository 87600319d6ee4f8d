/*
 * Declares the request for a topic's ranking list: it takes the topic id, a maximum count and a
 * callback, and returns an Observable of the wrapped reply.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.api;

import com.quavatro.cyvozo.business.shortvideo.topspecialmen.entity.TopSpecialMenEntity;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface TopSpecialMenApi {

    Observable<ObjectResponse<TopSpecialMenEntity>> requestTopSpecialMen(String topic_id, int limit, HttpCallback<ObjectResponse<TopSpecialMenEntity>> cb);
}
