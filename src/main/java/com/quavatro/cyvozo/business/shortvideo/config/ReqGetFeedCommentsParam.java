/*
 * Parameters for the FEED_COMMENT_GET_COMMENTS endpoint: a feed's owner and id plus start and
 * limit counts, all defaulting to 0.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "FEED_COMMENT_GET_COMMENTS", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqGetFeedCommentsParam extends ParamEntity {
    public int feed_uid = 0;
    public long feed_id = 0;
    public int start = 0;
    public int limit = 0;
}
