/*
 * Builds a push-status request for one host and hands it to HttpRequester, which returns an Rx
 * Observable of the typed response; the caller's callback is passed along with it.
 */
package com.quavatro.cyvozo.business.room.debuglive;

import com.quavatro.cyvozo.business.room.debuglive.model.LiveStreamPushStatusModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveDebugNetManager {
    public static Observable<ObjectResponse<LiveStreamPushStatusModel>> getLiveStreamPushStatus(String hostid, final String liveID, HttpCallback<ObjectResponse<LiveStreamPushStatusModel>> httpCallback) {
        LiveStreamPushStatusParam param = new LiveStreamPushStatusParam();
        param.hostid = hostid;
        // The model class tells the response wrapper what type getData() holds; the byte argument
        // is passed through as is.
        return HttpRequester.request(param, new ObjectResponse<LiveStreamPushStatusModel>(LiveStreamPushStatusModel.class), httpCallback, (byte) 0);
    }

    /**
     * The annotation picks the endpoint by its URL key and names the builder class that forms the
     * address; hostid is the only field this param adds.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_QUALITY", builder = InkeDefaultURLBuilder.class)
    public static class LiveStreamPushStatusParam extends ParamEntity{
        public String hostid;
    }
}
