/*
 * Parameters for the FEED_MUSIC_GET_MUSIC_LIST endpoint; category_id, start and limit are ints
 * that stay 0 until the caller sets them.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_GET_MUSIC_LIST", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqShortVideoMusicListParam extends ParamEntity {
    public int category_id;
    public int start;
    public int limit;
}
