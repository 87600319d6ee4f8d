/*
 * Fetches the bag (packers) list through the model and gives it to the view. A null response or a
 * failed request is passed on as null, so the view can clear its bag. A CompositeSubscription
 * holds the single running request, so a new request replaces any earlier one.
 */
package com.cyvozo.gift.giftwall.delegate.presenter;

import com.cyvozo.gift.base.WeakViewPresenter;
import com.cyvozo.gift.giftwall.delegate.GiftWallView;
import com.cyvozo.gift.giftwall.delegate.PackersContract;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersNetDataSource;
import com.cyvozo.gift.giftwall.delegate.model.manager.packers.PackersParam;
import com.quavatro.cyvozo.network.http.ErrorSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PackersPresenter extends WeakViewPresenter<GiftWallView> implements PackersContract.Presenter {

    private PackersContract.PackersModelApi model;
    /**
     * Holds the request that is currently running. It is cleared before each new one.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public PackersPresenter(GiftWallView iGiftWallView, PackersContract.PackersModelApi iModel) {
        setView(iGiftWallView);
        this.model = iModel;
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    // Reloads the packers with the data source's current net param
    public void clearReference() {
        // The cast requires the model to be a PackersNetDataSource. Its stored param is reused for
        // the reload.
        PackersParam packersWallNetParam = ((PackersNetDataSource) model).netParam;
        requestPackers(packersWallNetParam);
    }

    private void requestPackers(PackersParam packersWallNetParam) {

        // Replace any pending request
        if (subscriptions.hasSubscriptions()) {
            // Clearing unsubscribes the earlier request, so a slow old response cannot overwrite a
            // newer one.
            subscriptions.clear();
        }

        subscriptions.add(model.fetchPackersList(packersWallNetParam)
                .filter(new Func1<PackersListModel, Boolean>() {
                    @Override
                    public Boolean call(PackersListModel packersListModel) {
                        // A null list is turned into setPackersData(null) before it is filtered
                        // out, so the view still hears that there is no data.
                        if (packersListModel == null) {
                            if (getView() != null) {
                                getView().setPackersData(null);
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorSubscriber() {
                    @Override
                    protected void onFailure() {
                        // A failed request gives the view the same null as an empty response.
                        if (getView() != null) {
                            getView().setPackersData(null);
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        handlePackers((PackersListModel) data);
                    }

                    public void handlePackers(PackersListModel packersListModel) {
                        if (getView() != null) {
                            // Any non-null list, even one with no items, is passed on unchanged.
                            getView().setPackersData(packersListModel);
                        }

                    }
                }));
    }
}
