package com.cyvozo.gift.util;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * Has no fields of its own. Callers set the inherited requestUrl, which DefaultURLBuilder sends without the app's atom params.
 */
@RequestAnnotations.ApiEndpoint(builder = DefaultURLBuilder.class)
public class BaiChuanDataReqParam extends ParamEntity {


}
