/*
 * Parameters for the FEEDS_RECOMMENDS endpoint, carrying paging, location and source values.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 出热门的网络请求
 */
@RequestAnnotations.ApiEndpoint(name = "FEEDS_RECOMMENDS", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqGetFeedsFromHallParam extends ParamEntity {
    /**
     * start and limit both default to 0, and latitude, longitude and source stay null until they
     * are assigned.
     */
    public int start = 0;
    public int limit = 0;
    public String latitude;// 更新地理位置
    public String longitude;// 更新地理位置
    public String source;
    /**
     * An int defaults to 0, so topics are on unless a caller sets another value.
     */
    public int video_topic_disable;// 0是开启话题
}
