/*
 * Request parameters for the endpoint under URL key LIVE_INFOS, built by InkeDefaultURLBuilder;
 * the public fields are sent as request values.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_INFOS", builder = InkeDefaultURLBuilder.class)
public class ReqLiveInfoParam extends ParamEntity {
    /**
     * liveid
     */
    public String id;
    public String multiaddr;
}
