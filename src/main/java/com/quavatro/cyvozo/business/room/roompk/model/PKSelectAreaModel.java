/*
 * Fetches the selectable PK areas and the PK energy through PKNetRepository and moves delivery of
 * both to the Android main thread. Neither request takes arguments.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PKSelectAreaModel {

    public Observable<ObjectResponse<SelectAreaEntity>> fetchSelectArea() {
        return PKNetRepository.getInstance()
                .fetchSelectArea()
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ObjectResponse<PKEnergyEntity>> fetchPkEnergy() {
        return PKNetRepository.getInstance()
                .fetchPkEnergy()
                .observeOn(AndroidSchedulers.mainThread());
    }
}
