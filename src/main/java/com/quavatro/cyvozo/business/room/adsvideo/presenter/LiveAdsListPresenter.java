/*
 * Loads the ad list for a live room and drives the list view from the result. loadAdsList only
 * passes the shared subscriptions to the inherited clearSubscription and shows the loading state;
 * loadAdsListFor issues the request through the AdsListModel. An accepted response hands its data
 * to setLiveAdsList, while a rejected response or a transport error puts the view in its no-data
 * state.
 */
package com.quavatro.cyvozo.business.room.adsvideo.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.adsvideo.AdsResponseHelper;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class LiveAdsListPresenter extends AdsResponseHelper implements AdsVideoContract.AdsListPresenter {

    /**
     * Each loadAdsListFor call adds its subscription here, and loadAdsList hands this same set to
     * clearSubscription.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Log tag for the requested live id and for the stream's completion.
     */
    private String className = LiveAdsListPresenter.class.getName();

    private AdsVideoContract.AdsListView view;

    private AdsVideoContract.AdsListModel model;


    public LiveAdsListPresenter(AdsVideoContract.AdsListView view, AdsVideoContract.AdsListModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public boolean isSuccess(Object object) {
        return super.isSuccess(object);
    }


    @Override
    public void loadAdsList() {
        // No request starts here; the list arrives only through a separate loadAdsListFor call.
        super.clearSubscription(subscriptions);
        view.showLoading();
    }

    @Override
    public void loadAdsListFor(String liveid) {
        Logger.info(className, "liveid:" + liveid);
        Subscription subscription = model.requestAdsList(liveid)
                .filter(new Func1() {
                    // Unlike the other presenters, a rejected response also calls view.setNoData
                    // before toasting errorMessage, so the view is told there is no data as well
                    // as shown the message.
                    Boolean checkResponse(ObjectResponse response) {
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            view.setNoData();
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }

                    @Override
                    public Object call(Object response) {
                        return checkResponse((ObjectResponse<LiveAdsListEntity>) response);
                    }

                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Logger.info(className, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors reach setNoData too, but show no toast.
                        view.setNoData();
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((ObjectResponse<LiveAdsListEntity>) response);
                    }

                    void handleResponse(ObjectResponse<LiveAdsListEntity> response) {
                        LiveAdsListEntity liveAdsListEntity = response.getData();
                        view.setLiveAdsList(liveAdsListEntity);
                    }
                });

        subscriptions.add(subscription);
    }

}
