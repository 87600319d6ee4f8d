/*
 * Holds channel and session ids for a request annotated with the CHANGE_LIVE url key and the
 * InkeDefaultURLBuilder builder.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.Request(urlKey = "CHANGE_LIVE", builder = InkeDefaultURLBuilder.class)
public class ReqRecommendAggregateParam extends ParamEntity {
    public String channel_id;
    public String session_id;
}
