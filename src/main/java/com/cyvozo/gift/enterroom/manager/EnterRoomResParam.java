/*
 * Empty request parameter for the common resource list. Its annotation supplies the
 * COMMON_RESOURCE URL key and the URL builder used for the request.
 */
package com.cyvozo.gift.enterroom.manager;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "COMMON_RESOURCE", builder = InkeDefaultURLBuilder.class)
public class EnterRoomResParam extends ParamEntity {
}
