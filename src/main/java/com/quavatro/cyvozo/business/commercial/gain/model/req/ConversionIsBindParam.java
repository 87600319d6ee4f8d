package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 是否已绑定-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_IS_BIND", builder = InkeDefaultURLBuilder.class)
public class ConversionIsBindParam extends ParamEntity {

}
