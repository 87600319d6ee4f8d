/*
 * Request parameters for the CONVERSION_BIND_PHONE endpoint, whose URL InkeDefaultURLBuilder
 * builds; phone, code, secret and request_id are public fields the caller fills before sending.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 绑定手机号-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_BIND_PHONE", builder = InkeDefaultURLBuilder.class)
public class ConversionBindPhoneParam extends ParamEntity {
    public String phone;//手机号
    public String code;//验证码

    public String secret;//密文

    public String request_id;
}
