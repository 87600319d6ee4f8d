/*
 * Wraps the cancel-matching request from PKNetRepository and moves delivery of its result to the
 * Android main thread, so subscribers can update views directly.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class CancelMatchingModel {

    public Observable<ObjectResponse<BaseModel>> cancelMatching() {
        return PKNetRepository.getInstance()
                .cancelMatching()
                .observeOn(AndroidSchedulers.mainThread());
    }
}
