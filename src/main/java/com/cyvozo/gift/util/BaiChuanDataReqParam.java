package com.cyvozo.gift.util;

import com.quavatro.cyvozo.mechanism.http.build.InkeUrlNoAstBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * Has no fields of its own. Callers set the inherited requestUrl for InkeUrlNoAstBuilder.
 */
@RequestAnnotations.ApiEndpoint(builder = InkeUrlNoAstBuilder.class)
public class BaiChuanDataReqParam extends ParamEntity {


}
