/*
 * Loads two pieces of PK data, the selectable areas and the PK energy, from PKSelectAreaModel and
 * hands each to SelectAreaView. Each load filters responses through the inherited isSuccess,
 * pushes the data to the view in onNext and prints any error. Each adds its subscription to a
 * composite exposed through getSubscriptions. No scheduler is set, so the view calls happen on the
 * thread the model's observable emits on.
 */
package com.quavatro.cyvozo.business.room.roompk.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.model.PKSelectAreaModel;
import com.quavatro.cyvozo.business.room.roompk.ui.view.SelectAreaView;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SelectAreaPresenter extends BasePresenter {
    private SelectAreaView selectAreaView;
    private PKSelectAreaModel selectAreaModel;

    // CompositeSubscription 可以存放一组Subscription
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public SelectAreaPresenter(SelectAreaView view, PKSelectAreaModel model) {
        this.selectAreaView = view;
        this.selectAreaModel = model;
    }

    public void loadSelectArea() {
        // Only responses accepted by isSuccess reach onNext, where handleResponse forwards their
        // data. Calling this again adds a second, independent subscription.
        Subscription sup = selectAreaModel.fetchSelectArea()
                .filter(new Func1<ObjectResponse<SelectAreaEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<SelectAreaEntity> response) {
                        return isSuccess(response) ? true : false;
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<SelectAreaEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed and the view is not told, so it gets no new area
                        // data.
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(ObjectResponse<SelectAreaEntity> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(ObjectResponse<SelectAreaEntity> response) {
                        SelectAreaEntity selectAreaEntity = response.getData();
                        selectAreaView.setSelectArea(selectAreaEntity);
                    }
                });
        subscriptions.add(sup);
    }

    public void loadPKEnergy() {
        // Same flow as loadSelectArea, but for energy data. The two loads are independent and may
        // finish in either order.
        Subscription sup = selectAreaModel.fetchPkEnergy()
                .filter(new Func1<ObjectResponse<PKEnergyEntity>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<PKEnergyEntity> response) {
                        return isSuccess(response) ? true : false;
                    }
                })
                .subscribe(new Subscriber<ObjectResponse<PKEnergyEntity>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onNext(ObjectResponse<PKEnergyEntity> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(ObjectResponse<PKEnergyEntity> response) {
                        PKEnergyEntity entity = response.getData();
                        selectAreaView.setPKEnergy(entity);
                    }
                });
        subscriptions.add(sup);
    }

    @Override
    public boolean isSuccess(Object obj) {
        return super.isSuccess(obj);
    }

    @Override
    public CompositeSubscription getSubscriptions() {
        return this.subscriptions;
    }
}
