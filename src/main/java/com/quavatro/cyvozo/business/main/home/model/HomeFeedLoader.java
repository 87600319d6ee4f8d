/*
 * Supplies the home feed as lists of RecyclerItemModel. loadFeed builds the first page from the
 * one-shot memory cache or the network, loadMore pages downward from bottomSyncKey, and a timed
 * loop pulls newer items from topSyncKey into HomeFeedQueue and posts NewFeedArrivedEvent. Parsing
 * runs on the computation scheduler and results arrive on the Android main thread. The sync keys,
 * expireIn and the latest response are fields that each parse step updates. So startLoop polls
 * only after a first page has set expireIn above zero, and reset or a new first load cancels the
 * loop and empties the queue.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.paging.HomeFeedSource;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHolder;
import com.quavatro.cyvozo.business.main.home.ui.event.NewFeedArrivedEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 首页HOME Feed加载器
 */

public class HomeFeedLoader implements HomeFeedSource {

    private HomeContentResultModel cachedResult;  //首屏及轮询最近一次拉取的数据
    private HomeContentResultModel latestResult;  //最新请求数据
    private long topSyncKey;  //缓存当前数据最高SyncKey，下拉轮询刷新使用
    private long bottomSyncKey;		//缓存当前数据最低SyncKey，上拉查看更多使用
    /**
     * Read as seconds by startLoop; 0 means no polling.
     */
    private int expireIn;  //当前链表刷新过期周期时间
    private boolean hasPastViewFlag;  //首屏是否含过往记录
    /**
     * Non-null exactly while a polling loop is active, which isLooping reports.
     */
    private Subscription loopSubscription;

    @Override
    public boolean hasPastView() {
        return hasPastViewFlag;
    }

    @Override
    public boolean hasRefreshInterval() {
        return expireIn > 0;
    }

    @Override
    public void reset() {
        // Clears fields first, then cancels polling and empties the shared queue, so nothing from
        // the old list survives.
        resetState();
        resetAndClearQueue();
    }

    @Override
    public boolean isLooping() {
        return loopSubscription != null;
    }

    private void resetState() {
        cachedResult = null;
        latestResult = null;
        topSyncKey = 0;
        bottomSyncKey = 0;
        expireIn = 0;
        hasPastViewFlag = false;
        // Also restarts the HomeFeedHolder toggles, so bgIndex assignment begins afresh.
        HomeFeedHolder.resetToggles();
    }

    @Override
    public Observable<ArrayList<RecyclerItemModel>> loadFeed(int refreshType) {
        return loadFeedWithCache(refreshType)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ArrayList<RecyclerItemModel>> loadMore() {
        // Errors are not caught here, unlike loadNewer, so a failed page reaches the subscriber.
        return HomeContentNetManager.fetchNext(bottomSyncKey)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<HomeContentResultModel>, ArrayList<RecyclerItemModel>>() {
                    @Override
                    public ArrayList<RecyclerItemModel> call(ObjectResponse<HomeContentResultModel> rspInkeDefault) {
                        return parseMore(rspInkeDefault);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ArrayList<RecyclerItemModel>> loadNewer() {
        // onErrorReturn turns a failed poll into an empty list. Inside startLoop's flatMap, an
        // uncaught error would end the whole interval; an empty list is simply ignored by
        // handleLoopData.
        return HomeContentNetManager.fetchPrevious(topSyncKey)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<HomeContentResultModel>, ArrayList<RecyclerItemModel>>() {
                    @Override
                    public ArrayList<RecyclerItemModel> call(ObjectResponse<HomeContentResultModel> rspInkeDefault) {
                        return parseNewer(rspInkeDefault);
                    }
                }).onErrorReturn(new Func1<Throwable, ArrayList<RecyclerItemModel>>() {
                    @Override
                    public ArrayList<RecyclerItemModel> call(Throwable throwable) {
                        return new ArrayList<RecyclerItemModel>();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean hasMore() {
        // False until a first page has been parsed.
        return latestResult != null && latestResult.hasMore();
    }

    private Observable<ArrayList<RecyclerItemModel>> loadFeedWithCache(int refreshType) {
        // Cancels polling and clears queued newer items before any first load, so items from the
        // previous list are not merged into the new one.
        resetAndClearQueue();
        //refreshType为0时先取内存缓存，无缓存再请求网络
        return refreshType == 0 ? Observable.concat(HomeContentCache.getInstance().takeCache(), HomeContentNetManager.fetchFirstPage())
                .first(new Func1<ObjectResponse<HomeContentResultModel>, Boolean>() {
                    @Override
                    public Boolean call(ObjectResponse<HomeContentResultModel> rsp) {
                        return rsp != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<HomeContentResultModel>, ArrayList<RecyclerItemModel>>() {
                    @Override
                    public ArrayList<RecyclerItemModel> call(ObjectResponse<HomeContentResultModel> rsp) {
                        return parseFirstPage(rsp);
                    }
                }) : HomeContentNetManager.fetchFirstPage().observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<HomeContentResultModel>, ArrayList<RecyclerItemModel>>() {
                    @Override
                    public ArrayList<RecyclerItemModel> call(ObjectResponse<HomeContentResultModel> rsp) {
                        return parseFirstPage(rsp);
                    }
                });
    }

    private ArrayList<RecyclerItemModel> parseFirstPage(ObjectResponse<HomeContentResultModel> rsp) {
        final ArrayList<RecyclerItemModel> mData = new ArrayList<RecyclerItemModel>();
        if (rsp != null && rsp.getData() != null) {
            // State resets only when the response carries data, so an empty or failed response
            // leaves the previous keys and flags in place.
            resetState();
            cachedResult = rsp.getData();
            latestResult = rsp.getData();
            expireIn = latestResult.expire_in;
            if (!CollectionUtils.isEmpty(latestResult.past_view)) {
                hasPastViewFlag = true;
                // The past-view block becomes a single type-1 item at the top of the list.
                RecyclerItemModel InkeHolderModel = new RecyclerItemModel(1, new HomeContentResultModel.HomePastViewListModel(latestResult.past_view));
                mData.add(InkeHolderModel);
            }
            if (!CollectionUtils.isEmpty(latestResult.lives)) {
                // Set before toFeedModels because resetState zeroed it and toFeedModels only
                // lowers it. With keys 30, 20, 10 this sets 10, toFeedModels keeps 10, and
                // topSyncKey rises from 0 to 30.
                bottomSyncKey = latestResult.lives.get(latestResult.lives.size() - 1).sync_key;
                mData.addAll(toFeedModels(latestResult.lives, false));
            }
        }
        return mData;
    }

    private ArrayList<RecyclerItemModel> parseMore(ObjectResponse<HomeContentResultModel> rsp) {
        final ArrayList<RecyclerItemModel> mData = new ArrayList<RecyclerItemModel>();
        if (rsp != null && rsp.getData() != null) {
            // Only latestResult is replaced, so hasMore follows the newest page while cachedResult
            // keeps the first or polled data.
            latestResult = rsp.getData();  //下拉更多时hasmore状态检测
            if (!CollectionUtils.isEmpty(latestResult.lives)) {
                mData.addAll(toFeedModels(latestResult.lives, false));
                // Overwrites whatever minimum toFeedModels kept, so the next page always continues
                // from the last item's key.
                bottomSyncKey = latestResult.lives.get(latestResult.lives.size() - 1).sync_key;
            }
        }
        return mData;
    }

    private ArrayList<RecyclerItemModel> parseNewer(ObjectResponse<HomeContentResultModel> rsp) {
        final ArrayList<RecyclerItemModel> mData = new ArrayList<RecyclerItemModel>();
        if (rsp != null && rsp.getData() != null) {
            //轮询时始终更新cachedResult为最新一次数据
            cachedResult = rsp.getData();
            if (!CollectionUtils.isEmpty(cachedResult.lives)) {
                // Polled items use the loop flag, so they take bgIndex from toggleB; latestResult
                // is untouched, so hasMore is unaffected.
                mData.addAll(toFeedModels(cachedResult.lives, true));
            }
        }
        return mData;
    }

    private ArrayList<RecyclerItemModel> toFeedModels(final ArrayList<LiveModel> lives, boolean isLoopUp) {
        final ArrayList<RecyclerItemModel> models = new ArrayList<>();

        if (!CollectionUtils.isEmpty(lives)) {
            for (LiveModel feedmodel : lives) {
                // topSyncKey only grows, e.g. 30 stays 30 for key 25 and becomes 40 for key 40, so
                // each poll asks for items newer than any seen.
                topSyncKey = feedmodel.sync_key > topSyncKey ? feedmodel.sync_key : topSyncKey;
                // bottomSyncKey only falls, so a zero value stays zero; callers set it beforehand
                // or afterwards.
                bottomSyncKey = feedmodel.sync_key < bottomSyncKey ? feedmodel.sync_key : bottomSyncKey;

                // First-page and paged items draw from toggleA, polled items from toggleB, keeping
                // two separate bgIndex sequences.
                if (!isLoopUp) {
                    feedmodel.bgIndex = HomeFeedHolder.toggleA();
                } else {
                    feedmodel.bgIndex = HomeFeedHolder.toggleB();
                }

                Logger.info("handleHomeFeedModels isLoopUp = " + isLoopUp + " bgindex " + feedmodel.bgIndex + "   " + feedmodel);
                // Each live becomes a type-2 item, distinct from the type-1 past-view block.
                RecyclerItemModel model = new RecyclerItemModel(2,feedmodel);
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void startLoop() {
        Logger.debug("lstartRequestLoopFeed =  " + loopSubscription + "     " + expireIn);
        // Stopping first means repeated startLoop calls never stack two intervals.
        stopLoop();  //确保无冗余
        if (hasRefreshInterval()) {
            // interval first fires after expireIn seconds and then every expireIn seconds. Each
            // tick calls loadNewer, which reads the current topSyncKey at that moment.
            loopSubscription = Observable.interval(expireIn, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<ArrayList<RecyclerItemModel>>>() {
                        @Override
                        public Observable<ArrayList<RecyclerItemModel>> call(Long aLong) {
                            Logger.debug("loopHomeFeed flatmap loop obsevable =  " + aLong + "    " + String.valueOf(loopSubscription));
                            return loadNewer();
                        }
                    }).subscribe(new Action1<ArrayList<RecyclerItemModel>>() {
                        @Override
                        public void call(ArrayList<RecyclerItemModel> inKeHolderModels) {
                            // loadNewer observes on the main thread, so queueing and the event
                            // post happen there.
                            handleLoopData(inKeHolderModels);
                        }
                    });
        }
    }

    @Override
    public void stopLoop() {
        cancelLoop();
    }

    private void resetAndClearQueue() {
        cancelLoop();
        // HomeFeedQueue is a singleton, so this clears items for every reader, not just this
        // loader.
        HomeFeedQueue.getInstance().clear();
    }

    private void cancelLoop() {
        Logger.debug("resetLoopFeedSubsription " + loopSubscription);
        if (loopSubscription != null) {
            loopSubscription.unsubscribe();
            loopSubscription = null;
        }
    }

    private void handleLoopData(ArrayList<RecyclerItemModel> inKeHolderModels) {
        Logger.debug("loopHomeFeed loop data =" + inKeHolderModels);
        // Empty polls queue nothing and post no event.
        if (!CollectionUtils.isEmpty(inKeHolderModels)) {
            HomeFeedQueue.getInstance().offerAll(inKeHolderModels);
            // Items are queued before the event is posted, so a subscriber reacting to it can
            // already drain them.
            EventBus.getDefault().post(new NewFeedArrivedEvent());
        }
    }
}
