/*
 * Request parameters for the endpoint under URL key ROOM_ANNOUNCEMENT, built by
 * InkeDefaultURLBuilder; each public field is sent as one request value.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "ROOM_ANNOUNCEMENT", builder = InkeDefaultURLBuilder.class)
public class ReqLiveAnnouncementParam extends ParamEntity {
    public String id;
    public int creator_uid;
    public String live_type;
    public String sub_live_type;
}
