/*
 * Singleton that forwards accompaniment list and track-upload requests to AccoNetManager and
 * returns its rx Observables unchanged. Collecting and uncollecting a single track wrap the id in
 * a one-element array and send op type 1 or 2.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class AccoService {
    private static AccoService instance = new AccoService();

    public static AccoService getInstance() {
        return instance;
    }

    private AccoService() {}

    /**
     * The type, pgKey and limit values are passed through without checks.
     */
    public Observable<BeanResponse<AccoListModel>> fetchAccoList(int type, String pgKey, int limit) {
        return AccoNetManager.requestAccoList(type, pgKey, limit);
    }

    public Observable<BeanResponse<BaseModel>> uploadAccoTracks(int opType, int[] trackIds) {
        return AccoNetManager.uploadAccoTracks(opType, trackIds);
    }

    public Observable<BeanResponse<BaseModel>> collectTrack(int trackId) {
        int[] trackIds = {trackId};
        return uploadAccoTracks(1, trackIds);
    }

    public Observable<BeanResponse<BaseModel>> uncollectTrack(int trackId) {
        int[] trackIds = {trackId};
        return uploadAccoTracks(2, trackIds);
    }
}
