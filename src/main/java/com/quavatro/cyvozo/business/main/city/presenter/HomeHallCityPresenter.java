/*
 * Presenter for the city tab that loads cards from the city card model and pushes them to the
 * view, always with a filter header card placed first. requestPage reloads the whole list and
 * requestCards refreshes a position range; both go through updateCards. Show and hide calls track
 * a pause time that picks between those two, and startAutoRefresh runs a one-second timer that
 * posts silent reloads to the main thread until stopAutoRefresh.
 */
package com.quavatro.cyvozo.business.main.city.presenter;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.city.model.HomeHallCityImpl;
import com.quavatro.cyvozo.business.main.city.model.cards.CityCardApi;
import com.quavatro.cyvozo.business.main.city.view.callback.CityViewCallback;
import com.quavatro.cyvozo.business.main.recommend.request.RecommendCallback;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class HomeHallCityPresenter {

    private Subscription refreshSubscription;

    private CityCardApi model;
    private CityViewCallback view;

    /**
     * Set false by onPageShown and true by onPageHidden; lastPauseTime is stamped only when a hide
     * follows a show.
     */
    private boolean pageVisible = true;
    private long lastPauseTime;
    private final Handler mainHandler;
    private int slidePos;

    public HomeHallCityPresenter(CityViewCallback cityView) {
        view = cityView;
        model = new HomeHallCityImpl();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void requestPage(int refreshType, final int slidePos, int type) {
        // Refresh type 2 is the silent auto-refresh: no loading indicator and no refresh-finished
        // callback.
        if (refreshType != 2) {
            view.showLoading();
        }
        this.slidePos = slidePos;
        model.fetchCards(refreshType, slidePos, type)
                .doOnNext(new Action1() {
                    public void call(Object o) {
                        callDel((ArrayList) o);
                    }

                    public void callDel(final ArrayList<HomeRecCard> homeRecCards) {
                        if (refreshType != 2) {
                            view.onRefreshFinished();
                        }

                        // A null result leaves the list untouched; an empty one still yields a
                        // list holding only the header.
                        if (homeRecCards != null) {
                            updateCards(homeRecCards, null);
                        }
                    }
                }).subscribe(new DefaultSubscriber("HomeHallCityPresenter-->requestWholePage"));
    }

    private void updateCards(ArrayList<HomeRecCard> homeRecCards, int[] positions) {
        ArrayList<HomeRecCard> cards = new ArrayList<>();
        HomeRecCard filter = new HomeRecCard();
        filter.cover = new CoverModel();
        // style of the city filter header card
        filter.cover.style = 1000;
        // The header sits at index 0, shifting every fetched card down one position.
        cards.add(filter);

        if (!CollectionUtils.isEmpty(homeRecCards)) {
            cards.addAll(homeRecCards);

        }

        // With a position pair the view updates that range; otherwise the whole list is replaced.
        if (positions != null && positions.length >= 2) {
            view.updateCardRange(cards, positions[0], positions[1]);
        } else {
            view.setDataList(cards);
        }
    }

    public void requestCards(int type, final int[] positions) {
        if (positions != null && positions.length >= 2) {
            this.slidePos = positions[1];
        }
        model.fetchCardsAsync(type, positions, new RecommendCallback<ArrayList<HomeRecCard>>() {
            @Override
            public void onResult(final ArrayList<HomeRecCard> homeRecCards, int[] mpositions) {
                // Empty or null async results are dropped, unlike requestPage, which still sets a
                // header-only list for an empty one.
                if (!CollectionUtils.isEmpty(homeRecCards)) {
                    updateCards(homeRecCards, mpositions);
                }
            }


        });
    }

    public void onPageShown(int startPosition, int endPosition) {
        this.pageVisible = false;
        long curTime = System.currentTimeMillis();
        // Within 180000 ms of the last pause only the visible range is refreshed; e.g. after
        // 200000 ms away a full mode-1 reload runs instead. lastPauseTime starts at 0, so the
        // first show reloads fully.
        if (curTime - this.lastPauseTime < 180000) {
            requestCards(1, new int[]{startPosition, endPosition});
        } else {
            requestPage(1, this.slidePos, 0);
        }

    }

    public void onPageHidden() {
        if (!this.pageVisible) {
            this.lastPauseTime = System.currentTimeMillis();
        }
        this.pageVisible = true;
    }

    private class TickRunnable implements Runnable {
        private TickRunnable() {
        }

        /**
         * Runs on the computation scheduler, so the reload is posted to the main handler rather
         * than run here.
         */
        public void run() {
            HomeHallCityPresenter.this.mainHandler.post(new ReloadRunnable());
        }
    }

    public class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            // Each tick issues a silent full reload and a silent range request with no positions.
            HomeHallCityPresenter.this.requestPage(2, HomeHallCityPresenter.this.slidePos, 0);
            HomeHallCityPresenter.this.requestCards(2, null);
        }
    }


    public void startAutoRefresh() {
        if (this.refreshSubscription == null) {
            // Ticks every 1000 ms after a 1000 ms delay; a second call while running does nothing.
            this.refreshSubscription = RxExecutors.Computation.schedulePeriodically(new TickRunnable(), 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stopAutoRefresh() {
        if (this.refreshSubscription != null) {
            this.refreshSubscription.unsubscribe();
            this.refreshSubscription = null;
        }
    }

}
