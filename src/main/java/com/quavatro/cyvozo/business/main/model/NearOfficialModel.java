/*
 * Declares a paged fetch of near official data, returned as an Observable for the caller to
 * subscribe to.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface NearOfficialModel {
    Observable<ObjectResponse<NearOfficialResponseModel>> getNearOfficial(int page);
}
