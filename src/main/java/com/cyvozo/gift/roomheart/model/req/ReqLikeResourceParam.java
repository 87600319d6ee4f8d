/*
 * Carries no parameters; the annotation ties the request to the LIKE_RESOURCE URL key and the
 * builder that forms its address.
 */
package com.cyvozo.gift.roomheart.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "LIKE_RESOURCE", builder = InkeDefaultURLBuilder.class)
public class ReqLikeResourceParam extends ParamEntity {
}
