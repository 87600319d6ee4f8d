package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 是否在白名单
 */
@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_SEARCH_WHITE_LIST", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoMusicSearchStatParm extends ParamEntity {

}
