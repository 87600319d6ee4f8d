/*
 * Builds the chat count request for a user and returns it as an Rx Observable of ChatNumModel
 * responses; the annotated param class supplies the endpoint key and URL builder.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.ChatNumModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class ChatNetManager {

    public static Observable<ObjectResponse<ChatNumModel>> getChatNum(int uid) {
        ReqChatNumParam param = new ReqChatNumParam();
        param.uid = uid;
        ObjectResponse<ChatNumModel> rsp = new ObjectResponse<>(ChatNumModel.class);
        // Passes no callback, leaving the caller to subscribe to the returned Observable.
        return HttpRequester.request(param, rsp, null, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_CHAT_COUNT", flag = true, builder = InkeDefaultURLBuilder.class)
    static class ReqChatNumParam extends ParamEntity {
        public int uid;
    }
}
