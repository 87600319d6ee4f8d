/*
 * Acts as the random-room callback: onSuccess and onFailure each start one repository request for
 * the given live id and pass the result to the view on the Android main thread. Success fetches
 * the room title model for setRoomTitle; failure sends the cancel-enter request and reports its
 * BaseModel through onEnterRoomResult. A null payload, which the repository emits for failed or
 * empty responses, is dropped, so the view is only called with data.
 */
package com.quavatro.cyvozo.business.audio.makefriend.presenter;

import com.quavatro.cyvozo.business.audio.makefriend.contract.RandomRoomContract;
import com.quavatro.cyvozo.business.audio.makefriend.model.RandomEnterRoomModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.RandomEnterRoomRemoteRepository;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 随机交友，进入房间相关的业务类
 */

public class RandomEnterRoomPresenter implements RandomRoomContract.RandomRoomCallback {

    private RandomRoomContract.RandomRoomView view;
    private RandomRoomContract.RandomRoomApi repository ;

    public RandomEnterRoomPresenter(RandomRoomContract.RandomRoomView view) {
        this.view = view;
        this.repository =  new RandomEnterRoomRemoteRepository();
    }

    @Override
    public void onSuccess(String liveId) {
        // Each onSuccess call starts its own request; the subscription is made here, so the
        // request begins right away.
        this.repository.getRandomRoom(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RandomEnterRoomPresenter -> reqRoomTitle") {
                    @Override
                    public void onNext(Object val) {
                        RandomEnterRoomModel result = (RandomEnterRoomModel) val;
                        handleResult(result);
                    }

                    public void handleResult(RandomEnterRoomModel datas) {
                        // Null means the response failed or was empty; the title is left as it was
                        // in that case.
                        if (datas != null) {
                            view.setRoomTitle(datas);
                        }
                    }
                });
    }

    @Override
    public void onFailure(String liveId) {
        // On failure the cancel-enter request is sent for the same liveId the callback received.
        this.repository.enterRoom(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("RandomEnterRoomPresenter -> reqCancelEnterRoom") {
                    @Override
                    public void onNext(Object val) {
                        BaseModel result = (BaseModel) val;
                        handleResult(result);
                    }

                    public void handleResult(BaseModel datas) {
                        // Only a non-null reply reaches onEnterRoomResult; a failed cancel leaves
                        // the view uncalled.
                        if (datas != null) {
                            view.onEnterRoomResult(datas);
                        }
                    }
                });
    }
}
