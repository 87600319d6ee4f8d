/*
 * Adds loading of pay cards and the user account to the WeChat and Alipay payment inherited from
 * PayPresenter. Each load subscribes to an observable from the model. A filter decides whether the
 * response is usable and handles the failure UI itself, so onNext sees only good responses. The
 * constructor keeps typed copies of the same view and model, because the base class stores them as
 * narrower PayContract types.
 */
package com.quavatro.cyvozo.business.commercial.pay.presenter;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.CardPayContracts;
import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Subscriber;

public class CardPayPresenter extends PayPresenter  implements CardPayContracts.CardPayActions {
    /**
     * Same object as the inherited model field, kept as ChargeModel so fetchPayCards and
     * fetchAccount can be called without a cast.
     */
    private ChargeContract.ChargeModel model2 = null;
    /**
     * Same object as the inherited view field, typed as CardPayView for showPayCards and
     * showAccount.
     */
    private CardPayContracts.CardPayView cardView = null;

    private String TAG = CardPayPresenter.class.getSimpleName();

    public CardPayPresenter(Context context, CardPayContracts.CardPayView payCardView, ChargeContract.ChargeModel payModel) {
        super(context, payCardView, payModel);
        cardView = payCardView;
        model2 = payModel;
    }

    @Override
    public void loadPayCards() {

        model2
                .fetchPayCards()
                .filter(response -> {
                    Boolean success = false;


                    PayCardInfoListModel model = response.getData();
                    if (response.success && model != null && model.payments.size() > 0) {
                        success = true;
                    } else {
                        view.showEmpty();
                    }

                    return success;
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors only reach the stack trace; the view gets no callback.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object rsp) {
                        applyPayCards((BeanResponse<PayCardInfoListModel>) rsp);
                    }

                    public void applyPayCards(BeanResponse<PayCardInfoListModel> rspInkeDefault) {
                        // Loading is hidden only on this success path; failures end at showEmpty
                        // instead.
                        cardView.hideLoading();
                        PayCardInfoListModel payCardInfoListModel = rspInkeDefault.getData();
                        cardView.showPayCards(payCardInfoListModel);
                    }
                });
    }

    @Override
    public void loadAccount() {

        model2
                .fetchAccount()
                .filter(response -> {
                    Boolean success = false;

                    UserAccountResultModel model = response.getData();
                    if (response.success && model != null && model.account != null && model.dm_error == 0) {
                        success = true;
                    } else {
                        ToastUtil.show(AppContexts.getString4(R.string.network_no_avaliable));
                    }

                    return success;
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object rsp) {
                        applyAccount((BeanResponse<UserAccountResultModel>) rsp);
                    }

                    public void applyAccount(BeanResponse<UserAccountResultModel> rspInkeDefault) {
                        UserAccountResultModel model = rspInkeDefault.getData();
                        // Unlike the card path, hideLoading is not called before handing the
                        // account over.
                        cardView.showAccount(model);
                    }
                });
    }
}
