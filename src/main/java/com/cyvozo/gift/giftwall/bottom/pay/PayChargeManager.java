/*
 * Manager for user recharge requests; it holds a static instance slot and declares the request
 * parameter type for the first-charge check.
 */
package com.cyvozo.gift.giftwall.bottom.pay;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 用户充值相关管理类
 */
public class PayChargeManager {
    /**
     * Because the field is volatile, a write to it is visible to every thread that reads it
     * afterwards.
     */
    private static volatile PayChargeManager sInstance = null;

    /**
     * 用户是否首次充值请求参数
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "CHARGE_GIFT_WALL_SHOW", urlBuilder = InkeDefaultURLBuilder.class)
    public class FirstChargeUserParam extends ParamEntity {
    }
}
