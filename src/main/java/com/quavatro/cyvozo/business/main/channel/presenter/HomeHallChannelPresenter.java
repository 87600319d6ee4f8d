/*
 * Fetches recommended hall cards for one tab and pushes them into a HomeRecCardView, either as a
 * whole list or as an update of a visible range. Full loads go through requestPage and the
 * observable from fetchRecommend. Range loads go through requestPositions and a callback. Both end
 * in dispatchResult, which picks the view method by whether positions were given. slidePosition is
 * shared state: each request stores the position it was given, and later full reloads reuse it.
 * Between startAutoRefresh and stopAutoRefresh, a periodic task posts a silent full reload to the
 * main thread every second.
 */
package com.quavatro.cyvozo.business.main.channel.presenter;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.main.channel.hall.HomeHallChannel;
import com.quavatro.cyvozo.business.main.channel.hall.HomeHallChannelImpl;
import com.quavatro.cyvozo.business.main.channel.view.contract.HomeRecCardView;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class HomeHallChannelPresenter {
    private HomeHallChannel channelModel;
    private HomeRecCardView hallChannelView;
    private Subscription tickSubscription;
    private String tabKey;
    /**
     * Wall-clock time of the last pause. It stays 0 until the first onPause that follows an
     * onResume, so the first onResume always takes the full-reload path.
     */
    private long lastPauseTime;
    private final Handler mainHandler;
    private int slidePosition;
    /**
     * Despite its name, this is false only between onResume and the next onPause. onPause uses it
     * so that only the first pause after a resume records lastPauseTime.
     */
    private boolean isActive = true;

    public HomeHallChannelPresenter(HomeRecCardView hallChannelView, String tabKey) {
        this.hallChannelView = hallChannelView;
        this.tabKey = tabKey;
        channelModel = new HomeHallChannelImpl();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void requestPage(final int refreshType, int slidePos, int direction) {

        //定时刷新时不显示加载
        if (refreshType != 2) {
            // Type 2 is the timer refresh from RefreshRunnable. It runs silently, so neither
            // showLoading here nor hideLoading below is called for it.
            hallChannelView.showLoading();
        }

        slidePosition = slidePos;
        // doOnNext does the work, and DefaultSubscriber only terminates the chain. Results are
        // dispatched with null positions, so the view replaces the whole list.
        channelModel.fetchRecommend(refreshType, slidePos, direction, tabKey)
                .doOnNext(homeRecResultModel -> {
                    if (refreshType != 2) {
                        hallChannelView.hideLoading();
                    }
                    dispatchResult(homeRecResultModel, null);
                })
                .subscribe(new DefaultSubscriber("HomeHallChannelPresenter-->requestWholePage"));
    }

    public void requestPositions(int refreshType, int[] positions) {
        // The second entry is the end of the visible range, and it becomes slidePosition for the
        // next full reload.
        if (positions != null && positions.length >= 2) {
            slidePosition = positions[1];
        }
        channelModel.refreshPartial(refreshType, positions, new RecommendCallback<HomeRecResultModel>() {
            @Override
            public void onResult(HomeRecResultModel homeRecCards, int[] positons) {
                // A null result is dropped, leaving the current list as it is.
                if (homeRecCards != null) {
                    dispatchResult(homeRecCards, positons);
                }
            }
        });
    }

    /**
     * Builds one flat list with the server cards first, then each record appended as a card
     * holding only recordLiveInfo; e.g. 3 cards and 2 records give 5 entries in that order. A null
     * model is ignored, while a model with neither list still sends an empty list.
     */
    private void dispatchResult(HomeRecResultModel homeRecResultModel, int[] positions) {
        if (homeRecResultModel != null) {
            ArrayList<HomeRecCard> dataList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(homeRecResultModel.cards)) {
                dataList.addAll(homeRecResultModel.cards);
            }
            if (!CollectionUtils.isEmpty(homeRecResultModel.records)) {
                appendLiveCards(homeRecResultModel.records, dataList);
            }
            // Only a range of at least two entries selects the partial update, using the first two
            // as start and end. Otherwise the list is replaced whole.
            if (positions != null && positions.length >= 2) {
                hallChannelView.setDataListAt(dataList, positions[0], positions[1]);
            } else {
                hallChannelView.setDataList(dataList);
            }
        }
    }

    private void appendLiveCards(ArrayList<LiveModel> liveModels, ArrayList<HomeRecCard> datalist) {
        if (!CollectionUtils.isEmpty(liveModels)) {
            for (LiveModel liveModel : liveModels) {
                HomeRecCard homeRecCard = new HomeRecCard();
                homeRecCard.recordLiveInfo = liveModel;
                datalist.add(homeRecCard);
            }
        }
    }

    public void onResume(int startPosition, int endPosition) {
        isActive = false;
        // After an absence under 180000 ms (three minutes), e.g. a pause 60 s ago, only the
        // visible range is refreshed with type 1. Longer absences reload the full page from
        // slidePosition.
        long curTime = System.currentTimeMillis();

        //用户离开的时间较短时
        if ((curTime - lastPauseTime) < 180000L) {
            requestPositions(1, new int[]{startPosition, endPosition});
        } else {
            requestPage(1, slidePosition, 0);
        }
    }


    public void onPause() {
        if (!isActive) {
            lastPauseTime = System.currentTimeMillis();
        }
        isActive = true;
    }


    /***
     * 唤起定时刷新任务
     */
    public void startAutoRefresh() {
        // The null check keeps a second call from scheduling a second timer. The first tick fires
        // after 1000 ms, then every 1000 ms.
        if (tickSubscription == null) {
            tickSubscription = RxExecutors.Computation.schedulePeriodically(new TickRunnable(), 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /***
     * 解除定时刷新任务
     */
    public void stopAutoRefresh() {
        if (tickSubscription != null) {
            // Clearing the field lets a later startAutoRefresh schedule a fresh timer.
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
    }


    /***
     * 整体界面刷新
     */
    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the main thread via mainHandler and uses type 2, so no loading is shown.
            requestPage(2, slidePosition, 0);
        }
    }


    /***
     * 定时器的二级线程任务
     */
    private class TickRunnable implements Runnable {

        @Override
        public void run() {
            // Ticks arrive on the computation scheduler; posting to the main looper keeps the view
            // calls on the UI thread.
            mainHandler.post(new RefreshRunnable());
        }
    }
}
