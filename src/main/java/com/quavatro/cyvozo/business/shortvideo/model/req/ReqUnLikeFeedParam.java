/*
 * Parameters for the FEEDS_LIKE_UNLIKE endpoint; feed_id and uid start as empty strings, so unset
 * values are empty, not null.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEEDS_LIKE_UNLIKE", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqUnLikeFeedParam extends ParamEntity {
    public String feed_id = "";
    public String uid = "";
}
