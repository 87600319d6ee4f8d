/*
 * Sends the service-info HTTP requests. The primary fetch goes to the endpoint registered under
 * the "LIVE_SERVICEINFO" URL key and carries the caller's md5. The backup fetch targets the URL
 * the caller passes in, with an empty md5. Both decode the body through ServiceInfoResponse.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;

import org.json.JSONObject;

import rx.Observable;

class WebService {
    static Observable<ObjectResponse<ServiceInfoModel>> fetchServiceInfo(String md5) {
        ReqServiceInfoParam param = new ReqServiceInfoParam();
        param.md5 = md5;
        return HttpRequester.request(param, new ServiceInfoResponse(), null, (byte) 0);
    }

    static Observable<ObjectResponse<ServiceInfoModel>> fetchBackupServiceInfo(String url) {
        ReqServiceInfoFromBkParam param = new ReqServiceInfoFromBkParam();
        param.md5 = "";
        param.requestUrl = url;
        return HttpRequester.request(param, new ServiceInfoResponse(), null, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_SERVICEINFO", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoParam extends ParamEntity {
        public String md5 = "";
    }

    /**
     * Unlike ReqServiceInfoParam, this has no urlKey, and fetchBackupServiceInfo sets requestUrl
     * on each instance.
     */
    @RequestAnnotations.ApiEndpoint(urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoFromBkParam extends ParamEntity {
        public String md5 = "";
    }

    private static class ServiceInfoResponse extends ObjectResponse<ServiceInfoModel> {
        ServiceInfoResponse() {
            super(ServiceInfoModel.class);
        }

        @Override
        public boolean parseData(String result, JSONObject jsonObject) {
            data = ServiceInfoJsonHelper.parseServiceInfo(result);
            return data != null;
        }
    }
}
