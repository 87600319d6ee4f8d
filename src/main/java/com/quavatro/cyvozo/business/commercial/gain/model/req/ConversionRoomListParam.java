package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 房间内兑换列表-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_LIST_INROOM", builder = InkeDefaultURLBuilder.class)
public class ConversionRoomListParam extends ParamEntity {
}
