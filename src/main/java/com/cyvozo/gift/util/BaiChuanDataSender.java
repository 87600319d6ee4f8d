/*
 * Sends a request to a caller-supplied URL through HttpRequester and subscribes with no callbacks,
 * so nothing reads the BaseModel response.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class BaiChuanDataSender {

    public static void sendDataRequest(String url) {

        BaiChuanDataReqParam entity = new BaiChuanDataReqParam();

        entity.requestUrl = url;
        ObjectResponse<BaseModel> rsp = new ObjectResponse<>(BaseModel.class);
        HttpRequester.send(entity, rsp, null, (byte) 0).subscribe();
    }
}
