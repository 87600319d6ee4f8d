/*
 * Defines the MVP contract for the diamond recharge screen. The presenter loads the balance and
 * the diamond package options and passes each result to the view. The API exposes each fetch as an
 * Rx Observable of ObjectResponse, and also serves the pay-card list used by the card screen.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Observable;

public interface PaymentContract {

    /**
     * The view is typed with PaymentPresenter and inherits the common pay-view methods from
     * PayContract.PayView.
     */
    public interface PaymentView extends PayContract.PayView<PaymentPresenter> {
        //完成钻石拉取加载
        void setDiamondPackage(PaymentInfoListModel paymentInfoListModel);

        //获取用户余额
        void setUserAccount(UserAccountResultModel userAccountResultModel);

    }

    public interface PaymentPresenter extends PayContract.PayActions {
        //获取用户余额
        void loadUserAccount();

        //加载钻石充值方式列表
        void loadPaymentInfo();

    }

    /**
     * Besides its own fetches, the API inherits the order calls declared by
     * PayContract.PayOrderApi.
     */
    public interface PaymentApi extends PayContract.PayOrderApi {

        //获取用户余额
        Observable<ObjectResponse<UserAccountResultModel>> fetchUserAccount();

        //获取钻石充值方式列表
        Observable<ObjectResponse<PaymentInfoListModel>> fetchPaymentInfo();

        //获取点卡列表
        Observable<ObjectResponse<PayCardInfoListModel>> fetchPayCards();

    }
}
