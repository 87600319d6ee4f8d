/*
 * Request parameters bound to URL key PAYMENT_INFO and InkeDefaultURLBuilder; its channel is a
 * String, unlike the int channel in PayCardInfoParam.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "PAYMENT_INFO", builder = InkeDefaultURLBuilder.class)
public class PaymentInfoParam extends ParamEntity {
    public String channel;
}
