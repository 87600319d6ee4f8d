/*
 * Loads another user's gift statistics with a GET request whose name comes from
 * UserGiftInfosParam's annotation. requestUserGifts returns the raw Observable. fetchGifts moves
 * delivery onto the Android main thread, subscribes the given callback and returns the
 * Subscription so the caller can cancel it.
 */
package com.quavatro.cyvozo.user.gift.model;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class UserGiftManager {

    public Subscription fetchGifts(Action1<BeanResponse<UserGiftModel>> callback, int other_uid) {
        // observeOn comes before subscribe so the callback runs on the main thread and may touch
        // views.
        return requestUserGifts(other_uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    /**
     * Static, so callers can get the Observable without a manager instance.
     */
    public static Observable<BeanResponse<UserGiftModel>> requestUserGifts(int other_uid) {
        UserGiftInfosParam params = new UserGiftInfosParam();
        params.other_uid = other_uid;
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(params, new BeanResponse<>(UserGiftModel.class), null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "GIFT_USER_STATISTIC", builder = InkeDefaultURLBuilder.class)
    public static class UserGiftInfosParam extends ParamEntity {
        public int other_uid;

    }


}
