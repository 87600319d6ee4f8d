/*
 * Carries liveid, uid, action, action_time and segment to the endpoint under the BUSINESS_ADPOINT
 * key, with flag set and InkeDefaultURLBuilder; each field stays null or 0 until the caller
 * assigns it.
 */
package com.quavatro.cyvozo.business.room.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_ADPOINT", flag = true, urlBuilder = InkeDefaultURLBuilder.class)
public class ReqInkeTaskRecordParam extends ParamEntity {

    public String liveid;
    public int uid;
    public String action;
    public long action_time;
    public String segment;

    public ReqInkeTaskRecordParam() {
    }

}
