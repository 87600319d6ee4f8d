/*
 * Request parameters bound by the ApiEndpoint annotation to the endpoint under its urlKey; the
 * req_stat, type and bz_type ints are the values it carries.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "GIFT_INFO", builder = InkeDefaultURLBuilder.class)
public class ReqGiftListModelParam extends ParamEntity {
    public int req_stat;
    public int type;
    public int bz_type;
}
