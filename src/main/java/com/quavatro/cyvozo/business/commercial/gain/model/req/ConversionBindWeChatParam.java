/*
 * Request parameters for the CONVERSION_BIND endpoint, built by InkeDefaultURLBuilder; the WeChat
 * nickname, avatar address, unionid and secret are plain public strings set by the caller.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 微信绑定-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_BIND", builder = InkeDefaultURLBuilder.class)
public class ConversionBindWeChatParam extends ParamEntity {

    public String name;//微信昵称
    public String image;//微信头像地址
    public String unionid;//微信unionid
    public String secret;//密文
}
