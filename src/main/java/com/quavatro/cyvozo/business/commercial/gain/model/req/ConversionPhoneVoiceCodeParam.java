/*
 * Request parameters for the CONVERSION_VOICE_CODE endpoint, built by InkeDefaultURLBuilder;
 * secret, phone and region are public strings that stay null unless set.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 手机语音验证码-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_VOICE_CODE", builder = InkeDefaultURLBuilder.class)
public class ConversionPhoneVoiceCodeParam extends ParamEntity {


    public String secret;

    public String phone;
    public String region;
}
