/*
 * Declares the MVP contract for the pay-card recharge screen. A presenter loads the balance and
 * the card options, and a view displays them.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

public class PayCardContract {

    /**
     * Besides its two loads, the presenter inherits the shared pay actions from
     * PayContract.PayActions.
     */
    public interface CardPresenter extends PayContract.PayActions {

        //获取用户余额
        void loadUserAccount();

        //加载点卡充值方式列表
        void loadPayCards();


    }


    public interface CardView extends PayContract.PayView<PaymentContract.PaymentPresenter> {
        //更新点卡列表
        void showPayCards(PayCardInfoListModel payCardInfoListModel);

        //显示用户账户余额
        void showUserAccount(UserAccountResultModel userAccountResultModel);
    }
}
