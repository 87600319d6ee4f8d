/*
 * Request parameters for the LIVE_UPDATE_INFO call, whose URL InkeDefaultURLBuilder builds; its
 * public fields carry the room id, types, name, announcement and background id to send.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@URLBuilder.RequestConfig(urlKey = "LIVE_UPDATE_INFO", builder = InkeDefaultURLBuilder.class)
public class ReqUpdateLiveInfoParam extends ParamEntity {
    public String id;
    public String live_type;
    public String sub_live_type;
    public int info_type;
    public String name;
    public String announcement;
    public int bg_id;
}
