/*
 * Request parameters whose ApiEndpoint annotation picks the endpoint by urlKey and URL builder
 * class; the one field carries a version string.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_GIFT_ICON", builder = InkeDefaultURLBuilder.class)
public class ReqGiftLabelResourceParam extends ParamEntity {
    public String version;
}
