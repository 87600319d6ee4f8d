/*
 * Request parameters for the LIVE_REPORT_REASON endpoint, built by InkeDefaultURLBuilder, carrying
 * a single type value.
 */
package com.quavatro.cyvozo.business.room.model.live.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_REPORT_REASON", builder = InkeDefaultURLBuilder.class)
public class ReqReportReasonParam extends ParamEntity {
    public String type;
}
