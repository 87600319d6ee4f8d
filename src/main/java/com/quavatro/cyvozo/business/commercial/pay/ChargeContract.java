/*
 * Defines the model, view and actions for charging diamond packages, each built on PayContract.
 * The model returns Rx observables of BeanResponse wrappers for the package list, the pay cards
 * and the account, on top of the order creation it inherits. The actions load this data, and the
 * view receives the package list and the account.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public interface ChargeContract {

    interface ChargeModel extends PayContract.PayOrderApi {
        /**
         * channel is passed through unchanged from loadPaymentList in DiamondPayPresenter.
         */
        Observable<BeanResponse<PaymentInfoListModel>> fetchPaymentList(String channel);

        Observable<BeanResponse<PayCardInfoListModel>> fetchPayCards();

        Observable<BeanResponse<UserAccountResultModel>> fetchAccount();
    }

    interface ChargeView extends PayContract.PayView<ChargeActions> {
        void setDiamondPackage(PaymentInfoListModel packageInfo);

        void setUserAccount(UserAccountResultModel result);
    }

    interface ChargeActions extends PayContract.PayActions {
        void loadPaymentList(String channel);

        void loadAccount();
    }

}
