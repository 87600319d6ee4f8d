/*
 * Request parameters for the endpoint named by its ApiEndpoint urlKey; besides the req_stat, type
 * and bz_type fields of ReqGiftListModelParam it adds the live_id string and live_uid int.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "USER_GIFTS_WALL", builder = InkeDefaultURLBuilder.class)
public class ReqUserGiftParam extends ParamEntity {
    public int req_stat;
    public int type;
    public int bz_type;
    public String live_id;
    public int live_uid;
}
