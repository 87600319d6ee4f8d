/*
 * Like ReqGiftLabelResourceParam it holds only a version string, but its ApiEndpoint annotation
 * binds it to a different urlKey.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "GIFT_RESOURCE", builder = InkeDefaultURLBuilder.class)
public class ReqGiftResourceParam extends ParamEntity {
    public String version;
}
