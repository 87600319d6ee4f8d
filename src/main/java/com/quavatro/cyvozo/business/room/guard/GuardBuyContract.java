/*
 * Declares the contract for buying a guard as three nested interfaces. The API side returns RxJava
 * Observables that wrap server responses in ObjectResponse. The presenter side takes requests from
 * the view, and the view side receives loading, result, error and toast callbacks. Nothing here
 * runs; implementations connect the three.
 */
package com.quavatro.cyvozo.business.room.guard;

import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyDataEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyIDEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyServerEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * 守护购买 Contract
 */
public interface GuardBuyContract {

    interface GuardBuyApi {
        /**
         * The guard type selects which buy option set the server returns.
         */
        Observable<ObjectResponse<GuardBuyServerEntity>> getBuyServerInfo(int guardType);

        /**
         * The result carries only the generic BaseModel, so success or failure is read from the
         * ObjectResponse wrapper and not from a typed payload.
         */
        Observable<ObjectResponse<BaseModel>> buyGuard(int guardType, String buyId, int happyDays, String channelName);

        Observable<ObjectResponse<GuardBuyIDEntity>> fetchBuyId(int guardType);
    }

    interface GuardBuyPresenter {
        void start();

        void loadGuardDetail(int userPage);

        void submitBuy(int guardType, int days, String channel);
    }

    interface GuardBuyView {
        void showLoading();

        void showBuyResult(GuardBuyDataEntity entity);

        void showError(String errorMessage);

        void showToast(String toast);
    }
}
