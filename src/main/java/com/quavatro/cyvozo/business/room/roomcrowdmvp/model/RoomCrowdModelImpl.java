package com.quavatro.cyvozo.business.room.roomcrowdmvp.model;

import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.RoomCrowdContract;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.b.g;
import rx.c_2;

public class RoomCrowdModelImpl implements RoomCrowdContract.Model{
    @Override
    public c_2<LiveUsersResultModel> loadUsers(String id, int index, int count) {
        // The response is mapped so that subscribers receive either the payload or null.
        return LiveNetManager.getLiveUsers(id, index, count)
                .a(rx.e.a_2.b())
                .e(new g() {
                    @Override
                    public Object call(Object object) {
                        return toUsers((BeanResponse<LiveUsersResultModel>) object);
                    }

                    // This returns null for a null response, a failed response or a response with
                    // no data. Callers must handle null as "no users".
                    public LiveUsersResultModel toUsers(BeanResponse<LiveUsersResultModel> data) {
                        if (data != null && data.isSuccess() && data.getData() != null) {
                            return data.getData();
                        }
                        return null;
                    }
                });
    }
}
