/*
 * Sends the refuse and accept answers to an invitation from user inviter_id through
 * PKNetRepository, and delivers each result on the Android main thread. Both requests also carry
 * the current room's liveid, taken from PkDialogController.
 */
package com.quavatro.cyvozo.business.room.roompk.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class InvitingResponseModel {
    public Observable<ObjectResponse<BaseModel>> refuseInviting(int inviter_id) {
        return PKNetRepository.getInstance()
                .refuseInviting(inviter_id)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ObjectResponse<BaseModel>> acceptInviting(int inviter_id) {
        return PKNetRepository.getInstance()
                .acceptInviting(inviter_id)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
