/*
 * Parameters for the FEEDS_LIKE_REPORT endpoint: just the feed id and its owner's uid, both 0
 * until set.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 赞的上报接口
 */
@RequestAnnotations.ApiEndpoint(urlKey = "FEEDS_LIKE_REPORT", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoReportParam extends ParamEntity {
    public long feed_id;
    public int feed_uid;
}
