/*
 * Parameters for the FEED_MUSIC_ADD_RECORD endpoint, with the same single dm_music_id field as the
 * delete request, which defaults to 0.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MUSIC_ADD_RECORD", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqUploadMineMusicParam extends ParamEntity {
    public int dm_music_id;
}
