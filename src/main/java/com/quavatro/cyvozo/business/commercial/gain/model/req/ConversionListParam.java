package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 兑换列表-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_LIST", builder = InkeDefaultURLBuilder.class)
public class ConversionListParam extends ParamEntity {

}
