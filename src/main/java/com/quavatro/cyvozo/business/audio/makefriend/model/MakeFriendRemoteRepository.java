/*
 * Implements the change-type API on top of CreateRoomDataManager: one request fetches the class
 * list for a live id, the other sends a chosen class id for that live id. Each request continues
 * on the computation scheduler and is mapped from its ObjectResponse wrapper to the payload
 * inside. A wrapper that is null, unsuccessful or without data maps to null, so subscribers
 * receive null through onNext rather than an error.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.business.audio.makefriend.contract.ChangeTypeContract;
import com.quavatro.cyvozo.business.room.model.manager.CreateRoomDataManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 交友Model处理
 */

public class MakeFriendRemoteRepository implements ChangeTypeContract.ChangeTypeApi {
    @Override
    public Observable<MakeFriendChangeTypeModel> getChangeTypes(String liveId) {
        // observeOn does not change where the request itself is subscribed; it moves the
        // unwrapping step below it onto the computation scheduler.
        return CreateRoomDataManager.getInstance().requestMakeFriendChangeType(liveId)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<MakeFriendChangeTypeModel>, MakeFriendChangeTypeModel>() {
                    @Override
                    public MakeFriendChangeTypeModel call(ObjectResponse<MakeFriendChangeTypeModel> inkeDefault) {
                        return extractData(inkeDefault);
                    }

                    public MakeFriendChangeTypeModel extractData(ObjectResponse<MakeFriendChangeTypeModel> inkeDefault) {
                        MakeFriendChangeTypeModel model = null;
                        // Success and a non-null payload are both required; any other case yields
                        // null instead of throwing, and callers can't tell which case it was.
                        if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                            model = inkeDefault.getData();
                        }
                        return model;
                    }
                });
    }

    @Override
    public Observable<BaseModel> changeType(String class_id, String liveId) {
        // Same unwrapping as getChangeTypes, applied to the class-id submission; the emitted value
        // is the bare BaseModel or null.
        return CreateRoomDataManager.getInstance().sendClassId(class_id, liveId)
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
