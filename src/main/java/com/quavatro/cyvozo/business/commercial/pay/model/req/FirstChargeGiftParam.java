/*
 * Request parameter type with no fields of its own; its ApiEndpoint annotation maps it to URL key
 * CHARGE_REWARD_SHOW built by InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "CHARGE_REWARD_SHOW", builder = InkeDefaultURLBuilder.class)
public class FirstChargeGiftParam extends ParamEntity {
}
