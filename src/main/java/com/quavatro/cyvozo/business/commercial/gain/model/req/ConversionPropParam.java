/*
 * Request parameters for the CONVERSION_PROP endpoint, URL built by InkeDefaultURLBuilder; nonce,
 * product_id, timestamp and secret start at 0, 0, 0 and null until the caller sets them.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 兑换道具-实体类
 */
@RequestAnnotations.ApiEndpoint(path = "CONVERSION_PROP", builder = InkeDefaultURLBuilder.class)
public class ConversionPropParam extends ParamEntity {

    /**
     * nonce : 随机数
     * product_id : 需要兑换的道具id
     * secret : 密文
     * timestamp : 时间戳
     */

    public int nonce;
    public int product_id;
    public long timestamp;

    public String secret;
}
