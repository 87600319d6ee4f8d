/*
 * Runs a PK matching request and an energy check for a status view, turning each network response
 * into view callbacks and toasts. loadArea switches the view's PK toggle on before the request. It
 * switches the toggle back off on a rejected response or an error, and asks the view to refresh on
 * success. loadEnergy either reports the energy value or, for a nonzero index, lets the view start
 * a PK when energy is positive. Both methods add to one CompositeSubscription, which
 * getSubscriptions returns so a caller can cancel pending requests through
 * BasePresenter.clearSubscriptions.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.model.PKMatchingModel;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class AreaPresenter extends BasePresenter {

    private final String tag = AreaPresenter.class.getName();
    private PkListContract.PkStatusView areaView;
    private PKMatchingModel areaModel;
    protected CompositeSubscription subscriptions = new CompositeSubscription();


    public AreaPresenter(PkListContract.PkStatusView view, PKMatchingModel model) {
        areaView = view;
        areaModel = model;
    }

    public void loadArea(int areaid) {
        // The toggle is turned on before any response arrives, so every failure path below must
        // turn it off again. A success leaves it on.
        areaView.onPkToggled(true);
        Subscription dis = areaModel.startMatching(areaid)
                .doOnNext(new Action1<ObjectResponse<BaseModel>>() {
                    @Override
                    public void call(ObjectResponse<BaseModel> baseModelRspInkeDefault) {
                        // Tracking runs before the filter, so every response is recorded,
                        // including rejected ones.
                        PkTracker.trackMatch(baseModelRspInkeDefault);
                    }
                })
                .filter(new Func1<ObjectResponse, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse response) {
                        // A response fails when success is false, its data is null, or dm_error is
                        // nonzero. The view is untoggled and the server's errorMessage is shown.
                        if (isSuccess(response)) {
                            return true;
                        } else {
                            areaView.onPkToggled(false);
                            ToastUtils.show(response.errorMessage);
                            return false;
                        }
                    }
                }).subscribe(new Subscriber<ObjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // This covers transport failures and exceptions thrown upstream. These get
                        // a fixed toast instead of a server message.
                        areaView.onPkToggled(false);
                        ThrowableExtension.printStackTrace(e);
                        ToastUtils.show("异常");
                    }

                    @Override
                    public void onNext(ObjectResponse response) {
                        areaView.onStatusRefresh();
                    }
                });
        // The subscription is kept so that clearing getSubscriptions() cancels a request that is
        // still in flight.
        subscriptions.add(dis);
    }

    /**
     * index picks the outcome. With 0, the energy value goes to onStatusChanged. With any other
     * value, energy 3 calls setPk, while energy 0 or below shows the low-energy toast and does
     * nothing else.
     */
    public void loadEnergy(final int index) {
        Subscription sub = areaModel.fetchPkEnergy().filter(new Func1<ObjectResponse, Boolean>() {
            @Override
            public Boolean call(ObjectResponse response) {
                if (isSuccess(response)) {
                    return true;
                }
                // Unlike loadArea, a rejected response here is dropped silently, with no toast.
                return false;
            }
        }).subscribe(new Subscriber<ObjectResponse<PKEnergyEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(ObjectResponse<PKEnergyEntity> response) {
                PKEnergyEntity data = response.getData();
                // A passing response can still carry no PKEnergyEntity when its data has another
                // type, so the null check guards the field read.
                if (data == null) {
                    return;
                }
                if (index == 0) {
                    areaView.onStatusChanged(data.energy);
                } else {
                    if (data.energy > 0) {
                        areaView.setPk();
                    } else {
                        ToastUtils.show("您当前的体力值不足");
                    }
                }
            }
        });
        subscriptions.add(sub);
    }

    @Override
    public boolean isSuccess(Object object) {
        return super.isSuccess(object);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

}
