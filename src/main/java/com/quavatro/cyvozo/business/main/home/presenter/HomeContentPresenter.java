/*
 * Drives the home content list. It loads a page through the content model, shows it, and keeps a
 * feed loop going that the model runs while a one-second timer drains items from HomeModelCache
 * into the view. refreshType selects the request: 2 means load more through loadLatest, and any
 * other value goes to loadContent, with 1 also marking a pull refresh. After a first page succeeds
 * or fails, the loop is started if the model allows it, or with the default delay when nothing
 * came back. stopAllTasks halts both the timer and the loop, and destroy also releases the model.
 */
package com.quavatro.cyvozo.business.main.home.presenter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.HomeContentPresenterImpl;
import com.quavatro.cyvozo.business.main.home.model.HomeModelCache;
import com.quavatro.cyvozo.business.main.home.contract.HomeContentLoopCallBack;
import com.quavatro.cyvozo.business.main.home.contract.HomeListView;
import com.quavatro.cyvozo.business.main.home.ui.event.TabSelectEvent;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeContentPresenter implements HomeContentLoopCallBack {

    private HomeListView view;
    /**
     * Built with this presenter as its HomeContentLoopCallBack, so the model holds a reference
     * back here, including isActive.
     */
    private com.quavatro.cyvozo.business.main.home.contract.HomeContentPresenter model;
    CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Non-null only while the one-second feed timer is subscribed; isActive reports exactly that.
     */
    private Subscription timerSubscription;

    public HomeContentPresenter(HomeListView iHomeContentView) {
        view = iHomeContentView;
        model = new HomeContentPresenterImpl(this);
    }

    /**
     * Example: requestPageData(2) sets loadMore, asks loadLatest, calls showHolders(items, true)
     * and posts no TabSelectEvent. requestPageData(1) goes through loadContent(1) and posts
     * TabSelectEvent(0).
     */
    public void requestPageData(final int refreshType) {
        final boolean loadMore = refreshType == 2;
        final boolean isPull = refreshType == 1;
        if (subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        subscriptions.add(createPageObservable(refreshType, loadMore).subscribe(new Subscriber<ArrayList<ListItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only first-page failures post the tab event, with true as its second
                        // argument. A failed load-more leaves the list as it is.
                        if (!loadMore){
                            EventBus.getDefault().post(new TabSelectEvent(0, true));
                        }
                        IKLog.error("home requestPageData error  ");

                        if (e != null) {
                            IKLog.error("home requestPageData error msg=  " + e.getMessage());
                            e.printStackTrace();
                        }
                        // On a failed first page the no-data view is shown and the loop is still
                        // started, so content can still come from it. The default delay is set
                        // only when the loop is not already running.
                        if (!loadMore && view != null && model != null) {
                            view.setNoDataView();
                            if (model.canLoop()) {
                                requestNextPage();
                            } else if (!model.isLoopRunning()) {
                                model.setDefaultLoopDelay();
                                requestNextPage();
                            }
                        }
                    }

                    @Override
                    public void onNext(ArrayList<ListItem> inKeHolderModels) {
                        if (!loadMore){
                            EventBus.getDefault().post(new TabSelectEvent(0));
                        }
                        if (isPull) {
                            view.showLoading();
                        }

                        view.showHolders(inKeHolderModels, loadMore);

                        // Whenever the model allows looping, every successful page starts the
                        // loop. requestNextPage ignores the call if the loop is already running.
                        if (model.canLoop()) {
                            requestNextPage();
                        } else if (!loadMore && CollectionUtils.isEmpty(inKeHolderModels) && !model.isLoopRunning()) {
                            // nothing on the first page: start the loop with its default delay
                            model.setDefaultLoopDelay();
                            requestNextPage();
                        }
                    }
                }
        ));
    }

    private Observable<ArrayList<ListItem>> createPageObservable(int refreshType, boolean loadMore) {
        return loadMore ? model.loadLatest() : model.loadContent(refreshType);
    }

    public boolean hasMoreData() {
        return model.hasMore();
    }

    public boolean isCacheEmpty() {
        return model.isLoading();
    }

    public boolean isViewActive() {
        return view != null && view.hasData();
    }

    public void startTimerLoop() {
        if (model.canLoop()) {
            // Each second the map step polls one item from the shared HomeModelCache, but only
            // while the view exists and reports data. Otherwise it emits null without touching the
            // cache.
            timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                    .map(new Func1<Long, ListItem>() {
                        @Override
                        public ListItem call(Long aLong) {
                            if (!isViewActive()) {
                                return null;
                            }

                            return HomeModelCache.getInstance().pollHolder();
                        }
                    }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ListItem>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            IKLog.error("startTimerLoopFeedConsumer error " + (e == null ? "" : e.getMessage()));
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(ListItem model) {
                            if (view == null) return;

                            // Null items, from an inactive view or an empty cache, are skipped.
                            // When the view has no data, the loading indicator is hidden instead.
                            if (isViewActive()) {
                                if (model != null) {
                                    view.showHolder(model);
                                }
                            } else {
                                view.hideLoading();
                            }
                        }
                    });
        }
    }

    public void stopTimerLoop() {
        if (timerSubscription != null) {
            // Unsubscribing and nulling the field make isActive return false and let
            // startTimerLoop create a fresh timer.
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    @Override
    public boolean isActive() {
        return timerSubscription != null;
    }

    public void stopAllTasks() {
        stopTimerLoop();
        resetModel();
    }

    private void requestNextPage() {
        // Prevents starting a second loop, and stops the call once destroy has nulled the model.
        if (model == null || model.isLoopRunning()) return;

        model.startLoop();
    }

    private void resetModel() {
        if (model != null) {
            model.stopLoop();
        }
    }

    public void destroy() {
        stopAllTasks();
        // The loop has already been stopped by stopAllTasks before release. The null model then
        // makes requestNextPage and resetModel do nothing.
        if (model != null) {
            model.release();
            model = null;
        }
        if (subscriptions.hasSubscriptions()){
            subscriptions.clear();
        }
    }

}
