/*
 * Sends a cancel-matching request through CancelMatchingModel and closes the matching view once
 * the server confirms it. A single RxJava 1 chain records every response with PkTracker. It then
 * drops failures after showing the server message and calls MatchingView.exitMatching only for a
 * successful response. The subscription is kept in the shared composite exposed by
 * getSubscriptions, so it can be cancelled together with the presenter's other work.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.room.roompk.model.CancelMatchingModel;
import com.quavatro.cyvozo.business.room.roompk.ui.view.MatchingView;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class MatchingPresenter extends BasePresenter {
    private final String tag = MatchingPresenter.class.getName();
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    private MatchingView view;
    private CancelMatchingModel model;
    public MatchingPresenter(MatchingView changePkView, CancelMatchingModel changePkModel) {
        this.view = changePkView;
        this.model = changePkModel;
    }

    /**
     * The view only leaves matching when the response passes isSuccess. On a failed response or an
     * error the user stays on the matching screen.
     */
    public void loadMatching() {
        Subscription subscriber = model.cancelMatching()
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    // Tracking sits before the filter, so failed cancellations are recorded too.
                    @Override
                    public void call(ObjectResponse<BaseModel> inkeInviteFd) {
                        track(inkeInviteFd);
                    }
                    public void track(ObjectResponse<BaseModel> inkeInviteFd) {
                            PkTracker.trackMatchCancel(inkeInviteFd);
                    }
                })
                .filter(new Func1<ObjectResponse<BaseModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<BaseModel> result) {
                        if (isSuccess(result)) {
                            return true;
                        } else {
                            ToastUtils.show(result.errorMessage);
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<BaseModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        // A network error, or an exception in the steps above, shows a fixed
                        // generic toast instead of the server message.
                        ToastUtils.show("异常");
                    }

                    @Override
                    public void onNext(ObjectResponse<BaseModel> result) {
                        handleResult(result);
                    }

                    public void handleResult(ObjectResponse<BaseModel> result) {
                        view.exitMatching();
                    }
                });
        subscriptions.add(subscriber);
    }

    @Override
    public boolean isSuccess(Object result) {
        return super.isSuccess(result);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        // Returns the live composite, so one unsubscribe call cancels a pending request.
        return subscriptions;
    }
}
