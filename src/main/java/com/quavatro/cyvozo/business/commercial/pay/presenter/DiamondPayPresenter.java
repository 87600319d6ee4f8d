/*
 * Drives the diamond charge screen: it loads the package list for a channel and the user account,
 * and inherits WeChat and Alipay payment from PayPresenter. Each load filters the model's
 * response, doing failure handling inside the filter, and passes only good data on to the view.
 * The same view and model objects are held twice: once by the base class at its narrow types, and
 * once here as ChargeView and ChargeModel.
 */
package com.quavatro.cyvozo.business.commercial.pay.presenter;

import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import rx.Subscriber;

public class DiamondPayPresenter extends PayPresenter implements ChargeContract.ChargeActions {
    private final String TAG = DiamondPayPresenter.class.getName();
    /**
     * Same object as the inherited model, typed as ChargeModel to reach fetchAccount and
     * fetchPaymentList.
     */
    private ChargeContract.ChargeModel model3;
    /**
     * Same object as the inherited view, typed as ChargeView for setDiamondPackage and
     * setUserAccount.
     */
    private ChargeContract.ChargeView view2;

    public DiamondPayPresenter(Context context, ChargeContract.ChargeView payView, ChargeContract.ChargeModel payModel) {
        super(context, payView, payModel);
        view2 = payView;
        model3 = payModel;
    }

    @Override
    public void loadAccount() {

        model3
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
                        // Errors from either stream are only printed; the view is not told and
                        // loading stays as it was.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object rsp) {
                        applyAccount((BeanResponse<UserAccountResultModel>) rsp);
                    }

                    public void applyAccount(BeanResponse<UserAccountResultModel> rspInkeDefault) {
                        UserAccountResultModel model = rspInkeDefault.getData();
                        // Account delivery does not call hideLoading, unlike the package list
                        // path.
                        view2.setUserAccount(model);
                    }
                });
    }

    @Override
    public void loadPaymentList(String channel) {

       model3.fetchPaymentList(channel)
                .filter(rsp -> {
                    Boolean success = false;

                    PaymentInfoListModel model = rsp.getData();
                    // The package list must be present and non-empty according to
                    // CollectionUtils.isEmpty. A successful response with an empty list therefore
                    // ends at showEmpty, not at setDiamondPackage.
                    if (rsp.success && model != null && !CollectionUtils.isEmpty(model.payments)) {
                        success = true;
                    } else {

                        // Uses the inherited view field, which is the same object as view2.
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
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object rsp) {
                        applyPaymentList((BeanResponse<PaymentInfoListModel>) rsp);
                    }

                    public void applyPaymentList(BeanResponse<PaymentInfoListModel> rspInkeDefault) {

                        // Loading is hidden only once a usable package list has arrived.
                        view.hideLoading();
                        PaymentInfoListModel paymentInfoListModel = rspInkeDefault.getData();
                        view2.setDiamondPackage(paymentInfoListModel);

                    }
                });
    }


}
