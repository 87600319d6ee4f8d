/*
 * Fetches one page of a room's users through LiveNetManager and unwraps the response envelope, so
 * the result is either the payload or null.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.model;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.RoomCrowdContract;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class RoomCrowdModelImpl implements RoomCrowdContract.Model{
    @Override
    public Observable<LiveUsersResultModel> loadUsers(String id, int index, int count) {
        // The map step runs on the io scheduler, so callers must switch threads before touching
        // views, as RoomCrowdPresenter does.
        return LiveNetManager.getLiveUsers(id, index, count)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object object) {
                        return toUsers((BeanResponse<LiveUsersResultModel>) object);
                    }

                    public LiveUsersResultModel toUsers(BeanResponse<LiveUsersResultModel> data) {
                        // A null response, a failed one, or one without data all become null, so
                        // subscribers get a single null value rather than an error.
                        if (data != null && data.isSuccess() && data.getData() != null) {
                            return data.getData();
                        }
                        return null;
                    }
                });
    }
}
