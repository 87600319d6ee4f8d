/*
 * Implements NearOfficialModel by returning NearOfficialNetManager's near-rooms request for the
 * given entry page unchanged, adding no caching or mapping.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.model.manager.NearOfficialNetManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class NearOfficialDataSourceImpl implements NearOfficialModel {
    @Override
    public Observable<ObjectResponse<NearOfficialResponseModel>> getNearOfficial(int where) {
        return NearOfficialNetManager.requestNearOfficialRooms(where);
    }
}
