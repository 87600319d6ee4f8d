/*
 * Asks for another user's current live room with a GET request named by
 * UserRelationRoomInfosParam's annotation. requestRelationRoom only builds the Observable.
 * fetchRelationRoom switches delivery to the Android main thread, subscribes the callback and
 * returns the Subscription for cancelling.
 */
package com.quavatro.cyvozo.user.room.model;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class UserRelationRoomManager {

    public Subscription fetchRelationRoom(Action1<BeanResponse<UserRelationRoomModel>> callback, int other_uid) {

        // observeOn is applied before subscribe so the callback runs on the main thread, where
        // views can be updated.
        return requestRelationRoom(other_uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    public static Observable<BeanResponse<UserRelationRoomModel>> requestRelationRoom(int other_uid) {
        UserRelationRoomInfosParam params = new UserRelationRoomInfosParam();
        params.other_uid = other_uid;
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(params, new BeanResponse<>(UserRelationRoomModel.class), null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "CURRENT_LIVE", builder = InkeDefaultURLBuilder.class)
    public static class UserRelationRoomInfosParam extends ParamEntity {
        /**
         * other_uid is the only field; it selects whose room is asked for.
         */
        public int other_uid;

    }
}
