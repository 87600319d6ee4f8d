/*
 * Loads recommended content pages and hands them to a HomeListLoaderView. Each requestPageData
 * cancels the previous page request and asks HomeContentModel for a page of list items. It posts a
 * TabSelectEvent with index 1 for non-load-more requests, then tells the view whether the page is
 * a load-more. Unlike HomeContentPresenter, it runs no feed loop or timer.
 */
package com.quavatro.cyvozo.business.main.home.presenter;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.main.home.model.HomeContentModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeListLoaderView;
import com.quavatro.cyvozo.business.main.home.contract.HomeRecommendDataSource;
import com.quavatro.cyvozo.business.main.home.ui.event.TabSelectEvent;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class HomeTabContentPresenter {
    private HomeListLoaderView view;
    private HomeRecommendDataSource model;
    CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeTabContentPresenter(HomeListLoaderView iHomeContentView) {
        view = iHomeContentView;
        model = new HomeContentModel();
    }

    /**
     * refreshType 2 marks a load-more and 1 a pull refresh. The value itself is passed to
     * loadRecommend, which decides what to fetch.
     */
    public void requestPageData(final int refreshType) {
        final boolean loadMore = refreshType == 2;
        final boolean isPull = refreshType == 1;
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        subscriptions.add(createPageObservable(refreshType, loadMore).subscribe(new Subscriber<ArrayList<ListItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Load-more failures post no tab event and keep the current list. Only
                        // other failures switch the view to its no-data state.
                        if (!loadMore){
                            EventBus.getDefault().post(new TabSelectEvent(1, true));
                        }
                        IKLog.error("home requestPageData error  ");

                        if (e != null) {
                            IKLog.error("home requestPageData error msg=  " + e.getMessage());
                            e.printStackTrace();
                        }
                        if (!loadMore) {
                            view.setNoDataView();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<ListItem> inKeHolderModels) {
                        if (!loadMore){
                            EventBus.getDefault().post(new TabSelectEvent(1));
                        }
                        if (isPull) {
                            // A pull refresh hides its loading indicator once a page arrives.
                            view.hideLoading();
                        }

                        view.showHolders(inKeHolderModels, loadMore);
                    }
                }
        ));
    }

    private Observable<ArrayList<ListItem>> createPageObservable(int refreshType, boolean loadMore) {
        return model.loadRecommend(refreshType);
    }


    /**
     * Releases the model and cancels any page request. model is null afterwards, so
     * requestPageData must not be called again.
     */
    public void release() {
        if (model != null) {
            model.release();
            model = null;
        }
        if (subscriptions != null && subscriptions.hasSubscriptions()){
            subscriptions.clear();
        }
    }

}
