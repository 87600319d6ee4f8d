/*
 * Request parameters for the FEED_MUSIC_DEL_RECORD endpoint, built by InkeDefaultURLBuilder;
 * dm_music_id stays 0 until it is set.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_DEL_RECORD", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqDeleteMineMusicParam extends ParamEntity {
    public int dm_music_id;
}
