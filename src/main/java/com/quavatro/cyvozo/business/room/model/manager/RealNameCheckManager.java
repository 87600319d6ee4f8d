/*
 * Fetches the real-name verification config and submits a verification picture. requestVerifyCfg
 * sends a GET whose shared callback copies the returned image and descp into this singleton's
 * public fields when dm_error is 0, so readers see the latest successful config or the empty
 * defaults. uploadPic posts a picture URL and starts the request itself. Its result is broadcast
 * on the default EventBus as an EventTypeParam event rather than returned.
 */
package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.RealNameCheckModel;
import com.quavatro.cyvozo.business.room.model.UploadPicModel;
import com.quavatro.cyvozo.business.room.ui.params.EventTypeParam;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;
import rx.Observable;

public final class RealNameCheckManager {

    private static RealNameCheckManager instance = null;

    /**
     * Start empty and are overwritten only by a successful config response; a failed or erroring
     * response leaves the previous values in place.
     */
    public String image = "";
    public String descp = "";

    private RealNameCheckManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized RealNameCheckManager getInstance() {
        if (instance == null) {
            instance = new RealNameCheckManager();
        }
        return instance;
    }

    /**
     * One callback object shared by every requestVerifyCfg call; it writes into this manager's
     * image and descp fields.
     */
    HttpCallback<ObjectResponse<RealNameCheckModel>> callback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            ObjectResponse<RealNameCheckModel> rsp = (ObjectResponse<RealNameCheckModel>) baseHttpResponse;
            onResponse(rsp);
        }

        public void onResponse(final ObjectResponse<RealNameCheckModel> rsp) {

            if (rsp != null) {
                RealNameCheckModel m = rsp.getData();

                // Both a missing model and a nonzero dm_error skip the update, e.g. dm_error 1
                // keeps the old image and descp.
                if (m != null && m.dm_error == 0) {
                    image = m.image;
                    descp = m.descp;
                }
            }

        }

        @Override
        public void onFail(int code, String msg) {

        }
    };

    public Observable<ObjectResponse<RealNameCheckModel>> requestVerifyCfg() {
        EventVerifyCfgRequestParams requestParam = new EventVerifyCfgRequestParams();
        ObjectResponse<RealNameCheckModel> request_verify_cfg = new ObjectResponse<>(RealNameCheckModel.class);

        // Passes the callback, so the fields are updated from the response while the Observable is
        // still returned to the caller.
        return HttpRequester.requestGet(requestParam, request_verify_cfg, callback, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "EVENT_VERIFY_CFG", builder = InkeDefaultURLBuilder.class)
    private static class EventVerifyCfgRequestParams extends ParamEntity {

    }


    @RequestAnnotations.ApiEndpoint(urlKey = "EVENT_VERIFY_INFO", builder = InkeDefaultURLBuilder.class)
    private static class RequestVerifyInfoParam extends ParamEntity {
        public String url;
    }


    /**
     * Uses NetworkRequester directly and subscribes immediately, so the upload runs without the
     * caller subscribing; callers learn the result only from EventBus events.
     */
    public void uploadPic(String picUrl) {
        RequestVerifyInfoParam param = new RequestVerifyInfoParam();
        param.url = picUrl;
        ObjectResponse<UploadPicModel> rsp = new ObjectResponse<>(UploadPicModel.class);
        NetworkRequester.getInstance(ResourceUtils.getAppContext())
                .requestPost(param, rsp, new UploadCallback(), (byte) 0)
                .subscribe();
    }

    /**
     * Inner, non-static class, so each instance is tied to this manager.
     */
    private class UploadCallback implements HttpCallback {
        @Override
        public void onSuccess(BaseHttpResponse baseHttpResponse) {
            ObjectResponse<UploadPicModel> rsp = (ObjectResponse<UploadPicModel>) baseHttpResponse;
            onResponse(rsp);
        }

        public void onResponse(final ObjectResponse<UploadPicModel> rsp) {
            if (rsp != null) {
                UploadPicModel data = rsp.getData();
                // Status 1 posts ID_AUTH_UPLOAD_SUCCESS and status 2 posts ID_AUTH_ING; any other
                // status, or null data, posts no event at all.
                if (data != null && data.status == 1) {//认证成功
                    EventBus.getDefault().post(new EventTypeParam("ID_AUTH_UPLOAD_SUCCESS"));
                } else if (data != null && data.status == 2) {//进行中
                    EventBus.getDefault().post(new EventTypeParam("ID_AUTH_ING"));
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Any transport or server failure is reported as ID_AUTH_UPLOAD_FAIL, whatever the
            // code and message.
            EventBus.getDefault().post(new EventTypeParam("ID_AUTH_UPLOAD_FAIL"));
        }
    }
}
