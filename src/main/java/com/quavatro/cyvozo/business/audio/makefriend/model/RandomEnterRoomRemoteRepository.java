/*
 * Implements the random-room API with two requests made through CreateRoomDataManager for a live
 * id: getRandomRoom fetches a RandomEnterRoomModel, and enterRoom issues cancelEnterRoom and
 * yields a BaseModel. Both continue on the computation scheduler and unwrap the ObjectResponse. A
 * null, unsuccessful or empty response maps to null, so subscribers get null rather than an error.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.business.audio.makefriend.contract.RandomRoomContract;
import com.quavatro.cyvozo.business.room.model.manager.CreateRoomDataManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 随机交友进入房间相关的数据请求
 */

public class RandomEnterRoomRemoteRepository implements RandomRoomContract.RandomRoomApi {

    @Override
    public Observable<RandomEnterRoomModel> getRandomRoom(String liveId) {
        // The map below runs on the computation scheduler because of observeOn; an error from the
        // request passes straight through map to the subscriber's onError.
        return CreateRoomDataManager.getInstance().randomEnterRoom(liveId)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<RandomEnterRoomModel>, RandomEnterRoomModel>() {
                    @Override
                    public RandomEnterRoomModel call(ObjectResponse<RandomEnterRoomModel> inkeDefault) {
                        return extractData(inkeDefault);
                    }

                    public RandomEnterRoomModel extractData(ObjectResponse<RandomEnterRoomModel> inkeDefault) {
                        RandomEnterRoomModel model = null;
                        // A missing wrapper, a failure flag and an absent payload all give the
                        // same null.
                        if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                            model = inkeDefault.getData();
                        }
                        return model;
                    }
                });
    }

    @Override
    public Observable<BaseModel> enterRoom(String liveId) {
        // Issues the cancelEnterRoom request for liveId and emits its BaseModel payload, or null
        // when the response is unsuccessful or empty.
        return CreateRoomDataManager.getInstance().cancelEnterRoom(liveId)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<BaseModel>, BaseModel>() {
                    @Override
                    public BaseModel call(ObjectResponse<BaseModel> inkeDefault) {
                        return extractData(inkeDefault);
                    }

                    public BaseModel extractData(ObjectResponse<BaseModel> inkeDefault) {
                        BaseModel model = null;
                        if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                            model = inkeDefault.getData();
                        }
                        return model;
                    }
                });
    }
}
