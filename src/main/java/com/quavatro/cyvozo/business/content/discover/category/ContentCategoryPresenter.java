/*
 * Drives the category list. loadItems fetches hall items from the model and hands them to the
 * view, and refreshLiveRange asks the model to update the rows now on screen. Two RxJava interval
 * timers trigger these periodically: a full reload every 60 s and a visible-range refresh every 30
 * s. A shared loading flag is set before work starts and cleared in the subscribers' onNext or
 * onError. It keeps a timer tick or pull-to-refresh from starting while another load is pending.
 * The host calls onResume to start both timers and onPause to clear them, and the view stops and
 * restarts the part timer around scrolling.
 */
package com.quavatro.cyvozo.business.content.discover.category;

import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ContentCategoryPresenter implements ContentCategoryContract.CategoryPresenter {

    private ContentCategoryContract.CategoryView view;
    private ContentCategoryContract.CategoryModel model;
    private Subscription timerSubscription;
    /**
     * Time of the last full reload, compared with refreshIntervalMs by the full timer's filter.
     */
    private long lastLoadTime;
    private long refreshIntervalMs = 60000;
    private long partRefreshIntervalMs = 30000;
    /**
     * Reference time for the part timer. Zeroing it makes the next part tick pass the time check
     * at once.
     */
    private long lastScrollTime;
    /**
     * Written from the interval scheduler thread and read on the main thread, hence volatile.
     */
    private volatile boolean loading;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Subscription loadSubscription;
    private long timerStartTime;
    private String keyword;

    public ContentCategoryPresenter(ContentCategoryContract.CategoryView view, ContentCategoryContract.CategoryModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    @Override
    public void loadItems() {
        // Only the latest load subscription is kept, so onDestroy can cancel just that one.
        loadSubscription = model.loadHallItems(keyword)
            .subscribe(new Subscriber<ArrayList<HallItemModel>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Both the error and value paths clear the flag; otherwise every later timer
                    // tick and pull-to-refresh would be filtered out.
                    loading = false;
                    view.finishRefresh();
                }

                @Override
                public void onNext(final ArrayList<HallItemModel> dataList) {
                    loading = false;
                    view.finishRefresh();
                    // The model emits null when the request fails or reports an error, which shows
                    // the empty view.
                    if(dataList != null) {
                        view.hideEmpty();
                        view.showItems(dataList);
                    } else {
                        view.showEmpty();
                    }
                }
            });
    }

    @Override
    public void refreshLiveRange(int firstPos, int lastPos) {
        Observable<Boolean> o1 = model.loadLiveRange(firstPos, lastPos);
        // The model returns null when it has no items or a position is negative. No subscriber
        // will clear the flag then, so it is cleared here.
        if(o1 != null) {
            o1.subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                }

                @Override
                public void onNext(Boolean dataList) {
                    loading = false;
                    // True means the model wrote fresh live data into the rows, so the view
                    // redraws them.
                    if(dataList) {
                        view.refreshVisibleItems();
                    }
                }
            });
        } else {
            loading = false;
        }
    }

    public void startTimer2() {
        timerStartTime = System.currentTimeMillis();
        // The first tick comes after one full interval, and the filter passes a tick only when
        // idle and 60 s have passed since lastLoadTime. Example: pull-to-refresh 50 s after start
        // sets lastLoadTime, so the 60 s tick is skipped (10 s elapsed) and the 120 s tick passes
        // (70 s).
        Subscription subscription = Observable.interval(refreshIntervalMs, TimeUnit.MILLISECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return startLoadingIfIdle(lastLoadTime, refreshIntervalMs);
                    }
                })
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loading = true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(timestampTransformer())
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loadItems();
                    }
                })
                .subscribe(new DefaultSubscriber("ContentCategoryPresenter startTimer()"));
        subscriptions.add(subscription);
    }

    @Override
    public void startPartTimer2() {
        final long partStartTime = System.currentTimeMillis();
        // The initial delay is 0, so a tick fires as soon as the timer starts. With lastScrollTime
        // zeroed, that first tick passes unless a load is pending.
        timerSubscription = Observable.interval(0, partRefreshIntervalMs, TimeUnit.MILLISECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return startLoadingIfIdle(lastScrollTime, partRefreshIntervalMs);
                    }
                })
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loading = true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Observable.Transformer<Long, Long>() {
                    @Override
                    public Observable<Long> call(Observable<Long> longObservable) {
                        return longObservable.doOnNext(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // Uses the scheduled tick time rather than the clock. Example:
                                // tick 2 gives partStartTime + 60000.
                                lastScrollTime = partStartTime + aLong * partRefreshIntervalMs;
                            }
                        });
                    }
                })
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        int[] range = view.getVisibleRange();
                        // Null until the fragment has its RecyclerView, in which case the tick
                        // does nothing.
                        if (range != null) {
                            refreshLiveRange(range[0], range[1]);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("ContentCategoryPresenter startPartTimer()"));
        subscriptions.add(timerSubscription);
    }

    @Override
    public void stopTimers() {
        // Only the part timer is removed and unsubscribed; the full reload timer keeps running
        // while the user scrolls.
        subscriptions.remove(timerSubscription);
        loading = false;
        lastScrollTime = 0;
    }

    @Override
    public synchronized void refresh() {
        if (!loading) {
            loading = true;
            lastLoadTime = System.currentTimeMillis();
            loadItems();
        }
    }

    /**
     * Claims the loading flag and returns true only if nothing is loading and intervalMs has
     * passed since lastTime. A lastTime of 0 always passes the time check.
     */
    private synchronized boolean startLoadingIfIdle(long lastTime, long intervalMs) {
        if (loading || System.currentTimeMillis() - lastTime < intervalMs) {
            return false;
        }
        loading = true;
        return true;
    }

    private Observable.Transformer<Long, Long> timestampTransformer() {
        return new Observable.Transformer<Long, Long>() {
            @Override
            public Observable<Long> call(Observable<Long> longObservable) {
                return longObservable.doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The +1 is there because interval emits index 0 after one period.
                        // Example: tick 0 sets timerStartTime + 60000, which is when it actually
                        // fired.
                        lastLoadTime = timerStartTime + (aLong + 1) * refreshIntervalMs;
                    }
                });
            }
        };
    }

    public void onCreate() {
    }

    public void onResume() {
        startTimer2();
        startPartTimer2();
    }

    public void onPause() {
        if (subscriptions != null) {
            // Clearing unsubscribes both timers. resetState then lets the next onResume's part
            // timer tick immediately.
            subscriptions.clear();
            resetState();
        }
    }

    public void onDestroy() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    private void resetState() {
        lastLoadTime = 0;
        lastScrollTime = 0;
        loading = false;
    }

}
