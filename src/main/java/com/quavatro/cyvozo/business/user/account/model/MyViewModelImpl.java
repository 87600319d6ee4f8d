/*
 * Fetches the user's info and account balance and hands the results to the presenter's view.
 * getUserInfo reports through userInfoCallback. getUserStatisticInfo runs userAccountInfoListener
 * on each response, which formats gold and silver for the view and copies gold and point into the
 * self-center cache. Both requests join mSubscription, so release() cancels whatever is still
 * running.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.SelfCenterCacheHolder;
import com.quavatro.cyvozo.business.user.SelfCenterCacheModel;
import com.quavatro.cyvozo.business.user.account.presenter.MyPresenter;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The own page's model as this version has it: the user info and the account statistic for the
 * "me" page (IMyViewModel describes a fuller model that this version does not have).
 */
public class MyViewModelImpl {

    private static final String TAG = "MyViewModelImpl";
    private MyPresenter mPresenter;
    //订阅管理
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public MyViewModelImpl(MyPresenter presenter) {
        this.mPresenter = presenter;
    }

    private Action1<BeanResponse<UserAccountResultModel>> userAccountInfoListener = new Action1<BeanResponse<UserAccountResultModel>>() {
        @Override
        public void call(BeanResponse<UserAccountResultModel> response) {
            if (response.success) {
                UserAccountResultModel model = response.getData();
                if (model == null) {
                    return;
                }

                // Only a response with an account and dm_error 0 updates anything; the cache is
                // written even when no view is attached.
                if (model.account != null && model.dm_error == 0) {
                    if (mPresenter != null && mPresenter.getView() != null) {
                        // The pattern shows gold without grouping and with up to eleven fraction
                        // digits, dropping trailing zeros: 1234.5 gives 1234.5 and 100.0 gives
                        // 100.
                        DecimalFormat mDftGold = new DecimalFormat("###################.###########");
                        String ownCoinStr = mDftGold.format(model.account.gold);
                        mPresenter.getView().setAccountInfo(ownCoinStr, formatSilver(model.account.silver), model.account.point, model.account.cash_money);
                    }

                    SelfCenterCacheModel cacheModel = SelfCenterCacheHolder.getInstance().getCacheModel();
                    if (cacheModel != null) {
                        cacheModel.gold_count = model.account.gold;
                        cacheModel.point_count = model.account.point;
                    }
                }
            }
        }
    };

    //获取用户信息
    private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new com.quavatro.cyvozo.network.http.HttpCallback<BeanResponse<UserResultModel>>() {
        @Override
        public void onSuccess(BeanResponse<UserResultModel> rsp) {
            if (mPresenter == null || mPresenter.getView() == null || rsp == null) {
                return;
            }
            // The view gets the data as returned, which may be null; a failed request reports
            // false with null.
            mPresenter.getView().onAccountResult(true, rsp.getData());
        }

        @Override
        public void onFail(int i, String s) {
            if (mPresenter == null || mPresenter.getView() == null) {
                return;
            }
            mPresenter.getView().onAccountResult(false, null);
        }
    };

    /**
     * Silver is shortened by tier and always truncated. Below 100000 it is the whole number
     * (99999.9 gives 99999). Below a million it is one decimal of ten-thousands (123456 gives
     * 12.3万), and below 1e8 whole ten-thousands (1234567 gives 123万). Below 1e10 it is one decimal
     * of hundred-millions (123456789 gives 1.2亿). Beyond that it is whole hundred-millions up to
     * 999 of them, then 999+亿.
     */
    private String formatSilver(double silver) {
        String silverStr;
        if (silver < 100000) {
            silverStr = String.valueOf((int) silver);
        } else if (silver >= 100000 && silver < 1000000) {
            double temp = silver / 10000;
            DecimalFormat df = new DecimalFormat("###.0");
            // RoundingMode.DOWN keeps the label from rounding up: 199999 gives 19.9万, not 20.0万.
            df.setRoundingMode(RoundingMode.DOWN);
            silverStr = df.format(temp) + "万";
        } else if (silver >= 1000000 && silver < 100000000) {
            silverStr = (int) (silver / 10000) + "万";
        } else if (silver >= 100000000 && silver < 100.0 * 100000000) {
            double temp = silver / 100000000;
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            silverStr = df.format(temp) + "亿";
        } else if (silver < 999.0 * 100000000) {
            silverStr = (int) (silver / 100000000) + "亿";
        } else {
            silverStr = "999+亿";
        }
        return silverStr;
    }

    public void getUserInfo() {

        Subscription subscribe = UserInfoCtrl.getUserInfo(userInfoCallback, UserManager.getInstance().getUid())
                .subscribe(new DefaultSubscriber("MyViewModelImpl getUserInfo()"));

        // Added so that release() cancels it; once mSubscription is unsubscribed, RxJava
        // unsubscribes anything added later at once, so requests made after release() never
        // deliver.
        mSubscription.add(subscribe);
    }

    public void getUserStatisticInfo() {
        // userAccountInfoListener runs in doOnNext, before DefaultSubscriber sees the response.
        Subscription subscribe = BalanceManager.getInstance().requestUserAccount()
                .doOnNext(userAccountInfoListener)
                .subscribe(new DefaultSubscriber("MyViewModelImpl getUserStatisticInfo()"));

        mSubscription.add(subscribe);
    }


    public void release() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }


}
