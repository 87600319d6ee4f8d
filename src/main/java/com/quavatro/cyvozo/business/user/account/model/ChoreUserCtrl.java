/*
 * Turns a user's bill-board card response into its first non-null wealth card, delivered on the
 * main thread.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.entity.BillBoardCardModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 获取财富等级基础信息
 */
public class ChoreUserCtrl {

    public static Observable<BillBoardCardModel.CardsBean> getWealthRank(UserModel data) {
        // Null responses or data are filtered out and cards are emitted one by one; if none is
        // non-null the Observable completes without emitting; data itself must not be null.
        return ChoreUserNetManager.getWealthRank(data.id)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(rsp -> rsp != null && rsp.getData() != null)
                .map(ObjectResponse::getData)
                .flatMap(bean -> Observable.from(bean.cards))
                .takeFirst(o-> nonNull(o));
    }


    private static boolean nonNull(Object o){
        return o != null;
    }
}
