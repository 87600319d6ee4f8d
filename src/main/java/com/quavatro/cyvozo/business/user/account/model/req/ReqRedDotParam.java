/*
 * Request parameters for the APP_ENTRY_SHOW_CHECK endpoint, sending a pt_ver version, a seq number
 * and a list of entry entities built with InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.user.account.model.req;

import com.quavatro.cyvozo.business.user.account.entity.RedDotParamEntity;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;
import java.util.List;

@RequestAnnotations.ApiEndpoint(urlKey = "APP_ENTRY_SHOW_CHECK", builder = InkeDefaultURLBuilder.class)
public class ReqRedDotParam extends ParamEntity {
    public int pt_ver;
    public int seq;
    /**
     * Starts as an empty list rather than null, so callers can add entries straight away.
     */
    public List<RedDotParamEntity> entries = new ArrayList<RedDotParamEntity>();
}
