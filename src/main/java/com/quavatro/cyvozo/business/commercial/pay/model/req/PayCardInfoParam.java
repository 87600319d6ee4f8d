/*
 * Request parameters bound by the annotation to URL key CHARGE_GIFT_WALL_PAGE and
 * InkeDefaultURLBuilder, adding one int field, channel, to ParamEntity.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "CHARGE_GIFT_WALL_PAGE", builder = InkeDefaultURLBuilder.class)
public class PayCardInfoParam extends ParamEntity {
    public int channel;
}
