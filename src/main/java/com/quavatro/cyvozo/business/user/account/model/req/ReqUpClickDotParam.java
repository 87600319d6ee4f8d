/*
 * Request parameters for the APP_ENTRY_CLICKED endpoint, naming one entry by buz_id and entry_id
 * and sending the same pt_ver field as ReqRedDotParam.
 */
package com.quavatro.cyvozo.business.user.account.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "APP_ENTRY_CLICKED", builder = InkeDefaultURLBuilder.class)
public class ReqUpClickDotParam extends ParamEntity {
    public int buz_id;
    public int entry_id;
    public int pt_ver;
}
