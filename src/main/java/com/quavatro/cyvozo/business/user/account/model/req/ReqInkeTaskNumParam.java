/*
 * Request parameters for the BUSINESS_TASKNUM endpoint; there are no fields, so the annotation
 * alone sets the URL key and builder.
 */
package com.quavatro.cyvozo.business.user.account.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "BUSINESS_TASKNUM", builder = InkeDefaultURLBuilder.class)
public class ReqInkeTaskNumParam extends ParamEntity {
}
