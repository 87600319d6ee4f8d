/*
 * Connects the browse history screen to its data source: it loads pages into the view and decides
 * whether to show the clear button. Both subscriptions it makes are kept in one
 * CompositeSubscription, so release cancels all pending work together. After release,
 * CompositeSubscription unsubscribes anything added later right away, so the presenter cannot be
 * reused.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class BrowseHistoryPresenter {

    private BrowseHistoryDataSource dataSource;
    private BrowseHistoryView view;
    private CompositeSubscription subscriptions;

    public BrowseHistoryPresenter(BrowseHistoryView view) {
        this.view = view;
        this.dataSource = new BrowseDataSourceImpl();
        this.subscriptions = new CompositeSubscription();
    }

    public void loadHistory(final int loadPage, int pageCount) {
        // Results are delivered on the Android main thread before the view is touched; errors are
        // ignored, so a failed load leaves the view unchanged.
        Subscription subscription = this.dataSource.loadBrowsePage(loadPage, pageCount).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            public void showItems(ArrayList<BrowseHistoryItem> items) {
                // Page 1 replaces the list and also starts an expired-row cleanup that is not
                // added to subscriptions; later pages are appended instead.
                if (loadPage == 1) {
                    view.setItems(items);
                    BrowseHistoryRepository.getInstance().clearExpiredHistory().subscribe();
                } else {
                    view.appendItems(items);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object obj) {
                this.showItems((ArrayList) obj);
            }
        });
        this.subscriptions.add(subscription);
    }

    public void checkHasRecords() {
        // A non-zero count of deleted expired rows shows the clear button; this chain has no
        // observeOn, so showClearButton runs on whatever thread the data source emits on.
        Subscription subscription = this.dataSource.deleteExpiredRecords().subscribe(new Subscriber() {
            public void handleCount(Integer count) {
                if (count != 0) {
                    view.showClearButton();
                }

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object obj) {
                this.handleCount((Integer) obj);
            }
        });
        this.subscriptions.add(subscription);
    }

    public void release() {
        if (this.subscriptions != null) {
            this.subscriptions.unsubscribe();
        }

    }
}
