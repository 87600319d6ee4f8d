/*
 * Request parameters bound to URL key CHARGE_SUPPORT_COMPLETED_SHOW and InkeDefaultURLBuilder,
 * carrying an order_id string and an integer order_stat.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "CHARGE_SUPPORT_COMPLETED_SHOW", builder = InkeDefaultURLBuilder.class)
public class PayCompleteParam extends ParamEntity {
    public String order_id;
    public int order_stat;
}
