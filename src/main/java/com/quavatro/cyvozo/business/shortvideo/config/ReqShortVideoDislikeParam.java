/*
 * Parameters for the FEEDS_TAB_DISLIKE endpoint naming the feed, its owner, source, token and uid;
 * none has a default, so strings start null.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "FEEDS_TAB_DISLIKE", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoDislikeParam extends ParamEntity {
    public long feed_id;
    public int feed_uid;
    public String feed_source;
    public String token_id;
    public int uid;
    public String reason;       //视频不展现的理由
}
