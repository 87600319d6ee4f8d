/*
 * Parameters for the FEED_TOPIC_RECOMMENDS endpoint, using the default URL builder; source stays
 * null unless the caller sets it.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_TOPIC_RECOMMENDS", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqFeedTopicRecommendParam extends ParamEntity {
    public String source;
}
