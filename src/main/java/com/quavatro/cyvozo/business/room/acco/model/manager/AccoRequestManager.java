/*
 * Eagerly created singleton that forwards acco list and upload requests to AccoNetManager, giving
 * code outside this package access to its package-private methods.
 */
package com.quavatro.cyvozo.business.room.acco.model.manager;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class AccoRequestManager {
    private static AccoRequestManager instance = new AccoRequestManager();
    public static AccoRequestManager getInstance() {
        return instance;
    }

    private AccoRequestManager() {

    }

    public Observable<BeanResponse<AccoListModel>> requestAccoList(int type, String pgKey, int pageSize) {
        return AccoNetManager.requestAccoList(type, pgKey, pageSize);
    }

    public Observable<BeanResponse<BaseModel>> uploadAccoTracks(int optype, int[] trackIds) {
        return AccoNetManager.uploadAccoTracks(optype, trackIds);
    }

    /**
     * Wraps one track id in a one-element array and uploads it with optype 1.
     */
    public Observable<BeanResponse<BaseModel>> uploadDefaultAccoTracks(int trackId) {
        int[] ids = {trackId};
        return uploadAccoTracks(1, ids);
    }

}
