/*
 * Request model for the USER_GROWTH_INFO endpoint carrying a liveid, a uid and a long live_time;
 * it sets flag and uses InkeDefaultURLBuilder, as the cover requests do.
 */
package com.quavatro.cyvozo.business.room.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "USER_GROWTH_INFO", flag = true, urlBuilder = InkeDefaultURLBuilder.class)
public class ReqLiveScoreParam extends ParamEntity {

    public String liveid;
    public int uid;
    public long live_time;
    public ReqLiveScoreParam() {
    }




}
