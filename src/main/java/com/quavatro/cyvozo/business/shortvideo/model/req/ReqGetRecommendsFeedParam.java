/*
 * Parameters for the FEEDS_TAB_RECOMMENDS endpoint, with the same fields and defaults as
 * ReqGetFeedsFromHallParam.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 热门的网络请求
 */
@RequestAnnotations.ApiEndpoint(name = "FEEDS_TAB_RECOMMENDS", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqGetRecommendsFeedParam extends ParamEntity {
    public int start = 0;
    public int limit = 0;
    public String latitude;// 更新地理位置
    public String longitude;// 更新地理位置
    public String source;
    /**
     * Defaults to 0, which according to its note leaves topics on.
     */
    public int video_topic_disable;// 0是开启话题
}
