/*
 * Request parameters for the ToC packet list. live_id is the only field, and the ApiEndpoint
 * annotation names the URL key and the builder class for the request.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "COMMON_BONUS_SERVICE", builder = InkeDefaultURLBuilder.class)
public class TocRedPacketRequestParam extends ParamEntity {

	public String live_id;
}
