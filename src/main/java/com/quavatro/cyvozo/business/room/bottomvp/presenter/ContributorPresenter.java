/*
 * Loads the contributor list of one live room in pages of 20 and keeps it in one list that callers
 * read through getContributions2. setLiveModel must run first, because refresh and loadMore return
 * early while the live model or its creator is null. setCallback must be called before any
 * response arrives, because the Rx callbacks call the callback object. refresh requests offset 0
 * and replaces the list; loadMore requests from the current list size and appends. Null,
 * unsuccessful or empty responses are filtered out before onNext.
 */
package com.quavatro.cyvozo.business.room.bottomvp.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.bottomvp.ContributorContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.ContributorItemModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ContributorPresenter implements ContributorContract.ContributorView {

    private ContributorContract.ContributorApi contributorModel;
    private ContributorContract.ContributorCallback view;
    private LiveModel live2_contributors;
    /**
     * getContributions2 returns this same list object, so the clear and addAll calls below change
     * what the caller already holds.
     */
    private ArrayList<ContributorItemModel.ContributionsBean> contributions = new ArrayList<>();
    /**
     * Page size for every request; with one full page loaded, loadMore asks for offset 20 and
     * count 20.
     */
    private final int pageSize = 20;
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public ContributorPresenter(ContributorContract.ContributorApi damodel) {
        contributorModel = damodel;
    }

    @Override
    public void setCallback(ContributorContract.ContributorCallback callback) {
        view = callback;
    }

    @Override
    public ArrayList<ContributorItemModel.ContributionsBean> getContributions2() {
        return contributions;
    }

    @Override
    public boolean hasMore() {
        return contributions == null ? true : contributions.isEmpty();
    }

    @Override
    public void refresh() {
        if (live2_contributors == null || live2_contributors.creator == null) return;
        // Offset 0 always fetches the first page, however many pages were loaded before.
        Subscription subscription = contributorModel.requestContributors(live2_contributors.creator.id, live2_contributors.id, 0, pageSize).filter(new Func1() {
            @Override
            public Object call(Object o) {
                return isValidResponse((ObjectResponse<ContributorItemModel>) o);
            }

            public Boolean isValidResponse(ObjectResponse<ContributorItemModel> response) {
                Boolean b = false;
                if (response != null && response.success && response.getData() != null && response.getData().getContributions() != null
                        && !response.getData().getContributions().isEmpty()) {
                    b = true;
                } else {
                    view.onLoadStart();
                    view.onLoadEnd();
                }
                return b;
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                // Errors fire the same onLoadStart and onLoadEnd pair that a rejected response
                // fires.
                view.onLoadStart();
                view.onLoadEnd();
            }

            @Override
            public void onNext(Object o) {
                onRefreshed((ObjectResponse<ContributorItemModel>) o);
            }

            public void onRefreshed(ObjectResponse<ContributorItemModel> response) {
                view.onLoadEnd();
                ContributorItemModel contributorItemModel = response.getData();
                // Clearing first makes refresh replace the list rather than append: 40 loaded
                // items become the 20 items of a fresh first page.
                contributions.clear();
                contributions.addAll(contributorItemModel.getContributions());
                view.onLoadStart();
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void loadMore() {
        if (live2_contributors == null || live2_contributors.creator == null || contributions == null) return;
        // The offset is the current size, so with 20 items loaded this asks for 20 items starting
        // at 20.
        contributorModel.requestContributors(live2_contributors.creator.id, live2_contributors.id, contributions.size(), pageSize).filter(new Func1() {
            @Override
            public Object call(Object o) {
                return isValidResponse((ObjectResponse<ContributorItemModel>) o);
            }

            public Boolean isValidResponse(ObjectResponse<ContributorItemModel> response) {
                // This filter uses the same test as refresh but fires no callbacks on rejection,
                // so an empty final page produces no callback.
                return response != null && response.success && response.getData() != null && response.getData().getContributions() != null &&
                        !response.getData().getContributions().isEmpty() ? true : false;
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Load-more errors are only printed, and the callback hears nothing.
                ThrowableExtension.printStackTrace(e);
            }

            @Override
            public void onNext(Object o) {
                onLoadedMore((ObjectResponse<ContributorItemModel>) o);
            }

            public void onLoadedMore(ObjectResponse<ContributorItemModel> response) {

                ContributorItemModel contributorItemModel = response.getData();
                // New entries go after the existing ones, and onLoadStart is the only callback
                // fired.
                contributions.addAll(contributorItemModel.getContributions());
                view.onLoadStart();
            }
        });
    }

    @Override
    public void setLiveModel(LiveModel liveModel) {
        this.live2_contributors = liveModel;
    }
}
