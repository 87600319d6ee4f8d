/*
 * Sends a network-check request. It fills the request's live id from the club manager, parses the
 * reply as a string body through StringResponse, and returns HttpRequests' Observable for the
 * caller to subscribe to.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.StringResponse;

import rx.Observable;

public class IKLogNetManager {
    public static Observable<BeanResponse<String>> logNetworkCheck(ReqLogNetWorkParam param, HttpCallback<BeanResponse<String>> responseCallback) {
        // A null argument is replaced by an empty request, so callers may pass null. Any liveid
        // the caller set is overwritten on the next line.
        if (param == null) {
            param = new ReqLogNetWorkParam();
        }
        param.liveid = ClubManagerInstance.getInstance().getLiveId();
        return HttpRequests.send(param, new StringResponse(String.class), responseCallback, (byte) 0);
    }

    /**
     * Names the URL builder class and the request key that URLBuilder's RequestConfig associates
     * with this parameter type.
     */
    @URLBuilder.RequestConfig(builder = InkeDefaultURLBuilder.class, name = "LOG_NETWORK_CHECK")
    public static class ReqLogNetWorkParam extends ParamEntity {
        String l_lati;
        String l_long;
        String liveid;

        public ReqLogNetWorkParam() {
        }
    }
}
