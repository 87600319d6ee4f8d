/*
 * Request parameters for the recorded-room feed info call, whose endpoint is chosen by the URL key
 * in its annotation.
 */
package com.quavatro.cyvozo.business.room.feed;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

//录播直播间feed信息请求参数
@RequestAnnotations.ApiEndpoint(builder = InkeDefaultURLBuilder.class, urlKey = "RECORD_FEED_INFO")
class ReqGetRecordFeedInfoParam extends ParamEntity {
    /**
     * Sent as the liveid request parameter.
     */
    public String liveid;
}
