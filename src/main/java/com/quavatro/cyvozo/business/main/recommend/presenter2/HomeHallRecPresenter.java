/*
 * Sits between the recommendation view and a tab-keyed HomeHallRecImp repository. It subscribes to
 * loads and hands the card lists to the view, but does not pass errors or completion on.
 * onPageShow and onPageHide track how long the page was away and choose between reloading cards
 * around the current position and showing the loading state. A main-thread Handler runs two
 * self-rescheduling timers: a one-second tick and a sixty-second cycle that asks the view to show
 * its empty state.
 */
package com.quavatro.cyvozo.business.main.recommend.presenter2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.presenter.HomeHallRecImp;
import com.quavatro.cyvozo.business.main.recommend.presenter.contract.HomeHallRecService;
import com.quavatro.cyvozo.business.main.recommend.view.callback.RecommendView;
import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Subscriber;
import rx.functions.Action1;

public class HomeHallRecPresenter {
    private HomeHallRecService repository;
    private RecommendView homeView;

    // 判断主页推荐的状态
    private boolean isVisible = true;
    // 获取上一次滑入后台的时间
    private long lastPauseTime;

    public HomeHallRecPresenter(RecommendView mHomeHallRecView, String tabKey) {
        this.homeView = mHomeHallRecView;
        this.repository = new HomeHallRecImp(tabKey);
    }

    public void loadCards(int type, int pull) {
        // Type 4 is passed to appendCards as load-more. Type 3 also hides the loading state when
        // the cards arrive.
        final boolean isLoadMore = (type == 4); // 加载更多
        final boolean isPull = (type == 3);

        repository.loadCards(type, pull)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives an Object, which is cast to the card list.
                        onCardsLoaded((ArrayList<HomeRecCard>) o);
                    }

                    public void onCardsLoaded(ArrayList<HomeRecCard> cards) {
                        if (isPull) {
                            homeView.hideLoading();
                        }
                        homeView.appendCards(cards, isLoadMore);
                    }
                });
    }

    public void loadCardsAt(int from, int[] around) {
        // around needs at least two entries, because around[0] and around[1] go to showCardsPage.
        // A null or shorter array starts no request.
        if (around != null && around.length >= 2) {
            repository.refreshLiveCards(from, around)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            onCardsLoaded((ArrayList<HomeRecCard>) o);
                        }

                        public void onCardsLoaded(ArrayList<HomeRecCard> totalData) {
                            // A null or empty result leaves the view unchanged.
                            if (!CollectionUtils.isEmpty(totalData)) {
                                homeView.showCardsPage(totalData, around[0], around[1]);
                            }
                        }
                    });
        }
    }

    public void reqDisLikeReplace() {
        repository.fetchDislikeReplaces().subscribe(new DefaultSubscriber("HomeHallRecPresenter -> reqDisLikeReplace"));
    }

    public HomeRecCard getCard(int position) {
        // Returns whatever replaceWithDislikeLive supplies for this position.
        return repository.replaceWithDislikeLive(position);
    }

    public void reqRedPocketFloatButton() {
        SwitchInfoApi.requestByType("")
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSwitchResult((ObjectResponse<SwitchResultModel>) o);
                    }

                    public void onSwitchResult(ObjectResponse<SwitchResultModel> inkeDefault) {
                        // The view gets showMessage only when the response succeeded, has data and
                        // an open info, and both icon_img and link_url are non-empty.
                        if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                            SwitchResultModel resultEntity = inkeDefault.getData();
                            if (resultEntity.info != null && resultEntity.info.isOpen()) {
                                if (!TextUtils.isEmpty(resultEntity.info.icon_img) && !TextUtils.isEmpty(resultEntity.info.link_url)) {
                                    homeView.showMessage(resultEntity.info.icon_img, resultEntity.info.link_url);
                                }
                            }
                        }
                    }
                }).subscribe(new DefaultSubscriber("HomeHallRecView -> reqRedPocketFloatButton"));
    }

    public void onPageShow(int fragIndex, int curIndex) {
        isVisible = false;
        long currentTime = System.currentTimeMillis();
        // 180 * 1000 ms is three minutes. Example: shown again 120000 ms after a hide, the gap is
        // under 180000, so cards around (fragIndex, curIndex) reload from 1. After 200000 ms, the
        // loading state is shown instead.
        if ((currentTime - lastPauseTime) < (180 * 1000)) {
            this.loadCardsAt(1, new int[]{fragIndex, curIndex});
        } else {
            this.homeView.showLoading();
        }
    }

    public void onPageHide() {
        // Only a hide that follows a show records the time, so repeated hides do not move
        // lastPauseTime forward.
        if (!isVisible) {
            this.lastPauseTime = System.currentTimeMillis();
        }
        this.isVisible = true;
    }

    /**********************
     * 计时器管理
     **********************/
    private static final int MSG_TICK = 0x01;
    private static final int MSG_REFRESH_CYCLE = 0x02;

    /**
     * Bound to the main looper, so both timers run their work on the UI thread.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // The tick only reposts itself, once per second, until stopTicker removes it.
                    startTicker();
                    break;
                case MSG_REFRESH_CYCLE:
                    // Each cycle shows the empty state and schedules the next one 60 s later. With
                    // no view, the cycle stops.
                    if (homeView != null) {
                        homeView.showEmpty();
                        startRefreshCycle();
                    }
                    break;
            }
        }
    };

    public void startTicker() {
        // Removing any pending tick first leaves at most one queued, however often this is called.
        stopTicker();
        refreshHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    public void stopTicker() {
        refreshHandler.removeMessages(MSG_TICK);
    }

    public int getItemCount() {
        // Reports the repository's load-more threshold as the item count.
        return repository.getLoadMoreThreshold();
    }

    public boolean hasMore() {
        return repository.hasMore();
    }

    public void startRefreshCycle() {
        // Clearing first leaves a single pending cycle message.
        stopRefreshCycle();
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_CYCLE, 60 * 1000);
    }

    public void stopRefreshCycle() {
        refreshHandler.removeMessages(MSG_REFRESH_CYCLE);
    }
}
