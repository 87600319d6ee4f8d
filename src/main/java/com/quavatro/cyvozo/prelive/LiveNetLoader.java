/*
 * Requests room creation through LiveNetManager and turns the HTTP result into LoadListener calls.
 * When data comes back, a missing creator is filled with the current user, the listener gets
 * onFinish and then onLiveLoaded, and the model becomes the current live. Missing data and every
 * failure call one outcome method followed by onFinish. Each listener call is skipped when the
 * listener is null, but the current live is still set.
 */
package com.quavatro.cyvozo.prelive;

import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

/**
 * 房间加载器，加载房间的基本信息
 */

public class LiveNetLoader implements LiveLoader {

    @Override
    public void load(LoadListener listener, FromEntity entity) {
        startLoadLiveResult(listener, entity);
    }


    private void startLoadLiveResult(final LiveNetLoader.LoadListener listener, final FromEntity entity){
        // The callback is raw, so onSuccess receives a BaseResponse and casts it; this relies on
        // createLive delivering a BeanResponse of LiveModel.
        HttpCallback<BeanResponse<LiveModel>> createLiveResultListener = new HttpCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                onLiveResponse((BeanResponse<LiveModel>) response);
            }

            public void onLiveResponse(BeanResponse<LiveModel> rsp) {
                LiveModel liveModel = rsp.getData();
                // A response with no data is reported as error code -1 with a null message.
                if (liveModel == null) {
                    if (listener != null) {
                        listener.onError(-1, null);
                        listener.onFinish();
                    }
                } else {
                    if (liveModel.creator == null)
                       liveModel.creator = UserManager.getInstance().getCurrentUser();

                    if (listener != null) {
                        // onFinish comes before onLiveLoaded here, so the view hides its loading
                        // indicator before it shows the room.
                        listener.onFinish();
                        listener.onLiveLoaded(liveModel, entity);
                    }

                    CurrentLiveManager.getInstance().setCurrentLive(liveModel);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failures are mapped by code: 10001 shows the server message as a toast, 1100
                // asks for phone binding, 1101 asks for real-name verification, and any other code
                // goes to onError with the code and message.
                if (10001 == errCode) {
                    if (listener != null) {
                        listener.onToast(errMsg);
                    }
                } else if (1100 == errCode) {
                    if (listener != null) {
                        listener.onNeedBindPhone();
                    }
                } else if (1101 == errCode) {
                    if (listener != null) {
                        listener.onNeedRealName();
                    }
                } else {
                    if (listener != null) {
                        listener.onError(errCode, errMsg);
                    }
                }

                // Every failure branch ends with onFinish, so loading is hidden whatever the
                // error.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };

        // Calling subscribe with no arguments starts the request; its results arrive only through
        // the callback above.
        LiveNetManager.createLive(createLiveResultListener).subscribe();
    }

    /**
     * Callbacks for one load; for each completed request, onFinish is called once, whatever the
     * outcome.
     */
    public interface LoadListener{
        void onStart();
        void onError(int errorCode, String errorMessage);
        void onLiveLoaded(LiveModel liveModel, FromEntity fromEntity);
        void onToast(String strToast);
        void onFinish();

        void onNeedBindPhone();

        void onNeedRealName();
    }
}
