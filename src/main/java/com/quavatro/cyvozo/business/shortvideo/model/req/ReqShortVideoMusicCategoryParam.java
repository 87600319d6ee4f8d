/*
 * Marks the FEED_MUSIC_GET_CATEGORY_LIST endpoint and adds no fields of its own to ParamEntity.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_GET_CATEGORY_LIST", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoMusicCategoryParam extends ParamEntity {

}
