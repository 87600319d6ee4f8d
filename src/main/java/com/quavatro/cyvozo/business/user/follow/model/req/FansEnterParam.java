/*
 * Declares the single request field, liver_uid, for the annotated endpoint key, whose URL is built
 * by the annotated builder class.
 */
package com.quavatro.cyvozo.business.user.follow.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * Request fields for the LIVER_RIGHTS_INFOS endpoint.
 */
@RequestAnnotations.ApiEndpoint(urlKey = "LIVER_RIGHTS_INFOS", urlBuilder = InkeDefaultURLBuilder.class)
public class FansEnterParam extends ParamEntity {
    public int liver_uid;
}
