/*
 * Request parameters for the CONVERSION_IS_PHONE_BIND endpoint, built by InkeDefaultURLBuilder,
 * carrying only the phone number to check.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 手机号是否已绑定-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_IS_PHONE_BIND", builder = InkeDefaultURLBuilder.class)
public class ConversionIsBindPhoneParam extends ParamEntity {
    public String phone;
}
