/*
 * Sends a URL to the server as a fire-and-forget request; subscribe has no callbacks, so both the
 * BaseModel response and any error go unread.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class UrlReporter {
    public static void report(String url) {
        BaiChuanDataReqParam entity = new BaiChuanDataReqParam();
        entity.requestUrl = url;
        BeanResponse<BaseModel> rsp = new BeanResponse<>(BaseModel.class);
        HttpRequests.send(entity, rsp, null, (byte) 0).subscribe();
    }
}
