/*
 * Starts PK matching in a chosen area and reads PK energy through PKNetRepository, delivering both
 * results on the Android main thread. The match request takes its room id from
 * PkDialogController.liveModel.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PKMatchingModel {

    public Observable<ObjectResponse<BaseModel>> startMatching(int areaid) {
        return PKNetRepository.getInstance()
                .startMatching(areaid)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ObjectResponse<PKEnergyEntity>> fetchPkEnergy() {
        return PKNetRepository.getInstance()
                .fetchPkEnergy()
                .observeOn(AndroidSchedulers.mainThread());
    }
}
