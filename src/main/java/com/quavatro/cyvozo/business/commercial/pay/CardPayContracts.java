/*
 * Declares the view and action contracts for paying by card: the view shows the card list and the
 * account, and the actions load both while inheriting WeChat and Alipay payment.
 */
package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

public class CardPayContracts {

    public interface CardPayView extends PayContract.PayView<ChargeContract.ChargeActions> {
        void showPayCards(PayCardInfoListModel paymentCards);

        void showAccount(UserAccountResultModel model);
    }

    public interface CardPayActions extends PayContract.PayActions {
        void loadPayCards();

        void loadAccount();
    }
}
