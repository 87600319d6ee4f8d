/*
 * Parameters for the GET_FEED endpoint; unlike ReqFeedMiscParam, owner_uid and feed_id start as
 * null rather than as empty strings.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "GET_FEED", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqGetFeedParam extends ParamEntity {
    public String owner_uid;
    public String feed_id;
}
