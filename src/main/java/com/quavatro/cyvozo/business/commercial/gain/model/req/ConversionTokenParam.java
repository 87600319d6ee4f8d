/*
 * Request parameters for the CONVERSION_TOKEN endpoint, URL built by InkeDefaultURLBuilder; nonce,
 * timestamp and secret start at 0, 0 and null until the caller sets them.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 获取兑换token-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_TOKEN", builder = InkeDefaultURLBuilder.class)
public class ConversionTokenParam extends ParamEntity {

    /**
     * nonce : 随机数
     * secret : 密文
     * timestamp : 时间戳
     */

    public int nonce;
    public long timestamp;

    public String secret;
}
