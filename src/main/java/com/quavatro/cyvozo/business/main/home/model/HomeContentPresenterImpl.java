/*
 * Drives the home feed: a first page, onward paging, and a timed loop that polls for new items and
 * queues them in the shared HomeModelCache. Each response is parsed on an io thread, where
 * toHolders turns live models into list items and tracks the highest and lowest positive sync
 * keys, which anchor later requests. The first-page parse resets all state and takes the loop
 * period from expire_in, so startLoop does nothing until a first page or setDefaultLoopDelay gives
 * a positive delay. Loop results are announced through EventBus instead of being returned.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeContentLoopCallBack;
import com.quavatro.cyvozo.business.main.home.contract.HomeContentPresenter;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHolder;
import com.quavatro.cyvozo.business.main.home.ui.event.HomeRefreshEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeContentPresenterImpl implements HomeContentPresenter {

    /**
     * Highest sync key seen, anchor for loadNewer; volatile because toHolders writes it on an io
     * thread while requests read it on the caller's thread.
     */
    private volatile long latestSyncKey;
    /**
     * Lowest positive sync key seen, 0 until one arrives; anchor for loadLatest and required
     * non-zero by hasMore.
     */
    private volatile long oldestSyncKey;
    /**
     * Latest first-page or loop response, replaced each time and not merged.
     */
    private HomeContentResultModel cachedResult;
    /**
     * Latest first-page or paging response; its hasMore flag drives hasMore.
     */
    private HomeContentResultModel recentResult;

    /**
     * Set by startLoop, cleared by cancelLoop; isLoopRunning treats non-null as running.
     */
    private Subscription loopSubscription;
    /**
     * Seconds between loop ticks; 0 or less disables the loop.
     */
    private int loopDelay;
    private boolean loading;
    /**
     * Asked after each non-empty loop result; null after release.
     */
    private HomeContentLoopCallBack callback;

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean canLoop() {
        return loopDelay > 0;
    }

    @Override
    public void setDefaultLoopDelay() {
        // Five seconds, since startLoop reads loopDelay in TimeUnit.SECONDS; a later first page
        // overwrites it with expire_in.
        loopDelay = 5;
    }

    public HomeContentPresenterImpl(HomeContentLoopCallBack homeContentLoopCallBack) {
        callback = homeContentLoopCallBack;
    }

    @Override
    public void release() {
        resetState();
        clearAll();
        callback = null;
    }

    @Override
    public boolean isLoopRunning() {
        return loopSubscription != null;
    }

    /**
     * Also restarts HomeFeedHolder's toggles, so background indexes alternate from their start
     * again.
     */
    private void resetState() {
        cachedResult = null;
        recentResult = null;
        latestSyncKey = 0;
        oldestSyncKey = 0;
        loopDelay = 0;
        loading = false;
        HomeFeedHolder.resetToggles();
    }

    @Override
    public Observable<ArrayList<ListItem>> loadContent(int refreshType) {
        // clearAll inside loadFirstPage runs now, when the observable is built, so the loop stops
        // and the cache empties even if nobody subscribes; results arrive on the main thread.
        return loadFirstPage(refreshType).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ArrayList<ListItem>> loadLatest() {
        return HomeContentNetManager.fetchNext(oldestSyncKey).observeOn(Schedulers.io()).map(new Func1<BeanResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> call(BeanResponse<HomeContentResultModel> rspInkeDefault) {
                return convert(rspInkeDefault);
            }

            public ArrayList<ListItem> convert(BeanResponse<HomeContentResultModel> rspInkeDefault) {
                return parseRecent(rspInkeDefault);
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Direction 0 from the highest key; called on each loop tick.
     */
    public Observable<ArrayList<ListItem>> loadNewer() {
        return HomeContentNetManager.fetchPrevious(latestSyncKey).observeOn(Schedulers.io()).map(new Func1<BeanResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> call(BeanResponse<HomeContentResultModel> rspInkeDefault) {
                return convert(rspInkeDefault);
            }

            public ArrayList<ListItem> convert(BeanResponse<HomeContentResultModel> rspInkeDefault) {
                return parseLatest(rspInkeDefault);
            }
        }).onErrorReturn(new Func1<Throwable, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> call(Throwable throwable) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean hasMore() {
        // False before any first page, and false when no positive sync key has been seen, since
        // paging has nothing to anchor on.
        return recentResult != null && recentResult.hasMore() && oldestSyncKey != 0;
    }

    private Observable<ArrayList<ListItem>> loadFirstPage(int refreshType) {
        clearAll();
        return HomeContentNetManager.fetchFirstPage().observeOn(Schedulers.io()).map(new Func1<BeanResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> call(BeanResponse<HomeContentResultModel> rspInkeDefault) {
                return convert(rspInkeDefault);
            }

            public ArrayList<ListItem> convert(BeanResponse<HomeContentResultModel> rsp) {
                return parseFirst(rsp);
            }
        });
    }

    /**
     * A null response or data yields an empty list and leaves all state as it was.
     */
    private ArrayList<ListItem> parseFirst(BeanResponse<HomeContentResultModel> rsp) {
        ArrayList<ListItem> mData = new ArrayList<>();
        if (rsp != null && rsp.getData() != null) {
            // Must precede toHolders so both sync keys start from 0 instead of carrying over the
            // previous feed; it also zeros loopDelay, which expire_in then restores.
            resetState();
            cachedResult = rsp.getData();
            recentResult = rsp.getData();
            // expire_in becomes the loop period in seconds; 0 or less leaves the loop disabled.
            loopDelay = recentResult.expire_in;
            if (!CollectionUtils.isEmpty(recentResult.lives)) {
                mData.addAll(toHolders(recentResult.lives, false));
            }
        }
        return mData;
    }

    /**
     * Unlike parseFirst, keeps the sync keys' prior values and cachedResult, only replacing
     * recentResult.
     */
    private ArrayList<ListItem> parseRecent(BeanResponse<HomeContentResultModel> rsp) {
        ArrayList<ListItem> mData = new ArrayList<>();
        if (rsp != null && rsp.getData() != null) {
            recentResult = rsp.getData();
            if (!CollectionUtils.isEmpty(recentResult.lives)) {
                mData.addAll(toHolders(recentResult.lives, false));
            }
        }
        return mData;
    }

    /**
     * Loop parser: replaces cachedResult and marks items with toggleB; recentResult, and so
     * hasMore, stay unchanged.
     */
    private ArrayList<ListItem> parseLatest(BeanResponse<HomeContentResultModel> rsp) {
        ArrayList<ListItem> mData = new ArrayList<>();
        if (rsp != null && rsp.getData() != null) {
            cachedResult = rsp.getData();
            if (!CollectionUtils.isEmpty(cachedResult.lives)) {
                mData.addAll(toHolders(cachedResult.lives, true));
            }
        }
        return mData;
    }

    /**
     * Example: with both keys at 0 and incoming sync keys 30, 0, 10, latestSyncKey ends at 30 and
     * oldestSyncKey at 10, because a 0 key never becomes the oldest.
     */
    private ArrayList<ListItem> toHolders(ArrayList<LiveModel> lives, boolean isLoopUp) {
        ArrayList<ListItem> models = new ArrayList<>();
        if (!CollectionUtils.isEmpty(lives)) {
            for (LiveModel feedmodel : lives) {
                latestSyncKey = feedmodel.sync_key > latestSyncKey ? feedmodel.sync_key : latestSyncKey;
                if (oldestSyncKey == 0 && feedmodel.sync_key != 0)
                    oldestSyncKey = feedmodel.sync_key;
                if (feedmodel.sync_key < oldestSyncKey && feedmodel.sync_key > 0)
                    oldestSyncKey = feedmodel.sync_key;
                // Loop items and page items use separate HomeFeedHolder toggles, so each kind
                // alternates its own background sequence.
                if(!isLoopUp){
                    feedmodel.bgIndex= HomeFeedHolder.toggleA();
                }else{
                    feedmodel.bgIndex=HomeFeedHolder.toggleB();
                }
                ListItem model = new ListItem(2, feedmodel);
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void startLoop() {
        // Any earlier loop is cancelled first, so repeated calls never stack subscriptions.
        stopLoop();
        if (!canLoop()) return;
        // loopDelay is read once here, so a change takes effect only on the next startLoop; the
        // first tick fires after one full delay, and a slow request can overlap the next tick
        // because flatMap does not wait.
        loopSubscription = Observable.interval(loopDelay, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<ArrayList<ListItem>>>() {
                    @Override
                    public Observable<ArrayList<ListItem>> call(Long aLong) {
                        return onTick(aLong);
                    }

                    public Observable<ArrayList<ListItem>> onTick(Long aLong) {
                        return loadNewer();
                    }
                }).subscribe(
                        new Action1<ArrayList<ListItem>>() {
                            @Override
                            public void call(ArrayList<ListItem> data) {
                                handleHolders(data);
                            }

                            public void handleHolders(ArrayList<ListItem> inKeHolderModels) {
                                // Empty results neither reach the cache nor trigger a refresh
                                // event.
                                if (CollectionUtils.isEmpty(inKeHolderModels)) {
                                    return;
                                }
                                // Items are queued in the shared cache; HomeRefreshEvent only
                                // signals that there is something to take.
                                HomeModelCache.getInstance().addHolders(inKeHolderModels);
                                //without a callback always refresh, otherwise only while it is not active
                                if (callback != null) {
                                    if (!callback.isActive()) {
                                        EventBus.getDefault().post(new HomeRefreshEvent());
                                    }
                                } else {
                                    EventBus.getDefault().post(new HomeRefreshEvent());
                                }

                            }
                        }
                );
    }

    @Override
    public void stopLoop() {
        cancelLoop();
    }

    /**
     * Used before a first page and on release, so items queued by an older loop do not remain for
     * the new feed.
     */
    private void clearAll() {
        cancelLoop();
        HomeModelCache.getInstance().clear();
    }


    /**
     * A second call finds the field null and does nothing.
     */
    private void cancelLoop() {
        if (loopSubscription != null) {
            loopSubscription.unsubscribe();
            loopSubscription = null;
        }
    }

}
