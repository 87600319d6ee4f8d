/*
 * Thin network layer. fetchRnUpdate sends the client's bridge and bundle versions, together with
 * the platform "android", to the endpoint keyed APP_RN_UPGRADE and returns the reply parsed as
 * NetResponse. downloadFile hands a download request to the shared download manager and passes its
 * task updates through.
 */
package com.quavatro.cyvozo.react.update;

import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.annotation.ApiEndpoint;
import com.quavatro.cyvozo.network.download.DownloadManager2;
import com.quavatro.cyvozo.network.download.DownloadTask;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;

import rx.Observable;

class WebService {
    static Observable<ObjectResponse<NetResponse>> fetchRnUpdate(int clientBridgeVersion, int clientBundleVersion) {
        // A fresh parameter object is built for each call, so concurrent checks share no request
        // state.
        CheckRnUpdate checkRnUpdate = new CheckRnUpdate();
        checkRnUpdate.bridge_version = clientBridgeVersion;
        checkRnUpdate.rn_version = clientBundleVersion;
        return HttpRequester.request(checkRnUpdate, new ObjectResponse(NetResponse.class), null, (byte) 0);
    }

    @ApiEndpoint(urlKey = "APP_RN_UPGRADE", builder = InkeURLBuilder.class)
    private static class CheckRnUpdate extends ParamEntity {
        /**
         * fetchRnUpdate overwrites both version fields before each request, so these 0 defaults
         * are never what it sends.
         */
        int rn_version = 0;
        int bridge_version = 0;
        final String platform = "android";
    }

    static Observable<DownloadTask> downloadFile(ReqDonwloadParam downloadParam) {
        return DownloadManager2.download(downloadParam);
    }
}
