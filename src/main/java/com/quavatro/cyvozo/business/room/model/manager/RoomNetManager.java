package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.JsonResponse;

import org.json.JSONObject;

import rx.Observable;

public class RoomNetManager {
    private final static String TAG = RoomNetManager.class.getSimpleName();

    /**
     * Asks for another line of the stream (LIVE_ADDR_ALTERNATIVE): the player or the encoder gets
     * the whole answer as its switch message.
     *
     * @param streamAddr the stream address in use
     * @param type       2 when a viewer plays the stream, 1 when the creator sends it
     */
    public static Observable<LiveAddrResult> requestLiveAddrAlternative(String streamAddr, String liveId, int type,
                                                                        HttpCallback<LiveAddrResult> callback) {
        LiveAddrAlterNativeParam param = new LiveAddrAlterNativeParam();
        param.id = liveId;
        param.url = streamAddr;
        param.type = type;
        return HttpRequests.send(param, new LiveAddrResult(), callback, (byte) 0);
    }

    public static Observable<LiveAddrResult> requestLiveAddr(String streamAddr, String liveId, int type,
                                                             HttpCallback<LiveAddrResult> callback) {
        return requestLiveAddrAlternative(streamAddr, liveId, type, callback);
    }

    /**
     * The answer to the line switch, kept as it came.
     */
    public static class LiveAddrResult extends JsonResponse {

        public String getResult() {
            return getRawResult();
        }

        @Override
        public boolean parseResult(String result, JSONObject jSONObject) {
            return true;
        }
    }

    /**
     * 切换直播流的线路
     */
    @URLBuilder.RequestConfig(enabled = true, urlKey = "LIVE_ADDR_ALTERNATIVE", builder = InkeDefaultURLBuilder.class)
    public static class LiveAddrAlterNativeParam extends ParamEntity {
        /**
         * These fields are package-private, so only code in this package can fill them before the
         * LIVE_ADDR_ALTERNATIVE request.
         */
        String id;
        String url;
        int type;

    }
}
