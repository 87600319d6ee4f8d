/*
 * Request parameters for the BIZ_MEMBER_SHOW endpoint; there are no fields, so the annotation
 * alone sets the URL key and builder.
 */
package com.quavatro.cyvozo.business.user.account.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "BIZ_MEMBER_SHOW", builder = InkeDefaultURLBuilder.class)
public class ReqGiftPackageInfosParam extends ParamEntity {
}
