/*
 * Fetches the feed-style labels and gives them to a HomeFeedLabelView on the main thread. Earlier
 * requests are not cleared, so each call adds its own subscription and each result updates the
 * view.
 */
package com.quavatro.cyvozo.business.main.home.presenter;

import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelResponseModel;

import java.util.ArrayList;

import com.quavatro.cyvozo.business.main.home.model.HomeFeedLabelDataSourceImpl;
import com.quavatro.cyvozo.business.main.home.contract.HomeFeedLabelDataSource;
import com.quavatro.cyvozo.business.main.home.contract.HomeFeedLabelView;
import com.quavatro.cyvozo.logger.IKLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * home feed 流样式 标签
 */
public class HomeFeedLabelPresenter {

    private HomeFeedLabelView view;

    private HomeFeedLabelDataSource model;

    CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeFeedLabelPresenter(HomeFeedLabelView view) {
        this.view = view;
        this.model = new HomeFeedLabelDataSourceImpl();
    }

    public void requestFeedLabels() {
        subscriptions.add(model.loadFeedLabels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeFeedLabelResponseModel>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the view keeps whatever labels it already shows.
                        IKLog.error("HomeFeedLabelPresenter request reqFeedLabels onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(HomeFeedLabelResponseModel result) {
                        IKLog.error("HomeFeedLabelPresenter request reqFeedLabels onNext");
                        if (view == null) return;
                        // A null result becomes an empty list; otherwise result.tags is passed on
                        // unchanged.
                        view.setFeedLabels(result == null ? new ArrayList<>() : result.tags);
                    }
                }));
    }
}
