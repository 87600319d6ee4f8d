/*
 * Loads the home page top banner list and passes it to a BannerView. requestTopBanner unsubscribes
 * any earlier request before starting a new one, so at most one banner load is tracked at a time.
 * clearBanner drops the data source, so later requests do nothing until a new presenter is built.
 */
package com.quavatro.cyvozo.business.main.home.presenter;

import com.quavatro.cyvozo.business.main.home.model.HomeBannerDataSourceImpl;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerResponseModel;
import com.quavatro.cyvozo.business.main.home.contract.BannerView;
import com.quavatro.cyvozo.business.main.home.contract.HomeBannerDataSource;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Subscription;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Home页顶部banner逻辑控制器
 */
public class HomeBannerPresenter {

    private BannerView view;
    /**
     * 数据源
     */
    private HomeBannerDataSource model;
    /**
     * Holds the banner request in flight. clear() is used on it rather than unsubscribe(), so the
     * composite stays usable for the next request.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeBannerPresenter(BannerView iHomeFragmentView) {
        view = iHomeFragmentView;
        model = new HomeBannerDataSourceImpl();
    }

    public void requestTopBanner() {
        // Unsubscribing the previous load keeps an older, slower response from reaching the view
        // after a newer request has started.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }

        // model is null after clearBanner, so this call then does nothing.
        if (model != null) {
            Subscription add = model.loadBanners()
                    .subscribe(new Subscriber<BeanResponse<HomeBannerResponseModel>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            IKLog.error("home requestTopBanner error ");
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(BeanResponse<HomeBannerResponseModel> inKeHttpDataResponseModel) {
                            if (view == null) return;

                            // A missing response and a response without data both reach the view
                            // as null; only a populated response passes its banner_list on.
                            if (inKeHttpDataResponseModel == null || inKeHttpDataResponseModel.getData() == null) {
                                view.setTopBannerView(null);

                            } else {
                                view.setTopBannerView(inKeHttpDataResponseModel.getData().banner_list);
                            }
                        }
                    });
            subscriptions.add(add);
        }
    }

    public void clearBanner() {
        if (model != null) {
            // With the model gone, requestTopBanner skips its work, and the clear below also
            // cancels a request already in flight.
            model = null;
        }
        subscriptions.clear();
    }
}
