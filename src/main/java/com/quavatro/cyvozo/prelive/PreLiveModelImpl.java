/*
 * Implements the pre-live data layer: two first-live flags kept in PreferenceManager, and two
 * server calls through LiveNetManager whose HttpCallback results are translated into Listener
 * calls. Both server calls share the same failure rules; createLive also fills in a missing
 * creator and records the live in CurrentLiveManager.
 */
package com.quavatro.cyvozo.prelive;

import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class PreLiveModelImpl implements PreLiveModel{


    /**
     * Callbacks to the caller; onFinish marks the end of a request, except when onMessage is sent.
     */
    public interface Listener {
        void onStart();

        void onError(int errorCode, String errorMsg);

        void onLiveReady(LiveModel liveModel, String from);

        void onMessage(String errMsg);

        void onFinish();
    }


    @Override
    public void clearFirstLive() {
        // Once false is stored, isFirstLive reads false; it returns true only while the key is
        // unset or holds true.
        PreferenceManager.getInstance().putBoolean("first_live", false);
        PreferenceManager.getInstance().commit();
    }

    @Override
    public void clearAudioFirstLive() {
        PreferenceManager.getInstance().putBoolean("audio_first_live", false);
        PreferenceManager.getInstance().commit();
    }

    @Override
    public boolean isFirstLive() {
        return PreferenceManager.getInstance().getBoolean("first_live", true);
    }

    @Override
    public boolean isAudioFirstLive() {
        return PreferenceManager.getInstance().getBoolean("audio_first_live", true);
    }

    @Override
    public void requestPreLive(final Listener IHomeViewListener,String from) {

        HttpCallback<ObjectResponse<LiveModel>> preLiveResultListener = new HttpCallback<ObjectResponse<LiveModel>>() {
            @Override
            public void onSuccess(ObjectResponse<LiveModel> rsp) {
                LiveModel model = rsp.getData();
                // Empty data is reported as error code -1 with a null message, followed by
                // onFinish.
                if (model == null) {
                    IHomeViewListener.onError(-1, null);
                    IHomeViewListener.onFinish();
                } else {
                    // Here onFinish comes before onLiveReady, whereas failures send onError before
                    // onFinish.
                    IHomeViewListener.onFinish();
                    IHomeViewListener.onLiveReady(model, from);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Code 10001 sends only onMessage, with no onFinish; any other code gets onError
                // followed by onFinish.
                if (10001 == code) {
                    IHomeViewListener.onMessage(msg);
                } else {
                    IHomeViewListener.onError(code, msg);
                    IHomeViewListener.onFinish();
                }
            }
        };

        // The outcome arrives through the callback; the returned Observable is subscribed without
        // a subscriber.
        LiveNetManager.fetchPreLive(preLiveResultListener).subscribe();
    }

    @Override
    public void createLive(final Listener IHomeViewListener,String from) {

        HttpCallback<BeanResponse<LiveModel>> createLiveResultListener = new HttpCallback<BeanResponse<LiveModel>>() {
            @Override
            public void onSuccess(BeanResponse<LiveModel> rsp) {
                LiveModel model = rsp.getData();
                if (model == null) {
                    IHomeViewListener.onError(-1, null);
                    IHomeViewListener.onFinish();
                } else {
                    // A live with no creator is attributed to the current user before listeners
                    // see it.
                    if (model.creator == null) {
                        model.creator = UserManager.getInstance().getCurrentUser();
                    }
                    IHomeViewListener.onFinish();
                    IHomeViewListener.onLiveReady(model, from);
                    // The live is recorded as current only after onLiveReady has returned.
                    CurrentLiveManager.getInstance().setCurrentLive(model);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Same failure handling as requestPreLive.
                if (10001 == code) {
                    IHomeViewListener.onMessage(msg);
                } else {
                    IHomeViewListener.onError(code, msg);
                    IHomeViewListener.onFinish();
                }
            }
        };


        LiveNetManager.createLive(createLiveResultListener).subscribe();

    }
}
