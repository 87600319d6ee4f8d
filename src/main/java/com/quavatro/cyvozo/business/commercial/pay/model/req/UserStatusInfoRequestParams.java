/*
 * Request parameter type with no fields of its own; its ApiEndpoint annotation maps it to URL key
 * USER_STATISTIC_INFO built by InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "USER_STATISTIC_INFO", builder = InkeDefaultURLBuilder.class)
public class UserStatusInfoRequestParams extends ParamEntity {
}
