/*
 * Fetches a room's live info through LiveNetManager and passes it to a listener once the response
 * carries a live entry with a creator. A null model, a model without live or creator, or a failed
 * request schedules retryTask on the shared Handler after 1000 ms. retryTask requests again up to
 * three times and then stops. The retry counter lives in the single retryTask instance, so later
 * loadLiveInfo calls do not reset it.
 */
package com.quavatro.cyvozo.business.room.liveinfo;

import android.os.Handler;

import com.quavatro.cyvozo.business.room.entity.live.LiveResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.listener.ModelGottenListener;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

/**
 * 返回LiveResultModel的轮询httpcallback
 */
public class LiveInfoPoller {

    private ModelGottenListener<LiveResultModel> listener;
    private Handler handler;
    private String liveId;

    public LiveInfoPoller(ModelGottenListener<LiveResultModel> modelGottenListener, Handler handler) {
        listener = modelGottenListener;
        this.handler = handler;
    }

    /**
     * params[0] must be a String live id and is stored for retries; an empty array or a non-String
     * first element throws.
     */
    public void loadLiveInfo(Object... params) {
        liveId = (String)params[0];
        LiveNetManager.getLiveInfo(liveInfoCallback, liveId).subscribe();
    }


    private HttpCallback<BeanResponse<LiveResultModel>> liveInfoCallback = new HttpCallback<BeanResponse<LiveResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<LiveResultModel> rsp) {
            LiveResultModel model = rsp.getData();
            if (model == null) {
                handler.postDelayed(retryTask, 1000);
            } else if (model.live != null && model.live.creator != null) {
                if (handler != null) {
                    handler.removeCallbacks(retryTask);
                }
                if (null != listener) {
                    listener.onModelGotten(model);
                }
            } else {
                handler.postDelayed(retryTask, 1000);
            }
        }

        @Override
        public void onFail(int code, String error) {
            if (handler != null)
            {
                handler.postDelayed(retryTask, 1000);
            }
        }
    };

    private Runnable retryTask = new Runnable() {
        private int retryCount = 0;
        @Override
        public void run() {
            // After three retries the task issues no more requests, and removeCallbacks drops any
            // copy still queued. Example: the first request fails, retries 1–3 run 1000 ms apart,
            // and if the third also fails the fourth run does nothing.
            if (retryCount >= 3) {
                handler.removeCallbacks(retryTask);
            } else {
                ++retryCount;
                LiveNetManager.getLiveInfo(liveInfoCallback, liveId).subscribe(new DefaultSubscriber("getLiveInfo error."));
            }
        }
    };
}
