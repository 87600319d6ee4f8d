/*
 * Fetches a room's users, either one page by start and limit or the recorded-room list, and
 * unwraps each network response to its payload. Both methods move to the computation scheduler,
 * then map the wrapped response to its data. An unsuccessful or empty response is emitted as null
 * rather than as an error, so subscribers must check for null.
 */
package com.quavatro.cyvozo.business.room.roomcrowdmvp.net;

import com.quavatro.cyvozo.business.room.entity.live.LiveRecordUsersModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveUsersResultModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.roomcrowdmvp.CrowdContract;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CrowdModelImpl implements CrowdContract.CrowdModel {

    @Override
    public Observable<LiveUsersResultModel> loadUsers(String roomId, int start, int limit) {
        // The paging arguments are passed through unchanged; observeOn makes the map below run on
        // the computation scheduler rather than on the thread that delivered the response.
        return LiveNetManager
                .fetchLiveUsersDirect(roomId, start, limit)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<LiveUsersResultModel>, LiveUsersResultModel>() {
                    @Override
                    public LiveUsersResultModel call(final ObjectResponse<LiveUsersResultModel> liveRJ) {
                        // A null response, a false isSuccess or missing data all collapse to null;
                        // RxJava 1 lets map emit null, so it reaches the subscriber as is.
                        if (liveRJ != null && liveRJ.isSuccess() && liveRJ.getData() != null) {
                            return liveRJ.getData();
                        } else {
                            return null;
                        }
                    }
                });
    }

    @Override
    public Observable<LiveRecordUsersModel> loadRecordUsers(String roomId) {
        return LiveRecordCtrl
                .fetchRecordUsers(roomId)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<LiveRecordUsersModel>, LiveRecordUsersModel>() {
                    @Override
                    public LiveRecordUsersModel call(final ObjectResponse<LiveRecordUsersModel> liveRJ) {
                        if (liveRJ != null && liveRJ.isSuccess() && liveRJ.getData() != null) {
                            return liveRJ.getData();
                        } else {
                            return null;
                        }
                    }
                });
    }
}
