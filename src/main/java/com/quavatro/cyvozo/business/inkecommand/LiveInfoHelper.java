/*
 * Static helpers that look up a live by id and check whether it is currently live, logging each
 * request and response. requestLiveInfo turns the first returned live into
 * LiveInfoListener.onSuccess. requestLiveState maps the alive flag to onLive or onNotLive. Both
 * issue their request through LiveNetManager and call subscribe() straight away, so results arrive
 * through the anonymous HttpCallback.
 */
package com.quavatro.cyvozo.business.inkecommand;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.live.LiveInfosModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

class LiveInfoHelper {
    interface LiveInfoListener {
        void onFail(String str);

        void onSuccess(LiveModel liveModel);
    }

    interface LiveStateListener {
        void onError();

        void onLive(LiveModel liveModel);

        void onNotLive(LiveModel liveModel);
    }

    LiveInfoHelper() {
    }

    static void requestLiveInfo(String liveId, final LiveInfoListener listener) {
        Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] >>>start request liveInfo", liveId);
        // A raw HttpCallback is used, so onSuccess receives a BaseHttpResponse and casts it to
        // ObjectResponse before handling it.
        HttpCallback<ObjectResponse<LiveInfosModel>> liveInfoListener = new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleLiveInfo((ObjectResponse) response);
            }

            public void handleLiveInfo(ObjectResponse<LiveInfosModel> rsp) {
                LiveInfosModel model = rsp.getData();
                Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] <<<request liveInfo success: ", rsp.getRawResult(), model);
                // A null data payload ends here with no listener call at all.
                if (model != null) {
                    // Only the first live is used. An empty list, or a first entry with no
                    // creator, is a failure reported with the response's error_msg.
                    if (CollectionUtils.isEmpty(model.lives) || model.lives.get(0).creator == null) {
                        listener.onFail(model.error_msg);
                    } else {
                        listener.onSuccess(model.lives.get(0));
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] <<<request liveInfo failed", Integer.valueOf(code), msg);
                // A code of -1 is not reported to the listener
                if (code != -1) {
                    listener.onFail(msg);
                }
            }
        };
        // The returned object's subscribe() is called at once; outcomes come back only through
        // liveInfoListener.
        LiveNetManager.fetchLiveInfos(liveInfoListener, liveId).subscribe();
    }

    static void requestLiveState(final LiveModel liveModel, final LiveStateListener listener) {
        // liveModel must be non-null, because its id is read for this log line before any request
        // is made.
        Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] >>>start request live stat: ", liveModel, liveModel.id);
        HttpCallback<ObjectResponse<LiveStatModel>> liveStatListener = new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleLiveState((ObjectResponse) response);
            }

            public void handleLiveState(ObjectResponse<LiveStatModel> rsp) {
                LiveStatModel model = rsp.getData();
                Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] <<<request live state success: ", model, rsp.getRawResult());
                if (model == null) {
                    listener.onError();
                    return;
                }
                // alive 0 maps to onNotLive and 1 to onLive. Any other value returns with no
                // callback, so the listener may never hear back.
                switch (model.alive) {
                    case 0:
                        listener.onNotLive(liveModel);
                        return;
                    case 1:
                        listener.onLive(liveModel);
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.infoRecord(true, "[InkeCommandLiveInfoHelper] <<<request live state failed: ", Integer.valueOf(code), msg);
                // Unlike requestLiveInfo, every failure code, -1 included, reaches the listener as
                // onError.
                listener.onError();
            }
        };
        // Sends the model's id, live_type and multi. The listener gets the same liveModel back,
        // not data from the stat response.
        LiveNetManager.fetchLiveStatDefaultUrl(liveStatListener, liveModel.id, liveModel.live_type, liveModel.multi).subscribe();
    }
}
